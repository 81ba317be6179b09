/*
 * Bridges a JS share request to a native share dialog and reports the outcome back to JS.
 * openShare reads the share fields from the JSON, installs a new handler bound to the caller's
 * Callback in the static shareHandler, and then opens the dialog through openShareDialog. The
 * dialog gets the single static listener, which turns the share SDK's complete, cancel and error
 * events into messages 1, 2 and 3 on shareHandler. The handler turns those messages into
 * applySuccess or applyFail calls. Because shareHandler is static and replaced on each call,
 * results go to the callback of the most recent openShare.
 */
package cn.dorvebex.search.jsBridgeApi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.dorvebex.android.share.ShareBean;
import cn.dorvebex.search.R;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.widget.ShareSimpleDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.quick.jsbridge.bridge.Callback;
import com.quick.jsbridge.bridge.IBridgeImpl;
import com.quick.jsbridge.view.IQuickFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JS 桥接的分享接口
 */
public class ShareApi implements IBridgeImpl {

    public static final String RegisterName = "share";
    /**
     * Platform name from the latest success message. The cancel branch also reports this value,
     * which stays null until a share has succeeded.
     */
    private static String share_platform;
    /**
     * Replaced on every openShare call; the static listener posts to whichever handler is current
     * when the SDK reports back.
     */
    private static Handler shareHandler;

    /**
     * 打开分享对话框，并把分享结果回传给 JS
     * @param loadFragment
     * @param loader
     * @param jsonObject 参数值: url_share, title, description, url_img, share_type, userid
     * @param callback
     */
    public static void openShare(final IQuickFragment loadFragment, final WebView loader, JSONObject jsonObject, final Callback callback){

        // optString yields an empty string for a missing key. An empty url skips the share_from
        // and userid suffix in openShareDialog.
        String url= jsonObject.optString("url_share");
        String title=jsonObject.optString("title");
        String description=jsonObject.optString("description");
        String img=jsonObject.optString("url_img");
        // optInt gives 0 when share_type is absent or not numeric, and the value is passed to
        // ShareBean unchanged.
        Integer shareType=jsonObject.optInt("share_type");
        //添加userid
        long userid=jsonObject.optLong("userid",0);

        // new Handler() binds to the calling thread's Looper, so openShare must run on a thread
        // that has one; listener messages are then handled on that thread.
        shareHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        SnackbarUtil.showSingletonShort(loadFragment.getPageControl().getActivity(), "\u5206\u4eab\u6210\u529f");
                        share_platform=(String) msg.obj;
                        // result_code is msg.what, so JS sees 1 for success and 2 for cancel.
                        Map<String, Object> successMap = new HashMap<>();
                        successMap.put("share_platform", share_platform);
                        successMap.put("result_code", msg.what);
                        successMap.put("success_msg","\u5206\u4eab\u6210\u529f");
                        callback.applySuccess(successMap);
                    }
                    break;
                    // Cancel is still delivered through applySuccess and is told apart only by
                    // result_code 2 and its message.
                    case 2: {
                        Map<String, Object> cancelMap = new HashMap<>();
                        cancelMap.put("share_platform",share_platform);
                        cancelMap.put("result_code", msg.what);
                        cancelMap.put("success_msg","\u5206\u4eab\u53d6\u6d88");
                        callback.applySuccess(cancelMap);
                    }
                    break;
                    // Failure goes to applyFail with a fixed message rather than a result map.
                    case 3: {
                        callback.applyFail("\u5206\u4eab\u5931\u8d25");
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        // The handler must be assigned before the dialog opens, because the listener posts to
        // shareHandler as soon as a platform reports back.
        openShareDialog(loadFragment.getPageControl().getContext(), userid, url, title, description,img, shareType);
    }

    /**
     * One listener is shared by every dialog. It converts SDK callbacks into messages so the JS
     * callback runs on the handler's thread.
     */
    private static PlatformActionListener mSharePlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            Message msg = new Message();
            msg.what = 1;
            // The platform name travels as msg.obj and becomes share_platform in the success map.
            msg.obj = platform.getName();
            shareHandler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            shareHandler.sendEmptyMessage(2);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            throwable.printStackTrace();
            Message msg = new Message();
            msg.what = 3;
            msg.obj = throwable.getMessage();
            shareHandler.sendMessage(msg);
        }
    };



    /**
     * 打开分享对话框
     * @param ctx
     * @param userid 大于0时附加到分享链接
     * @param url 分享链接
     * @param title 分享标题
     * @param content 分享内容
     * @param imageUrl 分享图标
     * @param shareType
     */
    protected static void openShareDialog(Context ctx, long userid, String url, String title, String content, String imageUrl, Integer shareType) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            url += "share_from=" + AppConst.APP_NAME;
            //判断userID是否存在，存在添加
            if(userid>0){
                url=url+"&userid="+userid;
            }
        }

        ShareBean shareBean = new ShareBean();
        shareBean.title = title;
        shareBean.description = content;
        shareBean.url = url;
        // Falls back to the app icon URL from resources when the page supplies no image.
        if(TextUtils.isEmpty(imageUrl)) {
            shareBean.imageUrl = ctx.getString(R.string.app_icon_url);
        }else {
            shareBean.imageUrl = imageUrl;
        }
        shareBean.site = ctx.getString(R.string.app_name);
        shareBean.siteUrl =ctx.getString(R.string.app_site_url);
        shareBean.shareType=shareType;

        // The dialog receives the static listener, whose events land on the shareHandler set by
        // openShare.
        ShareSimpleDialog shareSimpleDialog = new ShareSimpleDialog(ctx, shareBean, mSharePlatformActionListener);
        shareSimpleDialog.show();
    }


}
