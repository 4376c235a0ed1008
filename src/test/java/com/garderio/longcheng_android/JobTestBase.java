package com.garderio.longcheng_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Login.GMobileCodeActivity;
import com.garderio.longcheng_android.Login.GRegisterActivity;
import com.garderio.longcheng_android.Login.GUser;
import com.google.gson.Gson;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import cn.smssdk.SMSSDK;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stubs.backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend replacement on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    static final BackendServer backend = BackendServer.start(0);
    static int phones = 0;

    /** What the app's network does instead of reaching the backend while a test sets it (null: reach it). */
    static volatile Interceptor network;
    static final Interceptor OFFLINE = chain -> {
        throw new ConnectException("offline");
    };

    static {
        // Read by GNet.BASE_URL when the app's net classes load.
        System.setProperty("longcheng.baseUrl", backend.baseUrl());
        try {
            java.lang.reflect.Field client = QMLNet.class.getDeclaredField("client");
            client.setAccessible(true);
            client.set(null, ((OkHttpClient) client.get(null)).newBuilder().addInterceptor(chain -> {
                Interceptor instead = network;
                return instead != null ? instead.intercept(chain) : chain.proceed(chain.request());
            }).build());
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A server that answers every call with that status and page. */
    static Interceptor answering(int status, String page) {
        return chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(status).message("page").body(ResponseBody.create(MediaType.parse("text/html"), page)).build();
    }

    /** Counts the times the list's adapter tells of new contents. */
    static int[] changes(RecyclerView rows) {
        int[] count = {0};
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count[0]++;
            }
        });
        return count;
    }

    /** Static state that a fresh app process starts without. */
    @Before
    public void resetApp() throws Exception {
        network = null;
        GPub.setToken(null);
        GPub.setMobile("");
        GPub.user = new GUser();
        GPub.device = null;
        GPub.checkToken(200);
        GBaseActivity.activities.clear();
        VideoViewFactory.currentView = null;
        System.clearProperty("funsdk.lanDevices");
        System.clearProperty("funsdk.waitingDevice");
        System.clearProperty("funsdk.mainStreamError");
        System.clearProperty("funsdk.hardwareVersion");
        System.clearProperty("funsdk.softwareVersion");
        java.lang.reflect.Field handlers = SMSSDK.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((java.util.List<?>) handlers.get(null)).clear();
    }

    /**
     * A fresh app process starts without a code request either. The countdown timers of earlier
     * tests' screens run on (nothing stops them); without one they leave their views alone, so they
     * can't lay out a view while the next test's application is being set up.
     */
    @After
    public void forgetCodeRequests() {
        codeRequested(GRegisterActivity.class, null);
        codeRequested(GMobileCodeActivity.class, null);
    }

    /** Sets when the screen's countdown counts the last code request from (null: none). */
    static void codeRequested(Class<? extends Activity> screen, java.util.Date when) {
        try {
            java.lang.reflect.Field sent = screen.getDeclaredField("getCodeDate");
            sent.setAccessible(true);
            sent.set(null, when);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the local file that the web view loaded last. */
    static String loadedPage(WebView web) throws IOException {
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("file:"));
        return new String(Files.readAllBytes(new File(loaded.substring(5)).toPath()), StandardCharsets.UTF_8);
    }

    /** Idles the main looper until the condition holds, as the network answers arrive. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), type));
        return controller.setup().get();
    }

    /** The activity the given one started, or null. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String newPhone() {
        return String.format("139%08d", ++phones);
    }

    /** Registers a user at the backend and signs the app in as that user; returns the phone. */
    static String signIn() {
        String phone = newPhone();
        JsonObject answer = account("register", phone, "secret1");
        GPub.setToken(answer.getAsJsonObject("data").get("token").getAsString());
        GPub.user.setPhone(phone);
        return phone;
    }

    /** Posts phone and password to an account path of the backend (register, login, ...). */
    static JsonObject account(String path, String phone, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("password", password);
        return post(path, body.toString(), null);
    }

    /** Asserts that the intent opens that screen, and returns it. */
    static Intent opened(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static JsonObject post(String path, String json, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JsonObject get(String path, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The list's row at that position, scrolled into view. */
    static View row(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger dragging across the view from one height to another and letting go. */
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
