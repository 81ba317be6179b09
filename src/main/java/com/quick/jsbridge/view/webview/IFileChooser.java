/*
 * Contract for opening a file or photo picker when a WebView asks for an upload, and for receiving
 * its result afterward. The three showFileChooser overloads take the callback shapes of different
 * WebView hooks.
 */
package com.quick.jsbridge.view.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quick.core.util.device.PhotoSelector;

public interface IFileChooser {
    void showFileChooser(ValueCallback uploadMsg, String acceptType);

    void showFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    void showFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * 调用系统照片选择的回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onChooseFileResult(int requestCode, int resultCode, Intent data);

    PhotoSelector getPhotoSelector();
}
