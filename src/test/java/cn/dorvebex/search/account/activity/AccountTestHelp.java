package cn.dorvebex.search.account.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.SharedManager;
import stubserver.StubServer;

/** Waiting for the Me tab screens' requests, finding what they show, and who the app is. */
final class AccountTestHelp {

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The shown TextView under v with exactly this text, or null. */
    static TextView text(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Waits until the screen (or its snackbar) shows this text. */
    static TextView shows(Activity a, String text) throws InterruptedException {
        await(() -> text(a.getWindow().getDecorView(), text) != null);
        return text(a.getWindow().getDecorView(), text);
    }

    /** Lays the list out and returns its row views. */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Presses the confirm button of the dialog shown last. */
    static void confirm() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(cn.dorvebex.search.R.id.btn_ok).performClick();
    }

    static String device(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        return id;
    }

    /** Makes this logged-in user the app's user again. */
    static void use(JSONObject user) throws Exception {
        SharedManager.userConfig.edit().putString("user_id", user.getString("user_id")).putString("user_token", user.getString("token")).commit();
    }

    /** The list of the i-th page of a tabbed screen. */
    static RecyclerView tab(androidx.fragment.app.FragmentActivity a, int i) throws InterruptedException {
        await(() -> a.getSupportFragmentManager().getFragments().size() > i && a.getSupportFragmentManager().getFragments().get(i).getView() != null);
        return a.getSupportFragmentManager().getFragments().get(i).getView().findViewById(cn.dorvebex.search.R.id.recycler);
    }

    /** Logs a new user in with an SMS code, as the login screen does, and keeps them as the app's user. */
    static JSONObject login(String mobile) throws Exception {
        long time = System.currentTimeMillis() / 1000;
        DorvebexUserApi.getUserOpenAuthCode(mobile, "mid", time, DorvebexUserApi.getMobileCodeCheck(mobile, "mid", time));
        JSONObject data = new JSONObject(DorvebexUserApi.userLoginOrReg(mobile, StubServer.codeFor(mobile), "code", "vid", null)).getJSONObject("data");
        SharedManager.userConfig.edit().putString("user_id", data.getString("user_id")).putString("user_token", data.getString("token"))
                .putString("user_nick", data.getString("nick")).commit();
        return data;
    }
}
