/*
 * Holds one question with the answers in this reply, plus a next_item pointer that gives an answer
 * id and question id. Setters exist only for the question's attention flag and for an answer's
 * vote count, vote status and collect flag, so those four can be changed in place. Every other
 * field is read-only once populated. Each nested class is Serializable so the whole tree can be
 * serialized with the outer bean.
 */
package cn.dorvebex.search.found.model;

import java.io.Serializable;
import java.util.List;

/**
 * 问题详情、回答详情: data{title, q_id, description, user_status, attention_question_status, answer_count,
 * next_item{answer_id, q_id}, question_answer[{answer_id, zan_count, zan_status, is_collect, follow_status,
 * answer, created_at, images[], user{user_id, nick, thumb, certified, carclass2}}]}.
 */
public class QuestionAnswerBean implements Serializable {

    /**
     * Null unless populated, so callers of getData must check it before reading any detail.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String title;
        private int q_id;
        private String description;
        // 是否是自己的问题
        private boolean user_status;
        /**
         * The two status flags are primitive booleans, so a value that was never set reads as
         * false.
         */
        private boolean attention_question_status;
        /**
         * This is a separate count field, and nothing here ties it to the length of
         * question_answer, so editing the list does not change it.
         */
        private int answer_count;
        /**
         * May be null when no next item was provided; its two ints read 0 if they were never set.
         */
        private NextItemBean next_item;
        /**
         * Null rather than empty when not populated, so check it before iterating.
         */
        private List<QuestionAnswersBean> question_answer;

        public String getTitle() {
            return title;
        }

        public int getQ_id() {
            return q_id;
        }

        public String getDescription() {
            return description;
        }

        public boolean isUser_status() {
            return user_status;
        }

        public boolean isAttention_question_status() {
            return attention_question_status;
        }

        /**
         * The only setter on the question itself; the title, description and counts have none.
         */
        public void setAttention_question_status(boolean attention_question_status) {
            this.attention_question_status = attention_question_status;
        }

        public int getAnswer_count() {
            return answer_count;
        }

        public NextItemBean getNext_item() {
            return next_item;
        }

        public List<QuestionAnswersBean> getQuestion_answer() {
            return question_answer;
        }

        /**
         * Points at a following answer by the pair answer_id and q_id.
         */
        public static class NextItemBean implements Serializable {
            private int answer_id;
            private int q_id;

            public int getAnswer_id() {
                return answer_id;
            }

            public int getQ_id() {
                return q_id;
            }
        }

        /**
         * One answer with its vote, collect and follow state, its text, images and author.
         */
        public static class QuestionAnswersBean implements Serializable {
            private int answer_id;
            private int zan_count;
            // 0 未操作 1 赞同 2 反对
            private int zan_status;
            private boolean is_collect;
            private boolean follow_status;
            private String answer;
            /**
             * Kept as the string received; no date parsing happens here.
             */
            private String created_at;
            /**
             * May be null when no images were provided, so check before iterating.
             */
            private List<String> images;
            private UserBean user;

            public int getAnswer_id() {
                return answer_id;
            }

            public int getZan_count() {
                return zan_count;
            }

            /**
             * Count and status are stored separately and nothing here keeps them in step. For
             * example, moving zan_status from 0 to 1 with setZan_status leaves zan_count at, say,
             * 10 until setZan_count(11) is also called.
             */
            public void setZan_count(int zan_count) {
                this.zan_count = zan_count;
            }

            public int getZan_status() {
                return zan_status;
            }

            public void setZan_status(int zan_status) {
                this.zan_status = zan_status;
            }

            public boolean isIs_collect() {
                return is_collect;
            }

            public void setIs_collect(boolean is_collect) {
                this.is_collect = is_collect;
            }

            public boolean isFollow_status() {
                return follow_status;
            }

            public String getAnswer() {
                return answer;
            }

            public String getCreated_at() {
                return created_at;
            }

            public List<String> getImages() {
                return images;
            }

            public UserBean getUser() {
                return user;
            }

            /**
             * A different nested class from the user beans in AuthorUserBean and QuestionListBean;
             * this one adds carclass2.
             */
            public static class UserBean implements Serializable {
                private int user_id;
                private String nick;
                private String thumb;
                private String certified;
                private String carclass2;

                public int getUser_id() {
                    return user_id;
                }

                public String getNick() {
                    return nick;
                }

                public String getThumb() {
                    return thumb;
                }

                public String getCertified() {
                    return certified;
                }

                public String getCarclass2() {
                    return carclass2;
                }
            }
        }
    }
}
