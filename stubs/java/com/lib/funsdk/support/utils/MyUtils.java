// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support.utils;

public class MyUtils {

    /** 0 for an open network, 1 for WEP, 2 for WPA/WPA2/WPA3 (from a ScanResult's capabilities). */
    public static int getEncrypPasswordType(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        String caps = capabilities.toUpperCase();
        if (caps.contains("WPA") || caps.contains("PSK") || caps.contains("SAE") || caps.contains("EAP")) {
            return 2;
        }
        if (caps.contains("WEP")) {
            return 1;
        }
        return 0;
    }

    /** A DhcpInfo address (first octet in the lowest byte) as a dotted address. */
    public static String formatIpAddress(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }
}
