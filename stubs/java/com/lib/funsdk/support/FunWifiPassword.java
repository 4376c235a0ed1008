// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support;

import java.util.HashMap;
import java.util.Map;

/** Remembers the Wi-Fi passwords used for quick config, by SSID, for this process. */
public class FunWifiPassword {
    private static FunWifiPassword instance;

    private final Map<String, String> passwords = new HashMap<String, String>();

    public static synchronized FunWifiPassword getInstance() {
        if (instance == null) {
            instance = new FunWifiPassword();
        }
        return instance;
    }

    public synchronized void saveWifiPassword(String ssid, String password) {
        passwords.put(ssid, password);
    }
}
