/*
 * Drives the account screens through Robolectric: the protocol dialog at launch, password login,
 * registration with an SMS code, password reset, session expiry and the web page screen. Each test
 * starts activities through JobTestBase helpers, types, clicks, then waits for a toast or a
 * started intent. It checks the outcome in the savaData preferences, in GPub's token and user, and
 * in the JSON that account() and get() return. Preferences, GPub and the latest dialog and toast
 * carry over between a test's steps, so the order of the steps matters.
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
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garderio.longcheng_android.Base.GProtocolDialog;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Base.GWebActivity;
import com.garderio.longcheng_android.Login.GLoginActivity;
import com.garderio.longcheng_android.Login.GMobileCodeActivity;
import com.garderio.longcheng_android.Login.GPsdResetActivity;
import com.garderio.longcheng_android.Login.GRegisterActivity;
import com.garderio.longcheng_android.Main.Mine.GDeviceRecordActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


public class AccountJobsTest extends JobTestBase {

    /** Stands for a minute passing: the countdown runs on the wall clock, which tests can't move. */
    private static void codeSentSecondsAgo(int seconds) {
        // The 1000L literal keeps the product in long arithmetic; for 61 seconds the request time
        // lands 61000 ms before now, past the 60 s countdown.
        codeRequested(GRegisterActivity.class, new java.util.Date(System.currentTimeMillis() - seconds * 1000L));
    }

    /**
     * Opens the preference file the app keeps user_token and user_mobile in, so tests can seed a
     * token before launch and read back what a sign-in saved.
     */
    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("savaData", Context.MODE_PRIVATE);
    }

    /** The code the SMS stand-in "sent" to this phone. */
    private static String smsCode(String phone) {
        // Takes the newest SMSSDK log line, so a later send for another phone makes the assertion
        // fail. The code is everything after the line's last space: "... 13800000000: 482913"
        // gives "482913". An empty log makes get(-1) throw.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg, msg.contains(" " + phone + ": "));
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    private static void register(String phone, String password) {
        // Creates the account directly through account(), with no screen involved, and fails the
        // test unless the answer's code is 200.
        assertEquals(200, account("register", phone, password).get("code").getAsInt());
    }

    private static int loginCode(String phone, String password) {
        // Returns the code without asserting, so callers can expect 200 for the current password
        // or 400 for a replaced one.
        return account("login", phone, password).get("code").getAsInt();
    }

    private static GProtocolDialog protocolDialog() {
        // The latest dialog is the most recently created one, so this fails if any dialog opened
        // after the protocol dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GProtocolDialog);
        assertTrue(dialog.isShowing());
        return (GProtocolDialog) dialog;
    }

    @Test
    public void launch() {
        MainActivity first = start(MainActivity.class);
        GProtocolDialog dialog = protocolDialog();
        // Each link starts GWebActivity from the launching activity with its URL and title extras;
        // started(first) is read after every click, so each intent is checked on its own.
        assertTrue(dialog.findViewById(R.id.protocolLa).performClick());
        Intent web = started(first);
        opened(GWebActivity.class, web);
        assertEquals(GPub.URL_USER_PROTOCOL, web.getStringExtra(GWebActivity.URL_KEY));
        assertEquals("用户协议", web.getStringExtra(GWebActivity.TITLE_KEY));
        assertTrue(dialog.findViewById(R.id.praviteLa).performClick());
        web = started(first);
        assertEquals(GPub.URL_USER_PRIVATE, web.getStringExtra(GWebActivity.URL_KEY));
        assertEquals("隐私政策", web.getStringExtra(GWebActivity.TITLE_KEY));
        // Cancel closes the app without entering it.
        assertTrue(dialog.getCancelBtn().performClick());
        // Cancelling finishes the launching activity, closes the dialog and starts no other
        // screen.
        assertTrue(first.isFinishing());
        assertFalse(dialog.isShowing());
        assertNull(started(first));

        // Next launch asks again; accepting without a saved token opens login.
        MainActivity second = start(MainActivity.class);
        GProtocolDialog again = protocolDialog();
        // The second launch builds a new dialog rather than reusing the dismissed one.
        assertTrue(again != dialog);
        assertTrue(again.getDoneBtn().performClick());
        assertFalse(again.isShowing());
        opened(GLoginActivity.class, started(second));
        assertTrue(second.isFinishing());

        // With a saved token the next launch enters directly and loads that user.
        String token = account("login", "13800000000", "123456").getAsJsonObject("data").get("token").getAsString();
        // A token from a direct backend login is saved where the app reads it, so the third launch
        // finds a signed-in user.
        saved().edit().putString("user_token", token).commit();
        MainActivity third = start(MainActivity.class);
        // The latest dialog is still the second launch's, which shows that the third launch opened
        // no protocol dialog.
        assertTrue(ShadowDialog.getLatestDialog() == again);
        opened(GFlutterActivity.class, started(third));
        assertEquals(token, GPub.getToken());
        // The user's details arrive after the screen opens, so the name is polled, while the token
        // is checked at once.
        waitUntil(() -> "艾灸体验用户".equals(GPub.user.getName()));
        assertEquals("13800000000", GPub.user.getPhone());
    }

    @Test
    public void logIn() {
        String phone = newPhone();
        register(phone, "secret1");
        GLoginActivity login = start(GLoginActivity.class);
        type(login, R.id.mobileEditView, phone);
        type(login, R.id.passwordEditView, "secret1");
        click(login, R.id.loginBtn);
        // Login answers only after a backend round trip, so the test waits for the started intent;
        // the login screen finishes as the main screen opens.
        opened(GFlutterActivity.class, waitForStarted(login));
        assertTrue(login.isFinishing());
        // The saved token matches GPub's, and getUser with that token returns the typed phone,
        // which ties the saved session to the backend account.
        String token = saved().getString("user_token", "");
        assertEquals(token, GPub.getToken());
        assertEquals(phone, saved().getString("user_mobile", ""));
        JsonObject user = get("getUser", token);
        assertEquals(200, user.get("code").getAsInt());
        assertEquals(phone, user.getAsJsonObject("data").get("phone").getAsString());
    }

    @Test
    public void logInMessages() {
        String phone = newPhone();
        register(phone, "secret1");
        GLoginActivity login = start(GLoginActivity.class);
        // The clicks walk the checks in order: a missing phone, then a missing password, then the
        // backend's refusal of a wrong password, each shown as a toast.
        click(login, R.id.loginBtn);
        waitForToast("请输入手机号");
        type(login, R.id.mobileEditView, phone);
        click(login, R.id.loginBtn);
        waitForToast("请输入密码");
        type(login, R.id.passwordEditView, "wrong");
        click(login, R.id.loginBtn);
        waitForToast("密码错误");
        // A refused login starts nothing, keeps the screen open and leaves GPub's token null, not
        // empty.
        assertNull(started(login));
        assertFalse(login.isFinishing());
        assertNull(GPub.getToken());
    }

    @Test
    public void registerWithSmsCode() {
        String phone = newPhone();
        GRegisterActivity register = start(GRegisterActivity.class);
        type(register, R.id.mobileEditView, phone);
        click(register, R.id.codeBtn);
        waitForToast("短信验证码已发送");
        // The label counts down from 60; the pattern accepts 60, 59 or 58, so a second or two
        // before the poll still matches, and the button is not clickable meanwhile.
        waitUntil(() -> text(register.getWindow().getDecorView(), R.id.codeBtn).matches("(60|59|58)S后可获取"));
        assertFalse(register.findViewById(R.id.codeBtn).isClickable());
        // Back-dating the request by 61 s ends the countdown on its next tick, which restores the
        // label and the clickability.
        codeSentSecondsAgo(61);
        waitUntil(() -> "获取验证码".equals(text(register.getWindow().getDecorView(), R.id.codeBtn)));
        assertTrue(register.findViewById(R.id.codeBtn).isClickable());

        type(register, R.id.passwordEditView, "secret9");
        type(register, R.id.newPasswordEditView, "secret9");
        type(register, R.id.codeEditView, smsCode(phone));
        click(register, R.id.registerBtn);
        opened(GFlutterActivity.class, waitForStarted(register));
        assertTrue(register.isFinishing());
        // Registration saves the phone and a token as login does; getUser with that token and a
        // fresh password login confirm the backend account.
        assertEquals(phone, saved().getString("user_mobile", ""));
        assertEquals(phone, get("getUser", GPub.getToken()).getAsJsonObject("data").get("phone").getAsString());
        assertEquals(200, loginCode(phone, "secret9"));
    }

    @Test
    public void registerChecks() {
        String phone = newPhone();
        GRegisterActivity register = start(GRegisterActivity.class);
        ImageView agree = register.findViewById(R.id.agreeImgView);
        // The agreement box starts checked; clicking its image unchecks it, and an unchecked box
        // blocks registration before any field is checked.
        assertEquals(R.mipmap.icon_checkbox_selected, shadowOf(agree.getDrawable()).getCreatedFromResId());
        click(register, R.id.agreeImgView);
        assertEquals(R.mipmap.icon_checkbox_default, shadowOf(agree.getDrawable()).getCreatedFromResId());
        click(register, R.id.registerBtn);
        waitForToast("请阅读并同意《用户协议》");
        // Clicking the label beside the box checks it again, so the field checks below run with
        // agreement given.
        click(register, R.id.protocolFlagLa);
        assertEquals(R.mipmap.icon_checkbox_selected, shadowOf(agree.getDrawable()).getCreatedFromResId());

        // The get-code button checks the phone too. After that, each register click fills one more
        // field and meets the next check: phone, password, repeated password, mismatch, code.
        click(register, R.id.codeBtn);
        waitForToast("请输入手机号");
        click(register, R.id.registerBtn);
        waitForToast("请输入手机号");
        type(register, R.id.mobileEditView, phone);
        click(register, R.id.registerBtn);
        waitForToast("请输入密码");
        type(register, R.id.passwordEditView, "secret1");
        click(register, R.id.registerBtn);
        waitForToast("请再次输入密码");
        type(register, R.id.newPasswordEditView, "secret2");
        click(register, R.id.registerBtn);
        waitForToast("两次输入密码不一致");
        type(register, R.id.newPasswordEditView, "secret1");
        click(register, R.id.registerBtn);
        waitForToast("请输入验证码");

        click(register, R.id.codeBtn);
        String code = smsCode(phone);
        // The wrong code differs from the real one whatever it is: 111111 when the sent code is
        // 000000, otherwise 000000.
        type(register, R.id.codeEditView, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.registerBtn);
        waitForToast("验证码错误");
        // registerBtn stays clickable after a code failure, and the direct login's message shows
        // the phone still has no account.
        assertTrue(register.findViewById(R.id.registerBtn).isClickable());
        assertEquals("该手机号未注册", account("login", phone, "secret1").get("msg").getAsString());

        // A phone already registered is refused by the backend after the code is checked.
        register(phone, "other1");
        // The real code passes the code check now, so the refusal comes from the backend, and the
        // screen starts nothing.
        type(register, R.id.codeEditView, code);
        click(register, R.id.registerBtn);
        waitForToast("该手机号已注册");
        assertTrue(register.findViewById(R.id.registerBtn).isClickable());
        assertNull(started(register));
        // other1 still logs in, so the refused registration did not replace the password set by
        // register().
        assertEquals(200, loginCode(phone, "other1"));
    }

    @Test
    public void resetPassword() {
        String phone = newPhone();
        register(phone, "secret1");
        GLoginActivity login = start(GLoginActivity.class);
        click(login, R.id.forgotPsdBtn);
        // The intent that login started is built into a real GMobileCodeActivity, and the
        // controller is kept for the destroy step further down.
        Intent next = started(login);
        opened(GMobileCodeActivity.class, next);
        ActivityController<GMobileCodeActivity> codeScreen = Robolectric.buildActivity(GMobileCodeActivity.class, next).setup();
        GMobileCodeActivity mobileCode = codeScreen.get();
        type(mobileCode, R.id.mobileEditView, phone);
        click(mobileCode, R.id.codeBtn);
        waitForToast("短信验证码已发送");
        type(mobileCode, R.id.codeEditView, smsCode(phone));
        click(mobileCode, R.id.nextBtn);
        // A correct code starts GPsdResetActivity with the phone under KEY_PHONE and finishes the
        // code screen.
        next = waitForStarted(mobileCode);
        opened(GPsdResetActivity.class, next);
        assertEquals(phone, next.getStringExtra(GPsdResetActivity.KEY_PHONE));
        assertTrue(mobileCode.isFinishing());

        GPsdResetActivity reset = start(GPsdResetActivity.class, next);
        type(reset, R.id.passwordEditView, "fresh22");
        type(reset, R.id.newPasswordEditView, "fresh22");
        click(reset, R.id.doneBtn);
        waitForToast("修改密码成功");
        assertTrue(reset.isFinishing());

        // The first login screen is still open and is reused: the new password reaches the main
        // screen, while the old secret1 now gets 400.
        type(login, R.id.mobileEditView, phone);
        type(login, R.id.passwordEditView, "fresh22");
        click(login, R.id.loginBtn);
        opened(GFlutterActivity.class, waitForStarted(login));
        assertEquals(400, loginCode(phone, "secret1"));

        // A registration after the reset opens the main screen, and no reset screen for the earlier phone.
        codeScreen.destroy(); // as the system does with a finished screen
        String other = newPhone();
        GRegisterActivity register = start(GRegisterActivity.class);
        type(register, R.id.mobileEditView, other);
        click(register, R.id.codeBtn);
        type(register, R.id.passwordEditView, "secret9");
        type(register, R.id.newPasswordEditView, "secret9");
        type(register, R.id.codeEditView, smsCode(other));
        click(register, R.id.registerBtn);
        opened(GFlutterActivity.class, waitForStarted(register));
        // started(mobileCode) is read after the new registration's own code request and submit,
        // and finds no intent from the destroyed code screen.
        assertNull(started(mobileCode));
    }

    @Test
    public void resetPasswordChecks() {
        String phone = newPhone();
        register(phone, "secret1");
        GMobileCodeActivity mobileCode = start(GMobileCodeActivity.class);
        // The code screen checks in order: the code button and next both need a phone, then next
        // needs a code.
        click(mobileCode, R.id.codeBtn);
        waitForToast("请输入手机号");
        click(mobileCode, R.id.nextBtn);
        waitForToast("请输入手机号");
        type(mobileCode, R.id.mobileEditView, phone);
        click(mobileCode, R.id.nextBtn);
        waitForToast("请输入验证码");
        click(mobileCode, R.id.codeBtn);
        String code = smsCode(phone);
        // As in registerChecks, the code typed differs from the one sent; the refusal keeps
        // nextBtn clickable and starts nothing.
        type(mobileCode, R.id.codeEditView, code.equals("000000") ? "111111" : "000000");
        click(mobileCode, R.id.nextBtn);
        waitForToast("验证码错误");
        assertTrue(mobileCode.findViewById(R.id.nextBtn).isClickable());
        assertNull(started(mobileCode));

        // The reset screen gets only the phone extra, so its checks run without passing through
        // the code screen.
        GPsdResetActivity reset = start(GPsdResetActivity.class,
                new Intent().putExtra(GPsdResetActivity.KEY_PHONE, phone));
        // Done walks the empty password, the empty repeat and then a mismatch. None of these
        // finishes the screen, and the old password still logs in.
        click(reset, R.id.doneBtn);
        waitForToast("请输入新密码");
        type(reset, R.id.passwordEditView, "fresh22");
        click(reset, R.id.doneBtn);
        waitForToast("请再次输入新密码");
        type(reset, R.id.newPasswordEditView, "fresh23");
        click(reset, R.id.doneBtn);
        waitForToast("两次输入密码不一致");
        assertFalse(reset.isFinishing());
        assertEquals(200, loginCode(phone, "secret1"));

        // Signed in (change password from the app), the phone is the user's own and fixed.
        GPub.user.setPhone(phone);
        // With GPub.user holding the phone, a new code screen puts it in the phone field and
        // disables the field.
        GMobileCodeActivity own = start(GMobileCodeActivity.class);
        assertEquals(phone, text(own.getWindow().getDecorView(), R.id.mobileEditView));
        assertFalse(own.findViewById(R.id.mobileEditView).isEnabled());

        // Reopened within the minute, the screen can't check a code it did not ask for.
        click(own, R.id.codeBtn);
        // smsCode returns the genuine code sent for the first instance, so the refusal comes from
        // the second instance never having asked for one.
        GMobileCodeActivity reopened = start(GMobileCodeActivity.class);
        type(reopened, R.id.codeEditView, smsCode(phone));
        click(reopened, R.id.nextBtn);
        waitForToast("请先获取验证码");
        assertTrue(reopened.findViewById(R.id.nextBtn).isClickable());
    }

    @Test
    public void closedCodeScreensStopTheirCountdown() throws Exception {
        // Both code screens run the same steps, each with its own controller and a fresh phone.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(GRegisterActivity.class, GMobileCodeActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            Activity a = controller.get();
            type(a, R.id.mobileEditView, newPhone());
            click(a, R.id.codeBtn);
            // Waiting for the countdown label shows a countdown is running before the screen is
            // taken down.
            waitUntil(() -> text(a.getWindow().getDecorView(), R.id.codeBtn).endsWith("S后可获取"));
            controller.pause().stop().destroy();
            // Back-dating past 60 s means any countdown still ticking would reset the label on its
            // next tick.
            codeRequested(screen, new java.util.Date(System.currentTimeMillis() - 61000));
            Thread.sleep(700); // a running countdown ticks every 500 ms
            // Idling runs any main-looper work that came due during the sleep; the unchanged label
            // shows no tick touched the destroyed screen.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(text(a.getWindow().getDecorView(), R.id.codeBtn).endsWith("S后可获取"));
        }
    }

    @Test
    public void expiredSession() {
        // signIn returns the phone it used; its password is secret1, as the later login shows.
        String phone = signIn();
        // The backend logout invalidates the token GPub still holds.
        assertEquals(200, get("logout", GPub.getToken()).get("code").getAsInt());
        // A screen loading data with the dead token shows the expiry toast, starts GLoginActivity
        // and finishes.
        GDeviceRecordActivity records = start(GDeviceRecordActivity.class);
        waitForToast("登录失效，请重新登录");
        Intent next = started(records);
        opened(GLoginActivity.class, next);
        assertTrue(records.isFinishing());

        // Signing in again and expiring again brings the login screen back once more.
        GLoginActivity login = start(GLoginActivity.class, next);
        // The new login screen is started from the intent the expired screen sent.
        type(login, R.id.mobileEditView, phone);
        type(login, R.id.passwordEditView, "secret1");
        click(login, R.id.loginBtn);
        waitForStarted(login);
        assertEquals(200, get("logout", GPub.getToken()).get("code").getAsInt());
        // The toast count taken before the second expiry checks that it adds exactly one toast,
        // the expiry message.
        int toasts = ShadowToast.shownToastCount();
        GDeviceRecordActivity later = start(GDeviceRecordActivity.class);
        opened(GLoginActivity.class, waitForStarted(later));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPage() throws Exception {
        // Given URL_KEY, the screen shows TITLE_KEY in its title bar and loads the URL in its
        // WebView.
        Intent url = new Intent().putExtra(GWebActivity.URL_KEY, "http://127.0.0.1/page.html")
                .putExtra(GWebActivity.TITLE_KEY, "关于我们");
        GWebActivity page = start(GWebActivity.class, url);
        assertEquals("关于我们", text(page.getWindow().getDecorView(), R.id.titleLa));
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());

        // Given HTML_KEY instead, the fragment is wrapped in a full document, with the title in
        // its title element and the fragment inside body and main; loadedPage returns what the
        // WebView received.
        Intent html = new Intent().putExtra(GWebActivity.HTML_KEY, "<p>艾灸的注意事项</p>")
                .putExtra(GWebActivity.TITLE_KEY, "知识");
        page = start(GWebActivity.class, html);
        assertEquals("知识", text(page.getWindow().getDecorView(), R.id.titleLa));
        String written = loadedPage(page.findViewById(R.id.webView));
        assertTrue(written, written.startsWith("<!DOCTYPE html><html"));
        assertTrue(written, written.contains("<title>知识</title>"));
        assertTrue(written, written.contains("<body><main><p>艾灸的注意事项</p></main></body></html>"));
    }
}
