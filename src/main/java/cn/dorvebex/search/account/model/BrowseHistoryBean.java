/*
 * Groups browsing records under one time label, holding them as BookmarkBean.ItemsBean entries
 * with plain getters and setters.
 */
package cn.dorvebex.search.account.model;

import java.util.List;

import cn.dorvebex.search.home.model.BookmarkBean;

/**
 * 浏览历史：一天的记录
 */
public class BrowseHistoryBean {
    private String time;
    private List<BookmarkBean.ItemsBean> itemsData;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<BookmarkBean.ItemsBean> getItemsData() {
        return itemsData;
    }

    public void setItemsData(List<BookmarkBean.ItemsBean> itemsData) {
        this.itemsData = itemsData;
    }
}
