/*
 * Checks QuestionAnswerDetailsActivity, which shows one answer per ViewPager2 page and starts at
 * the chosen answer. The helpers reach the holders through the pager's inner RecyclerView. page()
 * reads the HTML last loaded into a holder's WebView. js() fetches the answerListener object, so
 * tests call its methods the way the page's script would. Tests cover swiping between answers,
 * loading more without duplicates, agree, disagree and collect, following an answer's author, and
 * a missing answer.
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
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.found.adapter.AnswerItemHolder;
import cn.dorvebex.search.found.adapter.ViewPagerAdapter;

@RunWith(AppTestRunner.class)
public class QuestionAnswerDetailsActivityTest {

    private QuestionAnswerDetailsActivity open(int questionId, int answerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionAnswerDetailsActivity.class)
                .putExtra("questionId", questionId).putExtra("answerId", answerId);
        QuestionAnswerDetailsActivity a = Robolectric.buildActivity(QuestionAnswerDetailsActivity.class, intent).setup().get();
        // The holder at position 0 exists only after the adapter is set and the pager has laid it
        // out.
        waitFor(() -> pager(a).getAdapter() != null && holder(a, 0) != null);
        return a;
    }

    private static ViewPager2 pager(QuestionAnswerDetailsActivity a) {
        return a.findViewById(R.id.viewPager2);
    }

    private static AnswerItemHolder holder(QuestionAnswerDetailsActivity a, int position) {
        // Child 0 of a ViewPager2 is its inner RecyclerView. Positions not laid out give null.
        return (AnswerItemHolder) ((RecyclerView) pager(a).getChildAt(0)).findViewHolderForAdapterPosition(position);
    }

    private static String page(QuestionAnswerDetailsActivity a, int position) {
        return shadowOf((WebView) holder(a, position).itemView.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    private static Object js(QuestionAnswerDetailsActivity a, int position) {
        return shadowOf((WebView) holder(a, position).itemView.findViewById(R.id.webView)).getJavascriptInterface("answerListener");
    }

    @Test
    public void swipesFromTheChosenAnswerToTheNext() throws Exception {
        login("13800000201");
        int[] ids = question("儿童发热什么时候需要就医呢？", 3);
        // Opened at the second answer, so pager position 0 shows 第2个回答, and the page footer counts
        // all 3.
        QuestionAnswerDetailsActivity a = open(ids[0], ids[2]);
        assertEquals("儿童发热什么时候需要就医呢？", text(a, R.id.text_header_title));
        assertEquals(3, pager(a).getAdapter().getItemCount());
        assertTrue(page(a, 0).contains("第2个回答的内容"));
        assertTrue(page(a, 0).contains("查看全部 3 个回答"));

        ((AnswerItemHolder.MyJavascriptInterface) js(a, 0)).nextViewClick("answer");
        // The next-answer call moves the pager to position 1, which shows the first answer.
        waitFor(() -> pager(a).getCurrentItem() == 1 && holder(a, 1) != null);
        assertTrue(page(a, 1).contains("第1个回答的内容"));

        // back on the first answer, pull-to-refresh asks that page whether it is at its top
        for (int i = 1; i < 3; i++) {
            // The other pages are scrolled down by 200, so a true result below can only come from
            // position 0's WebView.
            if (holder(a, i) != null) holder(a, i).itemView.findViewById(R.id.webView).scrollTo(0, 200);
        }
        pager(a).setCurrentItem(0, false);
        waitFor(() -> holder(a, 0) != null);
        assertTrue(((ViewPagerAdapter) pager(a).getAdapter()).webViewScrollToTop());
    }

    @Test
    public void loadsMoreAnswersOnceWithoutRepeatingAnEmptyPage() throws Exception {
        String author = login("13800000202").getString("user_id");
        int[] ids = question("孕期能否接种流感疫苗呢？", 11);
        login("13800000207");
        QuestionAnswerDetailsActivity a = open(ids[0], ids[1]);
        // Eleven answers are shown 10 to a page, so the first load shows 10.
        assertEquals(10, pager(a).getAdapter().getItemCount());
        pager(a).setCurrentItem(9, false);
        waitFor(() -> holder(a, 9) != null);
        SmartRefreshLayout refresh = a.findViewById(R.id.layout_refresh);
        // Load-more is tried three times, each waiting until the layout is idle and the progress
        // view is gone. The second page adds the one remaining answer and the later tries add
        // nothing, so the count ends at 11.
        for (int i = 0; i < 3; i++) {
            assertTrue(refresh.autoLoadMore());
            waitFor(() -> refresh.getState() == RefreshState.None && a.findViewById(R.id.progress).getVisibility() == View.GONE);
        }
        assertEquals(11, pager(a).getAdapter().getItemCount());
        // a follow after load more reloads the loaded answers once each, showing the new state
        pager(a).setCurrentItem(10, false);
        waitFor(() -> holder(a, 10) != null);
        ((AnswerItemHolder.MyJavascriptInterface) js(a, 10)).focusUserClick(author, "10");
        waitFor(() -> holder(a, 10) != null && page(a, 10).contains("class=\"yiguanzhu\""));
        // The reload after the follow keeps 11 items, with none repeated or dropped.
        assertEquals(11, pager(a).getAdapter().getItemCount());
        ((AnswerItemHolder.MyJavascriptInterface) js(a, 10)).focusQuestionClick();
        waitFor(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(11, pager(a).getAdapter().getItemCount());
    }

    @Test
    public void agreesDisagreesAndCollectsAnAnswer() throws Exception {
        login("13800000203");
        int[] ids = question("感冒后咳嗽持续两周怎么办？", 2);
        login("13800000204");
        QuestionAnswerDetailsActivity a = open(ids[0], ids[1]);
        // Agreeing shows 已赞同, sets the count to 赞同 1 and hides the disagree control.
        holder(a, 0).itemView.findViewById(R.id.ll_praise).performClick();
        waitShown(a, "已赞同");
        waitFor(() -> ((android.widget.TextView) holder(a, 0).itemView.findViewById(R.id.text_praise_num)).getText().toString().equals("赞同 1"));
        assertEquals(View.GONE, holder(a, 0).itemView.findViewById(R.id.ll_step).getVisibility());
        // the bar is redrawn without reloading the page; the next page bound to this holder shows its own answer
        AnswerItemHolder h = holder(a, 0);
        // Binding position 1 into the same holder must load the second answer's HTML. Rebinding 0
        // then restores the holder before the clicks below.
        pager(a).getAdapter().onBindViewHolder(h, 1);
        assertTrue(shadowOf((WebView) h.itemView.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("第2个回答的内容"));
        pager(a).getAdapter().onBindViewHolder(h, 0);

        holder(a, 0).itemView.findViewById(R.id.ll_praise).performClick();
        waitShown(a, "已取消");
        // After the agree is cancelled, disagreeing hides the agree control.
        holder(a, 0).itemView.findViewById(R.id.ll_step).performClick();
        waitShown(a, "已反对");
        assertEquals(View.GONE, holder(a, 0).itemView.findViewById(R.id.ll_praise).getVisibility());

        holder(a, 0).itemView.findViewById(R.id.img_add_bookmarks).performClick();
        // Collecting is checked on the server: the account's collection must list this answer_id,
        // and it must drop it after the second click.
        waitFor(() -> collected().contains("\"answer_id\":" + ids[1]));
        holder(a, 0).itemView.findViewById(R.id.img_add_bookmarks).performClick();
        waitFor(() -> !collected().contains("\"answer_id\":" + ids[1]));
    }

    /**
     * The checked exception is wrapped so this can run inside the waitFor lambdas.
     */
    private static String collected() {
        try {
            return DorvebexSearchApi.getMyCollect(1, 50, "qa-device");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void followsTheAuthorOfAnAnswer() throws Exception {
        String author = login("13800000205").getString("user_id");
        int[] ids = question("骨质疏松需要长期补钙吗？", 1);
        login("13800000206");
        QuestionAnswerDetailsActivity a = open(ids[0], ids[1]);
        // Before following, the page's HTML marks the author with class guanzhu, and after
        // following with yiguanzhu.
        assertTrue(page(a, 0).contains("class=\"guanzhu\""));
        ((AnswerItemHolder.MyJavascriptInterface) js(a, 0)).focusUserClick(author, "0");
        waitFor(() -> holder(a, 0) != null && page(a, 0).contains("class=\"yiguanzhu\""));

        ((AnswerItemHolder.MyJavascriptInterface) js(a, 0)).focusUserClick(author, "0");
        // Unfollowing an author asks 是否取消关注？ first.
        assertEquals("是否取消关注？", confirm());
        waitFor(() -> holder(a, 0) != null && !page(a, 0).contains("class=\"yiguanzhu\""));
    }

    @Test
    public void showsTheServersMessageForAMissingAnswer() throws Exception {
        // With no user logged in and an answer id the server does not know, the server's message
        // is shown and the pager never gets an adapter.
        UserUtil.clearCurrentUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionAnswerDetailsActivity.class)
                .putExtra("questionId", 1).putExtra("answerId", 999999);
        QuestionAnswerDetailsActivity a = Robolectric.buildActivity(QuestionAnswerDetailsActivity.class, intent).setup().get();
        waitShown(a, "回答不存在");
        assertFalse(pager(a).getAdapter() != null);
    }
}
