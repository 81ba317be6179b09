/*
 * Reads and writes the logged-in user's data as entries in SharedManager.userConfig; the "user_id"
 * and "user_token" keys written by saveLoginUser are the ones the getters read back.
 */
package cn.dorvebex.android.account.util;

import android.content.SharedPreferences;

import cn.dorvebex.search.account.model.UserInfo;
import cn.dorvebex.search.common.util.SharedManager;

public class UserUtil {

    public static long getUserid() {
        // With no saved user, the default "0" yields 0; a stored non-numeric value makes parseLong
        // throw NumberFormatException.
        return Long.parseLong(SharedManager.userConfig.getString("user_id", "0"));
    }

    public static String getUserToken() {
        return SharedManager.userConfig.getString("user_token", "");
    }

    /**
     * 保存登录用户信息
     */
    public static void saveLoginUser(UserInfo user) {
        // user must be non-null. All fields go through one editor so they are applied together,
        // and a null string field removes its key instead of storing a value.
        SharedPreferences.Editor editor = SharedManager.userConfig.edit();
        editor.putString("user_id", user.userid);

        editor.putString("user_nick", user.nick);
        editor.putString("user_avatar", user.avatar);
        editor.putString("user_email", user.email);
        editor.putString("user_token", user.token);

        editor.putString("user_mobile", user.mobile);
        editor.putInt("mobile_bind", user.mobile_bind);
        editor.putInt("is_user_profile_complete", user.is_user_profile_complete);

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getUserid already sees the new id.
        editor.apply();
    }

    public static void clearCurrentUser() {
        SharedPreferences.Editor editor = SharedManager.userConfig.edit();
        // Removes every key in userConfig, not only the ones saveLoginUser writes.
        editor.clear();
        editor.apply();
    }

}
