/*
 * Checks SearchActivity for typed suggestions, channel labels, submitting from the box, the search
 * history and a server that never replies. Each test calls device() with its own string. The
 * history test passes the same string to getSearchResults, so its seeded searches come back as
 * that screen's history. list() lays a RecyclerView out before use, so getChildAt finds rows.
 */
package cn.dorvebex.search.home.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.SearchHistoryManager;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.home.adapter.SearchResultsAdapter;

/** The search screen against the stand-in server: suggestions, channel labels, submit and the history. */
@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    private static RecyclerView list(SearchActivity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Without a layout pass the list would have no child views for getChildAt to return.
        layout(rv);
        return rv;
    }

    @Test
    public void typedWordGivesSuggestionsToCopyOrSearch() {
        device("suggest-device");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(a, R.id.et_keyword, "二甲双胍");
        waitFor(() -> a.findViewById(R.id.recycler_brief) != null && list(a, R.id.recycler_brief).getChildCount() > 0);
        RecyclerView brief = list(a, R.id.recycler_brief);
        String first = ((TextView) brief.getChildAt(0).findViewById(R.id.textView)).getText().toString();
        assertTrue(first, first.contains("二甲双胍"));

        // The img_enter icon copies the suggestion into the box instead of searching.
        brief.getChildAt(0).findViewById(R.id.img_enter).performClick();
        assertEquals(first, text(a, R.id.et_keyword));

        waitFor(() -> list(a, R.id.recycler_brief).getChildCount() > 0);
        // Tapping a suggestion's text starts SearchResultsActivity with that keyword and finishes
        // this screen.
        list(a, R.id.recycler_brief).getChildAt(0).findViewById(R.id.textView).performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("keyword").contains("二甲双胍"));
        assertTrue(a.isFinishing());

        // opened from the results page with its word, the box shows that word's suggestions
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, new Intent(a, SearchActivity.class).putExtra("keyword", "二甲双胍")).setup().get();
        waitFor(() -> again.findViewById(R.id.recycler_brief) != null && list(again, R.id.recycler_brief).getChildCount() > 0);
    }

    @Test
    public void channelLabelSearchesTheBoxTextInThatChannel() {
        device("label-device");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(a, R.id.et_keyword, "高血压");
        // The label row becomes visible once the box has text.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_label).getVisibility());
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.recycler_label)).getAdapter() != null);
        find(list(a, R.id.recycler_label), "药品").performClick();

        SearchResultsActivity r = next(a, SearchResultsActivity.class);
        assertEquals("高血压", r.getIntent().getStringExtra("keyword"));
        // the results screen reads the channel as filter_date and searches only that type
        assertEquals("2", r.getIntent().getStringExtra("filter_date"));
        RecyclerView results = r.findViewById(R.id.recycler_results);
        waitFor(() -> results.getAdapter() != null);
        // Only drug results come back, 2 of them, and the first row uses the drug view type.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals(SearchResultsAdapter.SEARCH_TYPE_DRUG, results.getAdapter().getItemViewType(0));
    }

    @Test
    public void emptyBoxCancelsAndAWordIsSearchedAndKeptLocally() {
        device("submit-device");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText et = a.findViewById(R.id.et_keyword);
        TextView button = a.findViewById(R.id.text_close);
        // With an empty box the search action starts nothing, and the button keeps reading 取消.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        assertEquals("取消", button.getText().toString());

        type(a, R.id.et_keyword, "胰岛素");
        // Typing turns the button into 搜索. A click then starts the results with the word and saves
        // it to the local history.
        assertEquals("搜索", button.getText().toString());
        button.performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals("胰岛素", next.getStringExtra("keyword"));
        assertTrue(SearchHistoryManager.getSearchHistoryArray("home_search_history", SharedManager.homeSearchHistory).contains("胰岛素"));

        SearchActivity b = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // On a fresh screen with an empty box the button only finishes the activity.
        click(b, R.id.text_close);
        assertTrue(b.isFinishing());
        assertNull(Shadows.shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void historyListsSearchesDeletesOneClearsAllAndSearchesAgain() throws Exception {
        device("history-device");
        DorvebexSearchApi.getSearchResults("糖尿病", "", 1, 10, "all", "history-device");
        DorvebexSearchApi.getSearchResults("高血压", "", 1, 10, "all", "history-device");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup flow = a.findViewById(R.id.flow_history);
        // The two searches seeded for this device show up as two history chips.
        waitFor(() -> flow.getChildCount() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_clear_history).getVisibility());

        find(flow, "糖尿病").performClick();
        assertEquals("糖尿病", Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("keyword"));

        // A long press shows the remove icon, which sits on the chip that is the parent of the
        // word's text view.
        find(flow, "糖尿病").performLongClick();
        View chip = (View) find(flow, "糖尿病").getParent();
        chip.findViewById(R.id.img_remove).performClick();
        waitFor(() -> flow.getChildCount() == 1);
        assertNull(find(flow, "糖尿病"));

        // Clearing the whole history empties the chips and hides the clear control.
        click(a, R.id.ll_clear_history);
        waitFor(() -> flow.getChildCount() == 0);
        assertEquals(View.GONE, a.findViewById(R.id.ll_clear_history).getVisibility());
    }

    @Test
    public void serverThatDoesNotAnswerShowsTheNetworkError() {
        device("timeout-device");
        // the stand-in server answers under this lock: holding it keeps every reply back until the app times out
        synchronized (stubserver.StubServer.class) {
            SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
            waitShown(a, "网络异常");
            // No history reply ever arrives while the lock is held, so no chips are added.
            assertEquals(0, ((ViewGroup) a.findViewById(R.id.flow_history)).getChildCount());
        }
    }
}
