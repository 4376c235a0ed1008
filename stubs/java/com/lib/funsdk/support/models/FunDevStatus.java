// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support.models;

/** A device's reported status; FunDevice.devStatus stays null until the device has reported. */
public enum FunDevStatus {
    STATUS_ONLINE
}
