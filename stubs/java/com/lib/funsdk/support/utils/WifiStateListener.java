// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support.utils;

import android.net.NetworkInfo;

/** Wi-Fi state callbacks. */
public interface WifiStateListener {
    void onNetWorkState(NetworkInfo.DetailedState state, int wifiState, String ssid);

    void onNetWorkChange(NetworkInfo.DetailedState state, int wifiState, String ssid);

    void onIsWiFiAvailable(boolean isAvailable);
}
