/*
 * Asks the server for the current privacy-policy state and returns the raw reply string for the
 * caller to parse. The request carries the policy version the client knows, the app version name,
 * a fixed source of "app" and the inherited app_name.
 */
package cn.dorvebex.search.api;

import java.util.HashMap;

import cn.dorvebex.search.common.util.HttpClientUtil;

/**
 * 运营推广接口
 */
public class DorvebexPromotionApi extends DorvebexBaseApi {

    private static final String URL_PRIVACY_POLICY = "https://api.app.example/promotion/privacy_policy.php";

    /**
     * 隐私政策：data {is_show_again, url, version, popup_desc}
     */
    public static String getPrivacyPolicy(String privacyVersion, String appVersionName) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // The two version strings go under different keys, privacy_version and version, so passing
        // them in swapped order sends each value under the wrong key.
        params.put("privacy_version", privacyVersion);
        params.put("version", appVersionName);
        params.put("source", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpGetWithCookie(URL_PRIVACY_POLICY, params, getYmtinfoUserid());
    }
}
