/*
 * Shows a point's details (part, position, function, method) from the fragment arguments and plays
 * live video from the first LAN device that reports itself online. onCreate registers the fragment
 * as a device listener. onStart either replays the chosen device or asks FunSupport for the LAN
 * device list. When the list changes, a delayed handler message requests device status, and the
 * first ONLINE device becomes mCurrSelectedDevice and GPub.device; its playback starts and its
 * video widget config is fetched and rewritten. Viewing time, counted from the first playback, is
 * sent through GPointNet.addRecord on each pause.
 */
package com.garderio.longcheng_android.Main.Device;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.AVEncVideoWidget;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunStreamType;
import com.lib.funsdk.support.utils.WifiStateListener;
import com.lib.funsdk.support.widget.FunVideoView;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GGlideHelper;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Main.Point.GPointPartListActivity;
import com.garderio.longcheng_android.Net.GPointNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLImageLoader.QMLImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * onCreate registers this class with FunSupport only as a device listener; the WifiStateListener
 * methods run only if it is registered elsewhere.
 */
public class GDeviceFragment extends Fragment implements OnFunDeviceListener, WifiStateListener {
    /**
     * Argument keys, read in both onCreate and setArguments; a missing key leaves id at 0 and the
     * text fields empty.
     */
    public static final String INFO_KEY_ID = "INFO_KEY_ID";
    public static final String INFO_KEY_PART_TITLE = "INFO_KEY_PART_TITLE";
    public static final String INFO_KEY_POINT_TITLE = "INFO_KEY_POINT_TITLE";
    public static final String INFO_KEY_POINT_IMAGE = "INFO_KEY_POINT_IMAGE";
    public static final String INFO_KEY_POINT_POSITION = "INFO_KEY_POINT_POSITION";
    public static final String INFO_KEY_POINT_FUNCTION = "INFO_KEY_POINT_FUNCTION";
    public static final String INFO_KEY_POINT_METHOD = "INFO_KEY_POINT_METHOD";

    Context mContext;
    View view;
    TextView partTitleLa,methodLa,subPartTitleLa,positionLa,functionLa;
    Button functionBtn;

    ConstraintLayout cntView;
    LinearLayout voiceView,switchView;
    QMLImageLoader partImgView;

    /**
     * Point id sent with the viewing record in onPause.
     */
    int id = 0;
    String partTitle = "";
    String pointTitle = "";
    String pointImage = "";
    String pointPosition = "";
    String pointFunction = "";
    String pointMethod = "";

    FunVideoView funVideoView;
    private final int MESSAGE_REFRESH_DEVICE_STATUS = 0x100;
    /**
     * Runs the status request on the looper of the thread that builds the fragment. The request is
     * posted 100 ms after a list change, and refreshLanDeviceList removes any pending one first,
     * so repeated list changes leave at most one request queued.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MESSAGE_REFRESH_DEVICE_STATUS:
                    Log.e("FunDevice", "FunDevice onCreate: requestAllLanDeviceStatus");
                    FunSupport.getInstance().requestAllLanDeviceStatus();
                    break;
            }
        };
    };
    /**
     * Set once, by the first ONLINE status callback, and never cleared, so onDeviceStatusChanged
     * ignores every later status report.
     */
    private FunDevice mCurrSelectedDevice = null;
    /**
     * Null until the first playback, and onPause sends no record while it is null.
     */
    Date startTime = null;
    /** The option listener that requestDeviceConfig registers; removed in onDestroy. */
    private OnFunDeviceOptListener optListener;

