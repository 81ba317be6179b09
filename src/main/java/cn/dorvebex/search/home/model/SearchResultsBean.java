/*
 * Holds one page of search results as a tree of plain serializable value objects: the root carries
 * paging details and a source string, a list of per-hit records and a list of key and count pairs,
 * and each hit can nest menus, sentences, recommendations and a data payload. Every class only
 * stores and hands back values through getter and setter pairs named after their fields verbatim,
 * underscores included; none of them parses, checks, copies or converts anything, so whatever code
 * fills the tree decides what each field means. No class overrides equals or hashCode, so two
 * beans holding the same values compare unequal unless they are the same object. Two different
 * nested classes share the simple name MenusBean, and which one a field uses depends on the scope
 * it is declared in.
 */
package cn.dorvebex.search.home.model;

import java.io.Serializable;
import java.util.List;

/**
 * Root of the tree. No field has an initializer, so until a setter runs the lists read as null
 * rather than empty, the int as 0 and the boolean as false; callers that iterate data_list or
 * typeid must handle null. Java serialization of an instance also needs every List passed to the
 * setters, and every element in it, to be serializable.
 */
public class SearchResultsBean implements Serializable {

    /**
     * Read through isHas_more, the boolean accessor form, so JavaBeans naming derives the property
     * name has_more from it; an unset bean reports false.
     */
    private boolean has_more;
    /**
     * Kept apart from data_list: setting either one never changes the other, so whether this count
     * matches the list size is up to the code that fills the bean.
     */
    private int currentCount;
    /**
     * Result-level source, separate from the per-hit source field in DataListBean; nothing here
     * copies one into the other.
     */
    private String source;
    /**
     * Each element is one hit; the order is whatever the setter was given, since nothing sorts or
     * filters it.
     */
    private List<DataListBean> data_list;
    /**
     * A list of TypeidBean key and count pairs, unlike the per-hit typeid in DataListBean, which
     * is a single int.
     */
    private List<TypeidBean> typeid;

    /**
     * Returns the stored primitive, so the result is false both when the value was set false and
     * when it was never set.
     */
    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    /**
     * Returns 0 when never set, which cannot be told apart from a real count of zero.
     */
    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing through the result changes
     * this bean's contents too.
     */
    public List<DataListBean> getData_list() {
        return data_list;
    }

    /**
     * Keeps the caller's reference as given and accepts null; later changes the caller makes to
     * that list show up here.
     */
    public void setData_list(List<DataListBean> data_list) {
        this.data_list = data_list;
    }

    /**
     * Same sharing rule as getData_list: the live list comes back, or null if nothing was set.
     */
    public List<TypeidBean> getTypeid() {
        return typeid;
    }

    public void setTypeid(List<TypeidBean> typeid) {
        this.typeid = typeid;
    }

    /**
     * Pairs an int key with an int doc_count. Both default to 0, so an unset pair reads the same
     * as key 0 with zero documents.
     */
    public static class TypeidBean implements Serializable {

        private int key;
        private int doc_count;

        /**
         * Primitive int, so a missing key can only appear as 0, never as null.
         */
        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public int getDoc_count() {
            return doc_count;
        }

        public void setDoc_count(int doc_count) {
            this.doc_count = doc_count;
        }
    }

    /**
     * One search hit, holding many optional fields side by side as flat members. Nothing records
     * which fields a given hit actually uses, so unset Strings read as null, unset ints as 0 and
     * unset booleans as false.
     */
    public static class DataListBean implements Serializable {

