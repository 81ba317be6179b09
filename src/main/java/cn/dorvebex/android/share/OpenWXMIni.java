/*
 * Builds a WeChat OpenSDK request to launch the release build of a mini program. It sends the
 * request through an API object created with the app id from resources.
 */
package cn.dorvebex.android.share;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.dorvebex.search.R;

/**
 * 打开微信小程序
 */
public class OpenWXMIni {
    public static void openWXMIni(Context context, String userName, String path) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        // The release type is fixed, so userName and path always target the published mini
        // program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
