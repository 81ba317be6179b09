/*
 * Serializable holder of link fields (url, main and sub type, id, page type) with no behavior of
 * its own.
 */
package cn.dorvebex.search.account.model;

import java.io.Serializable;

public class DeepLinkingData implements Serializable {
    public String url;
    public String mainType;
    public String subType;
    public String id;
    public String page_type;
}
