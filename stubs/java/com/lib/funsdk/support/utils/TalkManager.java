// Stand-in for the camera device's SDK, which can't be had here. Talking reaches a device when it
// is on the LAN (FunSupport.getLanDeviceList, matched by serial or IP); no sound is carried.
package com.lib.funsdk.support.utils;

import android.os.Handler;
import android.os.Looper;

import com.lib.funsdk.support.FunSupport;

/** Two-way talk with one device. Results are reported to the listener on the main thread. */
public class TalkManager {
    private static final int ERROR_NOT_ON_LAN = -10005;

    public interface OnTalkButtonListener {
        boolean isPressed();

        void onUpdateUI();

        void OnCreateLinkResult(int result);

        void OnCloseTalkResult(int result);

        void OnVoiceOperateResult(int type, int result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String serial;
    private final OnTalkButtonListener listener;
    private boolean talking;

    public TalkManager(String serial, OnTalkButtonListener listener) {
        this.serial = serial;
        this.listener = listener;
    }

    /** Opens the talk link; OnCreateLinkResult gets 0, or an error code if the device is not reachable. */
    public void startTalkByDoubleDirection(boolean option, int channel) {
        handler.post(new Runnable() {
            public void run() {
                int result = FunSupport.getInstance().isOnLan(serial) ? 0 : ERROR_NOT_ON_LAN;
                talking = result == 0;
                if (listener != null) {
                    listener.OnCreateLinkResult(result);
                    listener.onUpdateUI();
                }
            }
        });
    }

    /** Closes the talk link; OnCloseTalkResult gets 0. */
    public void stopTalkByDoubleDirection() {
        handler.post(new Runnable() {
            public void run() {
                boolean wasTalking = talking;
                talking = false;
                if (listener != null && wasTalking) {
                    listener.OnCloseTalkResult(0);
                    listener.onUpdateUI();
                }
            }
        });
    }

    public boolean isTalking() {
        return talking;
    }
}
