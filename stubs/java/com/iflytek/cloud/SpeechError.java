// Stand-in for the cloud speech SDK's error (com.iflytek.cloud): why speaking failed.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(String description) {
        super(description);
    }
}
