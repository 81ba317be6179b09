/*
 * Exercises the home screen's list of sections, with a different device id in each test so that
 * the saved sections of one test do not affect another. open selects the device, builds
 * HomeActivity and waits until the list both reports and lays out the expected number of sections.
 * tap finds a view by its label, climbs to the nearest ancestor with a click listener, clicks it
 * and returns the next activity started anywhere in the application. sections reads the device's
 * saved section keys straight from the API, so edits made on screen can be checked against the
 * server. The tests cover opening each kind of item, long-press editing with drag and delete,
 * adding from the bottom dialog, an empty list and the message bell.
 */
package cn.dorvebex.search.home.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SharedManager;

@RunWith(AppTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity open(String device, int sections) throws Exception {
        device(device);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.list_recyclerView);
        // Both counts are needed: the adapter can know its items before RecyclerView has laid out
        // their rows, and the label searches below look for rows on screen.
        waitFor(() -> list.getAdapter().getItemCount() == sections && list.getChildCount() == sections);
        return a;
    }

    private static Intent tap(View root, String label) {
        // A label usually sits on a child TextView, so the loop walks up through parents until one
        // has a click listener. If no view has the label, find's null makes the loop throw.
        View v = find(root, label);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // This reads from the application shadow rather than an activity's, so intents started
        // from the bottom dialog are seen too. It returns null when nothing was started, and the
        // mini-app check below relies on that.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static List<String> sections(String device) throws Exception {
        // Keys come from data.second_menu in the server's order, which is why the tests compare
        // whole ordered lists.
        JSONArray menu = new JSONObject(DorvebexSearchApi.getReferencesSetting(device)).getJSONObject("data").getJSONArray("second_menu");
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < menu.length(); i++) keys.add(menu.getJSONObject(i).getString("key"));
        return keys;
    }

    private static void touch(RecyclerView list, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both the current time. x is fixed at 40, so only y moves
        // the gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 40, y, 0));
    }

    @Test
    public void showsMySectionsAndEachItemOpensItsPage() throws Exception {
        // Mini apps 1 and 3 are added for this device before the screen is built, so they are
        // already saved when it loads.
        DorvebexSearchApi.updateMiniApp(1, "add", "home-1");
        DorvebexSearchApi.updateMiniApp(3, "add", "home-1");
        HomeActivity a = open("home-1", 3);
        View list = a.findViewById(R.id.list_recyclerView);
        // One label of each kind is tapped in turn: a hot word, a guideline, the 热门搜索 entry, an H5
        // tool, a WeChat mini app and the 添加 button.
        Intent search = tap(list, "糖尿病");
        assertEquals("cn.dorvebex.search.home.activity.SearchResultsActivity", search.getComponent().getClassName());
        assertEquals("糖尿病", search.getStringExtra("keyword"));
        Intent guide = tap(list, "中国2型糖尿病防治指南（示例版）");
        assertEquals("201", guide.getStringExtra("id"));
        assertEquals(1, guide.getIntExtra("sub_type", 0));
        assertEquals(HotSearchActivity.class.getName(), tap(list, "热门搜索").getComponent().getClassName());
        Intent h5 = tap(list, "BMI计算");
        // An H5 tool opens as an ACTION_VIEW intent whose URL carries a token query parameter.
        assertEquals(Intent.ACTION_VIEW, h5.getAction());
        assertTrue(h5.getDataString().startsWith("https://search.example/tools/bmi?token="));
        // a WeChat mini app goes through the WeChat SDK, which (no WeChat installed) refuses to send
        assertNull(tap(list, "剂量计算"));
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
        assertEquals(MiniAppActivity.class.getName(), tap(list, "添加").getComponent().getClassName());
        click(a, R.id.iv_recoder);
        Intent speech = shadowOf(a).getNextStartedActivity();
        assertEquals("cn.dorvebex.search.activity.SpeechDialogActivity", speech.getComponent().getClassName());
        assertEquals("searchtab_speech_click", speech.getStringExtra("detail_from"));
    }

    @Test
    public void longPressEditsDragSortsAndDeleteTakesTheRowShown() throws Exception {
        HomeActivity a = open("home-2", 3);
        RecyclerView list = a.findViewById(R.id.list_recyclerView);
        // y0 is 20 pixels into the first row and h is that row's height. Both are read from the
        // laid-out child, so the drag distances scale with the row size.
        float y0 = list.getChildAt(0).getTop() + 20, h = list.getChildAt(0).getHeight();
        touch(list, MotionEvent.ACTION_DOWN, y0);
        // Idling 800 ms of simulated time with the finger down is long enough for a long press to
        // fire. The up event then ends the gesture with the editor showing.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        touch(list, MotionEvent.ACTION_UP, y0);
        ShadowLooper.idleMainLooper();
        assertTrue(a.findViewById(R.id.rl_editor).isShown());

        // A second long press on the same row starts a drag.
        touch(list, MotionEvent.ACTION_DOWN, y0);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        float y = y0;
        for (int i = 1; i <= 10; i++) {
            // The ten moves step h/8 each and end at y0 + 1.25h. The dragged row therefore moves
            // one and a quarter row heights, past the second row.
            touch(list, MotionEvent.ACTION_MOVE, y = y0 + h * i / 8f);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        touch(list, MotionEvent.ACTION_UP, y);
        // 600 ms lets the drop settle before the top row is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // the row now on top (bound second) is deleted, before the sorted list comes back
        assertEquals("最新指南", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Only two keys remain on the server, and the deleted row's key is not among them.
        assertEquals(List.of("hot_search", "app_recommend"), sections("home-2"));
        click(a, R.id.text_ok);
        // text_ok leaves edit mode, hiding the editor bar.
        assertFalse(a.findViewById(R.id.rl_editor).isShown());
    }

    @Test
    public void addsASectionFromTheBottomDialog() throws Exception {
        HomeActivity a = open("home-3", 3);
        click(a, R.id.add_preferences);
        // The bottom dialog is the latest dialog shown, and its view tree is searched through its
        // decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ViewPager) dialog.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The pager is switched to its second page, and the test waits until 医问医答 appears there.
        waitFor(() -> find(dialog, "医问医答") != null);
        // A preview row inside the dialog opens question 1 before the section itself has been
        // added.
        assertEquals(1, tap(dialog, "2型糖尿病患者如何选择口服降糖药？").getIntExtra("questionId", -1));
        // Tapping the section's label adds it. The list grows to 4, and the new key is last on the
        // server.
        tap(dialog, "医问医答");
        RecyclerView list = a.findViewById(R.id.list_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(List.of("hot_search", "guide_recommend", "app_recommend", "question_search"), sections("home-3"));
    }

    @Test
    public void emptySectionListLeavesOnlyTheAddButton() throws Exception {
        // Deleting through the API the three keys the other tests start with leaves this device
        // with no sections, so open waits for a count of 0.
        for (String key : new String[]{"hot_search", "guide_recommend", "app_recommend"}) DorvebexSearchApi.deleteReferencesSetting(key, "home-4");
        HomeActivity a = open("home-4", 0);
        assertTrue(a.findViewById(R.id.add_preferences).isShown());
    }

    @Test
    public void theBellOpensMessagesOrTheLoginAndShowsUnread() throws Exception {
        // A guest sees no unread dot, and the bell starts the account login for a result.
        HomeActivity guest = open("home-5", 3);
        assertFalse(guest.findViewById(R.id.iv_header_msg_unread).isShown());
        click(guest, R.id.layout_header_msg);
        assertEquals("cn.dorvebex.android.account.activity.AccountLoginActivity", shadowOf(guest).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A stored user id with the token "stale-token": the unread dot must stay hidden. settle
        // is given 1000 ms and is expected to report it still hidden.
        SharedManager.userConfig.edit().putString("user_id", "10998").putString("user_token", "stale-token").commit();
        HomeActivity stale = open("home-5", 3);
        assertFalse(settle(() -> stale.findViewById(R.id.iv_header_msg_unread).isShown(), 1000));

        // After login, the same device shows the unread dot, and the bell opens
        // UserMessageActivity directly.
        login("13900000902");
        HomeActivity user = open("home-5", 3);
        waitFor(() -> user.findViewById(R.id.iv_header_msg_unread).isShown());
        click(user, R.id.layout_header_msg);
        assertEquals(cn.dorvebex.search.account.activity.UserMessageActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
    }
}
