// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/** Reads the phone's Wi-Fi state through WifiManager. */
public class DeviceWifiManager {
    private final Context context;

    private DeviceWifiManager(Context context) {
        this.context = context;
    }

    /**
     * Not cached: each call reads the given context's WifiManager, so a new Application (as in a
     * new test) is never served a stale one.
     */
    public static DeviceWifiManager getInstance(Context context) {
        return new DeviceWifiManager(context == null ? null : context.getApplicationContext());
    }

    private WifiManager wifiManager() {
        if (context == null) {
            return null;
        }
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /** The latest scan result whose SSID is the given one, or null. */
    public ScanResult getCurScanResult(String ssid) {
        WifiManager wm = wifiManager();
        if (wm == null || ssid == null) {
            return null;
        }
        List<ScanResult> results = wm.getScanResults();
        if (results == null) {
            return null;
        }
        for (ScanResult r : results) {
            if (r != null && ssid.equals(r.SSID)) {
                return r;
            }
        }
        return null;
    }

    /** The phone's DHCP gateway as a dotted address, or null without Wi-Fi DHCP info. */
    public String getGatewayIp() {
        WifiManager wm = wifiManager();
        if (wm == null) {
            return null;
        }
        DhcpInfo dhcp = wm.getDhcpInfo();
        if (dhcp == null) {
            return null;
        }
        return MyUtils.formatIpAddress(dhcp.gateway);
    }
}
