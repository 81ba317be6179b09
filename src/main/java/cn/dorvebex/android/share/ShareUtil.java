/*
 * Copies a ShareBean into ShareSDK share parameters and sends it to WeChat chats, to WeChat
 * Moments, or as a WeChat mini-program card. Each method looks up its platform, fills a fresh
 * ShareParams, attaches the caller's listener and then calls share, so results reach the caller
 * only through that listener. The first two methods may write a default type back into the bean
 * they receive.
 */
package cn.dorvebex.android.share;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/*
 *分享
 */
public class ShareUtil {
    //微信好友
    public static void shareWechat(ShareBean bean, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sharingParams = new Platform.ShareParams();

        // A null or zero type falls back to a web page share, and this is stored in the bean, so
        // later reads of shareType see the default.
        if (bean.shareType == null || bean.shareType == 0) {
            bean.shareType = Platform.SHARE_WEBPAGE;
        }
        sharingParams.setShareType(bean.shareType);
        // Mini-program fields are sent only when the caller chose that type, and they take the
        // path from wxPath.
        if (bean.shareType == Platform.SHARE_WXMINIPROGRAM) {
            sharingParams.setWxMiniProgramType(bean.miniprogramType);
            sharingParams.setWxUserName(bean.wxUserName);
            sharingParams.setWxPath(bean.wxPath);
        }
        sharingParams.setTitle(bean.title);
        // An empty or null description is replaced by the title, so the text line repeats the
        // title.
        if (!TextUtils.isEmpty(bean.description)) {
            sharingParams.setText(bean.description);
        } else {
            sharingParams.setText(bean.title);
        }
        sharingParams.setUrl(bean.url);
        sharingParams.setImageUrl(bean.imageUrl);
        sharingParams.setImagePath(bean.imagePath);
        sharingParams.setImageData(bean.imageData);
        sharingParams.setSite(bean.site);
        sharingParams.setSiteUrl(bean.siteUrl);
        // The listener is attached before share so that the callbacks for this share go to the
        // caller.
        platform.setPlatformActionListener(listener);
        platform.share(sharingParams);
    }

    //微信朋友圈
    public static void shareWechatMoments(ShareBean bean, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sharingParams = new Platform.ShareParams();

        if (bean.shareType == null || bean.shareType == 0) {
            bean.shareType = Platform.SHARE_WEBPAGE;
        }
        sharingParams.setShareType(bean.shareType);
        // Unlike the chat share, Moments gets no bitmap and no mini-program fields, and any stored
        // type is passed through unchanged.
        sharingParams.setImageUrl(bean.imageUrl);
        sharingParams.setImagePath(bean.imagePath);
        sharingParams.setTitle(bean.title);
        if (!TextUtils.isEmpty(bean.description)) {
            sharingParams.setText(bean.description);
        } else {
            sharingParams.setText(bean.title);
        }
        sharingParams.setUrl(bean.url);
        sharingParams.setSite(bean.site);
        sharingParams.setSiteUrl(bean.siteUrl);
        platform.setPlatformActionListener(listener);
        platform.share(sharingParams);
    }

    //微信小程序
    public static void shareWechatMiNi(ShareBean bean, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sharingParams = new Platform.ShareParams();

        // The type is fixed whatever bean.shareType holds. The path comes from wxPathScene and the
        // mini-program type is always 0, so bean.miniprogramType is ignored here. No text is set.
        sharingParams.setShareType(Platform.SHARE_WXMINIPROGRAM);
        sharingParams.setTitle(bean.title);
        sharingParams.setUrl(bean.url);
        sharingParams.setImageData(bean.imageData);
        sharingParams.setImageUrl(bean.imageUrl);
        sharingParams.setWxUserName(bean.wxUserName);
        sharingParams.setWxPath(bean.wxPathScene);
        sharingParams.setWxMiniProgramType(0);
        platform.setPlatformActionListener(listener);
        platform.share(sharingParams);
    }
}
