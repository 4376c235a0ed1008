// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support;

/** Texts for the SDK's error codes. */
public class FunError {

    public static String getErrorStr(int code) {
        switch (code) {
            case 0:
                return "成功";
            case -10005:
                return "设备不在线或不在局域网内 (" + code + ")";
            case -210008:
            case -210009:
                return "码流不可用 (" + code + ")";
            default:
                return "未知错误 (" + code + ")";
        }
    }
}
