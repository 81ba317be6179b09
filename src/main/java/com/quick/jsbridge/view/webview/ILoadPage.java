/*
 * Defines what a page host supplies to the WebView clients: the file chooser and bridge fragment,
 * whether config is present, and handlers for progress, title, request interception, forwarded
 * URLs, page start and finish, load errors and SSL errors.
 */
package com.quick.jsbridge.view.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quick.jsbridge.view.IQuickFragment;

/**
 * 网页容器：QuickWebviewClient 和 QuickWebChromeClient 把网页事件交给它。
 */
public interface ILoadPage {
    IFileChooser getFileChooser();

    IQuickFragment getFragment();

    boolean hasConfig();

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(String url, String title);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void forwardUrl(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, String url, int errorCode, String description);

    /**
     * The handler must be told to proceed or cancel for the load to continue or stop.
     */
    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
