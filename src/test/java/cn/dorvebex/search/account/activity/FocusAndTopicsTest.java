/*
 * Exercises the follow, topic and question-and-answer screens of a logged-in account under
 * Robolectric. Each test first seeds data with DorvebexSearchApi calls, then opens a tabbed
 * activity and reads the RecyclerView of each page through tab(). Tests then click rows, accept
 * dialogs with confirm() and wait for row counts or follow labels to change. The order of the
 * seeding calls matters because they act for whichever account was last logged in or selected. For
 * example, the first test logs in me and then fan, so the fan follows me, and after use(me) it is
 * me who follows user 1.
 */
package cn.dorvebex.search.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.fragment.MyFocusFragment;
import cn.dorvebex.search.api.DorvebexSearchApi;

/** 我的关注, 我的话题 and 我的问答 of a logged-in user against the stand-in server. */
@RunWith(AppTestRunner.class)
public class FocusAndTopicsTest {

    /** The list of the i-th page of a tabbed screen. */
    private static RecyclerView tab(FragmentActivity a, int i) {
        // Fragment index i is read as tab i, so this relies on the manager listing pages in tab
        // order. Waiting for a non-null view also keeps the findViewById below from running on a
        // page that is not created yet.
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() > i && a.getSupportFragmentManager().getFragments().get(i).getView() != null);
        return a.getSupportFragmentManager().getFragments().get(i).getView().findViewById(R.id.recycler);
    }

    /**
     * Reads the follow label of row i, which the tests compare against 关注, 已关注 and 互相关注.
     */
    private static String focus(RecyclerView rv, int i) {
        return ((TextView) row(rv, i).findViewById(R.id.text_focus)).getText().toString();
    }

    @Test
    public void peopleIFollowAndMyFollowersAreListedUnfollowedAndFollowedBack() throws Exception {
        JSONObject me = login("13912120011");
        JSONObject fan = login("13912120012");
        DorvebexSearchApi.focusUser(me.getInt("user_id"), "");
        use(me);
        DorvebexSearchApi.focusUser(1, "");
        FragmentActivity a = Robolectric.buildActivity(FocusActivity.class).setup().get();
        RecyclerView mine = tab(a, 0), fans = tab(a, 1);
        // Each tab holds exactly one row: mine lists user 1 and fans lists the account that
        // followed me.
        waitFor(() -> rows(mine) == 1 && rows(fans) == 1);
        assertEquals("李医生", ((TextView) row(mine, 0).findViewById(R.id.text_name)).getText().toString());
        assertEquals("已关注", focus(mine, 0));
        assertEquals("关注", focus(fans, 0));
        assertTrue(row(fans, 0).findViewById(R.id.ll_focus).isSelected());

        row(fans, 0).findViewById(R.id.ll_focus).performClick();   // follow back
        waitFor(() -> focus(fans, 0).equals("互相关注"));
        // Unfollowing asks for confirmation first, and confirm() accepts it.
        row(mine, 0).findViewById(R.id.ll_focus).performClick();
        confirm();
        waitFor(() -> rows(mine) == 1 && focus(mine, 0).equals("互相关注"));   // 李医生 gone, the fan followed back
        // The avatar opens the author page, and the intent carries the fan's id under the userId
        // extra.
        row(mine, 0).findViewById(R.id.img_avatar).performClick();
        Intent author = shadowOf(a).getNextStartedActivity();
        assertEquals(fan.getInt("user_id"), author.getIntExtra("userId", 0));
    }

    @Test
    public void anUnfollowOnTheSecondPageReloadsFromTheFirst() throws Exception {
        login("13912120013");
        // There are eleven follows, ids 201 to 211, which is one more than the ten rows the first
        // page shows, so a second page exists.
        for (int id = 201; id <= 211; id++) DorvebexSearchApi.focusUser(id, "");
        ActivityController<FocusActivity> screen = Robolectric.buildActivity(FocusActivity.class).setup();
        FragmentActivity a = screen.get();
        RecyclerView mine = tab(a, 0);
        waitFor(() -> rows(mine) == 10);
        ((MyFocusFragment) a.getSupportFragmentManager().getFragments().get(0)).mRefreshLayout.autoLoadMore();
        waitFor(() -> rows(mine) == 11);
        // After unfollowing one of the 11, the list reloads from page one and shows the 10 that
        // are left.
        row(mine, 0).findViewById(R.id.ll_focus).performClick();
        confirm();
        waitFor(() -> rows(mine) == 10);

        // brought back by the system, each page still lists its own side
        FragmentActivity back = screen.recreate().get();
        // Nobody follows this account, so the second page must stay at 0 rows rather than show the
        // first page's list.
        waitFor(() -> rows(tab(back, 0)) == 10 && rows(tab(back, 1)) == 0);
    }

    @Test
    public void followedTopicsAndCollectedAnswersOpenAndAreRemoved() throws Exception {
        login("13912120014");
        // The account follows question 1 and collects answer 11, giving each tab one row.
        DorvebexSearchApi.focusQuestion(1, "");
        DorvebexSearchApi.answerCollection(1, 11, "");
        FragmentActivity a = Robolectric.buildActivity(TopicActivity.class).setup().get();
        RecyclerView topics = tab(a, 0), answers = tab(a, 1);
        waitFor(() -> rows(topics) == 1 && rows(answers) == 1);
        assertEquals("2型糖尿病患者如何选择口服降糖药？", ((TextView) row(topics, 0).findViewById(R.id.text_title)).getText().toString());

        // A row click starts the detail screen and passes the row's id as an extra: questionId for
        // topics and answerId for answers.
        row(topics, 0).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("questionId", 0));
        row(answers, 0).performClick();
        assertEquals(11, shadowOf(a).getNextStartedActivity().getIntExtra("answerId", 0));

        // The topics row is already gone by the time 删除成功 shows, so no further wait is needed
        // before counting.
        row(topics, 0).performLongClick();
        confirm();
        waitShown(a, "删除成功");
        assertEquals(0, rows(topics));
        row(answers, 0).performLongClick();
        confirm();
        waitFor(() -> rows(answers) == 0);
    }

    @Test
    public void myQuestionsAndAnswersAreListed() throws Exception {
        login("13912120015");
        DorvebexSearchApi.submitQuestion("二甲双胍需要随餐服用吗？", "", "", "");
        // The answer goes to question 3, so the answers tab gets a row that belongs to a question
        // the account did not ask.
        DorvebexSearchApi.submitAnswer(3, "一般三个月复查一次。", "");
        FragmentActivity a = Robolectric.buildActivity(QuestionAnswerActivity.class).setup().get();
        RecyclerView questions = tab(a, 0), answers = tab(a, 1);
        waitFor(() -> rows(questions) == 1 && rows(answers) == 1);
        row(questions, 0).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getIntExtra("questionId", 0) > 0);
    }

    @Test
    public void myQuestionsLoadMoreAfterAFailedFirstPageAndWhileOffline() throws Exception {
        login("13912120016");
        // Eleven questions are created, so a full first page of 10 leaves one for the second page.
        for (int i = 1; i <= 11; i++) DorvebexSearchApi.submitQuestion("第" + i + "个问题需要注意什么？", "", "", "");
        FragmentActivity a;
        // While this property is set, the my-question endpoint fails. The finally block clears it
        // so the later requests, and other tests, succeed.
        System.setProperty("stub.fail/api/question/my-question", "true");
        try {
            a = Robolectric.buildActivity(QuestionAnswerActivity.class).setup().get();
            tab(a, 0);
            waitShown(a, "服务器繁忙，请稍后再试");
        } finally {
            System.clearProperty("stub.fail/api/question/my-question");
        }
        RecyclerView questions = tab(a, 0);
        SmartRefreshLayout more = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.layout_refresh);
        more.autoLoadMore();   // no first page yet: the first page comes
        waitFor(() -> rows(questions) == 10);

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection. The saved info is put back in
        // finally.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            // A new load-more is only started once the layout is back in the None state, so the
            // call below begins a fresh load.
            waitFor(() -> more.getState() == RefreshState.None);
            more.autoLoadMore();
            // The offline load shows the layout_no_net view instead of adding rows.
            waitFor(() -> a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.layout_no_net).isShown());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
        waitFor(() -> more.getState() == RefreshState.None);
        more.autoLoadMore();   // the page that failed offline, not the one after it
        // 10 rows from the first page plus the 1 question left gives 11, so the page that failed
        // was not skipped.
        waitFor(() -> rows(questions) == 11);
    }
}
