/*
 * Wraps the user-center endpoints for password login, third-party login, binding and unbinding a
 * third-party account, reading bind info and reporting app access. Each method fills a fresh
 * HashMap with its own fields plus source "app" and an app name. It then hands the map, with
 * getYmtinfoUserid(), to HttpClientUtil and returns the reply string unparsed. The login and bind
 * methods take the app name from the caller, while unbind, bind info and access use the inherited
 * app_name. No state is kept between calls; the later methods need a token supplied by the caller.
 */
package cn.dorvebex.search.api;

import java.util.HashMap;

import cn.dorvebex.search.account.model.UserThirdBind;
import cn.dorvebex.search.common.util.HttpClientUtil;

/**
 * 用户中心登录、第三方绑定接口
 */
public class NetApi extends DorvebexBaseApi {

    private static final String URL_USER = "https://api.app.example/user/";
    private static final String URL_USER_AUTH = URL_USER + "user_auth.php";
    private static final String URL_USER_AUTH_BY_THIRD = URL_USER + "user_auth_by_third.php";
    private static final String URL_USER_THIRD_BIND = URL_USER + "third/bind.php";
    private static final String URL_USER_THIRD_UNBIND = URL_USER + "third/unbind.php";
    private static final String URL_USER_THIRD_BIND_INFO = URL_USER + "third/bind_info.php";
    private static final String URL_USER_ACCESS_APP = URL_USER + "user_access_app.php";

    /**
     * Password login: the password is put into the POST form exactly as given, and the reply is
     * returned without any check of its code.
     */
    public static String getUserAuth(String account, String passwd, String vid, String appName) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_name", account);
        params.put("passwd", passwd);
        params.put("vid", vid);
        params.put("source", "app");
        params.put("app_name", appName);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_AUTH, params, getYmtinfoUserid());
    }

    /**
     * Login with an outside identity, which authType and unionid together name; vid and the
     * caller's appName are sent with them.
     */
    public static String getUserAuthByThird(String vid, String authType, String unionid, String appName) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("vid", vid);
        params.put("auth_type", authType);
        params.put("unionid", unionid);
        params.put("source", "app");
        params.put("app_name", appName);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_AUTH_BY_THIRD, params, getYmtinfoUserid());
    }

    /**
     * Reads six fields straight off bind, so bind must not be null. Its figureUrl field is sent
     * under the key figure_url, while the other five keep their field names.
     */
    public static String userThirdBind(String token, String vid, UserThirdBind bind, String appName) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vid", vid);
        params.put("auth_type", bind.auth_type);
        params.put("unionid", bind.unionid);
        params.put("third_nick", bind.third_nick);
        params.put("wechat_id", bind.wechat_id);
        params.put("wechat_name", bind.wechat_name);
        params.put("figure_url", bind.figureUrl);
        params.put("source", "app");
        params.put("app_name", appName);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_THIRD_BIND, params, getYmtinfoUserid());
    }

    /**
     * Names the binding to remove by auth_type and unionid together with the token; unlike bind,
     * it sends no vid.
     */
    public static String userThirdUnBind(String token, String authType, String unionid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("auth_type", authType);
        params.put("unionid", unionid);
        params.put("source", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_THIRD_UNBIND, params, getYmtinfoUserid());
    }

    /**
     * The only GET request among these methods; it sends just the token and the fixed source and
     * app-name fields.
     */
    public static String userThirdBindInfo(String token) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("source", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpGetWithCookie(URL_USER_THIRD_BIND_INFO, params, getYmtinfoUserid());
    }

    /**
     * Posts only the token with the fixed fields; whether access was granted is left to the caller
     * to read from the reply.
     */
    public static String userAccessApp(String token) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("source", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_ACCESS_APP, params, getYmtinfoUserid());
    }
}
