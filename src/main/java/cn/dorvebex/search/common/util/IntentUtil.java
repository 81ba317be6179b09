/*
 * Builds the Intent that opens a link, or launches a WeChat mini program directly and returns
 * null. The six-argument getIntent4Url does the routing, and the two short overloads only fill in
 * defaults. A network URL whose host is under the app's own domains gets an app_name parameter and
 * the user token, then opens in the JS-bridge QuickWebLoader, the system browser or
 * ViewWebActivity, as urlOpenType says. Other hosts go to the system browser. goUserCertify opens
 * either the server certification page with its parameters in the query string or the native
 * "user_certify" route through Router. Callers must handle a null Intent.
 */
package cn.dorvebex.search.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;

import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.activity.ViewWebActivity;
import cn.dorvebex.search.common.constant.AppConst;

import com.chenenyu.router.Router;
import com.quick.jsbridge.bean.QuickBean;
import com.quick.jsbridge.view.QuickWebLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 打开页面的封装
 */
public class IntentUtil {

    public static final String URL_OPEN_TYPE_BROWSER = "browser";
    public static final String WEBVIEW_TYPE_QUICK = "quick";

    public static Intent getIntent4Url(Context context, String url) {
        // All optional arguments are null, so wx_mini_type becomes "webview" and urlOpenType
        // becomes quick, which means an in-domain URL opens in QuickWebLoader with no spread
        // source.
        return getIntent4Url(context, null, null, url, null, null);
    }

    public static Intent getIntent4Url(Context context, String url, String fromSpread) {
        // Same quick path, but fromSpread is carried into the "certify_from_spread" extra when the
        // host matches.
        return getIntent4Url(context, null, WEBVIEW_TYPE_QUICK, url, "", fromSpread);
    }

    public static Intent getIntent4Url(
            Context context,
            String wx_mini_type,
            String urlOpenType,
            String url,
            String userName,
            String fromSpread) {
        // 微信小程序
        if(android.text.TextUtils.isEmpty(wx_mini_type)) wx_mini_type = "webview";
        // Any type containing "mini" counts, such as "wx_mini". The request is sent through the
        // WeChat SDK here as a side effect. userName selects the program and url becomes its inner
        // path only when non-empty. Returning null tells callers that no Activity should be
        // started.
        if (wx_mini_type.contains("mini")) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id));
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            if(!android.text.TextUtils.isEmpty(url)){
                req.path = url;
            }
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
            return null;
        }

        Intent intent = null;
        // http and https are accepted, so null, empty and other-scheme URLs return null. This
        // check runs before trim(), so url is non-null from here on.
        if(!URLUtil.isNetworkUrl(url)) return intent;
        // 外链跳转
        String trimUrl = url.trim();

        // 跳转到系统浏览器
        if (URL_OPEN_TYPE_BROWSER.equals(wx_mini_type)) {
            // A wx_mini_type of "browser" skips the host rules below, so such links never get
            // app_name or the token.
            if (!android.text.TextUtils.isEmpty(trimUrl)) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(trimUrl));
            }
            return intent;
        }


        // An empty urlOpenType defaults to the quick loader.
        if(android.text.TextUtils.isEmpty(urlOpenType)) urlOpenType = WEBVIEW_TYPE_QUICK;

        // 判断如果是medlive跳转地址自动增加app_name字段
        String host = Uri.parse(trimUrl).getHost();
        // The leading dot means only subdomains match. "a.dorvebex.cn" matches, and the bare
        // "dorvebex.cn" falls to the external-link branch.
        if(host != null && (host.endsWith(".dorvebex.cn") || host.endsWith(".medlivedev.cn"))){
            if(!trimUrl.contains("?app_name=") && !trimUrl.contains("&app_name=")){
                if(trimUrl.contains("?")){
                    trimUrl = trimUrl + "&" + "app_name=" + AppConst.APP_NAME;
                }else{
                    trimUrl = trimUrl + "?" + "app_name=" + AppConst.APP_NAME;
                }
            }

            // 自动携带用户信息
            String token = UserUtil.getUserToken();
            Bundle bundle;

            Map<String, String> headersMap = new HashMap<>();

            // The token header is added only when a user token exists. An empty map is still
            // attached for guests.
            if(!android.text.TextUtils.isEmpty(token)){
                headersMap.put("token", token);
            }


            // In quick mode the token travels as an HTTP header on the QuickBean, not in the URL.
            if(WEBVIEW_TYPE_QUICK.equals(urlOpenType)){
                intent = new Intent(context, QuickWebLoader.class);
                QuickBean bean = new QuickBean(trimUrl);
                bean.additionalHttpHeaders = headersMap;
                intent.putExtra("bean", bean);
                bundle = new Bundle();
                bundle.putString("certify_from_spread",fromSpread);
                intent.putExtras(bundle);
            }else if(URL_OPEN_TYPE_BROWSER.equals(urlOpenType)){
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(trimUrl));
            }else {// 跳转到旧webview
                // Any other urlOpenType value lands in the older ViewWebActivity, which gets only
                // the URL under "url" and no token header.
                bundle = new Bundle();
                bundle.putString("url", trimUrl);
                intent = new Intent(context, ViewWebActivity.class);
                intent.putExtras(bundle);
            }

        }else{//外链
            // Links to other hosts open in the system browser unchanged apart from trimming,
            // without app_name or token.
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(trimUrl));
        }

        return intent;
    }

    /**
     * 跳转到认证页面
     */
    public static Intent goUserCertify(Context context, DorvebexUser user, String fromSpread) {
        Intent intent = null;
        Bundle bundle = new Bundle();
        // 1.跳转服务器审核信息
        if (user != null && !android.text.TextUtils.isEmpty(user.certify_url)) {
            String token = UserUtil.getUserToken();
            String certifyUrl = user.certify_url;
            if (!certifyUrl.contains("?")) {// ?不存在
                certifyUrl += "?app_name=" + AppConst.APP_NAME;
            } else {
                certifyUrl += "&app_name=" + AppConst.APP_NAME;
            }
            certifyUrl += "&source=app";
            certifyUrl = certifyUrl + "&from_spread=" +fromSpread;

            certifyUrl = certifyUrl + "&token=" + token;

            intent = new Intent(context, QuickWebLoader.class);
            QuickBean bean = new QuickBean(certifyUrl);
            intent.putExtra("bean", bean);
            bundle.putString("certify_from_spread",fromSpread);
            intent.putExtras(bundle);
        } else {// 2.跳转原生页面审核信息
            // The native route is used when there is no user or no certify_url. The user is
            // attached only if non-null, and Router resolves "user_certify" to the Intent.
            if (user != null) bundle.putSerializable("dorvebex_user", user);
            bundle.putString("certify_from_spread",fromSpread);
            intent = Router.build("user_certify").with(bundle).getIntent(context);
        }
        return intent;
    }
}
