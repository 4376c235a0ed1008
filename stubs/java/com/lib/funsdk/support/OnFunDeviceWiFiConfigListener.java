// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

/** Quick-config result: the device that joined the Wi-Fi, or null when none answered. */
public interface OnFunDeviceWiFiConfigListener {
    void onDeviceWiFiConfigSetted(FunDevice funDevice);
}
