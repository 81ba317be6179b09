/*
 * Declares no fields of its own and only scopes the nested types. DataListBean holds a wiki's
 * name, id and int typeid, a list of authors, and a list of detail entries. Each detail entry
 * holds a list of title groups, and each group holds content/desc string pairs. The chain is four
 * lists deep, and any list can be null.
 */
package cn.dorvebex.search.home.model;

import java.io.Serializable;
import java.util.List;

/** 搜索结果中的中医百科条目（typeid 17） */
public class SearchResultsYzyBean implements Serializable {

    public static class DataListBean implements Serializable {
        private String wiki_name;
        private String wiki_id;
        /**
         * An int, so a missing typeid reads as 0 instead of null.
         */
        private int typeid;
        private List<AuthorsBean> authors;
        private List<DataBean> data;

        public String getWiki_name() {
            return wiki_name;
        }

        public String getWiki_id() {
            return wiki_id;
        }

        public int getTypeid() {
            return typeid;
        }

        public List<AuthorsBean> getAuthors() {
            return authors;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class AuthorsBean implements Serializable {
            private String name;
            private String hospital;
            private String thumb;

            public String getName() {
                return name;
            }

            public String getHospital() {
                return hospital;
            }

            public String getThumb() {
                return thumb;
            }

        }

        /**
         * One entry with its id and name, plus the title_list groups beneath it.
         */
        public static class DataBean implements Serializable {
            private String wiki_detail_id;
            private String wiki_detail_name;
            private List<TitleListBean> title_list;

            public String getWiki_detail_id() {
                return wiki_detail_id;
            }

            public String getWiki_detail_name() {
                return wiki_detail_name;
            }

            public List<TitleListBean> getTitle_list() {
                return title_list;
            }

            /**
             * Only holds the inner content list, with no title text of its own at this level.
             */
            public static class TitleListBean implements Serializable {
                private List<ContentBean> content;

                public List<ContentBean> getContent() {
                    return content;
                }

                /**
                 * The innermost pair, a content string and a desc string, both null when absent.
                 */
                public static class ContentBean implements Serializable {
                    private String content;
                    private String desc;

                    public String getContent() {
                        return content;
                    }

                    public String getDesc() {
                        return desc;
                    }

                }
            }
        }
    }
}
