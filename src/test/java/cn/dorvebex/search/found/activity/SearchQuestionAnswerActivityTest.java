/*
 * Drives the question-and-answer search screen under Robolectric. It types a keyword, taps search,
 * and waits for the list to match the question list fetched directly through DorvebexSearchApi
 * with the same keyword (page 1, size 10, "all", "all"). It then taps the first row and checks
 * that the details intent carries that question's q_id and its answer's answer_id. A second search
 * for a keyword with no matches must show the empty view and leave the same list with zero items.
 */
package cn.dorvebex.search.found.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;

/** Searching questions and answers from the Found tab, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class SearchQuestionAnswerActivityTest {

    @Test
    public void searchShowsMatchesOpensTheAnswerAndSaysWhenNothingMatches() throws Exception {
        SearchQuestionAnswerActivity search = Robolectric.buildActivity(SearchQuestionAnswerActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.recycler);
        type(search, R.id.et_keyword, "口服降糖药");
        click(search, R.id.text_search);
        // Fetching the same query through the API supplies the expected row count and the first
        // row's ids. The count comparison below only holds if the screen shows this same page of
        // results.
        JSONArray found = new JSONObject(DorvebexSearchApi.getQuestionList("口服降糖药", 1, 10, "all", "all")).getJSONArray("data");
        // The wait needs both the row count and the hidden progress view, so the empty-view check
        // runs only after the request has finished.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == found.length()
                && search.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, search.findViewById(R.id.text_empty).getVisibility());

        row(list, 0).findViewById(R.id.item).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        JSONObject first = found.getJSONObject(0);
        assertEquals(QuestionAnswerDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison rather than match some real
        // id.
        assertEquals(first.getInt("q_id"), detail.getIntExtra("questionId", -1));
        assertEquals(first.getJSONObject("answer").getJSONObject("data").getInt("answer_id"), detail.getIntExtra("answerId", -1));

        type(search, R.id.et_keyword, "没有这样的问题");
        click(search, R.id.text_search);
        // The list object is reused from the first search, so its adapter must now report zero
        // items, not the earlier matches.
        waitFor(() -> search.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
