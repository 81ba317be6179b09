/*
 * Describes one doctor as a base-info block of five strings and a modules block with two text
 * fields and three lists of different record types. All fields are read-only through getters and
 * come back null when absent. Every class in the tree implements Serializable, so the whole object
 * can be put in an Intent or Bundle. With no serialVersionUID declared, Java derives one from each
 * class's shape, so adding or removing a field makes copies serialized under the old shape fail to
 * load.
 */
package cn.dorvebex.search.home.model;

import java.io.Serializable;
import java.util.List;

/** 专家详情（/api/detail/doctor 的 data.data_list） */
public class DoctorDetailBean implements Serializable {
    /**
     * null when the source had no base info, so callers check it before reading any name field.
     */
    private BaseinfoBean baseinfo;
    /**
     * null when absent. Inside it, each list can also be null, which is a different case from an
     * empty list.
     */
    private ModulesBean modules;

    public BaseinfoBean getBaseinfo() {
        return baseinfo;
    }

    public ModulesBean getModules() {
        return modules;
    }

    public static class BaseinfoBean implements Serializable {
        private String doctor_doc_url;
        private String title;
        private String doctor_zhicheng;
        private String doctor_yiyuan;
        private String doctor_dorvebex_certify;

        public String getDoctor_doc_url() {
            return doctor_doc_url;
        }

        public String getTitle() {
            return title;
        }

        public String getDoctor_zhicheng() {
            return doctor_zhicheng;
        }

        public String getDoctor_yiyuan() {
            return doctor_yiyuan;
        }

        public String getDoctor_dorvebex_certify() {
            return doctor_dorvebex_certify;
        }

    }

    /**
     * Two plain string sections plus three lists, each holding its own record type.
     */
    public static class ModulesBean implements Serializable {
        private String jianjie;
        private String zysc;
        private List<LwzzBean> lwzz;
        private List<XwbdBean> xwbd;
        private List<EmbBean> emb;

        public String getJianjie() {
            return jianjie;
        }

        public String getZysc() {
            return zysc;
        }

        public List<LwzzBean> getLwzz() {
            return lwzz;
        }

        public List<XwbdBean> getXwbd() {
            return xwbd;
        }

        public List<EmbBean> getEmb() {
            return emb;
        }

        /**
         * year and downloadcount are strings, so sorting or summing them needs parsing first, and
         * Integer.parseInt throws on empty or non-numeric text.
         */
        public static class LwzzBean implements Serializable {
            private String title;
            private String url;
            private String periodical;
            private String year;
            private String downloadcount;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public String getPeriodical() {
                return periodical;
            }

            public String getYear() {
                return year;
            }

            public String getDownloadcount() {
                return downloadcount;
            }

        }

        /**
         * contentid and inputtime are kept as text, so any ordering by inputtime compares strings,
         * not times.
         */
        public static class XwbdBean implements Serializable {
            private String title;
            private String contentid;
            private String content;
            private String module_name;
            private String inputtime;
            private String thumb;

            public String getTitle() {
                return title;
            }

            public String getContentid() {
                return contentid;
            }

            public String getContent() {
                return content;
            }

            public String getModule_name() {
                return module_name;
            }

            public String getInputtime() {
                return inputtime;
            }

            public String getThumb() {
                return thumb;
            }

        }

        /**
         * status and begin_time are raw strings, so checks on them are string comparisons.
         */
        public static class EmbBean implements Serializable {
            private String title;
            private String url;
            private String source;
            private String inputtime;
            private String status;
            private String thumb;
            private String begin_time;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public String getSource() {
                return source;
            }

            public String getInputtime() {
                return inputtime;
            }

            public String getStatus() {
                return status;
            }

            public String getThumb() {
                return thumb;
            }

            public String getBegin_time() {
                return begin_time;
            }

        }
    }
}
