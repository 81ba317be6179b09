/*
 * Tests QuickWebLoader, the web screen, under Robolectric by calling its WebView's clients
 * directly instead of loading real pages. open() gets the intent the app builds for a site URL,
 * checks that it targets QuickWebLoader, starts that screen and returns its WebView. Link tests
 * call the WebViewClient's shouldOverrideUrlLoading, then read the last loaded URL or the next
 * started activity. Bridge tests call the WebChromeClient's onJsPrompt, as the page's prompt()
 * would, idle the main looper and read the last evaluated script.
 */
package com.quick.jsbridge.view;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.GridView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.found.activity.AuthorUserDataActivity;
import cn.dorvebex.search.home.activity.DrugDetailsActivity;
import cn.dorvebex.search.home.activity.GuideDetailActivity;

/** The web page screen as the app opens it for its own sites, and the bridge's share called from the page. */
@RunWith(AppTestRunner.class)
public class QuickWebLoaderTest {

    /**
     * Holds the screen from the latest open(), so a test that opens the page again reads only the
     * newest one.
     */
    private QuickWebLoader page;

    private WebView open() {
        // A plain host activity only gives IntentUtil a Context to build the intent from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = IntentUtil.getIntent4Url(host, null, "quick", "https://m.dorvebex.cn/h5/tools?id=3", "", "");
        // Confirms the URL is routed to the web screen rather than to a native page.
        assertEquals(QuickWebLoader.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the WebView is set up and has been handed its
        // URL before this returns.
        page = Robolectric.buildActivity(QuickWebLoader.class, intent).setup().get();
        return page.findViewById(R.id.web_view);
    }

    /** What the page's prompt() would get back; the result is ignored. */
    private static JsPromptResult promptResult() throws Exception {
        // JsResult's nested ResultReceiver is not public, so it is loaded by name and the
        // constructor is reached by reflection. The proxy answers every call with null, so confirm
        // or cancel on the result does nothing.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object ignore = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        return ReflectionHelpers.callConstructor(JsPromptResult.class, ClassParameter.from(receiver, ignore));
    }

    private static String prompt(WebView web, String message) throws Exception {
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", promptResult());
        // Runs the work the bridge queued on the main thread, so the reply script has been
        // evaluated before it is read.
        ShadowLooper.idleMainLooper();
        // Only the last evaluated script comes back; an earlier one from the same call is not
        // seen.
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void opensTheSitePageWithTheAppName() {
        WebView web = open();
        // With a query already present the parameter is joined by &: "?id=3" gains
        // "&app_name=medsearch_android".
        assertEquals("https://m.dorvebex.cn/h5/tools?id=3&app_name=medsearch_android", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void lessonLinksStayOnHttpsWhenTheTokenIsAdded() throws Exception {
        // The token from signing in is what the rewritten lesson link must carry.
        String token = login("13900000261").getString("token");
        WebView web = open();
        // The id at the end of the path, 42, becomes the id query parameter of the new link, and
        // the scheme stays https.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://lessons.sitehost.example/class/live/show/42");
        assertEquals("https://lessons.sitehost.example/app_new/show.php?id=42&token=" + token, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksToDrugGuideAndUserPagesOpenTheNativePages() {
        WebView web = open();
        // The detailId value 101 becomes the string extra id, and the web screen finishes itself
        // after opening the native one.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://drugs.portal.example/mobile/drug_info.do?detailId=101&from=h5");
        Intent drug = next(page, DrugDetailsActivity.class).getIntent();
        assertEquals("101", drug.getStringExtra("id"));
        assertTrue(page.isFinishing());

        // Reopens because the previous screen has finished; page now refers to the new one.
        web = open();
        // The path number 202 becomes the string extra id, and sub_type is the int 2.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://guide.portal.example/guidelinesub/202");
        Intent guide = next(page, GuideDetailActivity.class).getIntent();
        assertEquals("202", guide.getStringExtra("id"));
        assertEquals(2, guide.getIntExtra("sub_type", 0));

        web = open();
        // The path number 7 becomes an int extra, not a string.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://i.portal.example/user/7");
        Intent user = next(page, AuthorUserDataActivity.class).getIntent();
        assertEquals(7, user.getIntExtra("userId", 0));   // the name and type the author page reads
    }

    @Test
    public void shareFromThePageReportsToThePage() throws Exception {
        WebView web = open();
        // A bridge call: module share, callback id 7, method openShare, then the JSON parameters.
        // share_type 4 is the value Platform.SHARE_WEBPAGE has.
        prompt(web, "JSBridge://share:7/openShare?{\"title\":\"控糖工具\",\"url_share\":\"https://m.dorvebex.cn/h5/tools\",\"share_type\":4}");
        // The share sheet is the latest dialog, and its grid lists the platforms.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
        // Position 0 is the platform the reply names as Wechat. The platform used here reports
        // completion at once, so nothing is actually sent.
        grid.getOnItemClickListener().onItemClick(grid, null, 0, 0);
        // Lets the completion reply reach the page before it is read.
        ShadowLooper.idleMainLooper();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The reply goes back with the same callback id, 7, and code 1. The window.quickBridge
        // guard keeps a page without the bridge script from throwing.
        assertTrue(js, js.startsWith("window.quickBridge && quickBridge.onResult(\"7\",{\"code\":1"));
        assertTrue(js, js.contains("\"result_code\":1") && js.contains("\"share_platform\":\"Wechat\""));
    }

    @Test
    public void unknownBridgeCallsFail() throws Exception {
        // pay.start is not a known API, so the reply has code 0 and a message naming
        // module.method.
        String js = prompt(open(), "JSBridge://pay:2/start?{}");
        assertTrue(js, js.contains("quickBridge.onResult(\"2\",{\"code\":0,\"msg\":\"API 不存在或参数错误：pay.start\""));
    }
}
