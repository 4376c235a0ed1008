/*
 * Tests of the mine tab and the screens it leads to, run under Robolectric against the backend
 * stub that JobTestBase starts. Each test either signs in or seeds data through direct HTTP posts
 * to the backend, then starts a screen and drives it with clicks and typed text. It then idles the
 * main looper until the network answers arrive, and checks views, toasts, started intents and
 * backend state. Fake LAN devices are described through funsdk system properties, which the base
 * clears before every test. The base's network interceptor is switched to OFFLINE for the failure
 * cases.
 */
package com.garderio.longcheng_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Base.GWebActivity;
import com.garderio.longcheng_android.Login.GLoginActivity;
import com.garderio.longcheng_android.Login.GMobileCodeActivity;
import com.garderio.longcheng_android.Main.Device.GPointMethodActivity;
import com.garderio.longcheng_android.Main.GMainActivity;
import com.garderio.longcheng_android.Main.Mine.*;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GPointNet;
import com.garderio.qmlkit.Widget.QMLImageLoader.QMLImageLoader;
import com.garderio.qmlkit.Widget.QMLInfoView;
import com.garderio.qmlkit.Widget.QMLInputView.QMLInputView;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLTitleBar.QMLTitleBar;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.funsdk.support.FunSupport;
import com.yuyh.library.imgsel.ISListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public class MineJobsTest extends JobTestBase {
    /** A 2x2 red PNG: the picture picked as avatar. */
    static final String RED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mP4z8AARAwQCgAf7gP9Y167WwAAAABJRU5ErkJggg==";

    @Test
    public void mineTabAndMyDevice() {
        // With no device in GPub.device, the first click only shows a toast and must start no
        // screen.
        String phone = signIn();
        GMainActivity main = start(GMainActivity.class);
        click(main, R.id.mineItemView);
        View mine = mineView(main);
        assertEquals(phone, text(mine, R.id.nameLa));
        assertTrue(mine.findViewById(R.id.myAllDevice).performClick());
        waitForToast("当前设备未连接");
        assertNull(started(main));

        // One LAN device is described as serial@ip@mac. The assertions below read those parts back
        // from the sn, IP and mac info views.
        System.setProperty("funsdk.lanDevices", "MINE22SN@127.0.0.22@AA:BB:CC:00:00:22");
        System.setProperty("funsdk.hardwareVersion", "HW-22");
        System.setProperty("funsdk.softwareVersion", "SW-22.1");
        // The device has to be in GPub.device before the click, or the mine tab shows the toast
        // again instead of opening the device screen.
        GPub.device = FunSupport.getInstance().getLanDeviceList().get(0);
        assertTrue(mine.findViewById(R.id.myAllDevice).performClick());
        Intent next = opened(GMyDeviceActivity.class, started(main));
        // The screen is built from the started intent with its own controller, rather than through
        // start(), so the test can later pause, stop and destroy it.
        ActivityController<GMyDeviceActivity> screen = Robolectric.buildActivity(GMyDeviceActivity.class, next).setup();
        GMyDeviceActivity device = screen.get();
        // The versions arrive asynchronously, so the test waits for the software version before
        // reading the other fields. The hardware version is shown in firewareView.
        waitUntil(() -> "SW-22.1".equals(info(device, R.id.versionView)));
        assertEquals("HW-22", info(device, R.id.firewareView));
        assertEquals("MINE22SN", info(device, R.id.snView));
        assertEquals("AA:BB:CC:00:00:22", info(device, R.id.macView));
        assertEquals("127.0.0.22", info(device, R.id.IPView));

        // Closed, the screen shows no later device.
        screen.pause().stop().destroy();
        // This device has no mac part. The version properties are left as set above, so the second
        // screen waits on the same SW-22.1.
        System.setProperty("funsdk.lanDevices", "OTHER22SN@127.0.0.23");
        GPub.device = FunSupport.getInstance().getLanDeviceList().get(0);
        GMyDeviceActivity other = start(GMyDeviceActivity.class);
        waitUntil(() -> "SW-22.1".equals(info(other, R.id.versionView)));
        assertEquals("OTHER22SN", info(other, R.id.snView));
        // The destroyed first screen must still show its own serial and not the one from the later
        // device.
        assertEquals("MINE22SN", info(device, R.id.snView));
    }

    @Test
    public void usageRecords() {
        signIn();
        // Eleven records are posted: one for point 102, nine for 101 and one for 103. The first
        // page is expected to hold ten of them.
        postRecord(102, "2024-05-01 08:00", 3600);
        for (int i = 0; i < 9; i++) {
            postRecord(101, "2024-05-02 08:0" + i, 65);
        }
        postRecord(103, "2024-05-03 09:30", 3725);
        GDeviceRecordActivity records = start(GDeviceRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        View first = row(list, 0);
        assertEquals("太阳穴", text(first, R.id.titleLa));
        // Row 0 is the 103 record, which has the latest start time, so the list is expected newest
        // first.
        assertEquals("2024-05-03 09:30", text(first, R.id.timeLa));
        // 3725 s is 3600 + 120 + 5, shown as 1h2m5s. The next row's 65 s gives 1m5s, so zero hour
        // parts are left out.
        assertEquals("热敏灸时长：1h2m5s", text(first, R.id.durationLa));
        assertEquals("热敏灸时长：1m5s", text(row(list, 1), R.id.durationLa));

        // A load-more that fails leaves the page to the next one.
        int[] changes = changes(list);
        // Scrolling to the end starts a load-more, which fails offline. The adapter's single
        // change notice marks that the failure was handled.
        network = OFFLINE;
        list.scrollBy(0, 100000);
        waitUntil(() -> changes[0] == 1);
        network = null;
        // Scrolling back a little and then to the end again starts a new load-more. Eleven rows
        // prove that the failed request did not advance the page and skip the eleventh record.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        View last = row(list, 10);
        assertEquals("风池穴", text(last, R.id.titleLa));
        // The 3600 s record shows as 1h, with its zero minutes and seconds dropped.
        assertEquals("热敏灸时长：1h", text(last, R.id.durationLa));
    }

    @Test
    public void knowledgeAndProducts() {
        // No sign-in is needed here, because the backend is expected to serve three articles and
        // two products to anyone.
        GKnowledgeListActivity knowledge = start(GKnowledgeListActivity.class);
        RecyclerView list = knowledge.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        View row = row(list, 1);
        assertEquals("艾灸的注意事项", text(row, R.id.titleLa));
        assertTrue(row.performClick());
        // A row click hands its title and HTML to GWebActivity as extras. The article is longer
        // than the asserted start, hence startsWith.
        Intent web = opened(GWebActivity.class, started(knowledge));
        assertEquals("艾灸的注意事项", web.getStringExtra(GWebActivity.TITLE_KEY));
        assertTrue(web.getStringExtra(GWebActivity.HTML_KEY).startsWith("<p>1. 饭前饭后一小时内不宜施灸。</p>"));

        GProductActivity products = start(GProductActivity.class);
        RecyclerView plist = products.findViewById(R.id.recyclerView);
        waitUntil(() -> plist.getAdapter().getItemCount() == 2);
        View prow = row(plist, 1);
        assertEquals("陈年艾绒灸柱", text(prow, R.id.nameLa));
        assertEquals("三年陈艾，烟少味淡，一盒54粒", text(prow, R.id.descLa));
        assertTrue(prow.performClick());
        web = opened(GWebActivity.class, started(products));
        assertEquals("陈年艾绒灸柱", web.getStringExtra(GWebActivity.TITLE_KEY));
        assertEquals("<p>精选三年陈艾绒压制，燃烧均匀，适配智能热敏灸仪使用。</p>", web.getStringExtra(GWebActivity.HTML_KEY));
    }

    @Test
    public void profileNameAndAvatar() throws Exception {
        String phone = signIn();
        GMainActivity main = start(GMainActivity.class);
        click(main, R.id.mineItemView);
        View mine = mineView(main);
        ImageView avatar = ((QMLImageLoader) mine.findViewById(R.id.photoImgView)).getImageView();
        // Before any upload, the avatar shows the default photo resource, which appears in the
        // bitmap description.
        assertTrue(picture(avatar).contains("icon_default_photo"));
        assertTrue(mine.findViewById(R.id.photoImgView).performClick());
        // opened returns the intent, and start reuses it, so the profile screen gets exactly the
        // extras the mine tab sent.
        GProfileActivity profile = start(GProfileActivity.class, opened(GProfileActivity.class, started(main)));
        assertEquals(phone, ((QMLInputView) profile.findViewById(R.id.nameInputView)).getEditText().getText().toString());

        click(profile, R.id.photoView);
        // The photo click starts the image picker for a result. The test answers that request
        // itself.
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        opened(ISListActivity.class, picker.intent);
        File image = new File(profile.getCacheDir(), "avatar.png");
        Files.write(image.toPath(), Base64.getDecoder().decode(RED_PNG));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getPath());
        // The picker's answer is faked as a "result" string list holding the path of the PNG
        // written above.
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
        input(profile, R.id.nameInputView, "灸友小王");
        click(profile, R.id.pubBtn);
        waitForToast("修改成功");

        // The backend is asked directly, so the saved name is checked at the server and not only
        // on the screen.
        JsonObject user = get("getUser", GPub.getToken()).getAsJsonObject("data");
        assertEquals("灸友小王", user.get("name").getAsString());
        // The uploaded avatar must come back byte for byte from the URL the server stores.
        try (InputStream in = new URL(user.get("avatarImg").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
        // The reloaded user reaches the mine tab: its name and the uploaded picture.
        waitUntil(() -> "灸友小王".equals(text(mine, R.id.nameLa)));
        // A description starting with Bitmap and without the default icon means a decoded download
        // has replaced the placeholder.
        waitUntil(() -> picture(avatar).startsWith("Bitmap") && !picture(avatar).contains("icon_default_photo"));
    }

    @Test
    public void settings() {
        signIn();
        String token = GPub.getToken();
        GSettingActivity settings = start(GSettingActivity.class);
        // Each started() call takes the next started intent off the queue, so every click is
        // checked against its own screen.
        click(settings, R.id.myInfo);
        opened(GProfileActivity.class, started(settings));
        click(settings, R.id.modifyPsd);
        opened(GMobileCodeActivity.class, started(settings));
        click(settings, R.id.aboutUs);
        opened(GAboutUsActivity.class, started(settings));

        click(settings, R.id.logoutBtn);
        opened(GLoginActivity.class, started(settings));
        assertTrue(settings.isFinishing());
        // Logging out must remove the stored token from the savaData preferences.
        assertFalse(settings.getSharedPreferences("savaData", 0).contains("user_token"));
        // The logout call to the backend runs asynchronously, so the test polls until the old
        // token is refused with code 401.
        waitUntil(() -> get("getUser", token).get("code").getAsInt() == 401);
    }

    @Test
    public void feedback() {
        signIn();
        GFeedbackActivity feedback = start(GFeedbackActivity.class);
        input(feedback, R.id.titleInputView, "视频卡顿");
        input(feedback, R.id.cntInputView, "连接设备后画面偶尔卡住");
        click(feedback, R.id.doneBtn);
        waitForToast("感谢您的反馈");
        // A successful post shows the thanks toast and closes the screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void guideVideo() throws Exception {
        GGuideActivity guide = start(GGuideActivity.class);
        JzvdStd video = guide.findViewById(R.id.videoView);
        // The data source is set only after the guide answer arrives, hence the wait.
        waitUntil(() -> video.jzDataSource != null);
        assertEquals("http://media.example/uploads/guide.mp4", video.jzDataSource.getCurrentUrl().toString());
        assertEquals(Jzvd.STATE_PREPARING, video.state);
        // loadedPage reads the local file that the web view loaded, so the guide HTML must have
        // been written to a file first.
        assertTrue(loadedPage(guide.findViewById(R.id.webView)).contains("<main><p>请先将灸仪接通电源，再按视频步骤连接Wi-Fi。</p></main>"));
    }

    @Test
    public void downloadQrCode() throws Exception {
        GDownloadActivity download = start(GDownloadActivity.class);
        ImageView qr = ((QMLImageLoader) download.findViewById(R.id.qrImgView)).getImageView();
        // The QR image is expected to be a BitmapDrawable at least 400x400 pixels. Its pixels are
        // handed to ZXing to decode.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[400 * 400];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        assertEquals("http://download.example/app", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)))).getText());
        // The launcher icon, decoded from its resource, is drawn in the middle as the logo.
        assertTrue(shadowOf(bitmap).getDescription().contains("Bitmap for resource:" + download.getPackageName() + ":mipmap/ic_launcher at "));

        // The download label opens the same address as the QR code through ACTION_VIEW.
        click(download, R.id.downloadLa);
        Intent view = started(download);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://download.example/app", view.getDataString());
    }

    @Test
    public void staticScreens() {
        // These screens make no calls, so only their title bars are checked.
        assertEquals("关于我们", title(start(GAboutUsActivity.class)));
        assertEquals("施灸方法", title(start(GPointMethodActivity.class)));
        assertEquals("养生知识", title(start(GKnowledgeActivity.class)));
    }

    @Test
    public void netCallsWithoutScreen() {
        // Each callback stores its raw JSON into a one-element array that the test polls. Both
        // requests run at once, and the test waits for both.
        String[] parts = new String[1];
        String[] detail = new String[1];
        GPointNet.bannerPointParts(answer(parts));
        GPointNet.knowledgeDetail(2, answer(detail));
        waitUntil(() -> parts[0] != null && detail[0] != null);
        // The raw text is parsed through GNetRev, just as the screens would parse it.
        GNetRev<List<Map<String, Object>>> list = new GNetRev<List<Map<String, Object>>>().fromJson(parts[0]);
        assertEquals(200, list.getCode());
        assertEquals(5, list.getData().size());
        assertEquals("头颈部", list.getData().get(0).get("title"));
        GNetRev<Map<String, Object>> article = new GNetRev<Map<String, Object>>().fromJson(detail[0]);
        assertEquals(200, article.getCode());
        assertEquals("艾灸的注意事项", article.getData().get("title"));
    }

    @Test
    public void profileAndFeedbackMessages() {
        signIn();
        GProfileActivity profile = start(GProfileActivity.class);
        input(profile, R.id.nameInputView, "");
        click(profile, R.id.pubBtn);
        waitForToast("请输入昵称");
        // A new user's name is empty, and the refused edit must leave it empty at the server.
        assertEquals("", get("getUser", GPub.getToken()).getAsJsonObject("data").get("name").getAsString());

        GFeedbackActivity feedback = start(GFeedbackActivity.class);
        click(feedback, R.id.doneBtn);
        // The title is checked before the content, so the first click names the title and the
        // second names the content.
        waitForToast("请输入标题");
        input(feedback, R.id.titleInputView, "视频卡顿");
        click(feedback, R.id.doneBtn);
        waitForToast("请输入您的反馈意见");
        // A refused post shows the server's message and keeps the screen for another try.
        GPub.setToken("expired");
        input(feedback, R.id.cntInputView, "画面偶尔卡住");
        click(feedback, R.id.doneBtn);
        waitForToast("登录已失效，请重新登录");
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void recordsRefreshReplacesTheList() {
        signIn();
        postRecord(101, "2024-06-01 08:00", 60);
        GDeviceRecordActivity records = start(GDeviceRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        postRecord(102, "2024-06-02 08:00", 60);
        SwipeRefreshLayout layout = records.findViewById(R.id.refreshLayout);
        // Dragging from 20 to 870 pixels down pulls the swipe layout far enough to start a
        // refresh. The wait ends once the refresh spinner stops.
        drag(layout, 20, 870);
        waitUntil(() -> !layout.isRefreshing());
        // Two items, not three, show that the refresh replaced the list instead of adding to it.
        // The newer 102 record comes first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("风池穴", text(row(list, 0), R.id.titleLa));
    }

    @Test
    public void guideWithoutNetworkShowsMessageAndCloses() throws Exception {
        // With the network offline before start, the guide request fails straight away.
        network = OFFLINE;
        GGuideActivity guide = start(GGuideActivity.class);
        waitForToast("通讯异常");
        assertTrue(guide.isFinishing());
    }

    // ---- helpers ----

    private static View mineView(GMainActivity main) {
        // The mine tab is one of the main screen's fragments. The test fails if it was never
        // added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GMineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no mine tab");
    }

    private static String info(Activity activity, int id) {
        // QMLInfoView keeps its value in a separate label from its title, so that value label is
        // what gets read.
        return ((QMLInfoView) activity.findViewById(id)).getValueLa().getText().toString();
    }

    private static String title(Activity activity) {
        return ((QMLTitleBar) activity.findViewById(R.id.titleBar)).getTitleLa().getText().toString();
    }

    /**
     * Unlike the base's type(), this writes into the EditText inside a QMLInputView.
     */
    private static void input(Activity activity, int id, String text) {
        ((QMLInputView) activity.findViewById(id)).getEditText().setText(text);
    }



    /** What the image view shows: the description of its bitmap (Robolectric's legacy graphics). */
    private static String picture(ImageView view) {
        Drawable d = view.getDrawable();
        // Any drawable other than a bitmap gives an empty string, so contains and startsWith
        // checks fail instead of throwing.
        return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getDescription() : "";
    }

    private static void postRecord(int point, String start, int seconds) {
        JsonObject body = new JsonObject();
        body.addProperty("id", point);
        body.addProperty("start_time", start);
        body.addProperty("time", seconds);
        // The record is posted with the current token, so a test must call signIn first. A code
        // other than 200 fails the test at once.
        assertEquals(200, post("postRecord", body.toString(), GPub.getToken()).get("code").getAsInt());
    }

    private static QMLNet.QMLNetCallback answer(String[] out) {
        return new QMLNet.QMLNetCallback() {
            // Only JSON answers are asked for. Only the string form of complete stores anything,
            // and the other two forms ignore their results.
            public ValueType valueType() { return ValueType.JSON; }
            public void complete(Boolean ok, String json) { out[0] = json; }
            public void complete(Boolean ok, QMLNetRev<HashMap<String, Object>> rev) { }
            public void complete(Boolean ok, byte[] bytes) { }
        };
    }
}
