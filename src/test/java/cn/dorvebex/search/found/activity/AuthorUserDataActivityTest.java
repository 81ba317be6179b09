/*
 * Opens AuthorUserDataActivity for a userId and checks the author's counts, the paged lists and
 * following the author. The pages are answers at tab 0, questions at 1 and followed topics at 2:
 * for example, one question with one answer gives one row in each of tabs 0 and 1. open() waits
 * until the like count is filled in and both first pages have a list with an adapter. rows()
 * reports -1 until then, to tell a page not yet built apart from an empty one. It also covers the
 * login redirect for a visitor who is not logged in, and long-press deletion on one's own page.
 */
package cn.dorvebex.search.found.activity;

import static cn.dorvebex.search.Screens.*;
import static cn.dorvebex.search.found.activity.ProblemDetailsActivityTest.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.Screens;
import cn.dorvebex.search.api.DorvebexSearchApi;

@RunWith(AppTestRunner.class)
public class AuthorUserDataActivityTest {

    private AuthorUserDataActivity open(int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorUserDataActivity.class).putExtra("userId", userId);
        AuthorUserDataActivity a = Robolectric.buildActivity(AuthorUserDataActivity.class, intent).setup().get();
        // A rows value of at least 0 means the page's list and adapter exist, even if they hold no
        // items.
        waitFor(() -> !text(a, R.id.text_zan_num).isEmpty() && rows(a, 0) >= 0 && rows(a, 1) >= 0);
        return a;
    }

    private static RecyclerView list(AuthorUserDataActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        // This relies on getItem returning the fragment that is on screen. A fragment without a
        // view gives null.
        Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab);
        return f.getView() == null ? null : f.getView().findViewById(R.id.recycler);
    }

    private static int rows(AuthorUserDataActivity a, int tab) {
        RecyclerView r = list(a, tab);
        return r == null || r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    @Test
    public void showsTheAuthorsCountsAnswersQuestionsAndTopicsAndFollowsThem() throws Exception {
        // The author posts a question with one answer and follows question 2. A second account
        // then logs in and views the author's page.
        int author = login("13800000401").getInt("user_id");
        question("慢性胃炎需要做胃镜复查吗？", 1);
        DorvebexSearchApi.focusQuestion(2, "qa-device");
        login("13800000402");
        AuthorUserDataActivity a = open(author);
        assertEquals("主页", text(a, R.id.app_header_title));
        assertEquals("0", text(a, R.id.text_follow_me_num));
        assertEquals(1, rows(a, 0));
        assertEquals(1, rows(a, 1));
        waitShown(a, "第1个回答的内容");
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitFor(() -> rows(a, 2) == 1);

        // brought back by the system on the topics page, the pages still list the author's own
        ActivityController<AuthorUserDataActivity> screen = Robolectric.buildActivity(AuthorUserDataActivity.class, a.getIntent()).setup();
        ((ViewPager) screen.get().findViewById(R.id.view_pager)).setCurrentItem(2);
        FragmentActivity back = screen.recreate().get();
        // After recreation every restored page must again list exactly one row of the author's
        // own, including the topics page.
        waitFor(() -> back.getSupportFragmentManager().getFragments().size() >= 2
                && back.getSupportFragmentManager().getFragments().stream().allMatch(f -> f.getView() != null
                        && Screens.rows((RecyclerView) f.getView().findViewById(R.id.recycler)) == 1));

        View follow = a.findViewById(R.id.ll_follow);
        // The follow control is shown and selected while the viewer does not follow the author.
        assertTrue(follow.isShown() && follow.isSelected());
        follow.performClick();
        waitFor(() -> !follow.isSelected());
        // A freshly opened page shows the new follower count of 1.
        assertEquals("1", text(open(author), R.id.text_follow_me_num));
        follow.performClick();
        // Unfollowing asks for confirmation, and confirm() returns the dialog's text.
        assertEquals("是否取消关注？", confirm());
        waitFor(follow::isSelected);
    }

    @Test
    public void followingAnAuthorAsksToLogInFirst() throws Exception {
        UserUtil.clearCurrentUser();
        AuthorUserDataActivity a = open(1);
        // With no current user, following opens AccountLoginActivity instead of sending a request.
        click(a, R.id.ll_follow);
        assertEquals("cn.dorvebex.android.account.activity.AccountLoginActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletesMyOwnQuestionAndAnswerByLongPress() throws Exception {
        int me = login("13800000403").getInt("user_id");
        question("手术后多久可以洗澡呢？", 1);
        question("术后饮食需要注意什么呢？", 0);
        AuthorUserDataActivity a = open(me);
        // On one's own page the follow control is hidden. Two questions and one answer give 2 rows
        // and 1 row.
        assertFalse(a.findViewById(R.id.ll_follow).isShown());
        assertEquals(2, rows(a, 1));
        assertEquals(1, rows(a, 0));

        row(list(a, 0), 0).findViewById(R.id.item).performLongClick();
        assertEquals("确定要删除此回答吗", confirm());
        waitFor(() -> rows(a, 0) == 0);

        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Long-pressing row 1 deletes whichever question the list shows second.
        row(list(a, 1), 1).findViewById(R.id.item).performLongClick();
        assertEquals("确定要删除此问题吗", confirm());
        waitShown(a, "删除成功");
        waitFor(() -> rows(a, 1) == 1);
        String mine = DorvebexSearchApi.getMyQuestion(1, 10, "question", me);
        // The != works as an exclusive or: exactly one of the two titles must remain, whichever
        // the list order put in row 1.
        assertTrue(mine, mine.contains("术后饮食需要注意什么呢？") != mine.contains("手术后多久可以洗澡呢？"));
    }
}
