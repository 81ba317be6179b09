/*
 * Parses a bridge message, looks up the class registered under its name in the static APIS map,
 * and reflectively invokes the named public static method with the fragment, its WebView, the
 * parsed parameters and a Callback. register fills the map and must run before a page calls;
 * registering a name again replaces the earlier class. Any lookup, parse or invocation failure is
 * reported to the page through applyFail, and callJava always returns an empty string.
 */
package com.quick.jsbridge.bridge;

import com.quick.jsbridge.view.IQuickFragment;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网页经 prompt() 调用原生 API。消息格式：JSBridge://名字:回调id/方法?参数JSON，
 * 例如 JSBridge://share:3/openShare?{"title":"..."}。
 */
public class JSBridge {
    private static final String SCHEME = "JSBridge://";
    private static final Map<String, Class<? extends IBridgeImpl>> APIS = new HashMap<>();

    public static void register(String name, Class<? extends IBridgeImpl> api) {
        APIS.put(name, api);
    }

    /**
     * 找到登记的 API 方法并调用，结果由 Callback 异步交回网页；prompt 本身返回空串。
     */
    public static String callJava(IQuickFragment fragment, String message, boolean hasConfig) {
        // Messages without the scheme are not bridge calls and get no reply.
        if (message == null || !message.startsWith(SCHEME)) {
            return "";
        }
        String rest = message.substring(SCHEME.length());
        int slash = rest.indexOf('/');
        int query = rest.indexOf('?');
        // Without a slash there is no callback id to reply to, so the message is dropped silently.
        if (slash < 0) {
            return "";
        }
        String[] nameAndId = rest.substring(0, slash).split(":", 2);
        String methodName = query < 0 ? rest.substring(slash + 1) : rest.substring(slash + 1, query);
        // A message without ":id" gets an empty callback id.
        Callback callback = new Callback(fragment.getPageControl().getWebView(), nameAndId.length > 1 ? nameAndId[1] : "");
        Class<? extends IBridgeImpl> api = APIS.get(nameAndId[0]);
        try {
            if (api == null) {
                throw new NoSuchMethodException(nameAndId[0]);
            }
            // Without '?' the method receives an empty JSON object; malformed JSON throws and is
            // answered by applyFail.
            JSONObject params = query < 0 ? new JSONObject() : new JSONObject(rest.substring(query + 1));
            Method method = api.getMethod(methodName, IQuickFragment.class, android.webkit.WebView.class,
                    JSONObject.class, Callback.class);
            // The target is null because API methods are static; an exception thrown inside the
            // method also lands in the catch and produces the same failure reply.
            method.invoke(null, fragment, fragment.getPageControl().getWebView(), params, callback);
        } catch (Exception e) {
            callback.applyFail("API 不存在或参数错误：" + nameAndId[0] + "." + methodName);
        }
        return "";
    }
}
