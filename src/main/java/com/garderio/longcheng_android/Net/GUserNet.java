/*
 * Wraps the account endpoints: register, login and password change post phone and password with no
 * headers, while every other call reads the session token from GPub and sends it in a token
 * header. Requests go through the inherited get, post and form, and each result reaches the caller
 * only through its callback.
 */
package com.garderio.longcheng_android.Net;

import com.garderio.longcheng_android.Base.GPub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GUserNet extends GNet {

    public static void register(String phone,String psd,QMLNetCallback callback) {
        String url = BASE_URL+"register";
        Map<String, Object> paras = new HashMap<>();
        paras.put("phone",phone);
        paras.put("password",psd);
        // Null headers mean no token is attached; this and the next two posts carry only the body
        // fields.
        post(url,paras,null,callback);
    }

    public static void login(String phone,String psd,QMLNetCallback callback) {
        String url = BASE_URL+"login";
        Map<String, Object> paras = new HashMap<>();
        paras.put("phone",phone);
        paras.put("password",psd);
        post(url,paras,null,callback);
    }

    /**
     * Sends the same phone and password fields as login, but to the password_edit endpoint.
     */
    public static void modifyPsd(String phone,String psd,QMLNetCallback callback) {
        String url = BASE_URL+"password_edit";
        Map<String, Object> paras = new HashMap<>();
        paras.put("phone",phone);
        paras.put("password",psd);
        post(url,paras,null,callback);
    }

    public static void userInfo(QMLNetCallback callback) {
        String url = BASE_URL+"getUser";
        Map<String, String> headers = new HashMap<>();
        String token = GPub.getToken();
        headers.put("token",token);
        get(url,headers,callback);
    }

    public static void logout(QMLNetCallback callback) {
        String url = BASE_URL+"logout";
        Map<String, String> headers = new HashMap<>();
        String token = GPub.getToken();
        headers.put("token",token);
        get(url,headers,callback);
    }

    public static void feedback(String title, String content, QMLNetCallback callback) {
        String url = BASE_URL+"feedback";
        Map<String, Object> paras = new HashMap<>();
        paras.put("title",title);
        paras.put("content",content);
        Map<String, String> headers = new HashMap<>();
        String token = GPub.getToken();
        headers.put("token",token);
        post(url,paras,headers,callback);
    }

    public static void recordPage(int page, QMLNetCallback callback) {
        // Paging goes in the num query parameter while the token travels in the header.
        String url = BASE_URL+"getRecord?num="+page;
        Map<String, String> headers = new HashMap<>();
        String token = GPub.getToken();
        headers.put("token",token);
        get(url,headers,callback);
    }

    /**
     * Uses form instead of post because the image file is sent along with the name field; the
     * field map is String-valued to match form.
     */
    public static void setProfile(String name,File image, QMLNetCallback callback) {
        String url = BASE_URL+"userInfo_edit";
        Map<String, String> headers = new HashMap<>();
        String token = GPub.getToken();
        headers.put("token",token);
        Map<String, String> paras = new HashMap<>();
        paras.put("name",name);
        form(url,paras,headers,image,callback);
    }

    public static void postNote(String content,int professorId,QMLNetCallback callback){
        String url = BASE_URL+"questions/postQuestion";
        Map<String, Object> paras = new HashMap<>();
        // The professor id is sent under the specialist_id key.
        paras.put("specialist_id",professorId);
        paras.put("content",content);
        Map<String, String> headers = new HashMap<>();
        String token = GPub.getToken();
        headers.put("token",token);
        post(url,paras,headers,callback);
    }
}
