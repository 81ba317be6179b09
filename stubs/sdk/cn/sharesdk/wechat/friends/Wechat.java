// Stand-in for MobTech ShareSDK's WeChat platform: no WeChat client here; it signs in the user that
// setUser (a test's call) or the run settings wechat.userid / wechat.unionid / wechat.nickname give.
package cn.sharesdk.wechat.friends;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";
    private static HashMap<String, Object> user;

    public Wechat() {
        super(NAME);
    }

    /** Sets the WeChat user to sign in (keys userid, unionid, nickname, headimgurl); null clears it. */
    public static void setUser(HashMap<String, Object> info) {
        user = info;
    }

    @Override
    protected HashMap<String, Object> user() {
        if (user != null) return new HashMap<>(user);
        String id = System.getProperty("wechat.userid");
        if (id == null) return null;
        HashMap<String, Object> info = new HashMap<>();
        info.put("userid", id);
        info.put("unionid", System.getProperty("wechat.unionid"));
        info.put("nickname", System.getProperty("wechat.nickname", id));
        return info;
    }
}
