// Stand-in for MobTech ShareSDK's PlatformDb: holds the signed-in user id of a stand-in platform.
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;

    public String getUserId() {
        return userId;
    }
}
