/*
 * Handles one pending file request for a WebView file input at a time. select stores the
 * single-value or multi-value callback and opens a system content chooser; the host activity must
 * forward onActivityResult to onResult. Callbacks are cleared after each delivery, and starting a
 * new select first cancels any pending one, so each stored callback receives exactly one value.
 */
package com.quick.core.util.device;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;

/**
 * 用系统选择器为网页的文件输入选取照片或文件，把选中的 Uri（取消时 null）交回网页的回调。
 */
public class PhotoSelector {
    /**
     * onResult ignores results with any other request code.
     */
    public static final int REQUEST_CODE = 1002;

    private final Activity activity;
    private ValueCallback<Uri> single;
    private ValueCallback<Uri[]> multiple;

    public PhotoSelector(Activity activity) {
        this.activity = activity;
    }

    public void select(ValueCallback<Uri> single, ValueCallback<Uri[]> multiple, String acceptType) {
        // Any still-pending callback receives null first, so it is not left waiting when a new
        // request replaces it.
        onResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
        this.single = single;
        this.multiple = multiple;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A null or empty accept type falls back to any type.
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Cancelled, or OK without data, both give null.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (single != null) {
            single.onReceiveValue(uri);
        }
        if (multiple != null) {
            // Only data.getData() is read, so the multi-value callback gets at most a one-element
            // array, or null on cancel.
            multiple.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }
        single = null;
        multiple = null;
    }
}
