/*
 * Routes a login request either into a one-click phone login through a shared QuickLogin instance
 * or into an Intent for AccountLoginActivity. The shorter getLoginIntent overloads call the
 * six-argument one, defaulting type to null and oneClick to false. When no union user ID is
 * stored, the helper is set up and given a UI config. doOnePass then runs, either at once or after
 * the mobile number is prefetched. A token success runs the one-click login task, and a token
 * failure opens the ordinary login screen. The static start flag carries a failed prefetch over to
 * the Intent returned by a later call. hashUserID separately turns a numeric user ID into a digit
 * string.
 */
package cn.dorvebex.search.account.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dorvebex.android.account.activity.AccountLoginActivity;
import cn.dorvebex.android.account.util.QuickLoginUiConfigUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.DeepLinkingData;
import cn.dorvebex.search.account.task.UserYedunOneClickLoginTask;
import cn.dorvebex.search.common.util.SharedManager;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.zip.CRC32;

import org.json.JSONObject;

public class AccountUtil {

    // 预取号失败时置为true，下次调用时返回普通登录页的Intent
    private static boolean start = false;
    /**
     * Created on the first call that reaches one-click login and reused afterwards, so only that
     * first call's Application and app ID take effect.
     */
    private static QuickLogin loginHelper;

    /**
     * Subtracts the user ID from a fixed CRC32 value, then wraps that difference between the first
     * three and last two digits of a second CRC32 taken over the difference plus a suffix. A user
     * ID larger than the first checksum puts a minus sign right after the three head digits.
     */
    public static String hashUserID(long userId) {
        CRC32 hash = new CRC32();
        hash.update("asdfwrew.USER_SEED".getBytes());
        long checksumCode = hash.getValue();
        checksumCode -= userId;
        hash = new CRC32();
        hash.update((checksumCode + "werhhs.USER_SEED2").getBytes());
        String head, tail;
        tail = String.valueOf(hash.getValue());
        // head and tail come from the same decimal checksum string, so they overlap when it has
        // fewer than five digits.
        head = tail.substring(0, 3);
        tail = tail.substring(tail.length() - 2);
        return head + checksumCode + tail;
    }

    public static Intent getLoginIntent(Context context, String from, String dataFunc, DeepLinkingData mDeepLinkingData) {
        return getLoginIntent(context, from, dataFunc, mDeepLinkingData, null, false);
    }

    public static Intent getLoginIntent(final Context context, String from, String dataFunc, DeepLinkingData mDeepLinkingData, String type) {
        return getLoginIntent(context, from, dataFunc, mDeepLinkingData, type, false);
    }

    /**
     * Gives a non-null Intent only when start is already true at the check below; every path that
     * launches one-click login returns null.
     */
    public static Intent getLoginIntent(final Context context, String from, String dataFunc, DeepLinkingData mDeepLinkingData, String type, boolean oneClick) {
        Intent intent = null;
        String unionUserId = null;

        // 非联合登录时读取已保存的联合登录用户ID
        if (!"union".equals(type)) {
            unionUserId = SharedManager.appConfig.getString("union_login_user_userid", null);
        }

        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(from)) {
            bundle.putString("login_from", from);
        }
        if (mDeepLinkingData != null) {
            bundle.putSerializable("deepLinkingData", mDeepLinkingData);
        }
        // 调用易盾
        if (TextUtils.isEmpty(unionUserId)) {
            // The cast requires context to be an Activity whenever no union user ID is stored;
            // doOnePass makes the same cast on token failure.
            Activity activity = (Activity) context;
            if (loginHelper == null) {
                loginHelper = QuickLogin.getInstance(activity.getApplication(), context.getString(R.string.yedun_onepassid));
                loginHelper.setDebugMode(false);       //是否开启debug模式
            }
            // Applied on every call, so each call's from value shapes the login screen even though
            // the helper is reused.
            loginHelper.setUnifyUiConfig(QuickLoginUiConfigUtil.getUiConfig(context, from, loginHelper));
            // 判断是否是直接一键登录
            if (oneClick) {
                doOnePass(loginHelper, context);
            } else {
                //预取号
                loginHelper.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                    @Override
                    public void onGetMobileNumberSuccess(String YDToken, final String mobileNumber) {
                        doOnePass(loginHelper, context);
                    }

                    @Override
                    public void onGetMobileNumberError(String YDToken, final String msg) {
                        // Only sets the flag; the fallback Intent is built when a later
                        // getLoginIntent call reaches the check below.
                        start = true;
                    }
                });
            }
        }
        // With a stored union user ID no QuickLogin work runs, and this check alone decides the
        // result. Clearing the flag first makes each prefetch failure yield one fallback Intent.
        if (start) {
            start = false;
            intent = new Intent(context, AccountLoginActivity.class);
            intent.putExtras(bundle);
        }
        return intent;
    }

    private static void doOnePass(QuickLogin loginHelper, final Context context) {
        if (loginHelper == null) {
            return;
        }
        loginHelper.onePass(new QuickLoginTokenListener() {
            @Override
            public void onCancelGetToken() {
            }

            @Override
            public boolean onExtendMsg(JSONObject json) {
                return super.onExtendMsg(json);
            }

            @Override
            public void onGetTokenSuccess(String accessToken, String mobileNumber) {
                StatServiceUtil.statService(
                        AppApplication.app,
                        "login_passwd_agreement_click",
                        "一键登录-同意协议点击");
                StatServiceUtil.statService(
                        AppApplication.app,
                        "login_oauth_click",
                        "登录-使用手机一键登录点击");
                String androidId = DeviceUtil.getAndroidID(context);
                // The token and number are passed together with the device's Android ID and the
                // fixed "onepass_login" tag.
                new UserYedunOneClickLoginTask(context, accessToken, mobileNumber, androidId, "onepass_login", null).execute();
            }

            @Override
            public void onGetTokenError(String accessToken, final String msg) {
                // Unlike the Intent built in getLoginIntent, this one carries no login_from or
                // deep link extras.
                Intent intent = new Intent(context, AccountLoginActivity.class);
                Activity activity = (Activity) context;
                // The callers handle the login request code.
                activity.startActivityForResult(intent, AccountLoginActivity.REQUEST_CODE_LOGIN);
                activity.finish();
            }
        });
    }
}
