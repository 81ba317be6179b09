/*
 * Routes WebView navigation and page events for an ILoadPage. shouldOverrideUrlLoading tests a URL
 * against a fixed order of cases: phone links, a payment page that needs a Referer header, a
 * payment app scheme, payment app start links, and double-colon app commands that end the activity
 * with a pay result. Any remaining site link is rewritten, then either opened as a native screen
 * through IntentUtil or forwarded to the page. onPageStarted repeats the IntentUtil check for
 * loads that did not pass through the override. Errors, SSL failures, request interception and
 * page lifecycle events are passed on to ILoadPage.
 */
package com.quick.jsbridge.view.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quick.core.util.jsbridge.IntentUtil;
import com.quick.jsbridge.control.WebloaderControl;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickWebviewClient extends WebViewClient {
    private ILoadPage loadPage;

    /**
     * Passed unchanged to each IntentUtil.getIntent4Url call and not read anywhere else.
     */
    private String certify_from_spread;

    public QuickWebviewClient(ILoadPage loadPage, String certify_from_spread) {
        this.loadPage = loadPage;
        this.certify_from_spread = certify_from_spread;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // ILoadPage gets the first chance to supply a response; null means it declined, and the
        // WebView loads the resource normally.
        WebResourceResponse resourceResponse = loadPage.shouldInterceptRequest(view, request.getUrl().toString());
        if (resourceResponse == null) {
            return super.shouldInterceptRequest(view, request);
        }
        return resourceResponse;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Every branch returns true, so the WebView never loads a URL on its own here; ordinary
        // links load through loadPage.forwardUrl in the last branch.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url));
            loadPage.getFragment().getPageControl().getActivity().startActivity(intent);
            return true;
        } else if (url.startsWith("https://wx.tenpay.com/")) {
            // Default Referer, kept when the URL has no redirect_url parameter at a position after
            // 0, and restored if decoding fails.
            String webUrl = "https://cases.sitehost.example";
            String flag = "&redirect_url=";
            int index = url.indexOf(flag);
            if (index > 0) {
                // Takes the text after &redirect_url= up to the next &, then URL-decodes it; e.g.
                // a&redirect_url=x%2Fy&k=1 gives x/y.
                webUrl = url.substring(index + flag.length());
                if (webUrl.contains("&"))
                    webUrl = webUrl.substring(0, webUrl.indexOf("&"));
                try {
                    webUrl = URLDecoder.decode(webUrl, "UTF-8");
                } catch (Exception e) {
                    webUrl = "https://cases.sitehost.example";
                }
            }
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", webUrl);
            // The same URL is loaded again with the Referer header, and returning true drops the
            // original header-less load.
            webview.loadUrl(url, extraHeaders);
            return true;
        } else if (url.startsWith("weixin://wap/pay?")) {
            // If no installed app handles the scheme, startActivity throws and a short toast is
            // shown instead.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                loadPage.getFragment().getPageControl().getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(loadPage.getFragment().getPageControl().getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (parseAlipayScheme(url)) {
            startAlipayActivity(url);
            return true;
        } else if (url.contains("::")) {
            // Only the four-part commands ymt::guideline::pay::success and
            // ymt::guideline::pay::fail act, compared ignoring case; any other URL with :: still
            // returns true, so nothing loads.
            String[] urlParts = url.split("::");
            if ((urlParts.length == 4)
                    && (urlParts[0].equalsIgnoreCase("ymt"))
                    && (urlParts[1]
                    .equalsIgnoreCase("guideline"))
                    && (urlParts[2].equalsIgnoreCase("pay"))
                    && (urlParts[3].equalsIgnoreCase("success"))) {
                Intent intent = new Intent();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "guideline");
                    jsonObject.put("payResult", 1);
                } catch (JSONException e) {
                }
                // The result carries JSON with type guideline and payResult 1, or 0 in the fail
                // branch; setResult comes before finish so that the result reaches the starting
                // activity.
                intent.putExtra("resultData", jsonObject.toString());
                loadPage.getFragment().getPageControl().getActivity().setResult(Activity.RESULT_OK, intent);
                loadPage.getFragment().getPageControl().getActivity().finish();
            } else if ((urlParts.length == 4)
                    && (urlParts[0].equalsIgnoreCase("ymt"))
                    && (urlParts[1]
                    .equalsIgnoreCase("guideline"))
                    && (urlParts[2].equalsIgnoreCase("pay"))
                    && (urlParts[3].equalsIgnoreCase("fail"))) {
                Intent intent = new Intent();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "guideline");
                    jsonObject.put("payResult", 0);
                } catch (JSONException e) {
                }
                intent.putExtra("resultData", jsonObject.toString());
                loadPage.getFragment().getPageControl().getActivity().setResult(Activity.RESULT_OK, intent);
                loadPage.getFragment().getPageControl().getActivity().finish();
            }
            return true;
        } else {
            Activity context = loadPage.getFragment().getPageControl().getActivity();
            // Site links are rewritten and given the token first, so IntentUtil and forwardUrl
            // both see the app-form URL.
            url = qklCourseHandler(context, url);
            Intent intent = IntentUtil.getIntent4Url(context, url, certify_from_spread);
            if (intent != null) {
                context.startActivityForResult(intent, WebloaderControl.INTENT_REQUEST_CODE);
                context.finish();
                return true;
            }
            loadPage.forwardUrl(webview, url);
            return true;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Activity context = loadPage.getFragment().getPageControl().getActivity();
        // Unlike the override branch, this checks the URL without the qklCourseHandler rewrite; on
        // a match, stopLoading halts the page, the activity closes, and ILoadPage.onPageStarted is
        // skipped.
        Intent intent = IntentUtil.getIntent4Url(context, url, certify_from_spread);
        if (intent != null) {
            view.stopLoading();
            context.startActivityForResult(intent, WebloaderControl.INTENT_REQUEST_CODE);
            context.finish();
        } else {
            loadPage.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        loadPage.onPageFinished(webView, url);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, final WebResourceError error) {
        super.onReceivedError(webView, request, error);
        // All three error hooks report through one ILoadPage.onReceivedError shape (URL, code,
        // description); for HTTP errors the code is the status code, e.g. 404.
        loadPage.onReceivedError(webView, request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        loadPage.onReceivedError(webView, failingUrl, errorCode, description);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        loadPage.onReceivedError(view, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
    }

    @Override
    public void onReceivedSslError(WebView v, SslErrorHandler handler, SslError error) {
        // super is not called, so whether to proceed or cancel is left to ILoadPage, which
        // receives the handler.
        loadPage.onReceivedSslError(v, handler, error);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

    }

    /**
     * 判断是否是支付宝
     *
     * @param url
     * @return
     */
    private boolean parseAlipayScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (url.toLowerCase().contains("platformapi/startapp")) {
            return true;
        } else {
            return url.toLowerCase().contains("platformapi") && url.contains("startapp");
        }
    }

    private void startAlipayActivity(String url) {
        try {
            // Parses an intent: URI; adding BROWSABLE and clearing the component and selector
            // limits the target to activities that accept browser links, not a component named in
            // the URI. Parse or start failures are only logged.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            loadPage.getFragment().getPageControl().getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("alipay", "error " + e.getMessage());
        }
    }


    //将站点链接转换为app页面地址，并附加用户token
    private String qklCourseHandler(Context context, String url) {

        // Only URLs on the hosts accepted by isSiteHost that also contain one of these paths are
        // changed; all others return unchanged. The rewrite branches are tried in order, and at
        // most one applies.
        if (isSiteHost(url) && (url.contains("//store.sitehost.example/m/") ||
                url.contains("//lessons.sitehost.example/") ||
                url.contains("//cases.sitehost.example/") ||
                url.contains("//mobile.sitehost.example/"))) {

            if (url.contains("//store.sitehost.example/m/")) {
                url = url.replace("/m/", "/app/");

            } else if (url.contains("//lessons.sitehost.example/mobile/class/")) {
                url = url.replace("/mobile/", "/app/");

            } else if (url.contains("//lessons.sitehost.example/class/ready/") ||
                    url.contains("//lessons.sitehost.example/class/live/show/") ||
                    url.contains("//lessons.sitehost.example/class/live/close/") ||
                    url.contains("//lessons.sitehost.example/mobile/show/")) {

                // Uses the last path segment as the id; e.g. .../class/live/show/123 becomes
                // app_new/show.php?id=123. A trailing slash gives an empty id.
                String liveId = url.substring(url.lastIndexOf("/") + 1);
                url = "https://lessons.sitehost.example/app_new/show.php?id=" + liveId;

            } else if (url.contains("//lessons.sitehost.example/mobile_new/show.php")
                    || url.contains("//lessons.sitehost.example/mobile_new/project_info.php")
                    || url.contains("//lessons.sitehost.example/mobile_new/project.php")
                    || url.contains("//lessons.sitehost.example/mobile_new/upcoming.php")
                    || url.contains("//lessons.sitehost.example/mobile_new/wonderful_review.php")) {
                url = url.replace("/mobile_new/", "/app_new/");
            } else if (url.contains("//lessons.sitehost.example/class/project/")) {
                String liveId = url.substring(url.lastIndexOf("/") + 1);
                url = "https://lessons.sitehost.example/app_new/project_info.php?id=" + liveId;
            } else if (url.contains("//lessons.sitehost.example/pc/project.php")) {
                url = url.replace("/pc/", "/app_new/");
            } else if (url.equals("http://lessons.sitehost.example/mobile_new/")
                    || url.equals("https://lessons.sitehost.example/mobile_new/")
                    || url.equals("http://lessons.sitehost.example/mobile_new")
                    || url.equals("https://lessons.sitehost.example/mobile_new")
                    || url.equals("http://lessons.sitehost.example/")
                    || url.equals("https://lessons.sitehost.example/")
                    || url.equals("http://lessons.sitehost.example")
                    || url.equals("https://lessons.sitehost.example")) {
                // Exact matches of the site root or the mobile_new root, with either scheme and
                // with or without a trailing slash, map to the app home.
                url = "https://lessons.sitehost.example/app";
            }

            // Adds the stored token at most once. It is skipped if a token parameter already
            // exists, if the stored token is empty, or if the rewritten URL is no longer on a site
            // host. & is used when a query exists, e.g. x?id=5 becomes x?id=5&token=T.
            if (!url.contains("?token=") && !url.contains("&token=")) {
                SharedPreferences sp = context.getSharedPreferences("user_config", Activity.MODE_PRIVATE);
                if (sp != null) {
                    String token = sp.getString("user_token", "");
                    if (!TextUtils.isEmpty(token) && isSiteHost(url)) {
                        if (url.contains("?")) {
                            url = url + "&token=" + token;
                        } else {
                            url = url + "?token=" + token;
                        }
                    }
                }
            }
        }
        return url;
    }

    private boolean isSiteHost(String url) {
        // Compares the parsed host exactly, ignoring case; subdomains and URLs without a host do
        // not match.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("store.sitehost.example")
                || host.equals("lessons.sitehost.example")
                || host.equals("cases.sitehost.example")
                || host.equals("mobile.sitehost.example");
    }
}
