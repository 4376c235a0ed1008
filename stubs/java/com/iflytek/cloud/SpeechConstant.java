// Stand-in for the cloud speech SDK's parameter names (com.iflytek.cloud).
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
}
