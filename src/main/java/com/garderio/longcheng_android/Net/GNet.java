package com.garderio.longcheng_android.Net;

import com.garderio.qmlkit.Widget.QMLNet.QMLNet;

public class GNet extends QMLNet {

    /**
     * Every endpoint path in the subclasses is appended to this, so it must end with a slash.
     * The system property longcheng.baseUrl points the app at another backend.
     */
    public static final String BASE_URL = System.getProperty("longcheng.baseUrl", "https://www.app-backend.example/api/");
}
