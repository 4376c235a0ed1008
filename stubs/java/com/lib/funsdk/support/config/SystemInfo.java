// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support.config;

/** The "SystemInfo" config of a device. */
public class SystemInfo {
    private final String hardwareVersion;
    private final String softwareVersion;

    public SystemInfo(String hardwareVersion, String softwareVersion) {
        this.hardwareVersion = hardwareVersion;
        this.softwareVersion = softwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }
}
