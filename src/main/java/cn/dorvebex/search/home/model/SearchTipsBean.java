/*
 * Stores a question and an id, both set once by the constructor. Only question has a getter, so id
 * cannot be read back through this class.
 */
package cn.dorvebex.search.home.model;

/**
 * 搜索提示
 */
public class SearchTipsBean {
    private String question;
    private String id;

    public SearchTipsBean(String question, String id) {
        this.question = question;
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }
}
