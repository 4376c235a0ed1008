/*
 * Robolectric tests that drive the main tabs, the point home page, the part and point lists,
 * search, the device preview and the add-device flow against the backend set up by JobTestBase.
 * Each test swaps the shared `network` interceptor to go offline, to answer 401, to hold answers
 * back or to record the page asked for. Wi-Fi shadows and the funsdk system properties set up the
 * device the screens find. The helpers at the end assert that exactly one screen was started, run
 * a list through refresh and load-more, and join view texts with "|" so that one assertEquals
 * checks a whole row.
 */
package com.garderio.longcheng_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.*;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Main.Device.*;
import com.garderio.longcheng_android.Main.GMainActivity;
import com.garderio.longcheng_android.Main.Mine.*;
import com.garderio.longcheng_android.Main.Point.*;
import com.garderio.qmlkit.Widget.QMLTitleBar.QMLTitleBar;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonObject;
import com.lib.funsdk.support.config.AVEncVideoWidget;
import com.lib.funsdk.support.widget.FunVideoView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 16-21: main tabs, point home, part and point lists, search, device preview, adding a device. */
public class PointJobsTest extends JobTestBase {
    /**
     * These three texts must equal what the backend holds for point 101, since the point row, the
     * preview details and the spoken text are all checked against them.
     */
    static final String POSITION = "头顶正中线与两耳尖连线的交点处";
    static final String USEFOR = "头痛、眩晕、失眠、健忘";
    static final String METHOD = "温和灸，艾头距头皮约3厘米，以温热不烫为度";

    @Test
    public void mainTabs() {
        // start runs the full setup (create, start, resume), so the default tab is already shown
        // when the checks begin.
        GMainActivity main = start(GMainActivity.class);
        // The same title label is kept and checked again after each tab switch, so the checks show
        // that its text changes in place.
        TextView title = ((QMLTitleBar) main.findViewById(R.id.titleBar)).getTitleLa();
        assertEquals("云帆健康", title.getText().toString());
        // icon compares the resource id that the image's drawable was created from, which is how
        // the selected and unselected tab icons are told apart.
        assertEquals(R.mipmap.icon_point_h, icon(main, R.id.pointImgView));
        assertEquals(View.GONE, main.findViewById(R.id.settingBtn).getVisibility());
        assertTrue(shown(main) instanceof GPointIndexFragment);

        click(main, R.id.mineItemView);
        assertEquals("我的", title.getText().toString());
        assertEquals(R.mipmap.icon_mine_h, icon(main, R.id.mineImgView));
        assertEquals(R.mipmap.icon_point, icon(main, R.id.pointImgView));
        assertTrue(shown(main) instanceof GMineFragment);
        click(main, R.id.settingBtn);
        // The two-argument opened also asserts that nothing else was started, which empties the
        // started-activity queue for the next click.
        opened(main, GSettingActivity.class);

        click(main, R.id.addItemView);
        opened(main, GPointPartListActivity.class);
        // The add button opens a screen without switching tabs, so the title still reads as on the
        // mine tab.
        assertEquals("我的", title.getText().toString());

        click(main, R.id.pointItemView);
        assertEquals("云帆健康", title.getText().toString());
        assertEquals(R.mipmap.icon_mine, icon(main, R.id.mineImgView));
        assertEquals(R.mipmap.icon_point_h, icon(main, R.id.pointImgView));
        assertTrue(shown(main) instanceof GPointIndexFragment);
        click(main, R.id.settingBtn); // hidden on this tab, but coded to open the guide
        opened(main, GGuideActivity.class);

        // Rotated, the screen shows its one point tab again.
        ActivityController<GMainActivity> turned = Robolectric.buildActivity(GMainActivity.class).setup();
        // Switching to the mine tab before recreate makes the later checks meaningful: after
        // recreation the point tab must be shown again, not the mine tab.
        click(turned.get(), R.id.mineItemView);
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Counting every fragment that is not hidden catches the case where recreation leaves both
        // the old and the new fragments visible.
        int shown = 0;
        for (Fragment f : turned.get().getSupportFragmentManager().getFragments()) {
            shown += f.isHidden() ? 0 : 1;
        }
        assertEquals(1, shown);
        assertTrue(shown(turned.get()) instanceof GPointIndexFragment);
    }

