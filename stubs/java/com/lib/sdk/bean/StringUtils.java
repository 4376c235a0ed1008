// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.sdk.bean;

public class StringUtils {

    /** True for null or the empty string. */
    public static boolean isStringNULL(String s) {
        return s == null || s.length() == 0;
    }
}
