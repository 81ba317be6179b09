/*
 * Holds the settings for opening a page (its URL, integer style and orientation codes, and
 * optional extra HTTP headers) as a serializable value with a copy method.
 */
package com.quick.jsbridge.bean;

import java.io.Serializable;
import java.util.Map;

public class QuickBean implements Serializable {
    public static final String PAGE_FROM_AD_LOADING = "ad_loading";
    public static final String PAGE_FROM_PUSH = "push";
    public static final String PAGE_FROM_LINK = "link";

    public String pageUrl;
    public int pageStyle = 1;
    public int orientation = 1;
    public Map<String, String> additionalHttpHeaders;

    public QuickBean(){
        // With no URL given, the page defaults to a blank page.
        this.pageUrl = "about:blank";
    }

    public QuickBean(String url){
        this.pageUrl = url;
    }

    public QuickBean copy(){
        QuickBean bean = new QuickBean();
        bean.orientation = orientation;
        bean.pageStyle = pageStyle;
        bean.pageUrl = pageUrl;
        // Only the map reference is copied, so both beans share one header map and changes through
        // either show in the other.
        bean.additionalHttpHeaders = additionalHttpHeaders;
        return bean;
    }
}
