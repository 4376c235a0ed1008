/*
 * Builds request URLs for the acupoint, illness and knowledge endpoints and hands each to the
 * inherited get or post along with the caller's callback, so results arrive only through that
 * callback. Paging methods send the page number as the num query parameter, and only the keyword
 * search percent-encodes its input.
 */
package com.garderio.longcheng_android.Net;

import android.net.Uri;

import com.garderio.longcheng_android.Base.GPub;

import java.util.HashMap;
import java.util.Map;

public class GPointNet extends GNet {

    public static void bannerPointParts(QMLNetCallback callback) {
        String url = BASE_URL+"getAcupointType";
        get(url,callback);
    }

    public static void pointPartPage(int page, QMLNetCallback callback) {
        String url = BASE_URL+"getMoreAcupointType?num="+page;
        get(url,callback);
    }

    public static void pointPage(int page,int part, QMLNetCallback callback) {
        // String.format with %d turns page 2 and part 7 into getAcupoint?num=2&id=7 after
        // BASE_URL.
        String url = BASE_URL+String.format("getAcupoint?num=%d&id=%d",page,part);
        get(url,callback);
    }

    public static void homeKeyword(QMLNetCallback callback) {
        String url = BASE_URL+"getIllness";
        get(url,callback);
    }

    /**
     * Same endpoint as the no-argument overload, with num added for paging.
     */
    public static void homeKeyword(int page, QMLNetCallback callback) {
        String url = BASE_URL+"getIllness?num="+page;
        get(url,callback);
    }

    public static void pointsByKeyword(String keyword, QMLNetCallback callback) {
        // Uri.encode percent-encodes the keyword so spaces, ampersands and non-ASCII text stay
        // inside the title value.
        String url = BASE_URL+"getAcupointDetail?title="+Uri.encode(keyword);
        get(url,callback);
    }

    public static void pointsById(int page, QMLNetCallback callback) {
        // The int is sent as the id parameter despite its name.
        String url = BASE_URL+"getIllnessAcupoint?id="+page;
        get(url,callback);
    }

    public static void knowledgePage(int page, QMLNetCallback callback) {
        String url = BASE_URL+"getKnowledge?num="+page;
        get(url,callback);
    }

    public static void knowledgeDetail(int knowledgeId, QMLNetCallback callback) {
        String url = BASE_URL+"getKnowledgeDetail?id="+knowledgeId;
        get(url,callback);
    }

    /**
     * The only call in this class with a header: the token from GPub goes in a token header, while
     * id, time and start_time go in the body.
     */
    public static void addRecord(int pointId, String startTime, int time, QMLNetCallback callback) {
        String url = BASE_URL+"postRecord";
        Map<String, Object> paras = new HashMap<>();
        paras.put("id",pointId);
        paras.put("time",time);
        paras.put("start_time",startTime);
        Map<String, String> headers = new HashMap<>();
        String token = GPub.getToken();
        headers.put("token",token);
        post(url,paras,headers,callback);
    }

    public static void topIllness(QMLNetCallback callback) {
        String url = BASE_URL+"getHeadInIllness";
        get(url,callback);
    }
}
