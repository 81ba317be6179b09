/*
 * Read-only model of a list of shared items; each item holds ids, a title, a url, a sub type and a
 * type name.
 */
package cn.dorvebex.search.account.model;

import java.util.List;

/**
 * 我的分享
 */
public class MyShareBean {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * No setter or constructor assigns these fields, so they keep their defaults, 0 or null,
     * unless written reflectively.
     */
    public static class ItemsBean {
        private int id;
        private String title;
        private String contentid;
        private int typeid;
        private String url;
        private int sub_type;
        private String type_name;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContentid() {
            return contentid;
        }

        public int getTypeid() {
            return typeid;
        }

        public String getUrl() {
            return url;
        }

        public int getSub_type() {
            return sub_type;
        }

        public String getType_name() {
            return type_name;
        }
    }
}
