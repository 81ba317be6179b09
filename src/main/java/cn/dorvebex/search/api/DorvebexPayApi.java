/*
 * Builds the member-check request from the user id plus a fixed source of "app" and the inherited
 * app_name, and returns the server's reply string unparsed.
 */
package cn.dorvebex.search.api;

import java.util.HashMap;

import cn.dorvebex.search.common.util.HttpClientUtil;

/**
 * 会员支付接口
 */
public class DorvebexPayApi extends DorvebexBaseApi {

    private static final String URL_CHECK_USER_VIP = "https://api.app.example/pay/check_user_vip.php";

    /**
     * 会员检查：error_msg 为空即会员
     */
    public static String checkUserVip(long userid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userid);
        params.put("source", "app");
        // app_name is not a parameter here; it comes from DorvebexBaseApi.
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpGetWithCookie(URL_CHECK_USER_VIP, params, getYmtinfoUserid());
    }
}
