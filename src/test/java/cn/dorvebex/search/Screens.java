package cn.dorvebex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.dorvebex.android.account.activity.AccountLoginActivity;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.SharedManager;
import stubserver.StubServer;

/**
 * The tests' one helper: lets the app's background requests post back, finds what the screens show, and drives them
 * as a user does (clicks, typing, the next screen and its result, the last dialog, the login screen, the pickers).
 */
public final class Screens {
    /**
     * Maps each screen made by next(from, cls) to the request code its starter used, when it was
     * started for a result. back removes the entry.
     */
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    private Screens() {
    }

    /** Runs the main looper, its clock going on with real time, until {@code done} holds or {@code millis} pass. */
    public static boolean settle(BooleanSupplier done, long millis) {
        // The looper is idled for 20 ms of its clock, so delayed posts run. The thread then sleeps
        // 20 ms of real time, so background requests can finish. The check comes after each idle,
        // so at least one pass always runs, even when millis is 0.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as "not done", so waitFor fails.
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Waits up to 20 s for {@code done}; the test fails when it never holds. */
    public static void waitFor(BooleanSupplier done) {
        assertTrue("timed out", settle(done, 20000));
    }

    /** The shown TextView under {@code v} saying {@code text} (or starting with it when it ends with "…"), else null. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown()) {
            String t = ((TextView) v).getText().toString();
            // A trailing "…" means a prefix match: "今日已获得…" matches "今日已获得0麦粒". Without it the
            // whole text must be equal.
            if (text.endsWith("…") ? t.startsWith(text.substring(0, text.length() - 1)) : t.equals(text)) return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** True when the screen, or the dialog it shows last, shows {@code text} (message bars, alerts). */
    public static boolean shows(Activity a, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the last dialog is searched, and only while it is showing. An older dialog still on
        // screen is not looked at.
        return find(a.getWindow().getDecorView(), text) != null || (d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null);
    }

    public static void waitShown(Activity a, String text) {
        waitFor(() -> shows(a, text));
    }

    /** The texts of the activity's shown views, in layout order, each in brackets. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // A hidden view is skipped along with all its children.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        // Idle first so pending posts (for example a loaded state) apply before the click. Idle
        // after so the work the click posts has run when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Lays a view out at phone width and as tall as its content, so every list row is bound. */
    public static void layout(View v) {
        // 1080 px exactly by at most 20000 px. Rows below 20000 px are not laid out, so row()
        // finds no holder for them.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    public static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Row {@code i} of the list, laid out. */
    public static View row(RecyclerView list, int i) {
        layout(list);
        // Null for a position that was not laid out, and then this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Waits for the next screen that {@code from} starts and creates it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // The cast to T is unchecked. A mismatched T fails with ClassCastException where the
        // caller assigns the result.
        return (T) next(from, Class.forName(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class));
    }

    /** Waits for {@code from} to start a {@code cls} screen and creates it; its result goes back with {@link #back}. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitFor(() -> {
            Intent top = shadowOf(from).peekNextStartedActivity();
            return top != null && top.getComponent() != null && cls.getName().equals(top.getComponent().getClassName());
        });
        // Taking the intent removes it, so the next call waits for a newer start. The for-result
        // entry counts only when it holds this same intent object. A plain start is therefore
        // never paired with an older for-result start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        if (forResult != null && forResult.intent == intent) requestCodes.put(a, shadowOf(from).getNextStartedActivityForResult().requestCode);
        return a;
    }

    /** Waits for {@code child} to finish and hands its result to {@code parent}, which started it. */
    public static void back(Activity child, Activity parent) {
        waitFor(child::isFinishing);
        // The child must come from next(from, cls) with a for-result start. Otherwise remove
        // returns null and unboxing it throws NullPointerException.
        shadowOf(parent).callOnActivityResult(requestCodes.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Runs what the parent posts while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list to fill, then taps the row whose text contains {@code label}. */
    public static void pick(Activity a, int listId, String label) {
        AdapterView<?> list = a.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = -1;
        // No break, so when several rows contain label, the last one is tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TextView) list.getAdapter().getView(i, null, list)).getText().toString().contains(label)) row = i;
        assertTrue(label, row >= 0);
        // The ListView counts header rows in click positions, so the adapter index is shifted by
        // them. The cast assumes a ListView.
        list.performItemClick(null, row + ((ListView) list).getHeaderViewsCount(), row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the picker of row {@code rowId}, picks one label on each level's list {@code listId}, and hands the picks back. */
    public static void chain(Activity a, int rowId, int listId, String... labels) throws Exception {
        click(a, rowId);
        // levels[0] is the starting screen and levels[i] is the i-th picker. Two labels give three
        // entries.
        Activity[] levels = new Activity[labels.length + 1];
        levels[0] = a;
        for (int i = 1; i <= labels.length; i++) {
            levels[i] = next(levels[i - 1]);
            pick(levels[i], listId, labels[i - 1]);
        }
        // Deepest first, so each picker has its child's pick before it finishes and passes the
        // result up.
        for (int i = labels.length; i > 0; i--) back(levels[i], levels[i - 1]);
    }

    /** Presses OK on the dialog shown last and returns its message. */
    public static String confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(R.id.tv_message);
        d.findViewById(R.id.btn_ok).performClick();
        // A dialog with no tv_message gives null. btn_ok must exist or the click throws.
        return message == null ? null : message.getText().toString();
    }

    /** Sets the device id that the app sends as a guest (one per test, so the server's lists don't mix). */
    public static String device(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        return id;
    }

    /** Clicks the screen's get-code view and returns the new code the stand-in server made for {@code target}. */
    public static String codeAfterClick(Activity a, int id, String target) {
        // The old code is read before the click. The wait is for a changed code, so a code left
        // from an earlier request for the same target is not returned.
        String old = StubServer.codeFor(target);
        click(a, id);
        waitFor(() -> StubServer.codeFor(target) != null && !StubServer.codeFor(target).equals(old));
        return StubServer.codeFor(target);
    }

    /** Logs in (a new number registers) on the app's login screen with the SMS code the server sent; returns the kept user. */
    public static JSONObject login(String mobile) throws Exception {
        AccountLoginActivity a = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.rb_read_type)).setChecked(true);
        type(a, R.id.et_mobile, mobile);
        type(a, R.id.et_auth_code, codeAfterClick(a, R.id.tv_get_code, mobile));
        click(a, R.id.btn_login_reg);
        waitFor(a::isFinishing);
        shadowOf(a).clearNextStartedActivities();   // a new user's profile form, which the login screen opens
        assertEquals(mobile, SharedManager.userConfig.getString("user_mobile", ""));
        // Missing keys become "", not an exception.
        return new JSONObject().put("user_id", SharedManager.userConfig.getString("user_id", ""))
                .put("token", SharedManager.userConfig.getString("user_token", "")).put("nick", SharedManager.userConfig.getString("user_nick", ""));
    }

    /** Makes a user that {@link #login} returned the app's user again. */
    public static void use(JSONObject user) throws Exception {
        // commit writes at once, so the next request already sends this user's token.
        SharedManager.userConfig.edit().putString("user_id", user.getString("user_id")).putString("user_token", user.getString("token"))
                .putString("user_nick", user.getString("nick")).commit();
    }

    /** The logged-in user's profile as the server keeps it. */
    public static JSONObject me() throws Exception {
        return new JSONObject(DorvebexUserApi.getUserInfo(SharedManager.userConfig.getString("user_token", ""), null)).getJSONObject("data");
    }
}
