/*
 * Each instance is bound to one WebView and the callback id parsed from a bridge message.
 * applySuccess wraps a map as the result and applyFail sends only a message, both through apply,
 * which builds the JSON and runs the page's handler on the WebView's thread.
 */
package com.quick.jsbridge.bridge;

import android.webkit.WebView;

import java.util.Map;

import org.json.JSONObject;

/**
 * 把一次桥接调用的结果交回网页：调用页面的 quickBridge.onResult(callbackId, 结果)，
 * 结果为 {"code":1,"msg":"","result":{...}}（成功）或 {"code":0,"msg":"原因"}（失败）。
 */
public class Callback {
    private final WebView webView;
    private final String callbackId;

    public Callback(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public void applySuccess(Map<String, Object> result) {
        apply(1, "", new JSONObject(result));
    }

    public void applyFail(String msg) {
        apply(0, msg, null);
    }

    private void apply(int code, String msg, JSONObject result) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            // Putting a null value removes the key, so a failure reply has no result field.
            json.put("result", result);
        } catch (Exception ignored) {
        }
        // quote turns the id into an escaped JS string literal; the window.quickBridge check makes
        // the call do nothing if the page has not defined the bridge.
        final String js = "window.quickBridge && quickBridge.onResult("
                + JSONObject.quote(callbackId) + "," + json + ");";
        // Posted to the WebView because evaluateJavascript must run on the UI thread; this lets
        // callers reply from any thread.
        webView.post(() -> webView.evaluateJavascript(js, null));
    }
}
