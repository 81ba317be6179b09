/*
 * Forwards WebChromeClient events from a WebView to an ILoadPage. File-chooser requests go to its
 * file chooser, and progress and title changes go to its page callbacks. JavaScript prompts act as
 * the bridge channel: the prompt message goes to JSBridge.callJava, and its return value is sent
 * back to the page as the prompt's answer. Geolocation prompts are granted, and alerts appear as
 * native dialogs.
 */
package com.quick.jsbridge.view.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quick.jsbridge.bridge.JSBridge;

/**
 * webview设置webChromeClient辅助类，兼容5.0以下版本的文件上传回调
 *
 */
public class QuickWebChromeClient extends WebChromeClient {
    private ILoadPage loadPage;

    public QuickWebChromeClient(ILoadPage loadPage) {
        this.loadPage = loadPage;
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        loadPage.getFileChooser().showFileChooser(uploadMsg, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        loadPage.getFileChooser().showFileChooser(uploadMsg, acceptType, capture);
    }

    //5.0
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView the chooser was taken over, so the file chooser becomes
        // responsible for answering uploadMsg.
        loadPage.getFileChooser().showFileChooser(webView, uploadMsg, fileChooserParams);
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        loadPage.onProgressChanged(view, newProgress);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        // Grants the origin but does not retain the grant (third argument false), so this hook
        // runs again on the next request.
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        loadPage.onReceivedTitle(view.getUrl(), title);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        result.confirm(JSBridge.callJava(loadPage.getFragment(), message, loadPage.hasConfig()));
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // No dialog is built for a finishing activity, because its window may no longer be able to
        // show one.
        if (!loadPage.getFragment().getPageControl().getActivity().isFinishing()) {
            new AlertDialog.Builder(loadPage.getFragment().getPageControl().getContext())
                    .setTitle("提示：")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }

        return true;
    }
}
