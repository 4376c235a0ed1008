/*
 * Supplies Flutter platform views that embed a FunVideoView player. Each create call builds a
 * VideoView, stores it in the static currentView, and the view registers a MethodChannel named
 * after its view id so Dart can send "reloadView" to start live playback. The playback target
 * comes from the creation args when they are a String, otherwise from GPub.device: its serial when
 * remote, the Wi-Fi gateway IP when local. dispose stops playback, detaches the channel handler
 * and clears currentView.
 */
package com.garderio.longcheng_android;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunStreamType;
import com.lib.funsdk.support.widget.FunVideoView;
import com.garderio.longcheng_android.Base.GPub;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class VideoViewFactory extends PlatformViewFactory {


    private final GFlutterActivity activity;

    private final BinaryMessenger messenger;

    /**
     * Holds only the most recently created view; each create overwrites it and any dispose sets it
     * to null.
     */
    public static VideoView currentView;


    public VideoViewFactory(BinaryMessenger messenger, GFlutterActivity activity) {
        // StandardMessageCodec decodes the creation params sent from Dart into the args object
        // passed to create.
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;

        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        currentView = new VideoView(context, messenger, id, activity, args);
        return currentView;
    }

    static class VideoView implements PlatformView, MethodChannel.MethodCallHandler {

        private final GFlutterActivity activity;
        private final Object args;

        private final MethodChannel methodChannel;

        FunVideoView funVideoView;

        // 内部持有一个FunVideoView的对象
        VideoView(Context context, BinaryMessenger messenger, int id, GFlutterActivity activity,Object args) {
            this.activity = activity;
            this.args = args;
            funVideoView = new FunVideoView(this.activity);
            // 错误监听
            funVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mediaPlayer, int status, int extra) {
                    // For these two extra codes the player switches to the secondary stream and
                    // replays; every other error only shows a failure message.
                    if (-210009 == extra || -210008 == extra) {
                        if (funVideoView != null) {
                            funVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
                            playRealMedia();
                        }
                    } else {
                        activity.showMsg("播放失败");
                    }
                    // Returning true reports the error as handled by this listener.
                    return true;
                }
            });
            // 视频信息监听
            funVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    return false;
                }
            });
            // 初始化 Method Channel
            String videoChannelName = "com.garderio.longchenglib/videoView_" + id;
            Log.e("VideoView", "VideoView: " + videoChannelName );
            methodChannel = new MethodChannel(messenger, videoChannelName);
            methodChannel.setMethodCallHandler(this);
        }


        @Override
        public View getView() {
            return funVideoView;
        }

        @Override
        public void dispose() {
            currentView = null;
            funVideoView.stopPlayback();
            methodChannel.setMethodCallHandler(null);
        }

        @Override
        public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
            Log.e("VideoView", "onMethodCall: " + methodCall.method );
            // Any other method name is answered as not implemented.
            if (methodCall.method.equals("reloadView")) {
                playRealMedia();
                result.success(null);
            } else {
                result.notImplemented();
            }
        }

        // 播放 视频
        void playRealMedia() {
            if (null != args && args instanceof String) {
                activity.showMsg((String) args);
                // A String argument is used as the device identifier, always on channel 0.
                funVideoView.setRealDevice((String) args, 0);
            } else {
                // With no String args and no selected device, this returns early and sound is
                // never enabled.
                if (GPub.device == null) return;
                if (GPub.device.isRemote) {
                    funVideoView.setRealDevice(GPub.device.getDevSn(), GPub.device.CurrChannel);
                } else {
                    // A local device is addressed through the current Wi-Fi gateway IP rather than
                    // its serial.
                    String ip = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
                    funVideoView.setRealDevice(ip, GPub.device.CurrChannel);
                }
            }
            // 打开声音
            funVideoView.setMediaSound(true);
        }

    }
}