    public GDeviceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            id = arguments.getInt(INFO_KEY_ID,0);
            partTitle = arguments.getString(INFO_KEY_PART_TITLE,"");
            pointTitle = arguments.getString(INFO_KEY_POINT_TITLE,"");
            pointImage = arguments.getString(INFO_KEY_POINT_IMAGE,"");
            pointPosition = arguments.getString(INFO_KEY_POINT_POSITION,"");
            pointFunction = arguments.getString(INFO_KEY_POINT_FUNCTION,"");
            pointMethod = arguments.getString(INFO_KEY_POINT_METHOD,"");
            startTime = null;
        }

        FunSupport.getInstance().registerOnFunDeviceListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // On a restart, such as coming back from another screen, a chosen device plays again at
        // once. The first start goes through LAN discovery, which ends in onLanDeviceListChanged.
        if(mCurrSelectedDevice != null)
        {
            playRealMedia();
        }
        else
        {
            requestToGetLanDeviceList();
        }
    }

    private void requestToGetLanDeviceList()
    {
        // A false return means the request was not sent, so a message replaces the progress HUD.
        // The HUD shown here is dismissed in refreshLanDeviceList. Both branches assume the host
        // is a GBaseActivity.
        if (!FunSupport.getInstance().requestLanDeviceList()) {
            ((GBaseActivity)mContext).showMsg("接口调用返回错误,请检查");
        } else {
            ((GBaseActivity)mContext).showProgressHUD();
        }
    }

    private void refreshLanDeviceList()
    {
        GBaseActivity activity = (GBaseActivity) getActivity();
        // getActivity is null if the list callback arrives after the fragment is detached, so the
        // HUD is dismissed only when a host exists.
        if(  activity != null)
        {
            activity.dismissProgressHUD();
        }
        mHandler.removeMessages(MESSAGE_REFRESH_DEVICE_STATUS);
        List<FunDevice> funDevices = FunSupport.getInstance().getLanDeviceList();
        // The first device is only logged; all LAN statuses are requested 100 ms later, and the
        // device actually played is whichever reports ONLINE first. An empty or null list sends
        // the user to GDeviceAddQuickActivity and finishes the host activity.
        if (funDevices != null && funDevices.size() > 0)
        {
            FunDevice dvc = funDevices.get(0);
            Log.e("FunDevice", "FunDevice onCreate: " + dvc.devSn);
            mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_DEVICE_STATUS, 100);
        }
        else
        {
            Intent intent = new Intent(mContext, GDeviceAddQuickActivity.class);
            mContext.startActivity(intent);
            ((GBaseActivity)mContext).finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Registers a new anonymous option listener (kept in optListener, removed in onDestroy), then
     * asks for the video widget config. Only the get-config success callback does anything.
     */
    void requestDeviceConfig()
    {
        // Assigning optListener inside the call keeps the reference that onDestroy removes.
        // onDeviceStatusChanged sets mCurrSelectedDevice before calling this method, so it runs at
        // most once per fragment.
        FunSupport.getInstance().registerOnFunDeviceOptListener(optListener = new OnFunDeviceOptListener() {
            @Override
            public void onDeviceOptionSuccess(FunDevice funDevice, String optName) {

            }

            @Override
            public void onDeviceOptionFailed(FunDevice funDevice, String optName, Integer errCode) {

            }

            @Override
            public void onDeviceGetConfigSuccess(FunDevice funDevice, String config, int nSeq) {
                //获取设备主通道名称配置
                AVEncVideoWidget videoWidget = (AVEncVideoWidget) GPub.device.getConfig("AVEnc.VideoWidget");
                if (null == videoWidget) {
                    return;
                }
                videoWidget.setChannelTitle("示例诊所");

                Log.e("version", "onDeviceStatusChanged: 示例诊所");
                //设置设备配置
                videoWidget.timeTitleAttribute.EncodeBlend = false;
                FunSupport.getInstance().requestDeviceSetConfig(GPub.device, videoWidget);
            }

            @Override
            public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {

            }

            @Override
            public void onDeviceSetConfigSuccess(FunDevice funDevice, String config) {


            }

            @Override
            public void onDeviceSetConfigFailed(FunDevice funDevice, String config, Integer errCode) {

            }

            @Override
            public void onDeviceFileListChanged(FunDevice funDevice) {

            }

            @Override
            public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] files) {

            }

            @Override
            public void onDeviceFileListGetFailed(FunDevice funDevice) {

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
        });
        // Asynchronous; the result arrives in onDeviceGetConfigSuccess above.
        FunSupport.getInstance().requestDeviceConfig(this.mCurrSelectedDevice, "AVEnc.VideoWidget");
    }

    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {
        if(mCurrSelectedDevice != null)
        {
            return;
        }

        // Offline or other statuses are ignored, so selection waits until some device reports
        // ONLINE.
        if (funDevice.devStatus == FunDevStatus.STATUS_ONLINE)
        {
            mCurrSelectedDevice = funDevice;
            // Must be set before requestDeviceConfig, because the config callback reads
            // GPub.device, not its own argument.
            GPub.device = funDevice;
            playRealMedia();
            requestDeviceConfig();
        }
    }

    @Override
    public void onNetWorkState(NetworkInfo.DetailedState detailedState, int wifiState, String ssid) {
        Log.e("test","onNetWorkState : "+detailedState + ", " + wifiState + ", " + ssid);
        // On connect, an AP device found by the SSID gets the current gateway IP as its address.
        // Playback restarts only when the network name equals the chosen device's name.
        if (detailedState == NetworkInfo.DetailedState.CONNECTED)
        {
            FunDevice tempFunDevice = FunSupport.getInstance().findAPDevice(ssid);
            if (tempFunDevice != null)
            {
                // A device found as an access point by this SSID is reached at the current gateway
                // IP.
                tempFunDevice.devIp = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
            }

            // Playback restarts only when the joined network's name equals the selected device's
            // name, i.e. after reconnecting to that device's own network.
            if (mCurrSelectedDevice != null && ssid.equals(mCurrSelectedDevice.devName))
            {
                playRealMedia();
            }
        }
    }

    @Override
    public void onNetWorkChange(NetworkInfo.DetailedState detailedState, int wifiState, String ssid) {

    }

    @Override
    public void onIsWiFiAvailable(boolean isAvailable) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners registered by this fragment are removed here.
        FunSupport.getInstance().removeOnFunDeviceListener(this);
        FunSupport.getInstance().removeOnFunDeviceOptListener(optListener);
    }

    @Override
    public void onDeviceListChanged() {

    }

    @Override
    public void onAPDeviceListChanged() {

    }

    /**
     * 局域网设备列表发生变化之后的回调
     */
    @Override
    public void onLanDeviceListChanged() {
        // Reached after the requestLanDeviceList call made in onStart.
        refreshLanDeviceList();
    }

    @Override
    public void onDeviceAddedSuccess() {

    }

    @Override
    public void onDeviceAddedFailed(Integer errCode) {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceRemovedFailed(Integer errCode) {

    }

    /**
     * GDevicePreviewActivity calls this from onStart with the latest intent extras. The fields are
     * refreshed and makeView redraws the views if they already exist.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        Bundle arguments = getArguments();
        if (arguments != null) {
            id = arguments.getInt(INFO_KEY_ID,0);
            partTitle = arguments.getString(INFO_KEY_PART_TITLE,"");
            pointTitle = arguments.getString(INFO_KEY_POINT_TITLE,"");
            pointImage = arguments.getString(INFO_KEY_POINT_IMAGE,"");
            pointPosition = arguments.getString(INFO_KEY_POINT_POSITION,"");
            pointFunction = arguments.getString(INFO_KEY_POINT_FUNCTION,"");
            pointMethod = arguments.getString(INFO_KEY_POINT_METHOD,"");
            // A session that is already timed restarts from now. Before the first playback,
            // startTime stays null so that playRealMedia starts it.
            if(startTime != null)
            {
                startTime = new Date();
            }
            makeView();
        }
    }

    void makeView()
    {
        // May run from setArguments before onCreateView. A null label means the views are not
        // inflated yet, so drawing waits for onCreateView.
        if (partTitleLa == null)
        {
            return;
        }
        // For example, partTitle "Hand" gives "部位：Hand  〉".
        partTitleLa.setText("部位：" + partTitle + "  〉");
        subPartTitleLa.setText(pointTitle);

        voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GBaseActivity baseActivity = (GBaseActivity) getActivity();
                // Reads the fields at click time, so it speaks the latest arguments.
                baseActivity.speak("穴位："+pointTitle+";定位："+pointPosition+";主治："+pointFunction+";方法:"+pointMethod);
            }
        });
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(getActivity() ,GPointPartListActivity.class);
                startActivity(intent);
            }
        });
        // Loads pointImage into the loader's inner image view; an empty string is passed as is.
        GGlideHelper.CreatedGlide().load(pointImage).into(partImgView.getImageView());
        positionLa.setText(pointPosition);
        functionLa.setText(pointFunction);
        methodLa.setText(pointMethod);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_gdevice, container, false);
        partTitleLa = view.findViewById( R.id.partTitleLa);
        methodLa = view.findViewById( R.id.methodLa);
        subPartTitleLa = view.findViewById( R.id.subPartTitleLa);
        voiceView = view.findViewById( R.id.voiceView);
        switchView = view.findViewById( R.id.switchView);
        partImgView = view.findViewById( R.id.partImgView);
        partImgView.setShouldAdjustSize(true);
        positionLa = view.findViewById( R.id.positionLa);
        functionLa = view.findViewById( R.id.functionLa);
        functionBtn = view.findViewById( R.id.functionBtn);
        cntView = view.findViewById( R.id.cntView);
        // Hidden until playRealMedia makes it visible, so the details appear only once playback
        // starts.
        cntView.setVisibility(View.GONE);
        functionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GPointMethodActivity.class);
                startActivity(intent);
            }
        });
        // Fills the new views with the arguments already read in onCreate.
        makeView();
        funVideoView = view.findViewById( R.id.funVideoView);
        funVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });
        funVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                ((GBaseActivity) getActivity()).showMsg("视频播放失败 : " + FunError.getErrorStr(extra));

                // Only these two codes switch to the secondary stream and replay; any other error
                // only shows the message. Returning true marks the error as handled.
                if (-210009 == extra || -210008 == extra)
                {
                    if (funVideoView != null)
                    {
                        funVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
                        playRealMedia();
                    }

                }

                return true;
            }
        });
        funVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                return false;
            }
        });

        return view;
    }
    /**
     * Needs mCurrSelectedDevice and funVideoView to be set. A remote device is opened by serial
     * number; a local one is opened by the gateway IP, since the phone is joined to the device's
     * own network. startTime is set only on the first call, so replays after a reconnect or an
     * error keep the original start.
     */
    private void playRealMedia()
    {
        if(startTime == null)
        {
            startTime = new Date();
        }
        if (mCurrSelectedDevice.isRemote)
        {
            funVideoView.setRealDevice(mCurrSelectedDevice.getDevSn(), mCurrSelectedDevice.CurrChannel);
        }
        else
        {
            String gatewayIp = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
            funVideoView.setRealDevice(gatewayIp, mCurrSelectedDevice.CurrChannel);
        }
        //是否关闭声音
        funVideoView.setMediaSound(false);
        cntView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Whole seconds from startTime to now. For example, a start at 10:00:00.000 and a pause at
        // 10:01:30.500 give diff 90500 ms and sec 90. startTime is not cleared, so each pause
        // reports the total since the first playback, with the start formatted in local time.
        if(startTime != null)
        {
            long time1 = new Date().getTime();
            long time2 = startTime.getTime();
            long diff = time1-time2;
            long sec = diff/1000;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String start = sdf.format(startTime);
            GPointNet.addRecord(id,start, (int) sec,null);
        }

    }
}
