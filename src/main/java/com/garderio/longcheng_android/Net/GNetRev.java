/*
 * Decoded server reply holding a status code to compare against OK, a message with a fixed
 * fallback text, and a payload of type T.
 */
package com.garderio.longcheng_android.Net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GNetRev<T> {

    public static final int OK = 200;

    int code = 0;
    public int getCode() {
        return code;
    }

    String msg = "";
    public String getMsg() {
        if (TextUtils.isEmpty(msg)) {
            msg = "通讯异常";
        }
        return msg;
    }

    T data = null;
    public T getData() {
        return data;
    }

    public GNetRev fromJson(String json) {
        Gson gson = new Gson();
        // T is erased here, so Gson fills data with generic maps, lists, strings and doubles
        // rather than a concrete class.
        Type type = new TypeToken<GNetRev<T>>() {}.getType();
        GNetRev rev = gson.fromJson(json, type);
        // Gson returns null for empty input, so callers always get an object, with code 0 and no
        // data.
        if (rev == null) {
            rev = new GNetRev<T>();
        }
        return rev;
    }
}
