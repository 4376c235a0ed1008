// Stand-in for the camera device's SDK, which can't be had here. "Playing" a device means it is
// on the LAN (FunSupport.getLanDeviceList, matched by serial or IP); no picture is drawn.
// System property funsdk.mainStreamError (e.g. -210008; none by default) makes the main stream
// of every device fail with that code, so only the secondary stream plays.
package com.lib.funsdk.support.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunStreamType;

public class FunVideoView extends View {
    private static final int ERROR_NOT_ON_LAN = -10005;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private FunStreamType streamType = FunStreamType.STREAM_MAIN;
    private boolean playing;
    private boolean mediaSound = true;

    public FunVideoView(Context context) {
        super(context);
    }

    public FunVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setStreamType(FunStreamType type) {
        streamType = type == null ? FunStreamType.STREAM_MAIN : type;
    }

    /** Sound on or off for the playing video. */
    public void setMediaSound(boolean on) {
        mediaSound = on;
    }

    public boolean isMediaSound() {
        return mediaSound;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Plays the device at that address (serial or IP) on that channel; the prepared listener
     * hears of success, the error listener gets the SDK error code as its extra argument.
     */
    public void setRealDevice(final String address, int channel) {
        stopPlayback();
        final FunStreamType stream = streamType;
        handler.post(new Runnable() {
            public void run() {
                int error = errorFor(address, stream);
                if (error != 0) {
                    if (errorListener != null) {
                        errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, error);
                    }
                    return;
                }
                playing = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(null);
                }
                if (infoListener != null) {
                    infoListener.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            }
        });
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlayback();
        super.onDetachedFromWindow();
    }

    private static int errorFor(String address, FunStreamType stream) {
        if (!FunSupport.getInstance().isOnLan(address)) {
            return ERROR_NOT_ON_LAN;
        }
        if (stream == FunStreamType.STREAM_MAIN) {
            try {
                String setting = System.getProperty("funsdk.mainStreamError", "").trim();
                if (!setting.isEmpty()) {
                    return Integer.parseInt(setting);
                }
            } catch (NumberFormatException ignored) {
                // not a code: the main stream plays
            }
        }
        return 0;
    }
}