        /**
         * Own flag for the hit, read through isIs_show; RecommendMenusBean has a separate is_show
         * with no link to this one.
         */
        private boolean is_show;
        /**
         * Each SentencesBean is a word and expl pair, distinct from the expl field declared on
         * this hit.
         */
        private List<SentencesBean> sentences;
        private String content;
        /**
         * Held as text, while download_count below is an int; they are separate fields and setting
         * one leaves the other untouched.
         */
        private String downloadcount;
        private String url;
        /**
         * Entries are RecommendMenusBean key, value and is_show triples, stored in the order
         * given.
         */
        private List<RecommendMenusBean> recommend_menus;
        private String item_name;
        private String begin_time;
        private String duration;
        private String copyfrom;
        private String source;
        private String related_diseases;
        private String notes;
        private String intro;
        private String check_process;
        private String name;
        private String normal_value;
        private String related_symptoms;
        private String prognosis;
        /**
         * This id is a String, whereas contentid, main_id and the id inside DataListBean.MenusBean
         * are ints; no conversion exists between them.
         */
        private String id;
        private int contentid;
        /**
         * These counts are kept as text, so summing or comparing them numerically needs a parse by
         * the caller, and Integer.parseInt would throw on null or non-digit text.
         */
        private String comment_count;
        private String hits_count;
        private String app_hits;
        /**
         * Primitive int, so an unset value reads as 0.
         */
        private int catid;
        private String module_name;
        private String inputtime;
        private String thumb;
        private int sub_type;
        private String title;
        private String description;
        private String author;
        private String publish_date;
        private String branch_id;
        /**
         * Int counterpart of downloadcount; defaults to 0 independently of it.
         */
        private int download_count;
        private String pay_money;
        private String category;
        private String cn_file_flg;
        private String relate_cms_flg;
        private String has_txt_flg;
        private String download_flg;
        private String copyright_full_text_login;
        private String copyright_full_text_link;
        private String copyright_method;
        private String copyright_name;
        private String cover;
        private String periodical;
        private String digest;
        private String year;
        private String zhicheng;
        private String yiyuan;
        private String keshi;
        private String jianjie;
        private String province;
        private String city;
        private String doc_url;
        private String shanchang;
        private String dorvebex_certify;
        private String dorvebex_id;
        /**
         * Nested payload of type DataBean; null until setData is called, so callers must check it
         * before reading menus or menus_content from it.
         */
        private DataBean data;
        private String status;
        private String detailId;
        private String file_title;
        private String expl;
        private String sound_url;
        /**
         * Score kept as a String; its accessors are get_score and set_score, and JavaBeans naming
         * derives the property name _score from them.
         */
        private String _score;
        private int chem_yuanyan;
        /**
         * Per-hit int, in contrast to the root's List of TypeidBean that shares the same field
         * name.
         */
        private int typeid;
        /**
         * Resolves to DataListBean.MenusBean, the class with the guide_struct fields, because that
         * member class is in scope here; DataBean.MenusBean, with tab_name and has_class, is only
         * meant inside DataBean.
         */
        private List<MenusBean> menus;
        /**
         * Plain strings kept apart from menus; nothing ties their count or order to the menus
         * list.
         */
        private List<String> menus_index;
        private String button;
        private String path;
        private int main_id;
        private String search;

        /**
         * Separate from title; setting one does not fill the other.
         */
        public String getFile_title() {
            return file_title;
        }

        public void setFile_title(String file_title) {
            this.file_title = file_title;
        }

        /**
         * Accessor named from the field as it stands, so the method reads isIs_show and JavaBeans
         * naming gives the property is_show.
         */
        public boolean isIs_show() {
            return is_show;
        }

        public void setIs_show(boolean is_show) {
            this.is_show = is_show;
        }

        public String getSearch() {
            return search;
        }

        public void setSearch(String search) {
            this.search = search;
        }

        public String getButton() {
            return button;
        }

