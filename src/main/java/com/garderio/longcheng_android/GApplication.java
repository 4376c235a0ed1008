package com.garderio.longcheng_android;

import android.app.Application;
import android.content.Context;

import com.garderio.qmlkit.Widget.QMLNotificationCenter;

public class GApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The notification center needs its context before anything posts (GPub.setUser does).
        QMLNotificationCenter.defaultCenter().setContext(context);
    }
}
