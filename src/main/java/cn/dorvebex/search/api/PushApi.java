/*
 * Forwards a caller-built parameter map to the push open-callback endpoint by POST and returns the
 * reply. Nothing is added to the map here, so the caller must fill it completely.
 */
package cn.dorvebex.search.api;

import java.util.HashMap;

import cn.dorvebex.search.common.util.HttpClientUtil;

/**
 * 推送统计接口
 */
public class PushApi extends DorvebexBaseApi {

    private static final String URL_PUSH_OPEN = "https://push.app.example/api/callback/open";

    /**
     * 推送消息点击上报，params {info: 加密的点击信息}
     */
    public static String getOpenData(HashMap<String, Object> params) throws Exception {
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_PUSH_OPEN, params, getYmtinfoUserid());
    }
}
