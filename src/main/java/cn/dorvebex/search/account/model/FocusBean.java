/*
 * Read-only model of a follow list; each entry has a follow id, a status and the other user's nick
 * and thumb. There are only getters and no constructor sets the fields, so they stay at defaults
 * unless something writes private fields reflectively.
 */
package cn.dorvebex.search.account.model;

import java.util.List;

/**
 * 我的关注 / 关注我的
 */
public class FocusBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int follow_id;
        private int follow_status;
        private FollowUserBean follow_user;

        public int getFollow_id() {
            return follow_id;
        }

        public int getFollow_status() {
            return follow_status;
        }

        public FollowUserBean getFollow_user() {
            return follow_user;
        }

        public static class FollowUserBean {
            private String nick;
            private String thumb;

            public String getNick() {
                return nick;
            }

            public String getThumb() {
                return thumb;
            }
        }
    }
}
