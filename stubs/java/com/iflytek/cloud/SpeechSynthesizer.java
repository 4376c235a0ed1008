// Stand-in for the cloud speech SDK's synthesizer (com.iflytek.cloud): speaks through the
// platform's android.speech.tts.TextToSpeech. Text the engine refuses before it is ready is spoken
// once it is. The listener hears onSpeakBegin and onCompleted(null) (or onCompleted(error)) on the main
// thread, from TextToSpeech's UtteranceProgressListener.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, SynthesizerListener> listeners = new HashMap<>();
    private final TextToSpeech tts;
    private Integer initStatus; // null until TextToSpeech reports
    private String pendingText;
    private String pendingId;
    private int utteranceCount;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                // May come inside the TextToSpeech constructor: finish on the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initDone(status, initListener);
                    }
                });
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                final SynthesizerListener listener = listenerFor(utteranceId, false);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSpeakBegin();
                        }
                    });
                }
            }

            @Override
            public void onDone(String utteranceId) {
                complete(listenerFor(utteranceId, true), null);
            }

            @Override
            public void onError(String utteranceId) {
                complete(listenerFor(utteranceId, true), new SpeechError("speaking failed"));
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                listenerFor(utteranceId, true);
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /** The platform engine has no such parameters (engine type and the like): accepted as they are. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * Returns 0 when the text is accepted. Text the engine refuses before it has reported ready
     * (a real engine still binding) is kept and spoken once it is ready.
     */
    public synchronized int startSpeaking(String text, SynthesizerListener listener) {
        String id = "utterance-" + (++utteranceCount);
        listeners.put(id, listener);
        int status = TextToSpeech.ERROR;
        if (initStatus == null || initStatus == TextToSpeech.SUCCESS) {
            status = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id);
        }
        if (status == TextToSpeech.SUCCESS) {
            dropPending();
            return 0;
        }
        if (initStatus == null) {
            dropPending();
            pendingText = text;
            pendingId = id;
            return 0;
        }
        complete(listenerFor(id, true), new SpeechError("speech engine not available"));
        return status;
    }

    public synchronized void stopSpeaking() {
        dropPending();
        tts.stop();
    }

    /** Releases the platform engine; the synthesizer is not used after this. */
    public void destroy() {
        stopSpeaking();
        tts.shutdown();
    }

    private void dropPending() {
        if (pendingId != null) {
            listeners.remove(pendingId);
            pendingId = null;
            pendingText = null;
        }
    }

    private void initDone(int status, InitListener initListener) {
        String text;
        String id;
        synchronized (this) {
            initStatus = status;
            text = pendingText;
            id = pendingId;
            pendingText = null;
            pendingId = null;
        }
        if (initListener != null) {
            initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : status);
        }
        if (id != null) {
            synchronized (this) {
                if (status != TextToSpeech.SUCCESS
                        || tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id) != TextToSpeech.SUCCESS) {
                    complete(listenerFor(id, true), new SpeechError("speech engine not available"));
                }
            }
        }
    }

    private synchronized SynthesizerListener listenerFor(String utteranceId, boolean remove) {
        return remove ? listeners.remove(utteranceId) : listeners.get(utteranceId);
    }

    private void complete(final SynthesizerListener listener, final SpeechError error) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(error);
            }
        });
    }
}
