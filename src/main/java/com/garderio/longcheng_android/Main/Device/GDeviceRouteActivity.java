/*
 * Sends the phone's current Wi-Fi SSID and the typed password to a device through FunSupport's
 * quick Wi-Fi configuration. The done button checks the coarse-location permission, then reaches
 * startQuickSetting either directly or through onRequestPermissionsResult. startQuickSetting
 * gathers the SSID, the encryption type from the scan result and the DHCP details, then starts the
 * configuration. Success arrives in onDeviceWiFiConfigSetted, which finishes the device-setup
 * screens. onDestroy stops the configuration and unregisters the listener.
 */
package com.garderio.longcheng_android.Main.Device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.FunWifiPassword;
import com.lib.funsdk.support.OnFunDeviceWiFiConfigListener;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.DeviceWifiManager;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.sdk.bean.StringUtils;
import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.R;

import java.util.ArrayList;
import java.util.List;

public class GDeviceRouteActivity extends GBaseActivity  implements OnFunDeviceWiFiConfigListener {

    EditText SSIDNameEtidView ,SSIDPsdEditView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdevice_route);
        SSIDNameEtidView = findViewById(R.id.SSIDNameEtidView);
        SSIDPsdEditView = findViewById(R.id.SSIDPsdEditView);
        String wifiSSID = getConnectWifiSSID();
        // When an SSID can be read, the name field is filled with it and locked. Otherwise it
        // stays editable, but startQuickSetting ignores it and always uses the connected SSID.
        if( !TextUtils.isEmpty(wifiSSID))
        {
            SSIDNameEtidView.setText(wifiSSID);
            SSIDNameEtidView.setEnabled(false);
        }
        Button doneBtn = findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });
        FunSupport.getInstance().registerOnFunDeviceWiFiConfigListener(this);
    }

    private String getConnectWifiSSID()
    {
        try {
            WifiManager wifiMgr = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo curWifiInfo = wifiMgr.getConnectionInfo();
            String SSID = curWifiInfo.getSSID();
            // Strips quotes, so "Home" in quotes becomes Home; any exception yields an empty
            // string.
            return SSID.replace("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 10010;
    private void requestPermission()
    {
        int has_permission = ContextCompat.checkSelfPermission(GDeviceRouteActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Without coarse location permission, the flow continues in onRequestPermissionsResult
        // once the user allows it.
        if(has_permission != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(GDeviceRouteActivity.this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            ActivityCompat.shouldShowRequestPermissionRationale(GDeviceRouteActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        else{
            startQuickSetting();
        }
    }
    /**
     * 给设备配网
     */
    private void startQuickSetting()
    {
        try {
            WifiManager wifiMgr = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo curWifiInfo = wifiMgr.getConnectionInfo();
            DhcpInfo dhcpinfo = wifiMgr.getDhcpInfo();

            // Every check below shows the same message and returns before the progress HUD is
            // shown.
            if (curWifiInfo == null)
            {
                showMsg("当前Wifi信息有误");
                return;
            }

            // wifi SSID, 信息中会返回包含""双引号，去掉
            String SSID = curWifiInfo.getSSID();
            SSID = SSID.replace("\"", "");
            if (TextUtils.isEmpty(SSID))
            {
                showMsg("当前Wifi信息有误");
                return;
            }

            // 加密类型
            int encryptType = -1;

            DeviceWifiManager instance = DeviceWifiManager.getInstance(this);
            // The encryption type comes from the scan result's capabilities; an SSID absent from
            // the current scan aborts.
            ScanResult result = instance.getCurScanResult(SSID);
            if(result == null)
            {
                showMsg("当前Wifi信息有误");
                return;
            }
            encryptType = MyUtils.getEncrypPasswordType(result.capabilities);

            // Wifi 密码
            String password = SSIDPsdEditView.getText().toString().trim();

            // Type 0 allows an empty password; any other type needs a non-empty one.
            if (encryptType != 0 && StringUtils.isStringNULL(password))
            {
                showMsg("当前Wifi信息有误");
                return;
            }

            // Wifi SSID 和密码拼接
            StringBuffer configNameSB = new StringBuffer();
            // For example, SSID Home, password abc and type 1 give "S:HomeP:abcT:1".
            configNameSB.append("S:").append(SSID).append("P:").append(password).append("T:").append(encryptType);

            String deviceName = configNameSB.toString();

            String ipSubMask = "255.255.255.0";
            // A zero netmask falls back to 255.255.255.0.
            if (dhcpinfo.netmask != 0)
            {
                ipSubMask = MyUtils.formatIpAddress(dhcpinfo.netmask);
            }
            String macString = curWifiInfo.getMacAddress();

            StringBuffer otherSB = new StringBuffer();
            otherSB.append("gateway:").append(MyUtils.formatIpAddress(dhcpinfo.gateway))
                    .append(" ip:").append(MyUtils.formatIpAddress(dhcpinfo.ipAddress))
                    .append(" submask:").append(ipSubMask)
                    .append(" dns1:").append(MyUtils.formatIpAddress(dhcpinfo.dns1))
                    .append(" dns2:").append(MyUtils.formatIpAddress(dhcpinfo.dns2))
                    .append(" mac:").append(macString)
                    .append(" ");

            String other = otherSB.toString();

            // The device address passed is the gateway IP; timeOut 0 and the final -1 are passed
            // unchanged.
            String deviceIpString = MyUtils.formatIpAddress(dhcpinfo.gateway);
            int timeOut = 0;

            showProgressHUD();

            FunSupport.getInstance().startWiFiQuickConfig(SSID, deviceName, other, deviceIpString, encryptType, timeOut, macString, -1);
            // The password is stored under the SSID after the configuration starts.
            FunWifiPassword.getInstance().saveWifiPassword(SSID, password);
        } catch (Exception e) {
            // Any exception in the steps above is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 停止配网
     */
    private void stopQuickSetting()
    {
        FunSupport.getInstance().stopWiFiQuickConfig();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION == requestCode)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startQuickSetting();
            }
            else
            {
                showMsg("请允许定位权限后再配置WiFi");
            }
        }
    }

    void gotoMain()
    {
        // Only the four device-setup activity types are finished, but the whole activities list is
        // cleared afterwards.
        List<GBaseActivity> list = new ArrayList<GBaseActivity>();

        for (GBaseActivity item :this.activities){
            if(item instanceof GDeviceRouteActivity)
            {
                list.add(item);
            }
            if(item instanceof GDeviceAddVoiceActivity)
            {
                list.add(item);
            }
            if(item instanceof GDeviceAddQuickActivity)
            {
                list.add(item);
            }
            if(item instanceof GDevicePreviewActivity)
            {
                list.add(item);
            }
        }
        for (GBaseActivity item :list){
            item.finish();
        }
        this.activities.clear();
    }
    @Override
    public void onDeviceWiFiConfigSetted(FunDevice funDevice) {
        dismissProgressHUD();

        // A null device only dismisses the HUD, and the screen stays open.
        if (null == funDevice)
        {
            return;
        }
        showMsg(String.format("设备[%s]WiFi配置成功", funDevice.getDevSn()));

        gotoMain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopQuickSetting();
        FunSupport.getInstance().removeOnFunDeviceWiFiConfigListener(this);
    }
}
