/*
 * Carries the detail record of one guide entry as a flat set of mutable fields with no logic
 * between them. Text fields, including the date and the has_ flags, are stored as strings exactly
 * as supplied. Counts and some codes are ints, and pdf_review_id is the only list. Getters return
 * the stored value or reference and setters overwrite it, so the bean holds no invariants of its
 * own.
 */
package cn.dorvebex.search.home.model;

import java.io.Serializable;
import java.util.List;

/**
 * 指南指导
 */

public class GuideDetailBean implements Serializable{

    /**
     * Field names are snake_case with no annotations, so a name-based JSON mapper needs keys
     * spelled exactly like these fields.
     */
    private String account_id;
    /**
     * This is an int, so an absent id reads as 0 and cannot be told apart from a real 0.
     */
    private int id;
    private int sub_type;
    private String title;
    private String title_cn;
    private String title_en;
    private String content;
    private String web_file_url;
    /**
     * Kept as a string, so compare it by string value, not as a boolean.
     */
    private String pdf_review_flg;
    /**
     * Held as raw text with no parsing, so any date format passes through unchanged.
     */
    private String publish_date;
    private String author;
    /**
     * This and the other has_ fields are strings, so checking one needs an equals on the expected
     * text, and null means nothing was set.
     */
    private String has_sub_info;
    /**
     * Counts default to 0 when they are not set.
     */
    private int reply_count;
    private int download_count;
    private String has_back_ver;
    private String has_inter;
    private String has_trans;
    private String has_relate;
    /**
     * Unlike the has_ flags this one is an int, so it defaults to 0 rather than null.
     */
    private int web_full_text_login;
    private String web_full_text_link;
    private String reference;
    /**
     * Also an int, so compare it numerically; an unset value reads as 0.
     */
    private int copyright_method;
    private String copyright_name;
    private String web_file_id;
    private String web_file_name;
    /**
     * The file size is a string, so no numeric check or unit conversion happens here.
     */
    private String web_file_size;
    private String description;
    /**
     * Null until set. The getter and setter pass the same list reference, so edits through either
     * side change this bean.
     */
    private List<String> pdf_review_id;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSub_type() {
        return sub_type;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Returns the stored text without formatting.
     */
    public String getPublish_date() {
        return publish_date;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getDownload_count() {
        return download_count;
    }

    public void setDownload_count(int download_count) {
        this.download_count = download_count;
    }

    public int getCopyright_method() {
        return copyright_method;
    }

    public void setCopyright_method(int copyright_method) {
        this.copyright_method = copyright_method;
    }

    public String getCopyright_name() {
        return copyright_name;
    }

    public void setCopyright_name(String copyright_name) {
        this.copyright_name = copyright_name;
    }

    public String getWeb_file_id() {
        return web_file_id;
    }

    public void setWeb_file_id(String web_file_id) {
        this.web_file_id = web_file_id;
    }

    public String getWeb_file_name() {
        return web_file_name;
    }

    public void setWeb_file_name(String web_file_name) {
        this.web_file_name = web_file_name;
    }

    public String getWeb_file_size() {
        return web_file_size;
    }

    public void setWeb_file_size(String web_file_size) {
        this.web_file_size = web_file_size;
    }

    public String getWeb_file_url() {
        return web_file_url;
    }

    public void setWeb_file_url(String web_file_url) {
        this.web_file_url = web_file_url;
    }

    public int getWeb_full_text_login() {
        return web_full_text_login;
    }

    public void setWeb_full_text_login(int web_full_text_login) {
        this.web_full_text_login = web_full_text_login;
    }

    public String getWeb_full_text_link() {
        return web_full_text_link;
    }

    public void setWeb_full_text_link(String web_full_text_link) {
        this.web_full_text_link = web_full_text_link;
    }

    public String getPdf_review_flg() {
        return pdf_review_flg;
    }

    public void setPdf_review_flg(String pdf_review_flg) {
        this.pdf_review_flg = pdf_review_flg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_cn() {
        return title_cn;
    }

    public void setTitle_cn(String title_cn) {
        this.title_cn = title_cn;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Returns the raw flag text, which may be null.
     */
    public String getHas_sub_info() {
        return has_sub_info;
    }

    public void setHas_sub_info(String has_sub_info) {
        this.has_sub_info = has_sub_info;
    }

    public String getHas_back_ver() {
        return has_back_ver;
    }

    public void setHas_back_ver(String has_back_ver) {
        this.has_back_ver = has_back_ver;
    }

    public String getHas_inter() {
        return has_inter;
    }

    public void setHas_inter(String has_inter) {
        this.has_inter = has_inter;
    }

    public String getHas_trans() {
        return has_trans;
    }

    public void setHas_trans(String has_trans) {
        this.has_trans = has_trans;
    }

    public String getHas_relate() {
        return has_relate;
    }

    public void setHas_relate(String has_relate) {
        this.has_relate = has_relate;
    }

    /**
     * Returns the stored list, not a copy, and it may be null.
     */
    public List<String> getPdf_review_id() {
        return pdf_review_id;
    }

    /**
     * Keeps the caller's list, so later changes to that list show up here.
     */
    public void setPdf_review_id(List<String> pdf_review_id) {
        this.pdf_review_id = pdf_review_id;
    }
}
