package com.quick.jsbridge.view;

import com.quick.jsbridge.control.WebloaderControl;

/**
 * 承载网页的页面，桥接 API 从它取得 Activity 和 WebView。
 */
public interface IQuickFragment {
    /**
     * JSBridge calls this on every message, so it must be non-null while the page can call the
     * bridge.
     */
    WebloaderControl getPageControl();
}
