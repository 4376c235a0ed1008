/*
 * Hosts the Flutter UI and answers its calls on one method channel, routing them to native
 * screens, the login session, the camera device SDK, two-way talk and text-to-speech.
 * configureFlutterEngine dispatches each call by its method name. The device calls keep the
 * pending Result in callResult and answer it later through answerResult, once an SDK listener
 * callback fires. The LAN connect flow runs tryToConnectLanDevice, requestToGetLanDeviceList,
 * onLanDeviceListChanged, refreshLanDeviceList and requestAllLanDeviceStatus, then ends in
 * onDeviceStatusChanged, which keeps the first online device. The WiFi setup flow runs
 * requestPermission, the permission result, startQuickSetting and onDeviceWiFiConfigSetted, and
 * onDestroy unregisters the SDK listeners these flows register.
 */
package com.garderio.longcheng_android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.FunWifiPassword;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceWiFiConfigListener;
import com.lib.funsdk.support.config.AVEncVideoWidget;
import com.lib.funsdk.support.config.SystemInfo;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.DeviceWifiManager;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.utils.WifiStateListener;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Login.GLoginActivity;
import com.garderio.longcheng_android.Login.GMobileCodeActivity;
import com.garderio.longcheng_android.Login.GUser;
import com.garderio.longcheng_android.Main.Mine.GDownloadActivity;
import com.garderio.longcheng_android.Main.Mine.GFeedbackActivity;
import com.garderio.longcheng_android.Main.Mine.GGuideActivity;
import com.garderio.longcheng_android.Net.GPointNet;
import com.garderio.longcheng_android.Net.GUserNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLRead;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GFlutterActivity extends FlutterActivity implements WifiStateListener {

    /**
     * Request code for the location permission prompt; onRequestPermissionsResult matches on it to
     * resume WiFi setup.
     */
    static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 10010;
    MethodChannel channel;
    /**
     * The one pending Flutter reply shared by the LAN connect and WiFi setup flows; starting
     * either flow overwrites any reply still unanswered.
     */
    private MethodChannel.Result callResult;
    FunDeviceListener listener;
    FunDeviceWiFiConfigListener configListener;
    OnFunDeviceOptListener optListener;
    TalkManager talkManager;
    /**
     * Camera number the current talkManager was built for; startTalk compares against it to decide
     * whether to build a new one.
     */
    String talkCamera;
    SpeechSynthesizer speechSynthesizer;
    /**
     * pointId and startTime are set together by pointIdChanged and read by stopSpeak to post a
     * timed record.
     */
    int pointId = 0;
    int talkId = 0;
    Date startTime;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The view factory exposes the live view as VideoViewFactory.currentView, which the talk
        // and stopPlay branches below reach into.
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory("com.garderio.longchenglib/videoView", new VideoViewFactory(flutterEngine.getDartExecutor().getBinaryMessenger(), this));
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.garderio.longchenglib/defaultChannel");
        // Each method name is tested by its own if rather than else-if, so every check runs, but
        // at most one matches a given call; only some branches reply on result.
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                Log.e("GFlutterActivity", "onMethodCall: " + call.method);
                // Logout clears the token both in memory and in saved storage, resets the user to
                // an empty one, opens the login screen and finishes this activity so back does not
                // return here.
                if (call.method.equals("doLogout")) {
                    GUserNet.logout(null);
                    GPub.setToken("");
                    GPub.saveUserToken(GFlutterActivity.this);
                    GPub.setUser(new GUser());
                    Intent gotoLogin = new Intent(GFlutterActivity.this, GLoginActivity.class);
                    startActivity(gotoLogin);
                    finish();
                }
                if (call.method.equals("getToken")) {
                    result.success(GPub.getToken());
                }
                if (call.method.equals("getBaseUrl")) {
                    // The base URL comes from a JVM system property, falling back to the built-in
                    // default when the property is unset.
                    result.success(System.getProperty("longcheng.baseUrl", "http://www.backend.example/api/"));
                }
                if (call.method.equals("showLoading")) {
                    showProgressHUD();
                }
                if (call.method.equals("dismissLoading")) {
                    dismissProgressHUD();
                }
                if (call.method.equals("showSuccess")) {
                    // call.arguments must be non-null here, since toString is called on it
                    // directly; success and error messages both go to the same short toast.
                    String msg = call.arguments.toString();
                    showMsg(msg);
                }
                if (call.method.equals("showError")) {
                    String msg = call.arguments.toString();
                    showMsg(msg);
                }
                if (call.method.equals("gotoModifyPassword")) {
                    Intent gotoModify = new Intent(GFlutterActivity.this, GMobileCodeActivity.class);
                    startActivity(gotoModify);
                }
                if (call.method.equals("gotoFeedback")) {
                    Intent gotoFeedback = new Intent(GFlutterActivity.this, GFeedbackActivity.class);
                    startActivity(gotoFeedback);
                }
                if (call.method.equals("gotoGuide")) {
                    Intent gotoGuide = new Intent(GFlutterActivity.this, GGuideActivity.class);
                    startActivity(gotoGuide);
                }
                if (call.method.equals("gotoDownload")) {
                    Intent gotoDownload = new Intent(GFlutterActivity.this, GDownloadActivity.class);
                    startActivity(gotoDownload);
                }
                if (call.method.equals("postNote")) {
                    // Arguments must be a map whose content is a String and whose doctorId is an
                    // Integer; any other type fails the casts.
                    Map map = (Map) call.arguments;
                    String note = (String) map.get("content");
                    int doctorId = (int) map.get("doctorId");
                    showProgressHUD();
                    // valueType returns QMLREV, and only the QMLNetRev overload of complete has a
                    // body, so that is where the spinner is dismissed and the outcome handled.
                    GUserNet.postNote(note, doctorId, new QMLNet.QMLNetCallback() {
                        @Override
                        public ValueType valueType() {
                            return ValueType.QMLREV;
                        }

                        @Override
                        public void complete(Boolean success, String _data) {

                        }

                        @Override
                        public void complete(Boolean success, byte[] data) {

                        }

                        @Override
                        public void complete(Boolean success, QMLNetRev<HashMap<String, Object>> revData) {
                            dismissProgressHUD();
                            if (success) {
                                showMsg("留言成功");
                                // On success the current Flutter route is popped, closing the note
                                // screen after the success toast.
                                getFlutterEngine().getNavigationChannel().popRoute();
                            } else {
                                showMsg("操作失败请重试！");
                            }
                        }
                    });
                }
                if (call.method.equals("tryToConnectLanDevice")) {
                    tryToConnectLanDevice(result);
                }

                if (call.method.equals("getConnectedDevice")) {
                    // Replies null until onDeviceStatusChanged has chosen a device.
                    if (mCurrSelectedDevice == null) {
                        result.success(null);
                    } else {
                        Map map = new HashMap<String, Object>();
                        map.put("no", mCurrSelectedDevice.devSn);
                        map.put("mac", mCurrSelectedDevice.devMac);
                        map.put("ip", mCurrSelectedDevice.devIp);
                        // SystemInfo may not have been fetched from the device yet; both versions
                        // are then sent as empty strings so Flutter always gets the same keys.
                        SystemInfo mConfigSysInfo = (SystemInfo) mCurrSelectedDevice.getConfig("SystemInfo");
                        if (mConfigSysInfo == null) {
                            map.put("softVersion", "");
                            map.put("firmwareVersion", "");
                        } else {
                            map.put("softVersion", QMLRead.getStr(mConfigSysInfo.getSoftwareVersion()));
                            map.put("firmwareVersion", QMLRead.getStr(mConfigSysInfo.getHardwareVersion()));
                        }
                        Log.e("GFlutterActivity", "getConnectedDevice: " + map);
                        result.success(map);
                    }
                }

                if (call.method.equals("makeWIFIConfig")) {
                    Map args = (Map) call.arguments;
                    String name = (String) args.get("name");
                    String psd = (String) args.get("password");
                    requestPermission(name, psd, result);
                }

                if (call.method.equals("startTalk")) {
                    String cameraNo = (String) call.arguments;
                    // The TalkManager is reused for the same camera and replaced when the camera
                    // number changes; its callbacks do nothing and isPressed is always false.
                    if (talkManager == null || !TextUtils.equals(cameraNo, talkCamera)) {
                        talkCamera = cameraNo;
                        talkManager = new TalkManager(cameraNo, new TalkManager.OnTalkButtonListener() {
                            @Override
                            public void OnCreateLinkResult(int linkResult) {
                            }

                            @Override
                            public void OnCloseTalkResult(int closeResult) {

                            }

                            @Override
                            public void OnVoiceOperateResult(int type, int operateResult) {

                            }

                            @Override
                            public void onUpdateUI() {

                            }

                            @Override
                            public boolean isPressed() {
                                return false;
                            }
                        });
                    }
                    // The live view's sound is muted while talking; stopTalk turns it back on.
                    if (VideoViewFactory.currentView != null) {
                        VideoViewFactory.currentView.funVideoView.setMediaSound(false);
                    }
                    talkManager.startTalkByDoubleDirection(false, 0);
                }
                if (call.method.equals("stopTalk")) {
                    if (talkManager != null) {
                        talkManager.stopTalkByDoubleDirection();
                    }
                    if (VideoViewFactory.currentView != null) {
                        VideoViewFactory.currentView.funVideoView.setMediaSound(true);
                    }
                }
                if (call.method.equals("stopPlay")) {
                    if (VideoViewFactory.currentView != null) {
                        VideoViewFactory.currentView.funVideoView.stopPlayback();
                    }
                }
                if (call.method.equals("stopSpeak")) {
                    if (startTime != null) {
                        Date nowTime = new Date();
                        // Elapsed time in whole seconds, truncated: a start at 10:00:00.000 and a
                        // stop at 10:01:05.900 give 65900 ms / 1000 = 65.
                        long diff = (nowTime.getTime() - startTime.getTime()) / 1000;
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // A record is only posted once pointIdChanged has set a positive id; the
                        // default 0 posts nothing. startTime is not reset here, so a later
                        // stopSpeak measures from the same start.
                        if (pointId > 0) {
                            GPointNet.addRecord(pointId, sf.format(startTime), (int) diff, null);
                        }
                    }

                    if (speechSynthesizer != null) {
                        speechSynthesizer.stopSpeaking();
                    }
                }
                if (call.method.equals("pointIdChanged")) {
                    // The argument must be an Integer; the timer restarts with each point change.
                    pointId = (int) call.arguments;
                    startTime = new Date();
                }
                if (call.method.equals("speak")) {
                    String text = (String) call.arguments;
                    // The synthesizer is created once, set to the cloud engine and reused;
                    // onDestroy frees it.
                    if (speechSynthesizer == null) {
                        speechSynthesizer = SpeechSynthesizer.createSynthesizer(GFlutterActivity.this, new InitListener() {
                            @Override
                            public void onInit(int code) {

                            }
                        });
                        speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
                    }
                    // Each call starts speaking the new text; every listener event is ignored, so
                    // Flutter gets no reply.
                    speechSynthesizer.startSpeaking(text, new SynthesizerListener() {
                        @Override
                        public void onSpeakBegin() {

                        }

                        @Override
                        public void onSpeakPaused() {

                        }

                        @Override
                        public void onSpeakResumed() {

                        }

                        @Override
                        public void onSpeakProgress(int percent, int beginPos, int endPos) {

                        }

                        @Override
                        public void onCompleted(SpeechError speechError) {

                        }

                        @Override
                        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

                        }

                        @Override
                        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

                        }
                    });
                }

            }
        });

    }

    public void showMsg(final String msg) {
        // Posted to the UI thread so SDK and network callbacks running on other threads can still
        // show a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GFlutterActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private KProgressHUD progressHUD = null;

    public void showProgressHUD() {
        // The HUD is created lazily; dismissProgressHUD drops it, so the next show builds a new
        // one.
        if (progressHUD == null) {
            progressHUD = KProgressHUD.create(GFlutterActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        progressHUD.show();
    }

    public void dismissProgressHUD() {
        if (progressHUD != null) {
            progressHUD.dismiss();
            progressHUD = null;
        }
    }

    //region 连接本地路由器自带的wifi
    private FunDevice mCurrSelectedDevice = null;

    void tryToConnectLanDevice(MethodChannel.Result result) {
        //连接设备
        callResult = result;
        // One listener instance is reused across calls and registered again each time.
        if (listener == null) {
            listener = new FunDeviceListener();
        }
        FunSupport.getInstance().registerOnFunDeviceListener(listener);
        // When a device is already chosen, the call is answered true at once with no new LAN
        // search.
        if (mCurrSelectedDevice != null) {
            answerResult(true);
        } else {
            // 请求局域网的设备
            requestToGetLanDeviceList();
        }
    }

    // 请求局域网的设备
    private void requestToGetLanDeviceList() {
        // 这个接口会返回当前已经获取到设备列表，同样通过OnFunDeviceListener接口回调；
        boolean bFlag = FunSupport.getInstance().requestLanDeviceList();
        // On failure only a toast is shown; on success the spinner runs until refreshLanDeviceList
        // dismisses it.
        if (!bFlag) {
            showMsg("接口调用返回错误,请检查");
        } else {
            showProgressHUD();
        }
    }

    /**
     * Reached from onDeviceStatusChanged once an online device is chosen.
     */
    void didConnectDevice() {
        dismissProgressHUD();
        answerResult(true);
    }

    // Answers the pending Flutter call once: a result may be answered only once.
    void answerResult(boolean value) {
        if (callResult != null) {
            callResult.success(value);
            callResult = null;
        }
    }

    // 在线设备状态监听；可以根据状态，来处理界面显示
    class FunDeviceListener implements OnFunDeviceListener {
        @Override
        public void onAPDeviceListChanged() {

        }

        @Override
        public void onDeviceAddedFailed(Integer userId) {

        }

        @Override
        public void onDeviceAddedSuccess() {

        }

        @Override
        public void onDeviceListChanged() {
        }

        @Override
        public void onDeviceRemovedFailed(Integer errId) {
        }

        @Override
        public void onDeviceRemovedSuccess() {
        }

        // 设备状态变化
        @Override
        public void onDeviceStatusChanged(FunDevice device) {

            // Only the first online device is kept; status changes after that are ignored until
            // the activity is recreated.
            if(mCurrSelectedDevice != null){
                return;
            }

            if (device.devStatus == FunDevStatus.STATUS_ONLINE) { // 如果当前设备显示在线
                // The device is also stored in GPub.device, which the config callback below reads;
                // the config request goes out before the Flutter call is answered true.
                mCurrSelectedDevice = device;
                GPub.device = device;
                requestDeviceConfig();
                didConnectDevice();
            }


        }

        // 获取设备列表后，处理其它业务
        @Override
        public void onLanDeviceListChanged() {
            // 更新设备列表状态
            refreshLanDeviceList();
        }

    }

    void requestDeviceConfig() {
        // The listener is kept in optListener so onDestroy can remove it; each call registers a
        // new one.
        FunSupport.getInstance().registerOnFunDeviceOptListener(optListener = new OnFunDeviceOptListener() {
            @Override
            public void onDeviceOptionSuccess(FunDevice funDevice, String msgId) {
            }

            @Override
            public void onDeviceOptionFailed(FunDevice funDevice, String msgId, Integer errCode) {
            }

            @Override
            public void onDeviceGetConfigSuccess(FunDevice funDevice, String jsonConfig, int userData) {
                // Reads the cached video widget config of GPub.device, sets a fixed channel title,
                // turns EncodeBlend off for the time title and writes the config back to the
                // device; when no config is cached, nothing is changed.
                AVEncVideoWidget widgetVideo = (AVEncVideoWidget) GPub.device.getConfig("AVEnc.VideoWidget");
                if (widgetVideo == null) {
                    return;
                }
                widgetVideo.setChannelTitle("星河康护");
                Log.e("version", "onDeviceStatusChanged: 星河康护");
                widgetVideo.timeTitleAttribute.EncodeBlend = false;
                FunSupport.getInstance().requestDeviceSetConfig(GPub.device, widgetVideo);
            }

            @Override
            public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {
            }

            @Override
            public void onDeviceSetConfigSuccess(FunDevice funDevice, String jsonName) {
            }

            @Override
            public void onDeviceSetConfigFailed(FunDevice funDevice, String jsonName, Integer error) {
            }
            @Override
            public void onDeviceLoginSuccess(FunDevice funDevice) {
            }
            @Override
            public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {
            }
            @Override
            public void onDeviceChangeInfoSuccess(FunDevice funDevice) {
            }
            @Override
            public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {
            }
            @Override
            public void onDeviceFileListGetFailed(FunDevice funDevice) {
            }
            @Override
            public void onDeviceFileListChanged(FunDevice funDevice) {
            }


            @Override
            public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] file_data) {
            }
        });

        // Asks the device for its AVEnc.VideoWidget config; the reply arrives in
        // onDeviceGetConfigSuccess above.
        FunSupport.getInstance().requestDeviceConfig(mCurrSelectedDevice, "AVEnc.VideoWidget");
    }

    void refreshLanDeviceList() {
        // This runs from onLanDeviceListChanged, ending the spinner that requestToGetLanDeviceList
        // started.
        dismissProgressHUD();
        List<FunDevice> mLanDeviceList = FunSupport.getInstance().getLanDeviceList();
        // A null or empty LAN list ends the connect flow with false.
        if (mLanDeviceList == null || mLanDeviceList.size() <= 0) {
            answerResult(false);
            return;
        }
        Log.e("FunDevice", "FunDevice onCreate: " + mLanDeviceList.get(0).devSn);
        // 请求连接所有局域网设备
        FunSupport.getInstance().requestAllLanDeviceStatus();
    }
    //endregion

    //region 配置设备WiFi

    private void requestPermission(String wifiName, String wifiPsd, MethodChannel.Result result) {
        // The reply and the credentials are stored first, because with the permission prompt
        // startQuickSetting runs later from onRequestPermissionsResult, which needs them.
        callResult = result;
        if (configListener == null) {
            configListener = new FunDeviceWiFiConfigListener();
        }
        FunSupport.getInstance().registerOnFunDeviceWiFiConfigListener(configListener);
        this.wifiName = wifiName;
        this.wifiPsd = wifiPsd;
        // Reading WiFi scan results needs location permission on Android; without it the scan
        // lookup in startQuickSetting would fail.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(GFlutterActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            startQuickSetting(wifiName, wifiPsd);
        }
    }


    @Override
    public void onIsWiFiAvailable(boolean isAvailable) {

    }

    @Override
    public void onNetWorkState(NetworkInfo.DetailedState stateCode, int wifiState, String SSID) {
        // Once WiFi is connected, the device whose access point matches the SSID gets the gateway
        // address as its IP.
        if (stateCode == NetworkInfo.DetailedState.CONNECTED)// Wifi 已连接
        {
            FunDevice readyConfigDevice = FunSupport.getInstance().findAPDevice(SSID);
            if (readyConfigDevice != null) {
                readyConfigDevice.devIp = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
            }
            if (mCurrSelectedDevice != null) {
                if (SSID.equals(mCurrSelectedDevice.devName)) {

                }
            }
        }
    }

    @Override
    public void onNetWorkChange(NetworkInfo.DetailedState stateCode, int wifiState, String SSID) {
    }

    String wifiName = "";
    String wifiPsd = "";

    private void startQuickSetting(String wifiName, String wifiPsd) {
        try {
            Log.e("startQuickSetting", "startQuickSetting: " + wifiName);
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

            // Every early return below shows the same toast and answers the pending call false.
            if (wifiInfo == null) {
                showMsg("当前Wifi信息有误");
                answerResult(false);
                return;
            }

            // Android returns the SSID wrapped in double quotes, which are stripped: "Home" with
            // quotes becomes Home.
            String ssidName = wifiInfo.getSSID().replace("\"", "");
            if (TextUtils.isEmpty(ssidName)) {
                showMsg("当前Wifi信息有误");
                answerResult(false);
                return;
            }


            // The scan entry for the current SSID supplies the capabilities string that sets the
            // encryption type.
            ScanResult scanResult = DeviceWifiManager.getInstance(GFlutterActivity.this).getCurScanResult(ssidName);
            if (scanResult == null) {
                showMsg("当前Wifi信息有误");
                answerResult(false);
                return;
            }
            int encryptType = MyUtils.getEncrypPasswordType(scanResult.capabilities);
            // The password is trimmed first, so one made only of spaces counts as empty in the
            // check below.
            wifiPsd = wifiPsd.trim();
            // 加密的WiFi必须提供密码
            if (encryptType != 0 && StringUtils.isStringNULL(wifiPsd)) {
                showMsg("当前Wifi信息有误");
                answerResult(false);
                return;

            }
            // Packs SSID, password and type into one string: SSID Home, password abc123 and type 2
            // give S:HomeP:abc123T:2.
            StringBuffer configName = new StringBuffer().append("S:").append(ssidName).append("P:").append(wifiPsd).append("T:").append(encryptType);
            String netmask = dhcpInfo.netmask == 0 ? "255.255.255.0" : MyUtils.formatIpAddress(dhcpInfo.netmask);
            String mac = wifiInfo.getMacAddress();
            // Network details are sent as space-separated key:value pairs, each followed by a
            // space, ending with the phone's MAC address.
            StringBuffer otherData = new StringBuffer().append("gateway:").append(MyUtils.formatIpAddress(dhcpInfo.gateway)).append(" ")
                    .append("ip:").append(MyUtils.formatIpAddress(dhcpInfo.ipAddress)).append(" ")
                    .append("submask:").append(netmask).append(" ")
                    .append("dns1:").append(MyUtils.formatIpAddress(dhcpInfo.dns1)).append(" ")
                    .append("dns2:").append(MyUtils.formatIpAddress(dhcpInfo.dns2)).append(" ")
                    .append("mac:").append(mac).append(" ");

            // The spinner stays up until onDeviceWiFiConfigSetted dismisses it.
            showProgressHUD();
            Log.e("startQuickSetting", "startQuickSetting: " + ssidName);
            FunSupport.getInstance().startWiFiQuickConfig(ssidName, configName.toString(), otherData.toString(), MyUtils.formatIpAddress(dhcpInfo.gateway), encryptType, 0, mac, 30000);
            // The password is saved under this SSID right after the quick config starts.
            FunWifiPassword.getInstance().saveWifiPassword(ssidName, wifiPsd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopQuickSetting() {
        FunSupport.getInstance().stopWiFiQuickConfig();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION:
                // An empty grantResults, as when the prompt is cancelled, counts as denied and
                // answers false.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQuickSetting(wifiName, wifiPsd);
                } else {
                    answerResult(false);
                }
                break;
            default:
                break;
        }
    }

    class FunDeviceWiFiConfigListener implements OnFunDeviceWiFiConfigListener {
        @Override
        public void onDeviceWiFiConfigSetted(FunDevice funDevice) {
            dismissProgressHUD();
            // A reported device toasts its serial and answers true; a null device answers false.
            if (funDevice != null) {
                String msg = String.format("设备[%s]WiFi配置成功", funDevice.getDevSn());
                showMsg(msg);
                answerResult(true);
            } else {
                answerResult(false);
            }
        }
    }


    //endregion

    @Override
    protected void onDestroy() {
        // Unregisters the listeners that the device flows registered with the SDK singleton and
        // frees the speech synthesizer.
        super.onDestroy();
        FunSupport.getInstance().removeOnFunDeviceListener(listener);
        FunSupport.getInstance().removeOnFunDeviceWiFiConfigListener(configListener);
        FunSupport.getInstance().removeOnFunDeviceOptListener(optListener);
        if (speechSynthesizer != null) {
            speechSynthesizer.destroy();
        }
    }
}
