/*
 * Holds a list of question entries, each with counts, its asker and an answer wrapper. The
 * wrapper's data carries the answer id, text and answerer. The asker field reuses the answerer's
 * UserBean type, so both expose the same nick, thumb and certified fields. No class here has a
 * setter, and QuestionPlanetAdapter reads only each entry's title.
 */
package cn.dorvebex.search.found.model;

import java.io.Serializable;
import java.util.List;

/**
 * 问答列表（发现页、问题星球、我的问答、关注、收藏）: data[]{id, q_id, title, zan_count, answer_count,
 * created_at, user, answer{data{answer_id, text, user{nick, thumb, certified}}}}.
 */
public class QuestionListBean implements Serializable {

    /**
     * Null rather than empty when not populated, and QuestionPlanetAdapter.setData stores whatever
     * list it is given.
     */
    private List<DataBeanX> data;

    public List<DataBeanX> getData() {
        return data;
    }

    public static class DataBeanX implements Serializable {
        /**
         * id and q_id are separate ints, and nothing here relates them.
         */
        private int id;
        private int q_id;
        private String title;
        private int zan_count;
        private int answer_count;
        private String created_at;
        // 提问者，与回答者同一结构
        private AnswerBean.DataBean.UserBean user;
        /**
         * The answer is wrapped one level deeper, so reading its text takes
         * getAnswer().getData().getText(), with a null check at each step.
         */
        private AnswerBean answer;

        public int getId() {
            return id;
        }

        public int getQ_id() {
            return q_id;
        }

        public String getTitle() {
            return title;
        }

        public int getZan_count() {
            return zan_count;
        }

        public int getAnswer_count() {
            return answer_count;
        }

        public String getCreated_at() {
            return created_at;
        }

        public AnswerBean.DataBean.UserBean getUser() {
            return user;
        }

        public AnswerBean getAnswer() {
            return answer;
        }

        public static class AnswerBean implements Serializable {
            private DataBean data;

            public DataBean getData() {
                return data;
            }

            public static class DataBean implements Serializable {
                private int answer_id;
                // 回答内容，URL 编码的 HTML
                private String text;
                private UserBean user;

                public int getAnswer_id() {
                    return answer_id;
                }

                public String getText() {
                    return text;
                }

                public UserBean getUser() {
                    return user;
                }

                /**
                 * Carries no user id, unlike the user beans in the other models, so an asker or
                 * answerer from a list entry holds only nick, thumb and certified.
                 */
                public static class UserBean implements Serializable {
                    private String nick;
                    private String thumb;
                    // "Y" 为认证用户
                    private String certified;

                    public String getNick() {
                        return nick;
                    }

                    public String getThumb() {
                        return thumb;
                    }

                    public String getCertified() {
                        return certified;
                    }
                }
            }
        }
    }
}
