package cn.dorvebex.search.preferences;

import java.util.List;

/**
 * 可添加的栏目：menu-all 的 data 中的一组（一级菜单及其二级栏目，is_add 表示已添加）
 */
public class PreferencesBean {

    /**
     * This is one group from menu-all. first_menu carries only its key.
     */
    private FirstMenuBean first_menu;
    private List<SecondMenuBean> second_menu;

    public FirstMenuBean getFirst_menu() {
        return first_menu;
    }

    public List<SecondMenuBean> getSecond_menu() {
        return second_menu;
    }

    public static class FirstMenuBean {
        private String key;

        public String getKey() {
            return key;
        }
    }

    public static class SecondMenuBean {
        private String name;
        private String key;
        /**
         * is_add follows Gson's boolean rule: true/false or their string forms are accepted, but a
         * 0/1 number throws.
         */
        private boolean is_add;
        private ContentBean content;

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public boolean isIs_add() {
            return is_add;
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
             * The items have getters only, so they are read-only once Gson fills them. int fields
             * default to 0 and Strings to null when a key is absent.
             */
            public static class ItemsBean {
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

                public int getIs_search() {
                    return is_search;
                }

                public String getApp_id() {
                    return app_id;
                }

                public String getIcon() {
                    return icon;
                }

                public String getTitle() {
                    return title;
                }

                public String getTool_name() {
                    return tool_name;
                }

                public String getWord() {
                    return word;
                }

                public String getRes_id() {
                    return res_id;
                }

                public String getCreated_at() {
                    return created_at;
                }

                public String getDate() {
                    return date;
                }

                public String getId() {
                    return id;
                }

                public String getFilter_date() {
                    return filter_date;
                }

                public String getType() {
                    return type;
                }

                public String getUrl() {
                    return url;
                }

                public int getSub_type() {
                    return sub_type;
                }
            }
        }
    }
}
