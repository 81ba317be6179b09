/*
 * Hosts a web page in an activity: onCreate reads the QuickBean extra and loads its URL with its
 * extra headers, and the WebView clients report page events back through the ILoadPage methods,
 * which drive the progress view, title and offline layout. It is also the IQuickFragment the
 * bridge calls through getPageControl, and the IFileChooser for file inputs, delegating to a
 * PhotoSelector whose result returns through onActivityResult. The static block registers ShareApi
 * when the class loads, before any page can call it.
 */
package com.quick.jsbridge.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.jsBridgeApi.ShareApi;

import com.quick.core.util.device.PhotoSelector;
import com.quick.jsbridge.bean.QuickBean;
import com.quick.jsbridge.bridge.JSBridge;
import com.quick.jsbridge.control.WebloaderControl;
import com.quick.jsbridge.view.webview.IFileChooser;
import com.quick.jsbridge.view.webview.ILoadPage;
import com.quick.jsbridge.view.webview.QuickWebChromeClient;
import com.quick.jsbridge.view.webview.QuickWebviewClient;

import java.util.HashMap;

/**
 * 混合网页容器：加载 extra "bean"（QuickBean）的地址和附加请求头，网页经 JS 桥调用登记的原生 API。
 */
public class QuickWebLoader extends BaseActivity implements ILoadPage, IQuickFragment, IFileChooser {

    static {
        // 网页可调用的原生 API
        JSBridge.register(ShareApi.RegisterName, ShareApi.class);
    }

    private WebView mWebView;
    private View mProgress;
    /**
     * Offline layout, shown by onReceivedError; tapping it hides it and reloads the page.
     */
    private View layout_no_net;
    private WebloaderControl mPageControl;
    private PhotoSelector mPhotoSelector;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_web_loader);
        setHeaderBack();
        mWebView = findViewById(R.id.web_view);
        mProgress = findViewById(R.id.progress);
        layout_no_net = findViewById(R.id.layout_no_net);
        // Both must exist before the clients are attached, since bridge calls and file inputs go
        // through them.
        mPageControl = new WebloaderControl(this, mWebView);
        mPhotoSelector = new PhotoSelector(this);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The app name is appended to the default user agent string.
        settings.setUserAgentString(settings.getUserAgentString() + " " + AppConst.APP_NAME);
        mWebView.setWebViewClient(new QuickWebviewClient(this, getIntent().getStringExtra("certify_from_spread")));
        mWebView.setWebChromeClient(new QuickWebChromeClient(this));

        // The "bean" extra is required: loadUrl dereferences it.
        final QuickBean bean = (QuickBean) getIntent().getSerializableExtra("bean");
        layout_no_net.setOnClickListener(v -> {
            layout_no_net.setVisibility(View.GONE);
            mWebView.reload();
        });
        // Null headers are replaced by an empty map.
        mWebView.loadUrl(bean.pageUrl, bean.additionalHttpHeaders == null
                ? new HashMap<>() : bean.additionalHttpHeaders);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history before closing the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; PhotoSelector ignores request codes other than its own.
        onChooseFileResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity finishes its own teardown.
        mWebView.destroy();
        super.onDestroy();
    }

    // ILoadPage

    @Override
    public IFileChooser getFileChooser() {
        return this;
    }

    @Override
    public IQuickFragment getFragment() {
        return this;
    }

    @Override
    public boolean hasConfig() {
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The progress view stays visible until progress reaches 100.
        mProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceivedTitle(String url, String title) {
        setHeaderTitle(title);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null leaves every request to the WebView.
        return null;
    }

    @Override
    public void forwardUrl(WebView view, String url) {
        // Forwarded links load in this same WebView.
        view.loadUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, String url, int errorCode, String description) {
        // 只有页面本身出错时显示无网络页，子资源出错不影响
        if (url != null && url.equals(view.getUrl())) {
            layout_no_net.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL error cancels the request instead of proceeding.
        handler.cancel();
    }

    // IQuickFragment

    @Override
    public WebloaderControl getPageControl() {
        return mPageControl;
    }

    // IFileChooser

    @Override
    public void showFileChooser(ValueCallback uploadMsg, String acceptType) {
        // Older file inputs deliver a single Uri, so only the single-value callback is set.
        mPhotoSelector.select(uploadMsg, null, acceptType);
    }

    @Override
    public void showFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mPhotoSelector.select(uploadMsg, null, acceptType);
    }

    @Override
    public void showFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
        // Only the first accept type is used; an empty array gives null, which PhotoSelector turns
        // into any type.
        String[] types = fileChooserParams.getAcceptTypes();
        mPhotoSelector.select(null, uploadMsg, types.length > 0 ? types[0] : null);
    }

    @Override
    public void onChooseFileResult(int requestCode, int resultCode, Intent data) {
        mPhotoSelector.onResult(requestCode, resultCode, data);
    }

    @Override
    public PhotoSelector getPhotoSelector() {
        return mPhotoSelector;
    }
}
