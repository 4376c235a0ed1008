// Stand-in for the camera device's SDK, which can't be had here. The devices are simulated from
// system properties (read on every call, so a test may change them at any time):
//   funsdk.lanDevices     devices on the LAN, "SN@ip[@mac];SN2@ip2[@mac2]" (none by default)
//   funsdk.waitingDevice  the device waiting for Wi-Fi quick config, "SN@ip[@mac]" (none by default)
//   funsdk.hardwareVersion, funsdk.softwareVersion  what every device's "SystemInfo" reports
// Every listener callback is posted to the main looper.
package com.lib.funsdk.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lib.funsdk.support.config.AVEncVideoWidget;
import com.lib.funsdk.support.config.SystemInfo;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.DeviceWifiManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FunSupport {
    private static final int ERROR_NOT_ON_LAN = -10005;
    private static final Pattern QUICK_CONFIG_NAME = Pattern.compile("S:(.*)P:(.*)T:(\\d+)", Pattern.DOTALL);

    private static FunSupport instance;

    private final List<OnFunDeviceListener> deviceListeners = new CopyOnWriteArrayList<OnFunDeviceListener>();
    private final List<OnFunDeviceOptListener> optListeners = new CopyOnWriteArrayList<OnFunDeviceOptListener>();
    private final List<OnFunDeviceWiFiConfigListener> wifiConfigListeners = new CopyOnWriteArrayList<OnFunDeviceWiFiConfigListener>();

    /** One object per serial, so a device keeps its configs between searches. */
    private final Map<String, FunDevice> knownDevices = new LinkedHashMap<String, FunDevice>();
    /** Serials of devices that joined the LAN through quick config. */
    private final Set<String> configuredSns = new LinkedHashSet<String>();
    /**
     * The application run in which they joined. Like the system properties, the LAN is that of one
     * run: a new run (a new test's application) starts without them.
     */
    private Context configuredIn;

    private Handler quickConfigHandler;
    private Runnable quickConfigReport;

    public static synchronized FunSupport getInstance() {
        if (instance == null) {
            instance = new FunSupport();
        }
        return instance;
    }

    public void registerOnFunDeviceListener(OnFunDeviceListener l) {
        if (l != null && !deviceListeners.contains(l)) {
            deviceListeners.add(l);
        }
    }

    public void registerOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        if (l != null && !optListeners.contains(l)) {
            optListeners.add(l);
        }
    }

    public void registerOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener l) {
        if (l != null && !wifiConfigListeners.contains(l)) {
            wifiConfigListeners.add(l);
        }
    }

    public void removeOnFunDeviceListener(OnFunDeviceListener l) {
        deviceListeners.remove(l);
    }

    public void removeOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        optListeners.remove(l);
    }

    public void removeOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener l) {
        wifiConfigListeners.remove(l);
    }

    // ---- LAN devices ----

    /** Starts a LAN search; the device listeners hear onLanDeviceListChanged. */
    public boolean requestLanDeviceList() {
        post(new Runnable() {
            public void run() {
                for (OnFunDeviceListener l : deviceListeners) {
                    l.onLanDeviceListChanged();
                }
            }
        });
        return true;
    }

    /** The devices now on the LAN: those of funsdk.lanDevices, then those added by quick config. */
    public synchronized List<FunDevice> getLanDeviceList() {
        forgetEarlierRuns();
        List<FunDevice> list = new ArrayList<FunDevice>();
        String setting = System.getProperty("funsdk.lanDevices", "");
        for (String entry : setting.split(";")) {
            FunDevice d = deviceFromSetting(entry);
            if (d != null && !list.contains(d)) {
                list.add(d);
            }
        }
        for (String sn : configuredSns) {
            FunDevice d = knownDevices.get(sn);
            if (!list.contains(d)) {
                list.add(d);
            }
        }
        return list;
    }

    /** Each LAN device answers: the device listeners hear onDeviceStatusChanged, online. */
    public void requestAllLanDeviceStatus() {
        for (final FunDevice d : getLanDeviceList()) {
            post(new Runnable() {
                public void run() {
                    d.devStatus = FunDevStatus.STATUS_ONLINE;
                    for (OnFunDeviceListener l : deviceListeners) {
                        l.onDeviceStatusChanged(d);
                    }
                }
            });
        }
    }

    /** A device of the LAN whose name is that SSID (a device's own access point), or null. */
    public FunDevice findAPDevice(String ssid) {
        if (ssid == null) {
            return null;
        }
        for (FunDevice d : getLanDeviceList()) {
            if (ssid.equals(d.devName)) {
                return d;
            }
        }
        return null;
    }

    public DeviceWifiManager getDeviceWifiManager() {
        return DeviceWifiManager.getInstance(currentApplication());
    }

    // ---- configs ----

    /** Fetches the named config from the device into device.getConfig(name). */
    public void requestDeviceConfig(final FunDevice device, final String configName) {
        final boolean reachable = isOnLan(device);
        if (reachable && device.getConfig(configName) == null) {
            if ("SystemInfo".equals(configName)) {
                device.setConfig(configName, new SystemInfo(
                        System.getProperty("funsdk.hardwareVersion", "HW-1.0"),
                        System.getProperty("funsdk.softwareVersion", "SW-1.0.0")));
            } else if ("AVEnc.VideoWidget".equals(configName)) {
                device.setConfig(configName, new AVEncVideoWidget());
            }
        }
        final boolean known = reachable && device.getConfig(configName) != null;
        post(new Runnable() {
            public void run() {
                for (OnFunDeviceOptListener l : optListeners) {
                    if (known) {
                        l.onDeviceGetConfigSuccess(device, configName, 0);
                    } else {
                        l.onDeviceGetConfigFailed(device, ERROR_NOT_ON_LAN);
                    }
                }
            }
        });
    }

    /** Writes the video widget config to the device. */
    public void requestDeviceSetConfig(final FunDevice device, AVEncVideoWidget config) {
        final String configName = "AVEnc.VideoWidget";
        final boolean reachable = isOnLan(device) && config != null;
        if (reachable) {
            device.setConfig(configName, config);
        }
        post(new Runnable() {
            public void run() {
                for (OnFunDeviceOptListener l : optListeners) {
                    if (reachable) {
                        l.onDeviceSetConfigSuccess(device, configName);
                    } else {
                        l.onDeviceSetConfigFailed(device, configName, ERROR_NOT_ON_LAN);
                    }
                }
            }
        });
    }

    // ---- Wi-Fi quick config ----

    /**
     * Sends the Wi-Fi credentials, packed in configName as "S:<ssid>P:<password>T:<type>", to the
     * device waiting for configuration (funsdk.waitingDevice). That device joins the LAN and is
     * reported; with no waiting device, or credentials not for this ssid, null is reported.
     */
    public synchronized void startWiFiQuickConfig(String ssid, String configName, String otherInfo,
                                                  String gatewayIp, int encryptType, int flags,
                                                  String mac, int timeoutMs) {
        stopWiFiQuickConfig();
        Matcher m = QUICK_CONFIG_NAME.matcher(configName == null ? "" : configName);
        FunDevice joined = null;
        if (ssid != null && m.matches() && ssid.equals(m.group(1))) {
            joined = deviceFromSetting(System.getProperty("funsdk.waitingDevice", ""));
            if (joined != null) {
                joined.devStatus = FunDevStatus.STATUS_ONLINE;
                forgetEarlierRuns();
                configuredSns.add(joined.devSn);
            }
        }
        final FunDevice reported = joined;
        quickConfigHandler = new Handler(Looper.getMainLooper());
        quickConfigReport = new Runnable() {
            public void run() {
                for (OnFunDeviceWiFiConfigListener l : wifiConfigListeners) {
                    l.onDeviceWiFiConfigSetted(reported);
                }
            }
        };
        quickConfigHandler.post(quickConfigReport);
    }

    /** Stops quick config; a result not yet reported is dropped. */
    public synchronized void stopWiFiQuickConfig() {
        if (quickConfigHandler != null) {
            quickConfigHandler.removeCallbacks(quickConfigReport);
            quickConfigHandler = null;
            quickConfigReport = null;
        }
    }

    // ---- helpers ----

    private synchronized void forgetEarlierRuns() {
        Context app = currentApplication();
        if (app != configuredIn) {
            configuredSns.clear();
            configuredIn = app;
        }
    }

    private synchronized boolean isOnLan(FunDevice device) {
        return device != null && getLanDeviceList().contains(device);
    }

    /** Whether a device on the LAN has that serial or IP (the stand-in's video and talk use it). */
    public synchronized boolean isOnLan(String address) {
        if (address != null) {
            for (FunDevice d : getLanDeviceList()) {
                if (address.equals(d.devSn) || address.equals(d.devIp)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The device for "SN@ip[@mac]" (null if malformed), reusing the object known for that serial. */
    private synchronized FunDevice deviceFromSetting(String entry) {
        String[] parts = entry.trim().split("@");
        if (parts.length < 2 || parts[0].trim().isEmpty() || parts[1].trim().isEmpty()) {
            return null;
        }
        String sn = parts[0].trim();
        FunDevice d = knownDevices.get(sn);
        if (d == null) {
            d = new FunDevice();
            d.devSn = sn;
            d.devName = sn;
            knownDevices.put(sn, d);
        }
        d.devIp = parts[1].trim();
        if (parts.length > 2 && !parts[2].trim().isEmpty()) {
            d.devMac = parts[2].trim();
        }
        return d;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
