/*
 * Process-wide static state: the current user, the selected device, the login token and mobile,
 * and the last created activity. setUser broadcasts a user-changed notification. loadUserData
 * fetches the profile, passes the response code through checkToken and stores the user on success.
 * The token and mobile persist in SharedPreferences through saveUserToken and readSavedUserToken,
 * and checkToken sends the app to the login screen on a fresh 401.
 */
package com.garderio.longcheng_android.Base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.funsdk.support.models.FunDevice;
import com.garderio.longcheng_android.Login.GLoginActivity;
import com.garderio.longcheng_android.Login.GUser;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GUserNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLNotificationCenter;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.HashMap;

public class GPub {
    public static final String NOTIFICATION_KEY_USER_INFO_CHANGER = "NOTIFICATION_KEY_USER_INFO_CHANGER";
    public static String URL_USER_PRIVATE = "http://www.app-host.example/files/privacy.html";
    public static String URL_USER_PROTOCOL = "http://www.app-host.example/files/agreement.html";
    /**
     * Starts as an empty GUser rather than null, so readers get an object before any login or
     * fetch.
     */
    public static GUser user = new GUser();
    public static FunDevice device = null;
    private static String token = null;
    private static String mobile = "";

    public static void setUser(GUser u) {
        user = u;
        QMLNotificationCenter.defaultCenter().postNotification(NOTIFICATION_KEY_USER_INFO_CHANGER);
    }

    public static String getMobile() {
        return mobile;
    }

    public static void setMobile(String mobile) {
        GPub.mobile = mobile;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        GPub.token = token;
    }

    public static void loadUserData() {
        GUserNet.userInfo(new QMLNet.QMLNetCallback() {
            @Override
            public ValueType valueType() {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean is, String msg) {
                // The JSON message is parsed into a response wrapper typed for GUser; only code
                // GNetRev.OK replaces the user.
                GNetRev<GUser> rev = new Gson().fromJson(msg, new TypeToken<GNetRev<GUser>>() {
                }.getType());
                if (rev == null){
                    return;
                }
                if(!checkToken(rev.getCode())){
                    return;
                }
                if (rev.getCode() == GNetRev.OK) {
                    setUser(rev.getData());
                }
            }

            @Override
            public void complete(Boolean is, QMLNetRev<HashMap<String, Object>> rev) {
            }

            @Override
            public void complete(Boolean is, byte[] bytes) {
            }

        });
    }

    /**
     * Empty or null values remove their key instead of storing blanks. The mobile is first
     * refreshed from the current user's phone, and commit writes synchronously.
     */
    public static void saveUserToken(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("savaData", 0).edit();
        if (TextUtils.isEmpty(token)) {
            editor.remove("user_token");
        } else {
            editor.putString("user_token", token);
        }
        mobile = QMLRead.getStr(GPub.user.getPhone());
        if (TextUtils.isEmpty(mobile)) {
            editor.remove("user_mobile");
        } else {
            editor.putString("user_mobile", mobile);
        }
        editor.commit();
    }

    public static void readSavedUserToken(Context context) {
        SharedPreferences pre = context.getSharedPreferences("savaData", 0);
        // Missing keys default to empty strings, so after this call the token is never null, even
        // when nothing was saved.
        setToken(pre.getString("user_token", ""));
        setMobile(pre.getString("user_mobile", ""));
    }

    /**
     * Set in GBaseActivity.onCreate, so it is the most recently created activity, which is not
     * necessarily the visible one.
     */
    static GBaseActivity activity = null;

    public static void setActivity(GBaseActivity act) {
        activity = act;
    }

    static int lastCode = 0;
    /**
     * Returns false only for a 401 when the previous code was not 401, and in that case shows a
     * message, opens login and finishes all registered activities. A second 401 in a row returns
     * true without acting, and any other code resets lastCode: the sequence 401, 401, 200, 401
     * triggers login on the first and last.
     */
    public static boolean checkToken(int code) {
        if (code == 401 && lastCode != 401) {
            lastCode = 401;
            if (activity != null) {
                activity.showMsg("登录失效，请重新登录");
                Intent intent = new Intent(activity, GLoginActivity.class);
                activity.startActivity(intent);
                activity.finishAllActivity();
            }
            return false;
        }
        lastCode = code;
        return true;
    }
}