    @Test
    public void pointHome() {
        GMainActivity main = start(GMainActivity.class);
        View home = shown(main).getView(); // its ids repeat the tab bar's
        FlexboxLayout chips = home.findViewById(R.id.flexboxLayout);
        ViewPager banner = home.findViewById(R.id.bannerView);
        // The keyword chips and the banner both arrive from the network; waitUntil keeps idling
        // the main looper until both have been applied.
        waitUntil(() -> chips.getChildCount() == 10 && banner.getAdapter() != null);
        // The sixth chip (index 5) must open the pain screen with keyword and id 6, as assertPain
        // checks.
        assertTrue(chips.getChildAt(5).performClick());
        assertPain(opened(main, GPainActivity.class), "胃痛", 6);

        // smoothScroll false moves scrollX at once, so currentPage can find the page in view right
        // after one idle.
        banner.setCurrentItem(banner.getCurrentItem() + 1, false); // the second of 3 entries
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentPage(banner, "胃痛").performClick());
        assertPain(opened(main, GPainActivity.class), "胃痛", 6);

        // buttons and screens are parallel arrays: clicking buttons[i] must open screens[i] and
        // nothing else.
        int[] buttons = {R.id.pointItemView, R.id.painItemView, R.id.morePartBtn, R.id.videoBtn};
        Class<?>[] screens = {GPointPartListActivity.class, GPainSearchActivity.class,
                GKnowledgeListActivity.class, GGuideActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(home.findViewById(buttons[i]).performClick());
            opened(main, screens[i]);
        }

        // Left before the keywords and banner arrive, the screen takes them without failing.
        java.util.concurrent.Semaphore left = new java.util.concurrent.Semaphore(0);
        // Each request waits on the semaphore until the screen has been destroyed; answered counts
        // the responses that came back through the interceptor.
        java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
        network = chain -> {
            left.acquireUninterruptibly();
            okhttp3.Response response = chain.proceed(chain.request());
            answered.incrementAndGet();
            return response;
        };
        // The whole lifecycle runs through destroy while both requests are still held.
        Robolectric.buildActivity(GMainActivity.class).setup().pause().stop().destroy();
        // Two permits let exactly the two held requests, keywords and banner, reach the backend.
        left.release(2);
        waitUntil(() -> answered.get() == 2);
        long end = System.currentTimeMillis() + 300; // time for the answers to be handled
        // With a time-only condition, waitUntil just idles the looper, so the late callbacks run
        // on the destroyed screen; the test passes if none of them throws.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void partListToPoints() {
        GPointPartListActivity parts = start(GPointPartListActivity.class);
        RecyclerView partRows = parts.findViewById(R.id.recyclerView);
        // A load-more that fails leaves its page to the next one.
        waitUntil(() -> partRows.getAdapter().getItemCount() == 5);
        // The list's parent is the SmartRefreshLayout, and the drags go to it so that it sees the
        // pull gestures.
        SmartRefreshLayout layout = (SmartRefreshLayout) partRows.getParent();
        int[] changes = changes(partRows);
        // With OFFLINE, the load-more request fails; the adapter still reports one change, which
        // is what the first wait looks for.
        network = OFFLINE;
        // Scrolling to the end first makes the upward drag a load-more pull rather than a refresh.
        partRows.scrollBy(0, 100000);
        drag(layout, layout.getHeight() - 10, 10);
        waitUntil(() -> changes[0] == 1);
        String[] page = {null};
        // Records the num query parameter of the next request; it must still be "2", because the
        // failed page was not counted as loaded.
        network = chain -> {
            page[0] = chain.request().url().queryParameter("num");
            return chain.proceed(chain.request());
        };
        partRows.scrollBy(0, 100000);
        drag(layout, layout.getHeight() - 10, 10);
        waitUntil(() -> changes[0] == 2);
        assertEquals("2", page[0]);
        pageThrough(partRows, 5);
        View head = row(partRows, 0);
        assertEquals("头颈部", text(head, R.id.pointNameLa));
        assertTrue(head.performClick());
        GPointActivity points = start(GPointActivity.class, opened(parts, GPointActivity.class));
        assertEquals("头颈部", text(screen(points), R.id.pointNameLa));

