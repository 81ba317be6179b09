package cn.dorvebex.android.account.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.SharedManager;
import stubserver.StubServer;

/** Drives the profile screens as a user does: log in through the server, open the next screen, hand results back. */
final class Screens {
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    /** Registers (or logs in) the number by SMS code and keeps the session as the login screen does; returns the reply's data. */
    static JSONObject login(String mobile) throws Exception {
        long time = System.currentTimeMillis() / 1000;
        DorvebexUserApi.getUserOpenAuthCode(mobile, "mid", time, DorvebexUserApi.getMobileCodeCheck(mobile, "mid", time));
        JSONObject d = new JSONObject(DorvebexUserApi.userLoginOrReg(mobile, StubServer.codeFor(mobile), "code", "vid", null)).getJSONObject("data");
        SharedManager.userConfig.edit().putString("user_token", d.getString("token")).putString("user_id", d.getString("user_id")).commit();
        return d;
    }

    static JSONObject me() throws Exception {
        return new JSONObject(DorvebexUserApi.getUserInfo(SharedManager.userConfig.getString("user_token", ""), null)).getJSONObject("data");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
        }
    }

    /** The screen that {@code from} started for a result, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
        if (!cls.getName().equals(i.intent.getComponent().getClassName())) fail("started " + i.intent.getComponent());
        T a = Robolectric.buildActivity(cls, i.intent).setup().get();
        requestCodes.put(a, i.requestCode);
        return a;
    }

    /** Hands the finished {@code child}'s result to the screen that started it. */
    static void back(Activity child, Activity parent) throws InterruptedException {
        await(child::isFinishing);
        shadowOf(parent).callOnActivityResult(requestCodes.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void click(Activity a, int id) {
        ShadowLooper.idleMainLooper();
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the list to fill, then taps the row whose text contains {@code label} (the first row when null). */
    static void pick(Activity a, int listId, String label) throws InterruptedException {
        AdapterView<?> list = a.findViewById(listId);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        for (int i = 0; label != null && i < list.getAdapter().getCount(); i++)
            if (((TextView) list.getAdapter().getView(i, null, list)).getText().toString().contains(label)) row = i;
        list.performItemClick(null, row + ((ListView) list).getHeaderViewsCount(), row);
        ShadowLooper.idleMainLooper();
    }

    /** True when the screen, or the dialog it shows, has a text view saying {@code text} (snackbars, alerts). */
    /** Opens a two-level picker from row {@code rowId} of {@code a}, picks {@code first} then {@code second}, and comes back. */
    static void pickTwo(Activity a, int rowId, Class<? extends Activity> level1, String first,
                        Class<? extends Activity> level2, String second) throws InterruptedException {
        click(a, rowId);
        Activity one = next(a, level1);
        pick(one, R.id.us_list, first);
        Activity two = next(one, level2);
        pick(two, R.id.us_list, second);
        back(two, one);
        back(one, a);
    }

    static boolean shows(Activity a, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return has(a.getWindow().getDecorView(), text) || (d != null && d.isShowing() && has(d.getWindow().getDecorView(), text));
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
