/*
 * Gift API calls. Each builds a fresh map of token, source "app" and app_name and sends it as a
 * GET through HttpClientUtil together with the user id string, returning the raw response text.
 */
package cn.dorvebex.search.api;

import java.util.HashMap;

import cn.dorvebex.search.common.util.HttpClientUtil;

/**
 * 礼品商城（麦粒）接口
 */
public class DorvebexGiftApi extends DorvebexBaseApi {

    /**
     * 设置支付密码页面
     */
    public static String URL_SET_GIFT_PASSWORD = "https://api.app.example/gift/set_pay_passwd.php";
    /**
     * Each call's parameter map is new, so concurrent calls share no request state; only app_name
     * comes from the static base field.
     */
    private static final String URL_PAY_PASSWD_EXIST = "https://api.app.example/gift/pay_passwd_exist.php";
    private static final String URL_MY_GOLD = "https://api.app.example/gift/my_gold.php";

    public static String giftPayPasswdExist(String token) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("source", "app");
        params.put("app_name", app_name);
        // Any exception from HttpClientUtil propagates to the caller; no response parsing happens
        // here.
        return HttpClientUtil.sendHttpGetWithCookie(URL_PAY_PASSWD_EXIST, params, getYmtinfoUserid());
    }

    public static String getGiftMyGold(String token) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("source", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpGetWithCookie(URL_MY_GOLD, params, getYmtinfoUserid());
    }
}
