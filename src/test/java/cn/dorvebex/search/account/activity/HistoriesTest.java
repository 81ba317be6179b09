/*
 * Covers the bookmark, browse-history and search-history screens for a guest device. Entries are
 * seeded through the search API under a device id, and the screen is opened with a title extra.
 * The tests then filter, open, remove single rows and clear all. They check the list rows and, for
 * bookmarks and search history, the server's list afterwards. The helpers share one sequence:
 * build with the title, wait for an exact row count, then press the header's right text and
 * confirm.
 */
package cn.dorvebex.search.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;

/** 书签历史, 浏览历史 and 搜索历史 against the stand-in server, as a guest device. */
@RunWith(AppTestRunner.class)
public class HistoriesTest {

    private static <T extends Activity> T open(Class<T> cls, String title) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("title", title)).setup().get();
    }

    /**
     * The condition is an exact count, not a minimum, so a list with an extra row does not satisfy
     * it any more than a short one does.
     */
    private static RecyclerView list(Activity a, int n) throws InterruptedException {
        RecyclerView rv = a.findViewById(R.id.recycler);
        waitFor(() -> rows(rv) == n);
        return rv;
    }

    /**
     * Clear-all is a header action that asks for confirmation. confirm() accepts the prompt so the
     * clear actually runs.
     */
    private static void clearAll(Activity a) {
        a.findViewById(R.id.app_header_right_text).performClick();
        confirm();
    }

    @Test
    public void bookmarksAreSearchedOpenedRemovedAndCleared() throws Exception {
        String d = device("bookmarks-device");
        // Three bookmarks are seeded. The 糖尿病 one carries "2" as its date filter, and that value
        // later comes back as the filter_date extra of the search it opens.
        DorvebexSearchApi.addBookmarks("101", "", 0, "盐酸二甲双胍片", 0, 0, "", d);
        DorvebexSearchApi.addBookmarks("糖尿病", "", 0, "糖尿病", 1, 0, "2", d);
        DorvebexSearchApi.addBookmarks("高血压", "", 0, "高血压", 1, 0, "", d);
        Activity a = open(BookmarkListActivity.class, "书签历史");
        RecyclerView rv = list(a, 3);
        // a refresh pulled offline still ends
        SmartRefreshLayout refresh = a.findViewById(R.id.layout_refresh);
        // The current network info is saved so the finally block can restore it. Setting it to
        // null makes the screen see no connection, so the refresh shows the no-network layout.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            refresh.autoRefresh();
            waitFor(() -> a.findViewById(R.id.layout_no_net).getVisibility() == View.VISIBLE);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
        // With the network back, the refresh layout must return to RefreshState.None rather than
        // stay refreshing.
        waitFor(() -> refresh.getState() == RefreshState.None);

        ((EditText) a.findViewById(R.id.et_keyword)).setText("糖尿");
        // Typing "糖尿" into the keyword box narrows the three bookmarks to the single match.
        list(a, 1);
        row(rv, 0).findViewById(R.id.textView).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals("cn.dorvebex.search.home.activity.SearchResultsActivity", search.getComponent().getClassName());
        // The opened search keeps the bookmark's stored date filter, "2", rather than a default.
        assertEquals("2", search.getStringExtra("filter_date"));

        row(rv, 0).findViewById(R.id.img_remove).performClick();
        waitShown(a, "已移除书签");
        ((EditText) a.findViewById(R.id.et_keyword)).setText("");
        // With the keyword cleared, two rows remain: three seeded minus the one removed.
        list(a, 2);
        clearAll(a);
        waitShown(a, "已全部清空");
        assertEquals(0, rows(rv));
        // The server's list for the device is empty as well, so clear-all reached the server and
        // not only the adapter.
        assertEquals(0, new JSONObject(DorvebexSearchApi.getBookmarkList("", 1, 10, d)).getJSONObject("data").getJSONArray("items").length());
    }

    @Test
    public void browseHistoryIsGroupedByDayOpenedRemovedAndCleared() throws Exception {
        String d = device("browse-device");
        // Fetching drug details under the device id records browse history, first 101 and then
        // 102.
        DorvebexSearchApi.getDrugDetail("101", d);
        DorvebexSearchApi.getDrugDetail("102", d);
        Activity a = open(BrowseHistoryActivity.class, "浏览历史");
        // Both views fall in one day group, so the outer list has one row and its nested recycler
        // holds two entries.
        RecyclerView days = list(a, 1);
        RecyclerView day = row(days, 0).findViewById(R.id.recycler);
        assertEquals(2, rows(day));

        // Row 1 of the day group opens drug 101, the earlier view, so the group lists the newest
        // view first.
        row(day, 1).findViewById(R.id.textView).performClick();
        Intent drug = shadowOf(a).getNextStartedActivity();
        assertEquals("cn.dorvebex.search.home.activity.DrugDetailsActivity", drug.getComponent().getClassName());
        assertEquals("101", drug.getStringExtra("id"));

        row(day, 1).findViewById(R.id.img_remove).performClick();
        waitShown(a, "历史记录已删除");
        assertEquals(1, rows(row(days, 0).findViewById(R.id.recycler)));
        clearAll(a);
        waitFor(() -> rows(days) == 0);
        // After clearing, the day list becomes empty and the empty text is shown.
        waitFor(() -> a.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchHistoryIsSearchedAgainRemovedAndCleared() throws Exception {
        String d = device("history-device");
        // Two searches record history. 糖尿病 ran last and so appears as row 0.
        DorvebexSearchApi.getSearchResults("高血压", "", 1, 10, "all", d);
        DorvebexSearchApi.getSearchResults("糖尿病", "", 1, 10, "all", d);
        Activity a = open(SearchHistoryActivity.class, "搜索历史");
        RecyclerView rv = list(a, 2);
        waitShown(a, "糖尿病");

        row(rv, 0).findViewById(R.id.textView).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals("cn.dorvebex.search.home.activity.SearchResultsActivity", search.getComponent().getClassName());
        // Opening a history row starts a new search with that entry as its keyword.
        assertEquals("糖尿病", search.getStringExtra("keyword"));

        row(rv, 0).findViewById(R.id.img_remove).performClick();
        waitShown(a, "历史记录已删除");
        assertEquals(1, rows(rv));
        clearAll(a);
        waitFor(() -> a.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
        // The server's search history for the device is empty after clear-all too.
        assertEquals(0, new JSONObject(DorvebexSearchApi.getMoreSearchHistoryList(d, 1, 10, "")).getJSONObject("data").getJSONArray("items").length());
    }
}
