/*
 * Shows details of the current device held in GPub.device: serial number, MAC and IP straight from
 * the device object, then hardware and software versions from its "SystemInfo" config. onCreate
 * first binds whatever is already known, then registers a listener with FunSupport and asks for
 * "SystemInfo". Each successful config fetch re-runs bindView to fill the version rows. The
 * listener is kept in optListener so onDestroy can remove it from the shared FunSupport instance.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.os.Bundle;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.SystemInfo;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLInfoView;
import com.garderio.qmlkit.Widget.QMLRead;

public class GMyDeviceActivity extends GBaseActivity {
    /** The option listener that requestDeviceConfig registers; removed in onDestroy. */
    private OnFunDeviceOptListener optListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmy_device);
        bindView();
        requestDeviceConfig();
    }

    /**
     * Returns early when no device is set, leaving every row as the layout defines it. If the
     * SystemInfo config is not yet available, only the serial, MAC and IP rows are filled; a later
     * call from the config callback fills the two version rows.
     */
    void bindView() {
        if (GPub.device == null) {
            return;
        }
        QMLInfoView snView = findViewById(R.id.snView);
        QMLInfoView macView = findViewById(R.id.macView);
        QMLInfoView ipView = findViewById(R.id.IPView);
        QMLInfoView firewareView = findViewById(R.id.firewareView);
        QMLInfoView versionView = findViewById(R.id.versionView);


        snView.getValueLa().setText(QMLRead.getStr(GPub.device.devSn));
        macView.getValueLa().setText(QMLRead.getStr(GPub.device.devMac));
        ipView.getValueLa().setText(QMLRead.getStr(GPub.device.devIp));

        SystemInfo systemInfo = (SystemInfo) GPub.device.getConfig("SystemInfo");
        if (systemInfo == null) {
            return;
        }
        firewareView.getValueLa().setText(QMLRead.getStr(systemInfo.getHardwareVersion()));
        versionView.getValueLa().setText(QMLRead.getStr(systemInfo.getSoftwareVersion()));
    }

    void requestDeviceConfig() {
        // The assignment inside the call stores the very instance that is registered, so onDestroy
        // removes exactly this listener. Only onDeviceGetConfigSuccess does anything; every other
        // callback is empty.
        FunSupport.getInstance().registerOnFunDeviceOptListener(optListener = new OnFunDeviceOptListener() {
            @Override
            public void onDeviceLoginSuccess(FunDevice funDevice) {

            }

            @Override
            public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {

            }

            @Override
            public void onDeviceOptionSuccess(FunDevice funDevice, String opt) {

            }

            @Override
            public void onDeviceOptionFailed(FunDevice funDevice, String opt, Integer errCode) {

            }

            @Override
            public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int seq) {
                // Runs on any config success, whatever the device or config name, and simply
                // re-reads GPub.device.
                bindView();
            }

            @Override
            public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {

            }

            @Override
            public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {

            }

            @Override
            public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {

            }

            @Override
            public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] datas) {

            }

            @Override
            public void onDeviceFileListGetFailed(FunDevice funDevice) {

            }

            @Override
            public void onDeviceFileListChanged(FunDevice funDevice) {

            }

            @Override
            public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

            }

            @Override
            public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

            }
        });

        // Sent only after the listener is registered, so the listener is in place before any
        // reply.
        FunSupport.getInstance().requestDeviceConfig(GPub.device, "SystemInfo");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in requestDeviceConfig, pairing the registration made in
        // onCreate with one removal.
        FunSupport.getInstance().removeOnFunDeviceOptListener(optListener);
    }
}