        RecyclerView pointRows = points.findViewById(R.id.recyclerView);
        pageThrough(pointRows, 3);
        View row = row(pointRows, 0);
        // texts reads the five labels in this order and joins them with "|".
        assertEquals("百会穴|" + POSITION + "|" + USEFOR + "|" + METHOD + "|10-15分钟", texts(row,
                R.id.pointNameLa, R.id.locationLa, R.id.effectLa, R.id.functionLa, R.id.timeLa));
        assertTrue(row.findViewById(R.id.actionBtn).performClick());
        // pointIntent describes point 101 as the adapter sends it; comparing key sets and then
        // each value shows that the action button passes on every extra unchanged.
        Bundle sent = pointIntent().getExtras(), got = opened(points, GDevicePreviewActivity.class).getExtras();
        assertEquals(sent.keySet(), got.keySet());
        for (String key : sent.keySet()) {
            assertEquals(key, sent.get(key), got.get(key));
        }
    }

    @Test
    public void search() {
        GPainSearchActivity search = start(GPainSearchActivity.class);
        FlexboxLayout chips = search.findViewById(R.id.flexboxLayout);
        // Four chips is the size of the page of illnesses asked for; the texts below check their
        // order.
        waitUntil(() -> chips.getChildCount() == 4);
        // Page 2 of the illnesses (as asked), by pinyin initials: GXY, JZY, PLFL, XGJT.
        assertEquals("高血压|肩周炎|疲劳乏力|膝关节痛", texts(chips, 0, 0, 0, 0));
        EditText bar = search.findViewById(R.id.searchBar);
        // Searching with an empty bar must show the toast instead of opening a screen.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("请输入搜索关键字");

        bar.setText("足三里");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword search opens the pain screen with its header visible and the keyword shown in
        // it.
        GPainActivity byWord = start(GPainActivity.class, opened(search, GPainActivity.class));
        assertEquals(View.VISIBLE, byWord.findViewById(R.id.hearderInfoView).getVisibility());
        assertEquals("足三里", text(screen(byWord), R.id.keywordLa));
        assertEquals("足三里穴", results(byWord, 1));

        assertTrue(chips.getChildAt(0).performClick());
        Intent chip = opened(search, GPainActivity.class);
        // The first chip carries the keyword and id 13, and opening it by id hides the header.
        assertPain(chip, "高血压", 13);
        GPainActivity byId = start(GPainActivity.class, chip);
        assertEquals(View.GONE, byId.findViewById(R.id.hearderInfoView).getVisibility());
        assertEquals("风池穴|曲池穴|涌泉穴", results(byId, 3));
        // Typed there, a keyword replaces the id; a point's button then sends the point's own part.
        bar = byId.findViewById(R.id.searchBar);
        bar.setText("足三里");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("足三里穴", results(byId, 1));
        assertTrue(row(byId.findViewById(R.id.recyclerView), 0).findViewById(R.id.actionBtn).performClick());
        // The part title comes from the found point itself, not from the chip that opened the
        // screen.
        assertEquals("下肢部", opened(byId, GDevicePreviewActivity.class).getStringExtra("INFO_KEY_PART_TITLE"));

        // A session that ends during a search empties the shown list, and the list is told.
        int[] changes = changes(byId.findViewById(R.id.recyclerView));
        // From here on every call gets HTTP 401 with that body.
        network = answering(401, "{\"code\":401,\"msg\":\"登录已失效\"}");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("登录失效，请重新登录");
        // Exactly one adapter change means that emptying the list was announced once.
        assertEquals(1, changes[0]);
    }

    @Test
    public void devicePreview() {
        // signIn registers a fresh phone and sets the token, so the record below is stored for
        // this user.
        signIn();
        String token = GPub.getToken();
        // The LAN device property and the phone's gateway both point at 127.0.0.20.
        System.setProperty("funsdk.lanDevices", "LC20DEV@127.0.0.20");
        setGateway(20);
        ActivityController<GDevicePreviewActivity> controller =
                Robolectric.buildActivity(GDevicePreviewActivity.class, pointIntent()).setup();
        GDevicePreviewActivity preview = controller.get();
        // The point details are the preview's first fragment, and the view lookups below go
        // through its view.
        View details = preview.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("部位：头颈部  〉|百会穴|" + POSITION + "|" + USEFOR + "|" + METHOD, texts(details,
                R.id.partTitleLa, R.id.subPartTitleLa, R.id.positionLa, R.id.functionLa, R.id.methodLa));

        FunVideoView video = details.findViewById(R.id.funVideoView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the status request waits 100 ms
        waitUntil(video::isPlaying);
        // The stream starts with its sound off.
        assertFalse(video.isMediaSound());
        assertEquals(View.VISIBLE, details.findViewById(R.id.cntView).getVisibility());
        AVEncVideoWidget[] widget = {null};
        // The config is read from GPub.device, and the wait ends once the channel title shown on
        // the video matches the clinic text.
        waitUntil(() -> (widget[0] = (AVEncVideoWidget) GPub.device.getConfig("AVEnc.VideoWidget")) != null
                && "示例诊所".equals(widget[0].getChannelTitle()));

        assertTrue(details.findViewById(R.id.voiceView).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The spoken text is built from the same three constants with their labels, joined by
        // semicolons.
        assertEquals("穴位：百会穴;定位：" + POSITION + ";主治：" + USEFOR + ";方法:" + METHOD,
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertTrue(details.findViewById(R.id.functionBtn).performClick());
        opened(preview, GPointMethodActivity.class);

        // Pausing the preview sends a viewing record; the backend is polled with the user's token
        // until getRecord returns one entry.
        controller.pause();
        waitUntil(() -> get("getRecord?num=1", token).getAsJsonArray("data").size() == 1);
        JsonObject record = get("getRecord?num=1", token).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(101, record.get("point_id").getAsInt());
        // The record's time must lie in the range 0 to 59, and its point_id must be 101.
        assertTrue(record.get("time").getAsInt() >= 0 && record.get("time").getAsInt() < 60);

        // Closed, the preview no longer renames the device when another screen reads its config.
        controller.stop().destroy();
        // The title is changed after the preview is destroyed; once another screen has read the
        // config, it must still be the new title.
        widget[0].setChannelTitle("星河康护");
        GMyDeviceActivity device = start(GMyDeviceActivity.class);
        // A non-empty version value means the device screen has read the device's config.
        waitUntil(() -> ((com.garderio.qmlkit.Widget.QMLInfoView) device.findViewById(R.id.versionView))
                .getValueLa().getText().length() > 0);
        assertEquals("星河康护", widget[0].getChannelTitle());
    }

    @Test
    public void addDevice() {
        // No funsdk.lanDevices is set here, since resetApp clears it, so the preview finds no
        // device and finishes itself.
        ActivityController<GDevicePreviewActivity> earlier =
                Robolectric.buildActivity(GDevicePreviewActivity.class, pointIntent()).setup();
        waitUntil(earlier.get()::isFinishing); // no device on the LAN (job 20)
        opened(earlier.get(), GDeviceAddQuickActivity.class);
        earlier.destroy(); // as the system does with a finished screen
        // A second preview, started after the first was destroyed, must behave the same way.
        GDevicePreviewActivity preview = start(GDevicePreviewActivity.class, pointIntent());
        waitUntil(preview::isFinishing);
        GDeviceAddQuickActivity quick = start(GDeviceAddQuickActivity.class, opened(preview, GDeviceAddQuickActivity.class));
        // offBtn shows a dialog; closing it leaves the quick-add screen open.
        click(quick, R.id.offBtn);
        closeDialog();
        assertFalse(quick.isFinishing());
        click(quick, R.id.waverBtn);
        opened(quick, GDeviceRouteActivity.class);
        click(quick, R.id.onBtn);
        Intent voiceIntent = opened(quick, GDeviceAddVoiceActivity.class);
        GDeviceAddVoiceActivity noVoice = start(GDeviceAddVoiceActivity.class, voiceIntent);
        click(noVoice, R.id.noVoiceBtn); // as voiceOtherBtn
        closeDialog();
        // On the no-voice path, closing the dialog finishes the voice screen.
        assertTrue(noVoice.isFinishing());
        GDeviceAddVoiceActivity voice = start(GDeviceAddVoiceActivity.class, voiceIntent);
        click(voice, R.id.voiceWaitBtn);
        Intent routeIntent = opened(voice, GDeviceRouteActivity.class);

        // The phone is on HomeNet, which the scan lists as WPA2, so a password is required.
        phoneWifi("[WPA2-PSK-CCMP][ESS]");
        System.setProperty("funsdk.waitingDevice", "LC21DEV@127.0.0.21");
        GDeviceRouteActivity route = start(GDeviceRouteActivity.class, routeIntent);
        // The SSID comes from the phone's connection, and its field cannot be edited.
        assertEquals("HomeNet", text(screen(route), R.id.SSIDNameEtidView));
        assertFalse(route.findViewById(R.id.SSIDNameEtidView).isEnabled());
        type(route, R.id.SSIDPsdEditView, "home-pass");
        click(route, R.id.doneBtn);
        waitForToast("设备[LC21DEV]WiFi配置成功");
        // On success the route screen and both add screens before it finish together.
        assertTrue(route.isFinishing() && voice.isFinishing() && quick.isFinishing());
    }

    @Test
    public void wrongWifiData() {
        System.setProperty("funsdk.waitingDevice", "LC21DEV@127.0.0.21");
        phoneWifi(null); // not in the scan
        GDeviceRouteActivity route = start(GDeviceRouteActivity.class);
        type(route, R.id.SSIDPsdEditView, "home-pass");
        click(route, R.id.doneBtn);
        waitForToast("当前Wifi信息有误");

        // Resetting the toasts lets the next waitForToast wait for a new toast, even though its
        // text matches the one already shown.
        ShadowToast.reset();
        phoneWifi("[WPA2-PSK-CCMP][ESS]");
        // A password of only spaces counts as missing on a secured network.
        type(route, R.id.SSIDPsdEditView, "  ");
        click(route, R.id.doneBtn);
        waitForToast("当前Wifi信息有误");

        phoneWifi("[ESS]"); // an open network needs no password
        click(route, R.id.doneBtn);
        waitForToast("设备[LC21DEV]WiFi配置成功");
        assertTrue(route.isFinishing());
    }

    /** Point 101 as GPointAdapter sends it. */
    private static Intent pointIntent() {
        // These are the extras that the point screen's action button is expected to send for point
        // 101.
        return new Intent().putExtra("INFO_KEY_ID", 101).putExtra("INFO_KEY_PART_TITLE", "头颈部")
                .putExtra("INFO_KEY_POINT_TITLE", "百会穴").putExtra("INFO_KEY_POINT_IMAGE", backend.baseUrl() + "files/baihui.png")
                .putExtra("INFO_KEY_POINT_POSITION", POSITION).putExtra("INFO_KEY_POINT_FUNCTION", USEFOR)
                .putExtra("INFO_KEY_POINT_METHOD", METHOD);
    }


    /** The phone's DHCP gateway is 127.0.0.last. */
    private static void setGateway(int last) {
        // DhcpInfo keeps the address with its first byte lowest; for last = 20, 127 | 20 << 24 =
        // 335544447, whose bytes from low to high are 127, 0, 0, 20.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 127 | (last << 24);
        shadowOf(wifi()).setDhcpInfo(dhcp);
    }

    /** On Wi-Fi "HomeNet", which the scan lists with these capabilities (not at all for null). */
    private static void phoneWifi(String capabilities) {
        // The location permission is granted because Android withholds Wi-Fi scan results without
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi()).setConnectionInfo(info);
        setGateway(1);
        ScanResult result = new ScanResult();
        result.SSID = "HomeNet";
        result.capabilities = capabilities;
        // A null capability string leaves HomeNet out of the scan entirely, rather than listing it
        // with no capabilities.
        shadowOf(wifi()).setScanResults(capabilities == null ? new ArrayList<>() : Arrays.asList(result));
    }

    private static void closeDialog() {
        // The latest dialog must be showing, and its done button must close it after the looper
        // idles.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.doneBtn).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** n rows; refreshed: the same n; load-more: the empty page 2 ends it, a further pull asks nothing. */
    private static void pageThrough(RecyclerView rows, int n) {
        waitUntil(() -> rows.getAdapter().getItemCount() == n);
        int[] answers = changes(rows);
        SmartRefreshLayout layout = (SmartRefreshLayout) rows.getParent();
        // Dragging down from near the top is a pull to refresh, which must answer once with the
        // same n rows and stop refreshing.
        drag(layout, 10, 860);
        waitUntil(() -> answers[0] == 1);
        assertEquals(n, rows.getAdapter().getItemCount());
        assertFalse(layout.isRefreshing());
        // Two load-more pulls: the first gets the empty page 2 and counts as the second change;
        // for the second pull the wait ends at once because the count is already 2.
        for (int pull = 1; pull <= 2; pull++) {
            rows.scrollBy(0, 100000);
            drag(layout, layout.getHeight() - 10, 10);
            waitUntil(() -> answers[0] == 2);
        }
        // The 300 ms idle then gives any unwanted request time to be answered, and the count must
        // still be 2.
        long end = System.currentTimeMillis() + 300; // time for an answer that should not come
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(2, answers[0]);
        assertEquals(n, rows.getAdapter().getItemCount());
    }


    /** The point titles that the screen's list shows, once it has n rows. */
    private static String results(Activity a, int n) {
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        // Rows are read only after the adapter holds exactly n rows; row scrolls each one into
        // view before its title is read.
        waitUntil(() -> rows.getAdapter().getItemCount() == n);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++) {
            out.append(i > 0 ? "|" : "").append(text(row(rows, i), R.id.pointNameLa));
        }
        return out.toString();
    }

    /** Texts of views by id (for id 0: of the root's child i), joined by "|". */
    private static String texts(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // An id of 0 means the i-th child of root is read instead of a view looked up by id,
            // so the position in ids picks the child.
            View v = ids[i] == 0 ? ((ViewGroup) root).getChildAt(i) : root.findViewById(ids[i]);
            out.append(i > 0 ? "|" : "").append(((TextView) v).getText());
        }
        return out.toString();
    }


    private static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The one activity that a opened, of that type. */
    private static Intent opened(Activity a, Class<?> type) {
        // started removes the next started intent from the queue, so the second call must find
        // nothing left.
        Intent intent = opened(type, started(a));
        assertNull(started(a));
        return intent;
    }

    private static void assertPain(Intent intent, String keyword, int id) {
        assertEquals(keyword, intent.getStringExtra("KEY_KEYWORD"));
        assertEquals(id, intent.getIntExtra("KEY_ID", 0));
    }

    private static View currentPage(ViewPager pager, String name) {
        View page = null;
        // ViewPager lays its pages side by side and scrolls to the left edge of the current one,
        // so the child whose left equals scrollX is the page in view.
        for (int i = 0; page == null || page.getLeft() != pager.getScrollX(); i++) {
            page = pager.getChildAt(i);
        }
        assertEquals(name, text(page, R.id.partNameLa));
        return page;
    }

    private static int icon(Activity a, int id) {
        // The shadow drawable keeps the resource id it was loaded from, so icon can compare ids
        // instead of bitmaps.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The fragment of the main screen that is shown. */
    private static Fragment shown(GMainActivity a) {
        // Fragments are checked in the manager's order, and the first one not hidden is returned;
        // the result is null if all of them are hidden.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }
}
