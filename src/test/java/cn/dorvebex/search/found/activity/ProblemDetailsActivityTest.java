/*
 * Opens ProblemDetailsActivity for a question and checks the header, the two answer pages in pages
 * of 10, following the question, the more menu, and the login check on writing an answer.
 * question() creates a question and its answers through the API and is shared by other test
 * classes, which search for the answer texts it writes. open() waits until the progress view is no
 * longer visible and the first page's list has an adapter. rows() returns -1 while a page has no
 * view or adapter.
 */
package cn.dorvebex.search.found.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.found.fragment.AnswerBrowseFragment;

@RunWith(AppTestRunner.class)
public class ProblemDetailsActivityTest {

    private ProblemDetailsActivity open(int questionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemDetailsActivity.class).putExtra("questionId", questionId);
        ProblemDetailsActivity a = Robolectric.buildActivity(ProblemDetailsActivity.class, intent).setup().get();
        waitFor(() -> a.findViewById(R.id.progress).getVisibility() != android.view.View.VISIBLE && rows(a, 0) >= 0);
        return a;
    }

    private static int rows(ProblemDetailsActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        AnswerBrowseFragment f = (AnswerBrowseFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab);
        RecyclerView r = f.getView() == null ? null : f.getView().findViewById(R.id.recycler);
        return r == null || r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    /** A new question of the logged-in user with {@code answers} answers: its id, then the answers' ids. */
    static int[] question(String title, int answers) throws Exception {
        // Slot 0 holds the question id and slots 1 to n hold the answer ids. For example,
        // question(t, 3) gives {q, a1, a2, a3}, and 0 answers gives only {q}.
        int[] ids = new int[answers + 1];
        ids[0] = new JSONObject(DorvebexSearchApi.submitQuestion(title, "", "", "qa-device")).getJSONObject("data").getInt("q_id");
        for (int i = 1; i <= answers; i++) {
            // The answer text 第i个回答的内容 is what tests look for on screen.
            ids[i] = new JSONObject(DorvebexSearchApi.submitAnswer(ids[0], "第" + i + "个回答的内容", "qa-device")).getJSONObject("data").getInt("answer_id");
        }
        return ids;
    }

    @Test
    public void showsTheQuestionWithDefaultAndLatestAnswersPageByPage() throws Exception {
        login("13800000111");
        // Twelve answers means 10 on the first page and 2 on the second.
        int id = question("老年人如何安全地使用降压药物？", 12)[0];
        ProblemDetailsActivity a = open(id);
        assertEquals("回答 12", text(a, R.id.text_answer_count));
        assertEquals("老年人如何安全地使用降压药物？", text(a, R.id.text_title));
        assertEquals(10, rows(a, 0));
        waitShown(a, "第1个回答的内容");
        // load more is turned on once the question's own request is back: ask until it is
        waitFor(() -> {
            if (rows(a, 0) == 12) return true;
            // Load-more is asked again on each poll until all 12 rows are there.
            a.mRefreshLayout.autoLoadMore();
            return false;
        });

        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor(() -> rows(a, 1) == 10);
        waitShown(a, "第12个回答的内容");

        // brought back by the system, the pages on screen load their next page
        ActivityController<ProblemDetailsActivity> screen = Robolectric.buildActivity(ProblemDetailsActivity.class, a.getIntent()).setup();
        // The first page must be loaded on the new screen before recreate, so the restore has
        // something to continue from.
        waitFor(() -> rows(screen.get(), 0) == 10);
        ProblemDetailsActivity back = screen.recreate().get();
        waitFor(() -> {
            if (rows(back, 0) == 12) return true;
            back.mRefreshLayout.autoLoadMore();
            return false;
        });
    }

    @Test
    public void followsAndUnfollowsTheQuestion() throws Exception {
        login("13800000112");
        ProblemDetailsActivity a = open(2);
        // The question body reaches the WebView through loadDataWithBaseURL, and its HTML contains
        // question 2's text.
        assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("<p>75岁患者，合并糖尿病。</p>"));
        assertEquals("关注话题", text(a, R.id.text_focus_question));
        click(a, R.id.text_focus_question);
        waitFor(() -> text(a, R.id.text_focus_question).equals("已关注"));
        // A freshly opened screen reads 已关注, so the follow reached the server and did not just
        // change the label.
        assertEquals("已关注", text(open(2), R.id.text_focus_question));
        click(a, R.id.text_focus_question);
        waitFor(() -> text(a, R.id.text_focus_question).equals("关注话题"));
    }

    @Test
    public void reportsAndSharesFromTheMoreMenu() throws Exception {
        login("13800000113");
        ProblemDetailsActivity a = open(1);
        click(a, R.id.img_more);
        // The popup item with id my_collect leads to the report confirmation.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.my_collect).performClick();
        assertEquals("确认要举报当前内容", confirm());
        waitShown(a, "举报成功");

        click(a, R.id.img_more);
        // The item with id text_font opens a BottomSheetDialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_font).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void writingAnAnswerAsksToLogInFirst() throws Exception {
        UserUtil.clearCurrentUser();
        ProblemDetailsActivity a = open(1);
        click(a, R.id.text_write_answer);
        assertEquals("cn.dorvebex.android.account.activity.AccountLoginActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After login, the same button opens QuestionsRichTextActivity with status 2 and the
        // question's id under q_id.
        login("13800000114");
        click(a, R.id.text_write_answer);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionsRichTextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("status", 0));
        assertEquals(1, next.getIntExtra("q_id", 0));
    }
}
