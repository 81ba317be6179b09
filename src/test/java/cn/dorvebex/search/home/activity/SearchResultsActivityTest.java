/*
 * Drives SearchResultsActivity with a different device id in each test. open starts it with a
 * keyword and an optional filter_date extra and waits for the result adapter. resultList lays out
 * the RecyclerView each time it is read, so rows for new data exist, and row finds the first
 * adapter position of a given view type and returns that holder's view or fails with an
 * AssertionError. cardPage opens a card's detail page, then checks the no-network view when both
 * the connection and that page's request fail. Tests cover paging, card clicks and related words,
 * filters, bookmarking, the share, report, find and refresh menu entries, feedback with a photo,
 * and the empty and offline states.
 */
package cn.dorvebex.search.home.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.home.adapter.SearchResultsAdapter;

/** The results screen against the stand-in server: list and paging, cards, related searches, filter, bookmark, menu. */
@RunWith(AppTestRunner.class)
public class SearchResultsActivityTest {

    private static SearchResultsActivity open(String keyword, String filterDate) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class).putExtra("keyword", keyword);
        // filter_date is only put when one is given, so a null argument leaves the extra absent.
        // cardPage passes the card's type string through this parameter.
        if (filterDate != null) i.putExtra("filter_date", filterDate);
        SearchResultsActivity a = Robolectric.buildActivity(SearchResultsActivity.class, i).setup().get();
        waitFor(() -> resultList(a).getAdapter() != null);
        return a;
    }

    private static RecyclerView resultList(SearchResultsActivity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_results);
        // Laying out before every read means rows bound after new data are present for find and
        // findViewHolderForAdapterPosition.
        layout(rv);
        return rv;
    }

    /** The row view of the first result with this typeid. */
    private static View row(SearchResultsActivity a, int typeid) {
        RecyclerView rv = resultList(a);
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            // The adapter's view type is compared with the typeid, so the SEARCH_TYPE constants
            // and the numbers cardPage parses both select rows this way.
            if (rv.getAdapter().getItemViewType(p) == typeid) return rv.findViewHolderForAdapterPosition(p).itemView;
        }
        throw new AssertionError("no row of type " + typeid);
    }

    @Test
    public void resultsPageOnCardsOpenTheirPagesAndRelatedWordsSearch() {
        device("results-device");
        SearchResultsActivity a = open("糖尿病", null);
        assertEquals("糖尿病", text(a, R.id.text_keyword));
        // Page 1 gives 11 adapter items, with 下一页 among the rows; after page 2 there are 14, three
        // more.
        assertEquals(11, resultList(a).getAdapter().getItemCount());
        assertNotNull(find(resultList(a), "下一页"));
        // every card binds its own item: titles of different types side by side
        assertNotNull(find(row(a, SearchResultsAdapter.SEARCH_TYPE_DRUG), "盐酸二甲双胍片"));
        assertNotNull(find(row(a, SearchResultsAdapter.SEARCH_TYPE_GUIDE), "中国2型糖尿病防治指南（示例版）"));
        assertNotNull(find(row(a, SearchResultsAdapter.SEARCH_TYPE_DOCTORS), "张明"));

        ((View) find(resultList(a), "下一页").getParent()).performClick();
        // Waiting for any change from 11, rather than for 14, lets a wrong count fail the
        // assertion with its value instead of timing out.
        waitFor(() -> resultList(a).getAdapter().getItemCount() != 11);
        assertEquals(14, resultList(a).getAdapter().getItemCount()); // page 2 once, not page 1 again
        assertNotNull(find(resultList(a), "没有更多了"));

        row(a, SearchResultsAdapter.SEARCH_TYPE_NEWS).findViewById(R.id.item).performClick();
        Intent news = Shadows.shadowOf(a).getNextStartedActivity();
        assertTrue(news.getComponent().getClassName().endsWith("InformationDetailsActivity"));
        // Ids are compared as strings because the detail intents carry them as String extras.
        assertEquals("702", news.getStringExtra("id"));
        row(a, SearchResultsAdapter.SEARCH_TYPE_DRUG).findViewById(R.id.item).performClick();
        Intent drug = Shadows.shadowOf(a).getNextStartedActivity();
        assertTrue(drug.getComponent().getClassName().endsWith("DrugDetailsActivity"));
        assertEquals("101", drug.getStringExtra("id"));
        row(a, SearchResultsAdapter.SEARCH_TYPE_QUESTION_ANSWER).findViewById(R.id.item).performClick();
        // The question-answer card passes the search keyword as the question extra.
        assertEquals("糖尿病", Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("question"));

        // related searches in the footer search their word
        waitFor(() -> find(resultList(a), "糖化血红蛋白") != null);
        find(resultList(a), "糖化血红蛋白").performClick();
        // Waiting on both shows that the header and the list have moved to the new search.
        waitFor(() -> text(a, R.id.text_keyword).equals("糖化血红蛋白") && find(resultList(a), "糖化血红蛋白（HbA1c）") != null);
        assertNotNull(row(a, SearchResultsAdapter.SEARCH_TYPE_INSPECT));
    }

    /** The page a card of this type opens, once loaded; then offline (its request to {@code path} failing), its refresh shows the no-network view. */
    private static <T extends SearchBaseActivity> String cardPage(String filterType, Class<T> cls, String path) throws Exception {
        SearchResultsActivity a = open("糖尿病", filterType);
        // The filter string is also the card's view type: "11" selects the dictionary card and "6"
        // the clinical pathway card.
        row(a, Integer.parseInt(filterType)).findViewById(R.id.item).performClick();
        T page = DetailPagesTest.loaded(next(a, cls));
        // The HTML is captured before going offline, so callers check the content of the
        // successful load.
        String html = DetailPagesTest.html(page);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // Setting the property "stub.fail" plus the request path to true makes that page's request
        // fail, in addition to the missing network.
        System.setProperty("stub.fail" + path, "true");
        try {
            click(page, R.id.text_footer_refresh);
            waitFor(() -> page.layout_no_net.getVisibility() == View.VISIBLE);
            // Only the no-network view shows, not the no-data view as well.
            assertEquals(View.GONE, page.layout_no_data.getVisibility());
        } finally {
            System.clearProperty("stub.fail" + path);
            Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        }
        return html;
    }

    @Test
    public void dictionaryCardOpensTheWordsEntry() throws Exception {
        device("dictionary-device");
        String html = cardPage("11", DictionaryDetailActivity.class, "/api/detail/dictionary");
        assertTrue(html, html.contains("<p class=\"title\">糖尿病</p><p class=\"phonetic\">[táng niào bìng]</p>"));
        assertTrue(html, html.contains("<p>汉英医学词典：</p><div><b>diabetes mellitus</b> 糖尿病</div>"));
        assertTrue(html, html.contains("<p>例句：</p><div><b>Diabetes mellitus is a chronic metabolic disease.</b> 糖尿病是一种慢性代谢性疾病。</div>"));
    }

    @Test
    public void clinicalPathwayCardOpensThePathway() throws Exception {
        device("pathway-device");
        String html = cardPage("6", GuideDetailActivity.class, "/api/detail/clinicalway");
        assertTrue(html, html.contains("<h1 id=\"title\">2型糖尿病临床路径（示例）</h1>"));
        assertTrue(html, html.contains("<h3>出院标准</h3><p>血糖控制达标，无低血糖发生。</p>"));
    }

    @Test
    public void filterByTimeAndTypeResetsTimeForTypesWithoutIt() {
        device("filter-device");
        SearchResultsActivity a = open("高血压", null);
        // A non-empty text_filter_name shows that the results and filter name have loaded before
        // the guide row is checked.
        waitFor(() -> !text(a, R.id.text_filter_name).isEmpty());
        assertNotNull(row(a, SearchResultsAdapter.SEARCH_TYPE_GUIDE)); // the guideline of 2025-11-15
        click(a, R.id.img_filter);
        // The sheet's root view is taken from a view inside the dialog, so later layout and find
        // calls cover the whole sheet.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_options_type).getRootView();
        waitFor(() -> {
            // the options may come after the sheet was laid out: the app fills its lists without asking for a layout
            sheet.findViewById(R.id.recycler_options_time).requestLayout();
            sheet.findViewById(R.id.recycler_options_type).requestLayout();
            layout(sheet);
            return find(sheet, "一年内") != null;
        });
        find(sheet, "一年内").performClick();
        // The current adapter is kept because the wait compares identity: it passes only once the
        // list holds a different adapter object than before the confirm.
        RecyclerView.Adapter all = resultList(a).getAdapter();
        sheet.findViewById(R.id.text_confirm).performClick();
        waitFor(() -> resultList(a).getAdapter() != all);
        // After filtering to 一年内, row must find no guide card, so the AssertionError from row is
        // the expected outcome.
        assertThrows(AssertionError.class, () -> row(a, SearchResultsAdapter.SEARCH_TYPE_GUIDE));

        click(a, R.id.img_filter);
        layout(sheet);
        // Choosing 药品说明书 must reset the time option to 全部时间 and disable 一年内. Layout runs after the
        // click so the options are rebound before their state is read.
        find(sheet, "药品说明书").performClick();
        layout(sheet);
        assertTrue(find(sheet, "全部时间").isSelected());
        assertFalse(find(sheet, "一年内").isEnabled());
        sheet.findViewById(R.id.text_confirm).performClick();
        // The drug-label filter leaves two items, with a drug row first.
        waitFor(() -> resultList(a).getAdapter().getItemCount() == 2 && resultList(a).getAdapter().getItemViewType(0) == SearchResultsAdapter.SEARCH_TYPE_DRUG);
        assertEquals("药品说明书", text(a, R.id.text_filter_name));
    }

    @Test
    public void bookmarkTheSearchThenRemoveIt() throws Exception {
        device("bookmark-screen-device");
        SearchResultsActivity a = open("冠心病", null);
        click(a, R.id.ll_add_bookmarks);
        // Both the server (a non-zero bookmark id) and the screen's 已加入书签 message must confirm the
        // bookmark.
        waitFor(() -> bookmarkId("冠心病") != 0 && shows(a, "已加入书签"));
        click(a, R.id.img_setting);
        View menu = ShadowDialog.getLatestDialog().findViewById(R.id.text_bookmark);
        // The menu entry reads 移除书签 because the search is now bookmarked.
        assertEquals("移除书签", ((TextView) menu).getText().toString());
        menu.performClick();
        waitShown(a, "已移除书签");
        // An id of 0 from the status call means no bookmark exists for the keyword.
        assertEquals(0, bookmarkId("冠心病"));
    }

    private static int bookmarkId(String kw) {
        try {
            // Queries the bookmark status for the keyword under bookmark-screen-device, the device
            // the bookmark test uses, and reads data.id.
            return new JSONObject(DorvebexSearchApi.getBookmarkStatus(kw, "", 0, kw, 1, 0, null, "bookmark-screen-device")).getJSONObject("data").getInt("id");
        } catch (Exception e) {
            // Checked exceptions from the API call or JSON parsing are rethrown as AssertionError,
            // so the helper can be called inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    @Test
    public void menuSharesReportsFindsAndRefreshes() throws Exception {
        device("menu-device");
        SearchResultsActivity a = open("糖尿病", null);
        click(a, R.id.img_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_share).performClick();
        // This view is kept and used again after the later img_share clicks, so those clicks are
        // expected to show the same dialog again.
        View share = ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_link).getRootView();
        waitFor(() -> ((ImageView) share.findViewById(R.id.img)).getDrawable() != null); // the share picture
        share.findViewById(R.id.ll_copy_link).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clip.hasPrimaryClip());
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://search.example/s/"));
        click(a, R.id.img_share);
        share.findViewById(R.id.ll_wx).performClick();
        // Sharing to WeChat is checked on the server: the device's share list must come to contain
        // the keyword.
        waitFor(() -> {
            try {
                return DorvebexSearchApi.getShareList(1, 10, "menu-device").contains("糖尿病");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Storage permission is granted before the picture is saved, and the save must then leave
        // exactly one file in yisou under external storage.
        Shadows.shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.img_share);
        share.findViewById(R.id.ll_add_picture).performClick();
        waitShown(a, "保存成功");
        assertEquals(1, new File(android.os.Environment.getExternalStorageDirectory(), "yisou").list().length);

        click(a, R.id.img_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_report).performClick();
        confirm();
        waitShown(a, "举报成功");

        click(a, R.id.img_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_page_find).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_results_find_footer).getVisibility());
        type(a, R.id.et_keyword, "临床路径");
        // Find in page must count one match of 临床路径 in the shown results.
        assertEquals("1", text(a, R.id.text_find_all_size));

        RecyclerView.Adapter before = resultList(a).getAdapter();
        click(a, R.id.img_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_refresh).performClick();
        // Refresh is detected by the list getting a new adapter object.
        waitFor(() -> resultList(a).getAdapter() != before);
    }

    @Test
    public void feedbackWithAPhotoIsSent() throws Exception {
        device("feedback-device");
        SearchResultsActivity a = open("胰岛素", null);
        click(a, R.id.img_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_feedback).performClick();
        android.app.Dialog feedback = ShadowDialog.getLatestDialog();
        ((TextView) feedback.findViewById(R.id.et_content)).setText("结果不够全");
        RecyclerView photos = feedback.findViewById(R.id.recycler_photo);
        layout(photos);
        // The first photo cell's ll_add starts a content picker for a result.
        photos.getChildAt(0).findViewById(R.id.ll_add).performClick();
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The file only needs to exist to be picked, so it holds just the PNG signature bytes,
            // not a full image.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Intent picked = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picked.getAction());
        // Returning RESULT_OK with the file's Uri adds the photo, and the adapter grows from 1 to
        // 2.
        Shadows.shadowOf(a).receiveResult(picked, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(2, photos.getAdapter().getItemCount());
        feedback.findViewById(R.id.text_submit).performClick();
        // The dialog closing marks the submit as handled, after which the thanks message must be
        // shown.
        waitFor(() -> !feedback.isShowing());
        assertTrue(shows(a, "感谢您的反馈"));
    }

    @Test
    public void noResultsAndOfflineStates() {
        device("empty-device");
        SearchResultsActivity a = open("感冒", null);
        // 感冒 has no results for empty-device, so text_empty is visible right after open.
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_empty).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class).putExtra("keyword", "高血压");
        // Built directly because open would wait for a result adapter; offline, the test waits for
        // layout_no_net instead.
        SearchResultsActivity b = Robolectric.buildActivity(SearchResultsActivity.class, i).setup().get();
        waitFor(() -> b.findViewById(R.id.layout_no_net).getVisibility() == View.VISIBLE);
        // finding in the page before any results loaded
        click(b, R.id.img_setting);
        // Find in page is opened, typed into and closed before any results exist, and its footer
        // must then hide.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_page_find).performClick();
        type(b, R.id.et_keyword, "高血压");
        click(b, R.id.img_close);
        assertEquals(View.GONE, b.findViewById(R.id.search_results_find_footer).getVisibility());
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, tapping layout_no_net reloads: the list gets an adapter and the
        // no-network view hides.
        click(b, R.id.layout_no_net);
        waitFor(() -> resultList(b).getAdapter() != null && b.findViewById(R.id.layout_no_net).getVisibility() == View.GONE);
    }
}
