/*
 * Holds third-party account binding data. ThirdLoginAsyncTask reads only auth_type and unionid
 * from it when it requests a login.
 */
package cn.dorvebex.search.account.model;

import java.io.Serializable;

public class UserThirdBind implements Serializable {
    public static final String AUTH_TYPE_WEIBO = "weibo";
    public static final String AUTH_TYPE_QQ = "qq";
    public static final String AUTH_TYPE_WECHAT = "wechat";

    public String auth_type;
    public String third_nick;
    public String wechat_id;
    public String unionid;
    public String wechat_name;
    public String figureUrl;
}
