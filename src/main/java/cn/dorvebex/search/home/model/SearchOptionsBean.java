/*
 * A mutable filter option: key and value identify it, and two boolean flags that both start false
 * mark its state.
 */
package cn.dorvebex.search.home.model;

/**
 * 筛选项
 */
public class SearchOptionsBean {
    private String key;
    private String value;
    /**
     * Toggled through setSelected. Nothing here clears the other options, so keeping a single
     * choice is up to the caller.
     */
    private boolean selected;
    private boolean search_time;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSearch_time() {
        return search_time;
    }

    public void setSearch_time(boolean search_time) {
        this.search_time = search_time;
    }
}
