/*
 * Holds one list of records whose fields can only be read, because there are no setters and values
 * reach them only through code that writes fields directly. Until the fields are filled, getItems
 * returns null, each record's string getters return null and its two int getters return 0.
 */
package cn.dorvebex.search.home.model;

import java.util.List;

/**
 * 书签 / 浏览历史 / 搜索历史列表
 */
public class BookmarkBean {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One record in the list. is_search and sub_type are plain ints, so a missing value reads as 0
     * and cannot be told apart from an explicit 0.
     */
    public static class ItemsBean {
        private String id;
        private String title;
        private String res_id;
        private String res_url;
        private int is_search;
        private String filter_date;
        private String type;
        private int sub_type;
        private String created_at;
        private String word;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getRes_id() {
            return res_id;
        }

        public String getRes_url() {
            return res_url;
        }

        public int getIs_search() {
            return is_search;
        }

        public String getFilter_date() {
            return filter_date;
        }

        public String getType() {
            return type;
        }

        public int getSub_type() {
            return sub_type;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getWord() {
            return word;
        }
    }
}
