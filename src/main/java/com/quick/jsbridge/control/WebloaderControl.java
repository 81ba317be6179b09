/*
 * Pairs the activity hosting a web page with its WebView, so bridge APIs reach both through
 * IQuickFragment.getPageControl.
 */
package com.quick.jsbridge.control;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

/**
 * 网页容器的页面控制：容器所在的 Activity 与它的 WebView。
 */
public class WebloaderControl {
    /** 从网页打开原生页面时的请求码 */
    public static final int INTENT_REQUEST_CODE = 1001;

    private final Activity activity;
    private final WebView webView;

    public WebloaderControl(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the same activity as getActivity, typed as Context.
     */
    public Context getContext() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }
}
