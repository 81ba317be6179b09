// Stand-in for MobTech ShareSDK's Platform: no share or sign-in service here; sign-in answers with
// the user that Wechat.setUser (or the wechat.userid / wechat.unionid / wechat.nickname run settings)
// gives, else reports onError; a share reports onComplete at once.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_WXMINIPROGRAM = 11;
    public static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.userId = null;
    }

    /** Signs in and hands the user's info to the listener; without a given user, onError. */
    public void showUser(String account) {
        if (listener == null) return;
        HashMap<String, Object> user = user();
        if (user == null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no " + name + " client here"));
            return;
        }
        db.userId = (String) user.get("userid");
        listener.onComplete(this, ACTION_USER_INFOR, user);
    }

    /** The user info this platform signs in with, or null. */
    protected HashMap<String, Object> user() {
        return null;
    }

    /**
     * Reports onComplete at once with an empty map and sends nothing, unlike ShareSDK, which
     * passes the share to the platform's client.
     */
    public void share(ShareParams params) {
        if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setShareType(int type) { values.put("shareType", type); }
        public void setTitle(String title) { values.put("title", title); }
        public void setText(String text) { values.put("text", text); }
        public void setUrl(String url) { values.put("url", url); }
        public void setImageUrl(String url) { values.put("imageUrl", url); }
        public void setImagePath(String path) { values.put("imagePath", path); }
        public void setImageData(Bitmap data) { values.put("imageData", data); }
        public void setSite(String site) { values.put("site", site); }
        public void setSiteUrl(String url) { values.put("siteUrl", url); }
        public void setWxUserName(String name) { values.put("wxUserName", name); }
        public void setWxPath(String path) { values.put("wxPath", path); }
        public void setWxMiniProgramType(int type) { values.put("wxMiniProgramType", type); }
    }
}
