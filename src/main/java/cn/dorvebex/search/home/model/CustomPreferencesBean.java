/*
 * Nests a menu list three levels deep: each second-menu entry has a name and a key plus a content
 * block whose items are the entries under it. Only the innermost item level has setters, so code
 * can edit or build items in place while the list, names, keys and content blocks keep whatever
 * was filled. Every list getter returns the held reference, or null when the field was never
 * filled.
 */
package cn.dorvebex.search.home.model;

import java.util.List;

/**
 * 首页偏好设置：用户当前的栏目列表（menu-list 的 data）
 */
public class CustomPreferencesBean {

    private List<SecondMenuBean> second_menu;

    public List<SecondMenuBean> getSecond_menu() {
        return second_menu;
    }

    /**
     * name, key and content are read-only here, and content can be null, so
     * getContent().getItems() needs a null check at each step.
     */
    public static class SecondMenuBean {
        private String name;
        private String key;
        private ContentBean content;

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public ContentBean getContent() {
            return content;
        }

        public static class ContentBean {
            private List<ItemsBean> items;

            public List<ItemsBean> getItems() {
                return items;
            }

            /**
             * Carries the same fourteen item fields as
             * PreferencesBean.SecondMenuBean.ContentBean.ItemsBean, plus account_id and path. The
             * two are separate types, so moving an item from one to the other means copying each
             * field by hand, and a field added to one has to be added to the other.
             */
            public static class ItemsBean {
                /**
                 * is_search is an int that defaults to 0 when unset, and setIs_search is the only
                 * way to change it after loading.
                 */
                private int is_search;
                private String app_id;
                private String icon;
                private String title;
                private String tool_name;
                private String word;
                private String res_id;
                private String created_at;
                private String date;
                private String id;
                private String filter_date;
                private String type;
                private String url;
                private int sub_type;
                private String account_id;
                private String path;

                public int getIs_search() {
                    return is_search;
                }

                public void setIs_search(int is_search) {
                    this.is_search = is_search;
                }

                /**
                 * app_id, created_at, date and url can be written through this class but have no
                 * getter in it.
                 */
                public void setApp_id(String app_id) {
                    this.app_id = app_id;
                }

                public String getIcon() {
                    return icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getTool_name() {
                    return tool_name;
                }

                public void setTool_name(String tool_name) {
                    this.tool_name = tool_name;
                }

                public String getWord() {
                    return word;
                }

                public void setWord(String word) {
                    this.word = word;
                }

                public String getRes_id() {
                    return res_id;
                }

                public void setRes_id(String res_id) {
                    this.res_id = res_id;
                }

                public void setCreated_at(String created_at) {
                    this.created_at = created_at;
                }

                public void setDate(String date) {
                    this.date = date;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getFilter_date() {
                    return filter_date;
                }

                public void setFilter_date(String filter_date) {
                    this.filter_date = filter_date;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public int getSub_type() {
                    return sub_type;
                }

                public void setSub_type(int sub_type) {
                    this.sub_type = sub_type;
                }

                /**
                 * account_id and path have getters but no setters, so they only ever hold the
                 * value they were filled with.
                 */
                public String getAccount_id() {
                    return account_id;
                }

                public String getPath() {
                    return path;
                }
            }
        }
    }
}
