/*
 * Shows one URL from the intent in the WebView and progress view that SearchBaseActivity provides,
 * passing title and keyword on to base-class setup. Lifecycle callbacks pause, resume and destroy
 * the WebView. In-page links load in the same view, back walks its history, and the refresh
 * callback reloads the URL the intent gave.
 */
package cn.dorvebex.search.home.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dorvebex.search.R;
import cn.dorvebex.search.common.constant.AppConst;

public class UrlDetailsWebActivity extends SearchBaseActivity {

    private String mTitle;
    private String mKeyword = "";
    private String url ;
    private int detailsType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        initViews();
        initListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        toggleWebViewState(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        toggleWebViewState(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebView();
    }

    /**
     * Looks up WebView's onPause or onResume by name through reflection and invokes it on
     * mWebView; any failure, including a null mWebView, is swallowed.
     */
    private void toggleWebViewState(boolean pause) {
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod(pause ? "onPause" : "onResume", (Class[]) null)
                    .invoke(mWebView, (Object[]) null);
        } catch (Exception ignored) {}
    }

    private void initViews() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        mKeyword = intent.getStringExtra("keyword");
        String type = intent.getStringExtra("type");

        // The three known strings map directly; any other value goes through Integer.parseInt, so
        // the "type" extra must be present and numeric.
        if (type.equals("13")){
            detailsType = 13;
        }else if (type.equals("20")){
            detailsType = 20;
        }else if (type.equals("10")){
            detailsType = 10;
        }else {
            detailsType = Integer.parseInt(type);
        }

        initFooterView();
        initIntentData(mTitle,mKeyword,url,detailsType,0,"",0);

        //顶部标题初始化
        setTopTitle(mTitle);
        //标签初始化
        setKeyword(mKeyword);

        //设置刷新回调
        setClickCallback(new ClickCallback() {
            @Override
            public void refreshClick() {
                mProgress.setVisibility(View.VISIBLE);
                // Refresh reloads the URL from the intent, not the page currently shown.
                mWebView.loadUrl(url);
            }
        });
        mProgress.setVisibility(View.VISIBLE);
        settingWebView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                // Links with this payment scheme are handed to an external app via ACTION_VIEW; if
                // none can handle them, nothing happens, and true stops the WebView from loading
                // them.
                if (uri.startsWith("weixin://wap/pay")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {}
                    return true;
                }

                // Every other link loads in this view, so its back history grows and onBackPressed
                // can walk it.
                view.loadUrl(uri);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and leaves the activity only when none
        // remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void destroyWebView() {
        if (mWebView != null) {
            // Hidden before destroy; this runs after super.onDestroy.
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void settingWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings(); String secWebViewUa = webSettings.getUserAgentString();
        // Appends the app name and a version tag to the default user agent, separated by a space.
        webSettings.setUserAgentString(secWebViewUa + " " + AppConst.APP_NAME + "/1.4.0");

        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);

        // Remote debugging of web contents is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Allow third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Disables file-URL access and password saving.
        webSettings.setSavePassword(false); webSettings.setAllowFileAccessFromFileURLs(false); webSettings.setAllowFileAccess(false);
    }

    private void initListeners() {

    }


}