        public void setButton(String button) {
            this.button = button;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Returns the text form; callers wanting a number should read getDownload_count or parse
         * this themselves.
         */
        public String getDownloadcount() {
            return downloadcount;
        }

        public void setDownloadcount(String downloadcount) {
            this.downloadcount = downloadcount;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPeriodical() {
            return periodical;
        }

        public void setPeriodical(String periodical) {
            this.periodical = periodical;
        }

        public String getDigest() {
            return digest;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getExpl() {
            return expl;
        }

        public void setExpl(String expl) {
            this.expl = expl;
        }

        public String getSound_url() {
            return sound_url;
        }

        public void setSound_url(String sound_url) {
            this.sound_url = sound_url;
        }

        /**
         * Live list reference or null, with the same sharing rule as the root's list getters.
         */
        public List<SentencesBean> getSentences() {
            return sentences;
        }

        public void setSentences(List<SentencesBean> sentences) {
            this.sentences = sentences;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getZhicheng() {
            return zhicheng;
        }

        public void setZhicheng(String zhicheng) {
            this.zhicheng = zhicheng;
        }

        public String getYiyuan() {
            return yiyuan;
        }

        public void setYiyuan(String yiyuan) {
            this.yiyuan = yiyuan;
        }

        public String getKeshi() {
            return keshi;
        }

        public void setKeshi(String keshi) {
            this.keshi = keshi;
        }

        public String getJianjie() {
            return jianjie;
        }

        public void setJianjie(String jianjie) {
            this.jianjie = jianjie;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDoc_url() {
            return doc_url;
        }

        public void setDoc_url(String doc_url) {
            this.doc_url = doc_url;
        }

        public String getShanchang() {
            return shanchang;
        }

        public void setShanchang(String shanchang) {
            this.shanchang = shanchang;
        }

        public String getDorvebex_certify() {
            return dorvebex_certify;
        }

        public void setDorvebex_certify(String dorvebex_certify) {
            this.dorvebex_certify = dorvebex_certify;
        }

        public String getDorvebex_id() {
            return dorvebex_id;
        }

        public void setDorvebex_id(String dorvebex_id) {
            this.dorvebex_id = dorvebex_id;
        }

        /**
         * Returns the caller-supplied list itself; changes made through it affect this hit.
         */
        public List<RecommendMenusBean> getRecommend_menus() {
            return recommend_menus;
        }

        public void setRecommend_menus(List<RecommendMenusBean> recommend_menus) {
            this.recommend_menus = recommend_menus;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(String begin_time) {
            this.begin_time = begin_time;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getCopyfrom() {
            return copyfrom;
        }

        public void setCopyfrom(String copyfrom) {
            this.copyfrom = copyfrom;
        }

        /**
         * Per-hit source, independent of SearchResultsBean.getSource.
         */
        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getRelated_diseases() {
            return related_diseases;
        }

        public void setRelated_diseases(String related_diseases) {
            this.related_diseases = related_diseases;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getCheck_process() {
            return check_process;
        }

        public void setCheck_process(String check_process) {
            this.check_process = check_process;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNormal_value() {
            return normal_value;
        }

        public void setNormal_value(String normal_value) {
            this.normal_value = normal_value;
        }

        public String getRelated_symptoms() {
            return related_symptoms;
        }

        public void setRelated_symptoms(String related_symptoms) {
            this.related_symptoms = related_symptoms;
        }

        public String getPrognosis() {
            return prognosis;
        }

        public void setPrognosis(String prognosis) {
            this.prognosis = prognosis;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Int id that defaults to 0; it has no relation to the String id returned by getId.
         */
        public int getContentid() {
            return contentid;
        }

        public void setContentid(int contentid) {
            this.contentid = contentid;
        }

        /**
         * Text value or null; no numeric check is made when it is stored.
         */
        public String getComment_count() {
            return comment_count;
        }

        public void setComment_count(String comment_count) {
            this.comment_count = comment_count;
        }

        public String getHits_count() {
            return hits_count;
        }

        public void setHits_count(String hits_count) {
            this.hits_count = hits_count;
        }

        public String getApp_hits() {
            return app_hits;
        }

        public void setApp_hits(String app_hits) {
            this.app_hits = app_hits;
        }

        public int getCatid() {
            return catid;
        }

        public void setCatid(int catid) {
            this.catid = catid;
        }

        public String getModule_name() {
            return module_name;
        }

        public void setModule_name(String module_name) {
            this.module_name = module_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getInputtime() {
            return inputtime;
        }

        public void setInputtime(String inputtime) {
            this.inputtime = inputtime;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        /**
         * Int that defaults to 0, so an unset sub_type looks the same as a sub_type of 0.
         */
        public int getSub_type() {
            return sub_type;
        }

        public void setSub_type(int sub_type) {
            this.sub_type = sub_type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getPublish_date() {
            return publish_date;
        }

        public void setPublish_date(String publish_date) {
            this.publish_date = publish_date;
        }

        public String getBranch_id() {
            return branch_id;
        }

        public void setBranch_id(String branch_id) {
            this.branch_id = branch_id;
        }

        /**
         * Defaults to 0 and is never derived from downloadcount.
         */
        public int getDownload_count() {
            return download_count;
        }

        public void setDownload_count(int download_count) {
            this.download_count = download_count;
        }

        public String getPay_money() {
            return pay_money;
        }

        public void setPay_money(String pay_money) {
            this.pay_money = pay_money;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCn_file_flg() {
            return cn_file_flg;
        }

        public void setCn_file_flg(String cn_file_flg) {
            this.cn_file_flg = cn_file_flg;
        }

        public String getRelate_cms_flg() {
            return relate_cms_flg;
        }

        public void setRelate_cms_flg(String relate_cms_flg) {
            this.relate_cms_flg = relate_cms_flg;
        }

        public String getHas_txt_flg() {
            return has_txt_flg;
        }

        public void setHas_txt_flg(String has_txt_flg) {
            this.has_txt_flg = has_txt_flg;
        }

        public String getDownload_flg() {
            return download_flg;
        }

        public void setDownload_flg(String download_flg) {
            this.download_flg = download_flg;
        }

        public String getCopyright_full_text_login() {
            return copyright_full_text_login;
        }

        public void setCopyright_full_text_login(String copyright_full_text_login) {
            this.copyright_full_text_login = copyright_full_text_login;
        }

        public String getCopyright_full_text_link() {
            return copyright_full_text_link;
        }

        public void setCopyright_full_text_link(String copyright_full_text_link) {
            this.copyright_full_text_link = copyright_full_text_link;
        }

        public String getCopyright_method() {
            return copyright_method;
        }

        public void setCopyright_method(String copyright_method) {
            this.copyright_method = copyright_method;
        }

        public String getCopyright_name() {
            return copyright_name;
        }

        public void setCopyright_name(String copyright_name) {
            this.copyright_name = copyright_name;
        }

        /**
         * Returns the guide_struct MenusBean list declared in this class, not the tab_name list
         * held by DataBean.
         */
        public List<MenusBean> getMenus() {
            return menus;
        }

        public void setMenus(List<MenusBean> menus) {
            this.menus = menus;
        }

        /**
         * Live list of strings or null; its positions are not checked against getMenus.
         */
        public List<String> getMenus_index() {
            return menus_index;
        }

        public void setMenus_index(List<String> menus_index) {
            this.menus_index = menus_index;
        }

        /**
         * Returns null when no payload was set, so chained calls such as getData().getMenus() need
         * a null check first.
         */
        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDetailId() {
            return detailId;
        }

        public void setDetailId(String detailId) {
            this.detailId = detailId;
        }

        public int getChem_yuanyan() {
            return chem_yuanyan;
        }

        public void setChem_yuanyan(int chem_yuanyan) {
            this.chem_yuanyan = chem_yuanyan;
        }

        /**
         * Int field, not the List returned by the root's getTypeid, although the names match.
         */
        public int getTypeid() {
            return typeid;
        }

        public void setTypeid(int typeid) {
            this.typeid = typeid;
        }

        public int getMain_id() {
            return main_id;
        }

        public void setMain_id(int main_id) {
            this.main_id = main_id;
        }

        /**
         * The leading underscore carries into the accessor name, so the getter reads get_score
         * rather than getScore.
         */
        public String get_score() {
            return _score;
        }

        public void set_score(String _score) {
            this._score = _score;
        }

        /**
         * Payload with a menus list, a menus_content list and a genericName string. Inside this
         * class the simple name MenusBean means DataBean.MenusBean, which shadows
         * DataListBean.MenusBean.
         */
        public static class DataBean implements Serializable {

            /**
             * Elements are DataBean.MenusBean, each holding a tab_name and a has_class flag.
             */
            private List<MenusBean> menus;
            /**
             * Kept apart from menus; this class holds no link between the two lists, so matching
             * an entry of one to an entry of the other is left to callers.
             */
            private List<MenusContentBean> menus_content;
            private String genericName;

            /**
             * Plain string, null until set, with no format check.
             */
            public String getGenericName() {
                return genericName;
            }

            public void setGenericName(String genericName) {
                this.genericName = genericName;
            }

            /**
             * Returns the stored list or null; it holds DataBean.MenusBean items, not the
             * guide_struct kind.
             */
            public List<MenusBean> getMenus() {
                return menus;
            }

            public void setMenus(List<MenusBean> menus) {
                this.menus = menus;
            }

            /**
             * Returns the live list, so edits through the result show up in this payload.
             */
            public List<MenusContentBean> getMenus_content() {
                return menus_content;
            }

            public void setMenus_content(List<MenusContentBean> menus_content) {
                this.menus_content = menus_content;
            }

            /**
             * Tab entry made of a tab_name string and a has_class flag; the flag reads false until
             * it is set.
             */
            public static class MenusBean implements Serializable {

                private boolean has_class;
                private String tab_name;

                public String getTab_name() {
                    return tab_name;
                }

                public void setTab_name(String tab_name) {
                    this.tab_name = tab_name;
                }

                /**
                 * Boolean accessor form, so JavaBeans naming derives the property has_class.
                 */
                public boolean isHas_class() {
                    return has_class;
                }

                public void setHas_class(boolean has_class) {
                    this.has_class = has_class;
                }
            }

            /**
             * Nine named sections, each typed IndicationsBean, so every section is a name and
             * value pair no matter which label its field carries. Any of them may be null.
             */
            public static class MenusContentBean implements Serializable {

                private IndicationsBean indications;
                private IndicationsBean contraindications;
                private IndicationsBean dosageAndAdministration;
                private IndicationsBean adverseReactions;
                private IndicationsBean interaction;
                private IndicationsBean cautions;
                private IndicationsBean geriatricUse;
                private IndicationsBean pediatricUse;
                private IndicationsBean pregnancyAndNursingMothers;

                /**
                 * Builds a one-line dump of all nine sections in declaration order.
                 * IndicationsBean has no toString of its own, so a set section prints as Object's
                 * default form, the class name, an @ and a hex hash code, not its name and value,
                 * and an unset one prints as null. With only indications set, the result starts
                 * with MenusContentBean{indications= followed by that default form, then reads
                 * contraindications=null and so on through pregnancyAndNursingMothers=null, and
                 * ends with a closing brace.
                 */
                @Override
                public String toString() {
                    return "MenusContentBean{" +
                            "indications=" + indications +
                            ", contraindications=" + contraindications +
                            ", dosageAndAdministration=" + dosageAndAdministration +
                            ", adverseReactions=" + adverseReactions +
                            ", interaction=" + interaction +
                            ", cautions=" + cautions +
                            ", geriatricUse=" + geriatricUse +
                            ", pediatricUse=" + pediatricUse +
                            ", pregnancyAndNursingMothers=" + pregnancyAndNursingMothers +
                            '}';
                }

                /**
                 * Returns the shared IndicationsBean reference or null; changing its name or value
                 * through the result changes this bean.
                 */
                public IndicationsBean getIndications() {
                    return indications;
                }

                /**
                 * Keeps the given reference without copying it, and accepts null.
                 */
                public void setIndications(IndicationsBean indications) {
                    this.indications = indications;
                }

                public IndicationsBean getContraindications() {
                    return contraindications;
                }

                public void setContraindications(IndicationsBean contraindications) {
                    this.contraindications = contraindications;
                }

                public IndicationsBean getDosageAndAdministration() {
                    return dosageAndAdministration;
                }

                public void setDosageAndAdministration(IndicationsBean dosageAndAdministration) {
                    this.dosageAndAdministration = dosageAndAdministration;
                }

                public IndicationsBean getAdverseReactions() {
                    return adverseReactions;
                }

                public void setAdverseReactions(IndicationsBean adverseReactions) {
                    this.adverseReactions = adverseReactions;
                }

                public IndicationsBean getInteraction() {
                    return interaction;
                }

                public void setInteraction(IndicationsBean interaction) {
                    this.interaction = interaction;
                }

                public IndicationsBean getCautions() {
                    return cautions;
                }

                public void setCautions(IndicationsBean cautions) {
                    this.cautions = cautions;
                }

                public IndicationsBean getGeriatricUse() {
                    return geriatricUse;
                }

                public void setGeriatricUse(IndicationsBean geriatricUse) {
                    this.geriatricUse = geriatricUse;
                }

                public IndicationsBean getPediatricUse() {
                    return pediatricUse;
                }

                public void setPediatricUse(IndicationsBean pediatricUse) {
                    this.pediatricUse = pediatricUse;
                }

                /**
                 * Last of the nine sections; like the others, it is null until set.
                 */
                public IndicationsBean getPregnancyAndNursingMothers() {
                    return pregnancyAndNursingMothers;
                }

                public void setPregnancyAndNursingMothers(IndicationsBean pregnancyAndNursingMothers) {
                    this.pregnancyAndNursingMothers = pregnancyAndNursingMothers;
                }

                /**
                 * Name and value strings only. Without equals, hashCode or toString overrides, two
                 * instances with equal text are still different objects, and string concatenation
                 * shows only their default identity form.
                 */
                public static class IndicationsBean implements Serializable {
                    private String name;
                    private String value;

                    /**
                     * Null until setName runs; nothing here trims or checks the text.
                     */
                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public String getValue() {
                        return value;
                    }

                    public void setValue(String value) {
                        this.value = value;
                    }
                }
            }
        }

        /**
         * Recommendation entry with a key, a value and its own is_show flag, which is independent
         * of the hit's is_show.
         */
        public static class RecommendMenusBean implements Serializable {

            private String key;
            private boolean is_show;
            private String value;

            /**
             * Key is text here, while TypeidBean uses an int key; the two types share no code.
             */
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

            /**
             * Reads false until set, because the flag is a primitive boolean.
             */
            public boolean isIs_show() {
                return is_show;
            }

            public void setIs_show(boolean is_show) {
                this.is_show = is_show;
            }
        }

        /**
         * Word and expl pair; its expl is separate from DataListBean.expl, so setting one does not
         * fill the other.
         */
        public static class SentencesBean implements Serializable {

            private String word;
            private String expl;

            /**
             * Returns null until setWord runs.
             */
            public String getWord() {
                return word;
            }

            public void setWord(String word) {
                this.word = word;
            }

            public String getExpl() {
                return expl;
            }

            public void setExpl(String expl) {
                this.expl = expl;
            }
        }

        /**
         * Guide structure menu entry. All of its ids are ints that default to 0, so an unset
         * parent id reads as 0; this class neither builds nor checks any tree from these ids.
         */
        public static class MenusBean implements Serializable {

            private int guide_struct_menus_id;
            private int guide_struct_id;
            private String guide_struct_menus_name;
            private String guide_struct_content;
            private String guide_struct_tag_name;
            /**
             * Int id, unlike the String id on DataListBean; the two are unrelated fields.
             */
            private int id;
            private int guide_struct_original_id;
            private int guide_struct_menus_parent_id;

            /**
             * Returns 0 if the id was never set, which looks the same as a real id of 0.
             */
            public int getGuide_struct_menus_id() {
                return guide_struct_menus_id;
            }

            public void setGuide_struct_menus_id(int guide_struct_menus_id) {
                this.guide_struct_menus_id = guide_struct_menus_id;
            }

            public String getGuide_struct_tag_name() {
                return guide_struct_tag_name;
            }

            public void setGuide_struct_tag_name(String guide_struct_tag_name) {
                this.guide_struct_tag_name = guide_struct_tag_name;
            }

            /**
             * Content text stored as given; no markup is stripped or escaped here.
             */
            public String getGuide_struct_content() {
                return guide_struct_content;
            }

            public void setGuide_struct_content(String guide_struct_content) {
                this.guide_struct_content = guide_struct_content;
            }

            public int getGuide_struct_original_id() {
                return guide_struct_original_id;
            }

            public void setGuide_struct_original_id(int guide_struct_original_id) {
                this.guide_struct_original_id = guide_struct_original_id;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getGuide_struct_id() {
                return guide_struct_id;
            }

            public void setGuide_struct_id(int guide_struct_id) {
                this.guide_struct_id = guide_struct_id;
            }

            public String getGuide_struct_menus_name() {
                return guide_struct_menus_name;
            }

            public void setGuide_struct_menus_name(String guide_struct_menus_name) {
                this.guide_struct_menus_name = guide_struct_menus_name;
            }

            /**
             * A stored int only; nothing here checks that it matches another entry's
             * guide_struct_menus_id.
             */
            public int getGuide_struct_menus_parent_id() {
                return guide_struct_menus_parent_id;
            }

            public void setGuide_struct_menus_parent_id(int guide_struct_menus_parent_id) {
                this.guide_struct_menus_parent_id = guide_struct_menus_parent_id;
            }
        }
    }
}
