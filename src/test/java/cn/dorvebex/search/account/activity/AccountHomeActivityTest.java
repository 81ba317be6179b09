/*
 * Drives the account home screen in three login states: logged out, logged in, and a stored login
 * the server rejects. Each test first seeds data through the search API or the user config, then
 * builds the screen with home(). It then checks which layout shows, the counters and badges loaded
 * for the device or user, and which screen each entry starts. The shared Screens helpers read text
 * and wait on conditions.
 */
package cn.dorvebex.search.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SharedManager;

/** 我的: the account home, logged out and logged in, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class AccountHomeActivityTest {

    /**
     * Returns the first share page for the device (page 1, 10 items) as raw JSON text. If the call
     * throws, it returns an empty string instead. That lets it sit inside a waitFor condition,
     * where a failed call just reads as "not there yet" rather than breaking the test.
     */
    private static String shares(String device) {
        try {
            return DorvebexSearchApi.getShareList(1, 10, device);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * setup() carries the activity through create, start and resume, so its views exist and its
     * first loads have begun before any assertion reads them.
     */
    private static Activity home() {
        return Robolectric.buildActivity(AccountHomeActivity.class).setup().get();
    }

    @Test
    public void loggedOutShowsTheLoginEntryTheDevicesCountersAndTheFreeEntries() throws Exception {
        String d = device("home-guest");
        // One idea is written for this device before the screen opens. So the idea counter should
        // reach "1" while the question-answer counter stays "0".
        DorvebexSearchApi.writeIdea("", "2", "101", "盐酸二甲双胍片", "想法", "1", "", 0, d);
        Activity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_nologin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_logined).getVisibility());
        // The counter is filled after setup, so the test waits for the text instead of asserting
        // at once.
        waitFor(() -> text(a, R.id.tv_idea_number).equals("1"));
        assertEquals("0", text(a, R.id.tv_question_answer_number));

        a.findViewById(R.id.ll_idea).performClick();
        assertEquals(MyNoteListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tv_collect).performClick();
        assertEquals("书签历史", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
        a.findViewById(R.id.layout_gift).performClick();
        assertEquals("https://shop.example/app/?app_name=medsearch_android", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.layout_recommend).performClick();   // share the mini program to WeChat: kept in 我的分享
        // The share entry raises a dialog. Clicking its ll_wx row must leave a share titled 医搜 in
        // this device's list, which is checked through shares(d).
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx).performClick();
        waitFor(() -> shares(d).contains("\"title\":\"医搜\""));
    }

    @Test
    public void loggedInShowsTheProfileUnreadDotPointsAndOpensTheGatedScreens() throws Exception {
        // login returns the user JSON, and its nick is what the profile name must show.
        JSONObject user = login("13912120002");
        Activity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_logined).getVisibility());
        assertEquals(user.getString("nick"), text(a, R.id.tv_user_nick));
        waitFor(() -> text(a, R.id.tv_certify_tip).equals("未认证"));
        waitFor(() -> a.findViewById(R.id.iv_header_msg_unread).getVisibility() == View.VISIBLE);   // the welcome message
        waitFor(() -> text(a, R.id.tv_task_gold).equals("80麦粒"));
        assertEquals(View.GONE, a.findViewById(R.id.iv_flg_vip).getVisibility());   // checkUserVip: 未开通会员

        a.findViewById(R.id.layout_task).performClick();
        assertEquals(GoldTaskListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ll_focus).performClick();
        assertEquals(FocusActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.layout_header_msg).performClick();
        assertEquals(UserMessageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLapsedLoginFallsBackToTheLoginEntry() throws Exception {
        // A user id paired with a token the server refuses. Once the screen has loaded, the login
        // layout returns and UserUtil reports an empty token, so the stored login was dropped.
        SharedManager.userConfig.edit().putString("user_id", "1").putString("user_token", "lapsed-token").commit();
        Activity a = home();
        waitFor(() -> a.findViewById(R.id.layout_nologin).getVisibility() == View.VISIBLE);
        assertEquals("", UserUtil.getUserToken());
    }
}
