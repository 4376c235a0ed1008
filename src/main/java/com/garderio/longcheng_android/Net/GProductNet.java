/*
 * Builds the product list and video endpoint URLs and passes them to the inherited get with the
 * caller's callback.
 */
package com.garderio.longcheng_android.Net;

public class GProductNet extends GNet {

    public static void productPage(int page, QMLNetCallback callback) {
        String url = BASE_URL+"getProduct?num="+page;
        get(url,callback);
    }

    public static void getVideo(QMLNetCallback callback) {
        String url = BASE_URL+"userForVideo";
        get(url,callback);
    }
}
