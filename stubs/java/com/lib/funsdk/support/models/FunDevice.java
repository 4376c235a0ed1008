// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support.models;

import java.util.HashMap;
import java.util.Map;

/** A camera device as seen by the app. Its configs are filled by FunSupport's config requests. */
public class FunDevice {
    public String devSn;
    public String devMac;
    public String devIp;
    public String devName;
    public FunDevStatus devStatus;
    public boolean isRemote;
    public int CurrChannel;

    private final Map<String, Object> configs = new HashMap<String, Object>();

    public String getDevSn() {
        return devSn;
    }

    /** The config of that name (e.g. "SystemInfo"), or null while it has not been fetched. */
    public synchronized Object getConfig(String name) {
        return configs.get(name);
    }

    /** Used by FunSupport when a config is fetched or written. */
    public synchronized void setConfig(String name, Object config) {
        configs.put(name, config);
    }
}
