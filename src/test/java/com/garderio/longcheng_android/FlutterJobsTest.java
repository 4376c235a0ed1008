/*
 * Sends method calls to GFlutterActivity and checks what each one does: values and loading dialog,
 * logout, native screens, notes, LAN devices, Wi-Fi setup with its permission step, talk and
 * speech, and video platform views. A call goes through the engine's binary messenger on the
 * default channel or on one view's channel. The main looper is then idled, and the Reply is read
 * or awaited. Device conditions come from funsdk.* system properties and Robolectric Wi-Fi shadows
 * set before the activity starts.
 */
package com.garderio.longcheng_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.speech.tts.TextToSpeech;

import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Login.GLoginActivity;
import com.garderio.longcheng_android.Login.GMobileCodeActivity;
import com.garderio.longcheng_android.Main.Mine.GDownloadActivity;
import com.garderio.longcheng_android.Main.Mine.GFeedbackActivity;
import com.garderio.longcheng_android.Main.Mine.GGuideActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.config.AVEncVideoWidget;
import com.lib.funsdk.support.widget.FunVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger.Reply;
import stubs.backend.BackendServer;

/** Jobs 7-15: the Flutter side (played here through the stand-in) calling GFlutterActivity. */
public class FlutterJobsTest extends JobTestBase {
    static final String CHANNEL = "com.garderio.longchenglib/defaultChannel";
    /**
     * The platform view type passed to createView; each view also has a method channel named this
     * plus "_" and its id, which reload() uses.
     */
    static final String VIDEO = "com.garderio.longchenglib/videoView";

    static Reply call(GFlutterActivity a, String channel, String method, Object args) {
        // Idling the main looper right after invoke runs any work the handler posted, so replies
        // that don't wait on other threads are set by the time call returns.
        Reply r = a.getFlutterEngine().getDartExecutor().getBinaryMessenger().invoke(channel, method, args);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return r;
    }

    static Reply call(GFlutterActivity a, String method, Object args) {
        return call(a, CHANNEL, method, args);
    }

    static Object answer(Reply r) {
        // Some replies come from background work, so this polls until the Reply leaves NONE, then
        // requires SUCCESS.
        waitUntil(() -> r.kind() != Reply.Kind.NONE);
        assertEquals(Reply.Kind.SUCCESS, r.kind());
        return r.value();
    }

    static FunVideoView view(GFlutterActivity a, int id, Object args) {
        // Creates the view through the factory registered for VIDEO, with the device serial or
        // null as creation args, and returns the FunVideoView inside it.
        return (FunVideoView) a.getFlutterEngine().getPlatformViewsController()
                .createView(VIDEO, id, args, a).getView();
    }

    static Reply reload(GFlutterActivity a, int id) {
        // For id 1 this calls reloadView, with no arguments, on channel VIDEO + "_1".
        return call(a, VIDEO + "_" + id, "reloadView", null);
    }


