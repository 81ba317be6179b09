/*
 * Runs the Found tab through its server calls: the question feed with paging and its saved first
 * page, the rotating planet of questions with its preview dialog, the filter sheet, and a failing
 * list request. Expected values are fetched straight from DorvebexSearchApi, so the assertions
 * follow whatever questions exist at that point rather than fixed counts. The feed's first page is
 * written to SharedManager.foundData and shown by the next activity without waiting for a load.
 */
package cn.dorvebex.search.found.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SharedManager;

/** The Found tab against the stand-in server: feed, planet, filter, and its error paths. */
@RunWith(AppTestRunner.class)
public class FoundActivityTest {

    /**
     * Reads page one of up to 100 questions, filtered by keshi and isAnswer, to compare with what
     * the screen lists.
     */
    static JSONArray feed(String keshi, String isAnswer) throws Exception {
        return new JSONObject(DorvebexSearchApi.getQuestionList("", 1, 100, keshi, isAnswer)).getJSONArray("data");
    }

    static int rows(FoundActivity found) {
        return ((RecyclerView) found.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    /**
     * Starts the tab and waits until its progress view is gone, the sign that the first load has
     * finished.
     */
    static FoundActivity loaded() {
        FoundActivity found = Robolectric.buildActivity(FoundActivity.class).setup().get();
        waitFor(() -> found.findViewById(R.id.progress).getVisibility() == View.GONE);
        return found;
    }

    @Test
    public void feedPagesOpensAQuestionAndNextStartShowsTheSavedFirstPage() throws Exception {
        // Nine more questions make sure the feed holds more than one page of ten.
        for (int i = 0; i < 9; i++) DorvebexSearchApi.submitQuestion("发现页分页问题之" + i, "", "儿科", "found-paging");
        int total = feed("", "all").length();
        FoundActivity found = loaded();
        assertEquals(10, rows(found));
        // The feed is newest first, so the last question asked, number 8, is in the saved first
        // page.
        assertTrue(SharedManager.foundData.getString("found_data_Featured", "").contains("发现页分页问题之8"));

        ((SmartRefreshLayout) found.findViewById(R.id.layout_refresh)).autoLoadMore();
        // The second page adds up to ten more rows: with 14 questions in all the list ends at 14,
        // with 30 it ends at 20.
        waitFor(() -> rows(found) == Math.min(total, 20));

        // newest first: row 0 is the last question asked, which has no answer yet
        row(found.findViewById(R.id.recycler), 0).findViewById(R.id.item).performClick();
        Intent detail = shadowOf(found).getNextStartedActivity();
        assertEquals(ProblemDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 must open the same question as the first item the api returns.
        assertEquals(feed("", "all").getJSONObject(0).getInt("q_id"), detail.getIntExtra("questionId", -1));

        FoundActivity again = Robolectric.buildActivity(FoundActivity.class).setup().get();
        // There is no wait here; the saved first page fills the list at once.
        assertEquals(10, rows(again));
    }

    @Test
    public void planetTurnsAndATagOpensItsPreview() throws Exception {
        FoundActivity found = loaded();
        ViewGroup planet = found.findViewById(R.id.soulPlanetView);
        JSONArray spherical = new JSONObject(DorvebexSearchApi.getSphericalQuestionList()).getJSONArray("data");
        // The planet has one child per spherical question.
        assertEquals(spherical.length(), planet.getChildCount());
        float x = planet.getChildAt(0).getTranslationX();
        // Advancing the main looper by 500 ms runs the rotation, so the first tag must have moved
        // by more than 0.01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(x, planet.getChildAt(0).getTranslationX(), 0.01f);

        planet.getChildAt(0).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        JSONObject first = spherical.getJSONObject(0);
        assertEquals(first.getString("title"), ((TextView) preview.findViewById(R.id.text_question)).getText().toString());
        // The asker block is shown because the question carries a user.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_user).getVisibility());
        assertEquals(first.getJSONObject("user").getString("nick"), ((TextView) preview.findViewById(R.id.text_name)).getText().toString());

        preview.findViewById(R.id.img_in).performClick();
        Intent detail = shadowOf(found).getNextStartedActivity();
        assertEquals(QuestionAnswerDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getInt("q_id"), detail.getIntExtra("questionId", -1));
        // The answer id comes from answer.data.answer_id of the same question.
        assertEquals(first.getJSONObject("answer").getJSONObject("data").getInt("answer_id"), detail.getIntExtra("answerId", -1));
        // Opening the detail also closes the preview.
        assertTrue(!preview.isShowing());
    }

    /** An option list of the filter sheet, laid out anew: the menus may come after the sheet opened, and the app adds them without asking for a layout. */
    static RecyclerView options(Dialog dialog, int grid) {
        RecyclerView options = dialog.findViewById(grid);
        options.requestLayout();
        return options;
    }

    static void pick(Dialog dialog, int grid, int position) {
        // Waits until the option row is bound, then clicks its text view rather than the row
        // itself.
        waitFor(() -> options(dialog, grid).findViewHolderForAdapterPosition(position) != null);
        options(dialog, grid).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView).performClick();
    }

    @Test
    public void filterByTopicAndDepartmentsAndAnEmptyResultClearsTheFeed() throws Exception {
        FoundActivity found = loaded();
        click(found, R.id.img_screening);
        Dialog filter = ShadowDialog.getLatestDialog();
        // Three type options are expected once the menus arrive.
        waitFor(() -> options(filter, R.id.recycler_options_type).getChildCount() == 3);

        pick(filter, R.id.recycler_options_time, 1); // 已回答
        pick(filter, R.id.recycler_options_type, 1); // 内分泌科
        pick(filter, R.id.recycler_options_type, 2); // 心内科
        filter.findViewById(R.id.text_confirm).performClick();
        // The expected count is computed with both departments and isAnswer 1. At least two such
        // questions must exist for the check to mean anything.
        int answered = feed("心内科,内分泌科", "1").length();
        assertTrue(answered >= 2);
        waitFor(() -> rows(found) == answered);
        // each row previews its answer as plain text (the answer itself is HTML)
        assertNotNull(find(found.findViewById(R.id.recycler), "一般目标低于150/90 mmHg，耐受者可进一步降低。"));

        // The same sheet is reopened and keeps its earlier picks, so clicking a picked option
        // turns it off.
        click(found, R.id.img_screening);
        pick(filter, R.id.recycler_options_time, 2); // 待回答
        pick(filter, R.id.recycler_options_type, 1); // 内分泌科 off, 心内科 stays
        filter.findViewById(R.id.text_confirm).performClick();
        // There are no unanswered questions in the remaining department, so the list must become
        // empty rather than keep its old rows.
        assertEquals(0, feed("心内科", "0").length());
        waitFor(() -> rows(found) == 0);
    }

    @Test
    public void serverErrorKeepsTheSavedFeedAndSaysSo() throws Exception {
        int saved = rows(loaded());
        // The list request is expected to fail while this property is set. It is cleared in
        // finally so other tests get normal responses.
        System.setProperty("stub.fail/api/question/list", "true");
        try {
            FoundActivity found = Robolectric.buildActivity(FoundActivity.class).setup().get();
            waitShown(found, "服务器繁忙，请稍后再试");
            // The feed saved by the first load stays on screen after the error.
            assertEquals(saved, rows(found));
        } finally {
            System.clearProperty("stub.fail/api/question/list");
        }
    }
}
