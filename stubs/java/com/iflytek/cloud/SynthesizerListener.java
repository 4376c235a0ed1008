// Stand-in for the cloud speech SDK's synthesizer listener (com.iflytek.cloud). The stand-in
// synthesizer calls onSpeakBegin and onCompleted (null on success) on the main thread.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    void onBufferProgress(int percent, int beginPos, int endPos, String info);
}
