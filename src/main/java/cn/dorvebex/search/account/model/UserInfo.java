/*
 * Holds a user account, read from a login or profile JSON object. ThirdLoginAsyncTask and
 * UserYedunOneClickLoginTask build it from their responses and either save it through UserUtil or
 * copy its fields into shared preferences. A null object leaves everything at its defaults.
 */
package cn.dorvebex.search.account.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable{
    public String userid;
    public String nick;
    public String avatar;
    public String email;
    /**
     * time and id are never set by the JSON constructor.
     */
    public long time;
    public String token;
    public String token_secret;
    public int is_user_profile_complete;
    public String mobile;//手机号
    public int mobile_bind;//手机号是否绑定
    public String id;
    //是否是当前活跃的用户
    public int is_current;
    public int level;
    public int experience;
    public int score;//麦粒
    public int scorelocked;//锁定麦粒
    public String province;//省份/地域
    public String city;//城市


    public UserInfo() {
    }

    public UserInfo(JSONObject userJson) {
        if (userJson != null) {
            userid = userJson.optString("userid");
            // Accepts either key for the id: "userid" is tried first, then "user_id" if the first
            // is missing or empty.
            if (TextUtils.isEmpty(userid)) {
                userid = userJson.optString("user_id");
            }
            nick = userJson.optString("nick");
            avatar = userJson.optString("avatar");
            // Same fallback pattern: "thumb" is used only when "avatar" is missing or empty.
            if (TextUtils.isEmpty(avatar)) {
                avatar = userJson.optString("thumb");
            }
            email = userJson.optString("email");
            token = userJson.optString("token");
            token_secret = userJson.optString("token_secret");
            // The JSON key is "user_profile_complete", without the is_ prefix.
            is_user_profile_complete = userJson.optInt("user_profile_complete");
            province = userJson.optString("province");
            city = userJson.optString("city");
            level = userJson.optInt("level");
            experience = userJson.optInt("experience");
            score = userJson.optInt("score");
            scorelocked = userJson.optInt("scorelocked");
            mobile = userJson.optString("mobile");
            // Filled from the key "is_mobile_bind".
            mobile_bind = userJson.optInt("is_mobile_bind");
        }
    }
}
