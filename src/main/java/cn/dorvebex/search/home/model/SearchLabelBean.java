/*
 * Pairs a type with a value, both fixed in the constructor with no setters, so a changed label
 * needs a new instance.
 */
package cn.dorvebex.search.home.model;

/**
 * 搜索频道标签
 */
public class SearchLabelBean {
    private String type;
    private String value;

    public SearchLabelBean(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
