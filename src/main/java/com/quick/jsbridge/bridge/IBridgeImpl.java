package com.quick.jsbridge.bridge;

/**
 * JS 桥接 API 的标记接口。实现类以 public static void 方法名(IQuickFragment, WebView, JSONObject, Callback)
 * 提供方法，并用 JSBridge.register 以名字登记。
 */
public interface IBridgeImpl {
}
