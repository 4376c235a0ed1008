/*
 * Hands out Glide request managers bound to the application context, so requests follow the app's
 * lifetime rather than one screen's.
 */
package com.garderio.longcheng_android.Base;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.garderio.longcheng_android.GApplication;

public class GGlideHelper {
    public static RequestManager CreatedGlide(){
        return Glide.with(GApplication.getContext());
    }

    public static void PauseRequests(){
        Glide.with(GApplication.getContext()).pauseRequests();
    }
}
