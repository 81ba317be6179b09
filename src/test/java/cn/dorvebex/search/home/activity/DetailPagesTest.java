/*
 * Opens each detail screen the way a result row would, through DetailsIntent.startDetails from a
 * bare host activity, and checks what the screen renders. route starts the page and returns the
 * activity started from the host, typed as the expected class. loaded waits until the page's
 * progress view is gone, and html reads the last HTML the page loaded into its WebView. page
 * combines these and checks the header, the keyword and that no "${" is left in the HTML. Further
 * tests cover a URL type loaded straight into the WebView, type "0" opening search results, the
 * no-data view for an unknown id, and the no-network view with a retry on tap.
 */
package cn.dorvebex.search.home.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.widget.DetailsIntent;

/** Each detail page opened through DetailsIntent as the result list does, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class DetailPagesTest {
    /**
     * A plain Activity built fresh before each test, used only as the context that detail pages
     * are started from.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The page DetailsIntent opened for this type, checked to be a {@code cls}. */
    private <T extends Activity> T route(Class<T> cls, String title, String id, String type, String url, int subType) {
        // The keyword argument is always "糖尿病" in this file, which is why page() expects it in
        // text_keyword.
        DetailsIntent.startDetails(host, title, id, "糖尿病", type, url, subType, "search_list_detail_click");
        return next(host, cls);
    }

    /** The page once its request has finished. */
    static <T extends SearchBaseActivity> T loaded(T page) {
        // mProgress and the other page fields are read directly because this test shares the
        // activities' package. loaded and html are package-visible statics so that
        // SearchResultsActivityTest can reuse them.
        waitFor(() -> page.mProgress.getVisibility() == View.GONE);
        return page;
    }

    static String html(SearchBaseActivity page) {
        // getLastLoadDataWithBaseURL is null until the page has loaded HTML, so on a page that
        // showed no data this throws a NullPointerException.
        return shadowOf(page.mWebView).getLastLoadDataWithBaseURL().data;
    }

    private <T extends SearchBaseActivity> String page(Class<T> cls, String title, String id, String type, int subType) throws Exception {
        T page = loaded(route(cls, title, id, type, "", subType));
        assertEquals(title, text(page, R.id.app_header_title));
        assertEquals("糖尿病", text(page, R.id.text_keyword));
        assertEquals(View.GONE, page.layout_no_data.getVisibility());
        String html = html(page);
        // A leftover "${" means a template placeholder was never filled. The whole HTML is the
        // assertion message, so a failure prints the page.
        assertFalse(html, html.contains("${"));
        return html;
    }

    @Test
    public void drugPageShowsTheMonograph() throws Exception {
        String html = page(DrugDetailsActivity.class, "苯磺酸氨氯地平片", "102", "2", 0);
        assertTrue(html.contains("<p class=\"drug_title\">苯磺酸氨氯地平片</p>"));
        assertTrue(html.contains("适应症</p><div class=\"content_desc\">高血压。"));
        // Catches a missing field that was written into the page as the text null.
        assertFalse(html, html.contains("null"));
    }

    @Test
    public void guidePageShowsTitleAuthorAndBody() throws Exception {
        String html = page(GuideDetailActivity.class, "糖尿病指南", "201", "3", 1);
        assertTrue(html.contains("<h1 id=\"title\">中国2型糖尿病防治指南（示例版）</h1>"));
        assertTrue(html.contains("<span>示例糖尿病学会</span><span>2026-03-01</span>"));
        assertTrue(html.contains("<p>本指南概述2型糖尿病的筛查、诊断与治疗。</p>"));
    }

    @Test
    public void guidePageMiniProgramButtonGoesThroughTheWeChatSdk() throws Exception {
        // Uses route and loaded rather than page because only the JavaScript bridge is under test
        // here, not the header or the HTML.
        GuideDetailActivity page = loaded(route(GuideDetailActivity.class, "糖尿病指南", "201", "3", "", 1));
        // the page's button calls this bridge; no WeChat is installed, so the SDK refuses to send
        ((GuideDetailActivity.MyJavascriptInterface) shadowOf(page.mWebView).getJavascriptInterface("guideListener")).guideMiniClick();
        // The SDK's log under this tag is how the test sees that the button's call reached the
        // WeChat API.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
        // No activity may be started in its place.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void newsPageShowsTheArticle() throws Exception {
        String html = page(InformationDetailsActivity.class, "病例", "401", "4", 0);
        assertTrue(html.contains("<h1 id=\"title\">2型糖尿病合并糖尿病肾病病例一例</h1>"));
        assertTrue(html.contains("示例医院内分泌科"));
    }

    @Test
    public void labTestPageShowsItsSections() throws Exception {
        String html = page(InspectDetailActivity.class, "糖化血红蛋白", "901", "9", 0);
        assertTrue(html.contains("<p>正常值：</p><div>4%-6%</div>"));
    }

    @Test
    public void wikiPageShowsTabsEntriesAndContents() throws Exception {
        // Type "17" with id "1701" renders tab headings, entries and contents. The href check
        // confirms the in-page anchor link is written out.
        String html = page(YzyTreatActivity.class, "消渴病", "1701", "17", 0);
        assertTrue(html.contains("<span class=\"active\">辨证论治</span>"));
        assertTrue(html.contains("一、阴虚热盛证"));
        assertTrue(html.contains("href='#li_0_0'"));
        assertTrue(html.contains("<div>参考文献：</div><div>1.示例中医内科学</div>"));
    }

    @Test
    public void urlTypesOpenTheWebPageAndSearchOpensResults() throws Exception {
        String url = "https://search.example/article/1301?from=app";
        // A URL type fetches no HTML: the page loads the given url unchanged, query string
        // included.
        UrlDetailsWebActivity page = route(UrlDetailsWebActivity.class, "系统评价", "1301", "13", url, 0);
        assertEquals(url, shadowOf(page.mWebView).getLastLoadedUrl());

        // Type "0" with an empty id opens no detail page. The value after the type ("2") arrives
        // as the filter_date extra of SearchResultsActivity.
        DetailsIntent.startDetails(host, "糖尿病", "", "糖尿病", "0", "2", "home_detail_click");
        Intent search = shadowOf(host).getNextStartedActivity();
        // The expected class name is built from this test's package, which is the activities'
        // package.
        assertEquals(getClass().getPackage().getName() + ".SearchResultsActivity", search.getComponent().getClassName());
        assertEquals("糖尿病", search.getStringExtra("keyword"));
        assertEquals("2", search.getStringExtra("filter_date"));
    }

    @Test
    public void missingContentShowsNoData() throws Exception {
        // Id "999" has no content, so the page shows layout_no_data and never loads any HTML into
        // the WebView.
        DrugDetailsActivity page = loaded(route(DrugDetailsActivity.class, "无", "999", "2", "", 0));
        assertEquals(View.VISIBLE, page.layout_no_data.getVisibility());
        assertEquals(null, shadowOf(page.mWebView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void offlineShowsNoNetworkAndATapRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored later. Setting the active
        // network to null makes the device report no connection.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        InspectDetailActivity page = loaded(route(InspectDetailActivity.class, "糖化血红蛋白", "901", "9", "", 0));
        waitFor(() -> page.layout_no_net.getVisibility() == View.VISIBLE);
        // A second page type is checked offline too, and it must show only the no-network view.
        InformationDetailsActivity news = loaded(route(InformationDetailsActivity.class, "病例", "401", "4", "", 0));
        waitFor(() -> news.layout_no_net.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, news.layout_no_data.getVisibility());   // not 暂无数据 as well

        // Connectivity is restored before the tap, because a retry while still offline would fail
        // again.
        shadowOf(cm).setActiveNetworkInfo(online);
        page.layout_no_net.performClick();
        // HTML reaching the WebView shows that the retried request succeeded. The no-network view
        // must then be hidden.
        waitFor(() -> shadowOf(page.mWebView).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.GONE, page.layout_no_net.getVisibility());
    }
}
