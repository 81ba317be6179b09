package cn.dorvebex.android.account.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import cn.dorvebex.search.api.DorvebexUserApi;
import stubserver.StubServer;

/** Shared steps of the login tests: waiting on the screens' AsyncTasks, reading the snackbar, typing, a server account. */
final class LoginTestUtil {
    private LoginTestUtil() {
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static boolean find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (find(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void waitShown(Activity a, String text) throws InterruptedException {
        waitFor(() -> shows(a, text));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks the screen's get-code view and returns the new code the stand-in server made for target. */
    static String codeAfterClick(Activity a, int id, String target) throws InterruptedException {
        String old = StubServer.codeFor(target);
        click(a, id);
        waitFor(() -> StubServer.codeFor(target) != null && !StubServer.codeFor(target).equals(old));
        return StubServer.codeFor(target);
    }

    /** An account made through the user-centre API: registered by SMS, with a password set by SMS. */
    static void account(String mobile, String passwd) throws Exception {
        long time = System.currentTimeMillis() / 1000;
        DorvebexUserApi.getUserOpenAuthCode(mobile, "mid", time, DorvebexUserApi.getMobileCodeCheck(mobile, "mid", time));
        DorvebexUserApi.userLoginOrReg(mobile, StubServer.codeFor(mobile), "code", "vid", null);
        DorvebexUserApi.getSmsCodeBeforePwdUpd("restpwd", mobile, time, "");
        JSONObject r = new JSONObject(DorvebexUserApi.resetUserPwdByMobile("restpwd", mobile, StubServer.codeFor(mobile), passwd));
        assertTrue(r.toString(), r.optString("err_msg").isEmpty());
    }
}
