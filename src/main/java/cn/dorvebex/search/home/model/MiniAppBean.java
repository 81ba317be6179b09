/*
 * Holds two lists of the same MiniBean type, one per app source, so the same item code can handle
 * both. Either list is null if it was never filled.
 */
package cn.dorvebex.search.home.model;

import java.util.List;

/**
 * 全部小应用：微信小程序（wechat）与医搜小应用（yisou），is_add 表示已加入我的小应用
 */
public class MiniAppBean {

    private List<MiniBean> wechat;
    private List<MiniBean> yisou;

    public List<MiniBean> getWechat() {
        return wechat;
    }

    public List<MiniBean> getYisou() {
        return yisou;
    }

    public static class MiniBean {
        private int id;
        /**
         * A boolean that defaults to false, so an entry without the flag counts as not added.
         */
        private boolean is_add;
        private String tool_name;
        private String icon;

        public int getId() {
            return id;
        }

        public boolean isIs_add() {
            return is_add;
        }

        public String getTool_name() {
            return tool_name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