    /** The phone is on that Wi-Fi, whose DHCP gateway is gatewayIp. */
    static void joinWifi(String ssid, String capabilities, String gatewayIp) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        // The scan list holds the same SSID with the given capabilities, a fixed BSSID, -40 dBm
        // and 2412 MHz.
        shadowOf(wifi()).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", capabilities, -40, 2412)));
        DhcpInfo dhcp = new DhcpInfo();
        String[] p = gatewayIp.split("\\.");
        for (int i = 3; i >= 0; i--) {
            dhcp.gateway = (dhcp.gateway << 8) | Integer.parseInt(p[i]);
        }
        shadowOf(wifi()).setDhcpInfo(dhcp);
    }

    static Map<String, Object> note(String content, int doctorId) {
        // postNote shows that the backend stores doctorId as specialist_id.
        Map<String, Object> m = new HashMap<>();
        m.put("content", content);
        m.put("doctorId", doctorId);
        return m;
    }

    /** The questions the backend replacement stored for that phone (it has no endpoint that lists them). */
    @SuppressWarnings("unchecked")
    static List<JsonObject> questions(String phone) throws Exception {
        // Reflection reads BackendServer's private users map, keyed by phone, then that user's
        // questions field; the list object itself is returned.
        Field users = BackendServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<String, ?>) users.get(backend)).get(phone);
        Field questions = user.getClass().getDeclaredField("questions");
        questions.setAccessible(true);
        return (List<JsonObject>) questions.get(user);
    }

    @Test
    public void valuesHudAndMessages() {
        signIn();
        GFlutterActivity a = start(GFlutterActivity.class);
        // getToken and getBaseUrl answer with GPub's token and the backend URL; the loading calls
        // show and hide a dialog, and the other two toast their argument.
        assertEquals(GPub.getToken(), answer(call(a, "getToken", null)));
        assertEquals(backend.baseUrl(), answer(call(a, "getBaseUrl", null)));
        call(a, "showLoading", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        call(a, "dismissLoading", null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        call(a, "showSuccess", "保存成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        call(a, "showError", "网络错误");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doLogout() {
        signIn();
        String token = GPub.getToken();
        GFlutterActivity a = start(GFlutterActivity.class);
        // A token is saved first, so the test can see doLogout remove the key.
        a.getSharedPreferences("savaData", 0).edit().putString("user_token", token).commit();
        call(a, "doLogout", null);
        // doLogout opens login, finishes this screen and empties GPub's token; the backend rejects
        // the old token once the logout request lands.
        opened(GLoginActivity.class, started(a));
        assertTrue(a.isFinishing());
        assertEquals("", GPub.getToken());
        assertFalse(a.getSharedPreferences("savaData", 0).contains("user_token"));
        waitUntil(() -> get("getUser", token).get("code").getAsInt() == 401);
    }

    @Test
    public void nativeScreens() {
        signIn();
        GFlutterActivity a = start(GFlutterActivity.class);
        // started(a) is checked after each goto call, so every intent is matched to its call.
        call(a, "gotoModifyPassword", null);
        opened(GMobileCodeActivity.class, started(a));
        call(a, "gotoFeedback", null);
        opened(GFeedbackActivity.class, started(a));
        call(a, "gotoGuide", null);
        opened(GGuideActivity.class, started(a));
        call(a, "gotoDownload", null);
        opened(GDownloadActivity.class, started(a));
    }

    @Test
    public void postNote() throws Exception {
        String phone = signIn();
        GFlutterActivity a = start(GFlutterActivity.class);
        // A successful post toasts, hides the loading dialog, pops one Flutter route and stores
        // one question.
        call(a, "postNote", note("艾灸后皮肤发红怎么办", 7));
        waitForToast("留言成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, a.getFlutterEngine().getNavigationChannel().poppedRoutes());
        List<JsonObject> stored = questions(phone);
        assertEquals(1, stored.size());
        assertEquals(7, stored.get(0).get("specialist_id").getAsInt());
        assertEquals("艾灸后皮肤发红怎么办", stored.get(0).get("content").getAsString());

        // Refused (session ended), or answered with a page that is no JSON: not posted.
        get("logout", GPub.getToken());
        call(a, "postNote", note("还能留言吗", 7));
        waitForToast("操作失败请重试！");
        // Resetting toasts means the second wait can only match a new toast; answering() makes the
        // next request get an HTML body with status 200.
        ShadowToast.reset();
        network = answering(200, "<html><body>维护中</body></html>");
        call(a, "postNote", note("还能留言吗", 7));
        waitForToast("操作失败请重试！");
        // Neither failed post popped a route or stored a question.
        assertEquals(1, a.getFlutterEngine().getNavigationChannel().poppedRoutes());
        assertEquals(1, questions(phone).size());
    }

    @Test
    public void connectLanDevice() {
        signIn();
        // Devices are listed as serial@ip with an optional @mac, separated by semicolons; the
        // first one, LC11A, is the device that gets connected.
        System.setProperty("funsdk.lanDevices", "LC11A@127.0.0.11@aa:bb:cc:00:00:11;LC11B@127.0.0.12");
        System.setProperty("funsdk.softwareVersion", "SW-2.1");
        System.setProperty("funsdk.hardwareVersion", "HW-3");
        GFlutterActivity a = start(GFlutterActivity.class);
        assertEquals(true, answer(call(a, "tryToConnectLanDevice", null)));
        assertEquals("LC11A", GPub.device.devSn);
        // The video widget config arrives after connecting, so it is polled until its channel
        // title is set; its EncodeBlend is then false.
        waitUntil(() -> GPub.device.getConfig("AVEnc.VideoWidget") != null
                && "星河康护".equals(((AVEncVideoWidget) GPub.device.getConfig("AVEnc.VideoWidget")).getChannelTitle()));
        assertFalse(((AVEncVideoWidget) GPub.device.getConfig("AVEnc.VideoWidget")).timeTitleAttribute.EncodeBlend);
        // The device reports its SystemInfo (as GMyDeviceActivity asks it to).
        FunSupport.getInstance().requestDeviceConfig(GPub.device, "SystemInfo");
        // The answer map is filled from the device list entry and from the two version properties.
        Map<?, ?> info = (Map<?, ?>) answer(call(a, "getConnectedDevice", null));
        assertEquals("LC11A", info.get("no"));
        assertEquals("aa:bb:cc:00:00:11", info.get("mac"));
        assertEquals("127.0.0.11", info.get("ip"));
        assertEquals("SW-2.1", info.get("softVersion"));
        assertEquals("HW-3", info.get("firmwareVersion"));
    }

    @Test
    public void noLanDeviceAnswersFalseAndNull() {
        signIn();
        GFlutterActivity a = start(GFlutterActivity.class);
        // With no LAN devices, both calls answer null and false, the loading dialog is hidden and
        // GPub.device stays null.
        assertNull(answer(call(a, "getConnectedDevice", null)));
        assertEquals(false, answer(call(a, "tryToConnectLanDevice", null)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(GPub.device);
        // A later LAN search (another screen's) answers that call no second time.
        FunSupport.getInstance().requestLanDeviceList();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("BinaryMessenger").isEmpty());
    }

    static Map<String, Object> wifiArgs(String name, String password) {
        Map<String, Object> m = new HashMap<>();
        m.put("name", name);
        m.put("password", password);
        return m;
    }

    @Test
    public void makeWifiConfig() {
        signIn();
        System.setProperty("funsdk.waitingDevice", "LC12@127.0.0.21");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        joinWifi("home-net", "[WPA2-PSK-CCMP][ESS]", "127.0.0.1");
        GFlutterActivity a = start(GFlutterActivity.class);
        // With the permission granted, a matching SSID and a password, the waiting device LC12 is
        // configured and named in the toast.
        assertEquals(true, answer(call(a, "makeWIFIConfig", wifiArgs("home-net", "secret88"))));
        assertEquals("设备[LC12]WiFi配置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionAskedAndWifiChecked() {
        signIn();
        System.setProperty("funsdk.waitingDevice", "LC12P@127.0.0.22");
        joinWifi("home-net", "[WPA2-PSK-CCMP][ESS]", "127.0.0.1");
        GFlutterActivity a = start(GFlutterActivity.class);
        Reply r = call(a, "makeWIFIConfig", wifiArgs("home-net", "secret88"));
        // Without the permission, the call requests it and holds the Reply until the result
        // arrives.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(GFlutterActivity.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        assertSame(Reply.Kind.NONE, r.kind());
        // The user allows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Passing the grant into onRequestPermissionsResult resumes the held call, which then
        // answers true.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, answer(r));
        // An encrypted network needs a password.
        ShadowToast.reset();
        // A blank password on this encrypted network gives false and the Wi-Fi error toast.
        assertEquals(false, answer(call(a, "makeWIFIConfig", wifiArgs("home-net", "  "))));
        assertEquals("当前Wifi信息有误", ShadowToast.getTextOfLatestToast());
        // The phone's network must be among the scan results.
        ShadowToast.reset();
        // With no scan results the joined SSID is not found, so the call gives the same false
        // answer and toast.
        shadowOf(wifi()).setScanResults(Collections.emptyList());
        assertEquals(false, answer(call(a, "makeWIFIConfig", wifiArgs("home-net", "secret88"))));
        assertEquals("当前Wifi信息有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void talkAndStopPlay() {
        signIn();
        System.setProperty("funsdk.lanDevices", "LC13@127.0.0.31");
        GFlutterActivity a = start(GFlutterActivity.class);
        FunVideoView video = view(a, 1, "LC13");
        reload(a, 1);
        waitUntil(video::isPlaying);
        call(a, "startTalk", "LC13");
        // Talking mutes the video's media sound, and stopping it restores the sound; stopPlay then
        // stops the view.
        assertTrue(a.talkManager.isTalking());
        assertFalse(video.isMediaSound());
        call(a, "stopTalk", "LC13");
        assertFalse(a.talkManager.isTalking());
        assertTrue(video.isMediaSound());
        call(a, "stopPlay", null);
        assertFalse(video.isPlaying());
    }

    @Test
    public void speakAndRecordUse() throws Exception {
        signIn();
        String token = GPub.getToken();
        GFlutterActivity a = start(GFlutterActivity.class);
        // Truncated to whole seconds because start_time is stored to the second: 12:00:05.730
        // becomes 12:00:05.000, so a start in that same second passes.
        long before = System.currentTimeMillis() / 1000 * 1000;
        call(a, "pointIdChanged", 101);
        call(a, "speak", "百会穴位于头顶正中");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        waitUntil(() -> "百会穴位于头顶正中".equals(shadowOf(tts).getLastSpokenText()));
        // Sleeping over a second makes the recorded time at least 1 s; the check allows up to 3
        // for slow runs.
        Thread.sleep(1100);
        call(a, "stopSpeak", null);
        long after = System.currentTimeMillis();
        assertTrue(shadowOf(tts).isStopped());
        // A one-slot array lets the lambda keep the last answer, since a lambda can only capture
        // effectively final locals.
        JsonArray[] records = new JsonArray[1];
        waitUntil(() -> (records[0] = get("getRecord?num=1", token).getAsJsonArray("data")).size() > 0);
        assertEquals(1, records[0].size());
        JsonObject record = records[0].get(0).getAsJsonObject();
        assertEquals(101, record.get("point_id").getAsInt());
        assertEquals("百会穴", record.get("title").getAsString());
        int seconds = record.get("time").getAsInt();
        assertTrue("seconds " + seconds, seconds >= 1 && seconds <= 3);
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(record.get("start_time").getAsString()).getTime();
        assertTrue(start >= before && start <= after);
    }

    @Test
    public void videoViewPlaysDevice() {
        signIn();
        System.setProperty("funsdk.lanDevices", "LC15@127.0.0.41;LC15B@127.0.0.42");
        // The gateway is LC15's address, and LC15 is the device the connect call picks.
        joinWifi("home-net", "[ESS]", "127.0.0.41");
        GFlutterActivity a = start(GFlutterActivity.class);
        answer(call(a, "tryToConnectLanDevice", null));
        // View 1 has no serial and so uses the connected device, while view 2 names LC15B;
        // currentView holds the view created last.
        FunVideoView local = view(a, 1, null);
        FunVideoView byArgument = view(a, 2, "LC15B");
        assertSame(byArgument, VideoViewFactory.currentView.getView());
        // No view 3 exists, so its channel has no handler.
        assertSame(Reply.Kind.NOT_IMPLEMENTED, reload(a, 3).kind());
        reload(a, 1);
        reload(a, 2);
        waitUntil(() -> local.isPlaying() && byArgument.isPlaying());
        assertTrue(local.isMediaSound());
    }

    @Test
    public void remoteBySerialLocalByGateway() {
        signIn();
        System.setProperty("funsdk.lanDevices", "LC15R@127.0.0.51");
        joinWifi("home-net", "[ESS]", "127.0.0.99");
        GFlutterActivity a = start(GFlutterActivity.class);
        answer(call(a, "tryToConnectLanDevice", null));
        GPub.device.isRemote = true;
        FunVideoView remote = view(a, 1, null);
        reload(a, 1);
        waitUntil(remote::isPlaying);
        GPub.device.isRemote = false;
        FunVideoView local = view(a, 2, null);
        reload(a, 2);
        waitForToast("播放失败");
        assertFalse(local.isPlaying());
    }

    @Test
    public void streamErrors() {
        signIn();
        System.setProperty("funsdk.lanDevices", "LC15E@127.0.0.61");
        GFlutterActivity a = start(GFlutterActivity.class);
        // A fresh view still plays with main stream error -210008 or -210009; with -11301 it fails
        // with a toast.
        for (String code : new String[]{"-210008", "-210009"}) {
            System.setProperty("funsdk.mainStreamError", code);
            FunVideoView video = view(a, 1, "LC15E");
            reload(a, 1);
            waitUntil(video::isPlaying);
        }
        System.setProperty("funsdk.mainStreamError", "-11301");
        FunVideoView failing = view(a, 2, "LC15E");
        reload(a, 2);
        waitForToast("播放失败");
        assertFalse(failing.isPlaying());
    }
}
