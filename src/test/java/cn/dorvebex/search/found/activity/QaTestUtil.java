package cn.dorvebex.search.found.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.SharedManager;
import stubserver.StubServer;

/** Shared steps of the Q&A tests: waiting on AsyncTasks, finding shown text, a logged-in user, a question. */
final class QaTestUtil {
    private QaTestUtil() {
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /** The shown TextView under v whose text is text, or starts with it when text ends with "…". */
    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown()) {
            String t = ((TextView) v).getText().toString();
            if (text.endsWith("…") ? t.startsWith(text.substring(0, text.length() - 1)) : t.equals(text)) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void waitShown(Activity a, String text) throws InterruptedException {
        waitFor(() -> shows(a, text));
    }

    /** Clicks the confirm button of the dialog shown last (DialogUtil.createConfirmDialog). */
    static void confirm(String message) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(message, d.isShowing() && message.equals(((TextView) d.findViewById(cn.dorvebex.search.R.id.tv_message)).getText().toString()));
        d.findViewById(cn.dorvebex.search.R.id.btn_ok).performClick();
    }

    static void logout() {
        SharedManager.userConfig.edit().clear().commit();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs in through the user-centre API (SMS code) and keeps the user as the app does; returns the user id. */
    static long login(String mobile) throws Exception {
        long time = System.currentTimeMillis() / 1000;
        DorvebexUserApi.getUserOpenAuthCode(mobile, "mid", time, DorvebexUserApi.getMobileCodeCheck(mobile, "mid", time));
        JSONObject r = new JSONObject(DorvebexUserApi.userLoginOrReg(mobile, StubServer.codeFor(mobile), "code", "vid", null));
        SharedManager.userConfig.edit().putString("user_id", r.getString("user_id")).putString("user_token", r.getString("token")).commit();
        return r.getLong("user_id");
    }

    /** A new question of the logged-in user, with the given number of answers; returns its id. */
    static int question(String title, int answers) throws Exception {
        return ids(title, answers)[0];
    }

    /** The same, returning the question id followed by the answer ids. */
    static int[] ids(String title, int answers) throws Exception {
        int[] ids = new int[answers + 1];
        ids[0] = new JSONObject(DorvebexSearchApi.submitQuestion(title, "", "", "qa-device")).getJSONObject("data").getInt("q_id");
        for (int i = 1; i <= answers; i++) {
            ids[i] = new JSONObject(DorvebexSearchApi.submitAnswer(ids[0], "第" + i + "个回答的内容", "qa-device")).getJSONObject("data").getInt("answer_id");
        }
        return ids;
    }
}
