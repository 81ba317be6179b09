/*
 * Runs a third-party sign-in through ShareSDK and hands the result to the app's login task.
 * thirdAuthorize attaches a listener to the given Platform and asks it for user info. On success
 * the listener calls doLoginThird, which picks the identifier to send, fills a UserThirdBind and
 * starts ThirdLoginAsyncTask with the device's Android ID. loginFrom and deepLinkingData pass
 * unchanged from the first call through to the task.
 */
package cn.dorvebex.android.account.util;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.DeepLinkingData;
import cn.dorvebex.search.account.model.UserThirdBind;
import cn.dorvebex.search.account.task.ThirdLoginAsyncTask;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * 第三方登录的工具类
 */
public class ThirdLoginUtil {

    /**
     * 第三方登录
     */
    public static void thirdAuthorize(Context context, Platform thirdPlatform, String loginFrom, DeepLinkingData deepLinkingData) {
        // A null platform ends the call silently, with no message shown.
        if (thirdPlatform == null) {
            return;
        }
        // The listener must be set before showUser below, because that call is what triggers these
        // callbacks.
        thirdPlatform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Each callback acts only on ACTION_USER_INFOR and ignores events for other
                // actions, except that onError still prints the stack trace for every action.
                if (i == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = new Object[]{platform, hashMap};
                    //唤起授权后进一步登录
                    SnackbarUtil.showSingletonShort(context, context.getString(R.string.auth_complete));
                    // The platform's stored user id goes in as the fallback identifier;
                    // doLoginThird prefers the map's "unionid" entry when it is non-empty.
                    doLoginThird(context, platform.getName(), platform.getDb().getUserId(),
                            hashMap, loginFrom, deepLinkingData);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (i == Platform.ACTION_USER_INFOR) {
                    //清除授权
                    if (platform != null && platform.isAuthValid()) {
                        // Dropping a still-valid stored authorization makes the next attempt start
                        // a fresh authorization.
                        platform.removeAccount(true);
                    }
                    SnackbarUtil.showSingletonShort(context, context.getString(R.string.auth_error));
                }
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (i == Platform.ACTION_USER_INFOR) {
                    //取消授权
                    SnackbarUtil.showSingletonShort(context, context.getString(R.string.auth_cancel));
                }
            }
        });
        // Applied before showUser so the setting governs this authorization.
        thirdPlatform.SSOSetting(false);
        thirdPlatform.showUser(null);//授权并获取用户信息
    }


    /**
     * 第三方登录，获取unionid后，登录医脉通
     *
     * @param authType 第三方的类型
     * @param unionid  第三方登录的唯一识别码
     */
    public static void doLoginThird(Context context, String authType, String unionid, HashMap<String, Object> hashMap,
                                    String loginFrom, DeepLinkingData deepLinkingData) {
        // Returns without feedback when the fallback id is empty or no user map was supplied.
        if (TextUtils.isEmpty(unionid) || hashMap == null) {
            return;
        }
        String thirdToken = unionid;
        // authType must be non-null. auth_type is sent lowercased (for example, "AbC" becomes
        // "abc"), while the WeChat check below compares the original authType.
        String lowerAuthType = authType.toLowerCase();
        if (hashMap.get("unionid") != null) {
            // The cast assumes a String value. A non-empty value replaces the fallback: a fallback
            // of "a1" with a map unionid of "u9" sends "u9", while an empty map value keeps "a1".
            String uid = (String) hashMap.get("unionid");
            if (!TextUtils.isEmpty(uid)) {
                thirdToken = uid;
            }
        }
        if (TextUtils.isEmpty(thirdToken)) {
            return;
        }
        UserThirdBind userThirdBind = new UserThirdBind();
        userThirdBind.auth_type = lowerAuthType;
        userThirdBind.unionid = thirdToken;
        // Both nickname and figureUrl end up null when their keys are absent from the map.
        userThirdBind.third_nick = (String) hashMap.get("nickname");
        userThirdBind.figureUrl = hashMap.containsKey("headimgurl") ? (String) hashMap.get("headimgurl") : null;
        // Only WeChat logins fill wechat_name; other platforms leave it at UserThirdBind's
        // default.
        if (Wechat.NAME.equals(authType)) {
            userThirdBind.wechat_name = AppConst.APP_NAME;
        }
        String androidId = DeviceUtil.getAndroidID(context);
        // 开始登录的流程
        new ThirdLoginAsyncTask(context, loginFrom, androidId, userThirdBind, deepLinkingData).execute();
    }

}
