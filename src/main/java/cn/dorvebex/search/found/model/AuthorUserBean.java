/*
 * Holds the parsed author-profile reply: the author's basic info, three counters and the viewer's
 * follow status. Only follow_status has a setter, so it alone can be changed in place after the
 * object is populated. Every other field is read-only.
 */
package cn.dorvebex.search.found.model;

import java.io.Serializable;

/**
 * 作者主页统计: data{user{user_id, nick, thumb, certified}, statistic_num{follow_me_num, i_follow_num, zan_num},
 * follow_status ("yes" 已关注, "no" 未关注, "myself" 自己)}.
 */
public class AuthorUserBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Object fields default to null, so getUser and getStatistic_num return null unless they were
     * populated.
     */
    public static class DataBean implements Serializable {
        private UserBean user;
        private StatisticNumBean statistic_num;
        /**
         * Kept as a string rather than a boolean because it has three states.
         */
        private String follow_status;

        public UserBean getUser() {
            return user;
        }

        public StatisticNumBean getStatistic_num() {
            return statistic_num;
        }

        public String getFollow_status() {
            return follow_status;
        }

        public void setFollow_status(String follow_status) {
            this.follow_status = follow_status;
        }

        /**
         * The nested classes are Serializable too, because serializing the outer bean walks into
         * them; a non-serializable member would throw NotSerializableException.
         */
        public static class UserBean implements Serializable {
            private int user_id;
            private String nick;
            private String thumb;
            private String certified;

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
        }

        public static class StatisticNumBean implements Serializable {
            /**
             * The counters are primitive ints, so any that were never set read as 0.
             */
            private int follow_me_num;
            private int i_follow_num;
            private int zan_num;

            public int getFollow_me_num() {
                return follow_me_num;
            }

            public int getI_follow_num() {
                return i_follow_num;
            }

            public int getZan_num() {
                return zan_num;
            }
        }
    }
}
