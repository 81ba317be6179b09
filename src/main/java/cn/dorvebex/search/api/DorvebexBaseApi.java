/*
 * Shared static pieces for the API classes: the app name parameter, the current user id as a
 * string, and request signing handed to SignUtil.
 */
package cn.dorvebex.search.api;

import java.util.HashMap;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.SignUtil;

/**
 * 接口公共部分：app_name、cookie 用户标识和接口认证
 */
public class DorvebexBaseApi {

    public static String app_name = AppConst.APP_NAME;

    public static String getYmtinfoUserid() {
        return String.valueOf(UserUtil.getUserid());
    }

    public static String getAuth4Api(HashMap<String, Object> params) {
        return SignUtil.getAuth4Api(params);
    }
}
