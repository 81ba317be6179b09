/*
 * Shows a web page in an in-app WebView with JavaScript and DOM storage enabled, using the "title"
 * and "url" intent extras for the header and the page.
 */
package cn.dorvebex.search.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseActivity;

/**
 * 网页浏览：显示 extras 中 title 标题和 url 页面
 */
public class ViewWebActivity extends BaseActivity {

    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_web);
        setHeaderBack();
        setHeaderTitle(getIntent().getStringExtra("title"));
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
