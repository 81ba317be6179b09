/*
 * Builds the quick-login SDK's UnifyUiConfig for three screens: a full-page one-tap login, a
 * full-page phone-number bind, and a dialog-style bind. Each method inflates its own header and
 * "other option" layouts and positions them with RelativeLayout params. It wires their click
 * listeners to the passed QuickLogin so a tap closes the SDK page through quitActivity. It also
 * reads the privacy-policy URL from SharedManager.appConfig, then sets text, colors, offsets and
 * the custom views on a fresh builder. The listeners hold the given context or activity and
 * QuickLogin, so these must stay valid while the SDK page is shown.
 */
package cn.dorvebex.android.account.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.dorvebex.android.account.activity.AccountLoginActivity;
import cn.dorvebex.android.account.activity.UserMobileEditActivity;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.common.util.SharedManager;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;

public class QuickLoginUiConfigUtil {


    /**
     * Config for the one-tap login page. loginFrom decides how the back icon behaves and is
     * forwarded to the password-login screen. The context must be an Activity, because the
     * switch-account click casts it to call startActivityForResult.
     */
    public static UnifyUiConfig getUiConfig(final Context context, final String loginFrom, final QuickLogin quickLogin) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // 欢迎语
        LinearLayout llSlogan = (LinearLayout) inflater.inflate(R.layout.account_login_welcome_inc, null);
        // MATCH_PARENT width with WRAP_CONTENT height lets the header span the page while taking
        // only its content's height, and ALIGN_PARENT_TOP with a zero top margin pins it to the
        // page's top edge.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = 0;
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llSlogan.setLayoutParams(contentParams);
        //左上角返回图标点击
        ImageView leftView = llSlogan.findViewById(R.id.app_header_left);
        // Defaults to true when the key was never stored, so the back icon is hidden only when the
        // launch flow has explicitly stored false.
        boolean isSkipIcon = SharedManager.appConfig.getBoolean("user_skip_login_flg", true);
        // Trace: from "app_loading" with the flag false, the icon is hidden; from "app_loading"
        // with the flag true, or from any other origin, it is shown and clickable. INVISIBLE
        // rather than GONE keeps the icon's space, so the header does not shift.
        if ("app_loading".equals(loginFrom) && !isSkipIcon) {
            leftView.setVisibility(View.INVISIBLE);
        } else {
            leftView.setVisibility(View.VISIBLE);
            leftView.setOnClickListener(v -> {
                StatServiceUtil.statService(AppApplication.app, "login_passwd_back_click", "一键登录-返回按钮点击");
                // 从启动页进入时，返回后进入主界面
                if ("app_loading".equals(loginFrom)) {
                    Intent intent = new Intent(context, MainTabActivity.class);
                    context.startActivity(intent);
                }
                quickLogin.quitActivity();
            });
        }
        // 其他的线上登录方式
        LinearLayout llOtherLogin = (LinearLayout) inflater.inflate(R.layout.account_quick_login_other_inc, null);
        RelativeLayout.LayoutParams linearParamsOtherLogin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Where the login page uses 316 for this block's top margin, the bind page uses 284. If
        // the button or number offsets in the builder below change, this margin may need to move
        // with them.
        linearParamsOtherLogin.setMargins(0, DeviceUtil.dip2px(context, 316), 0, 0);
        linearParamsOtherLogin.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llOtherLogin.setLayoutParams(linearParamsOtherLogin);
        // 切换到其他登录方式
        TextView tvSwitchAccount = llOtherLogin.findViewById(R.id.tv_switch_account);
        tvSwitchAccount.setOnClickListener(v -> {
            // The cast throws ClassCastException if a non-Activity context was passed, which is
            // why this method requires an Activity.
            Activity activity = (Activity) context;
            // The SDK page is closed before the password-login screen starts. loginFrom is carried
            // under "login_from" so that screen receives the same origin this page was given,
            // including null.
            quickLogin.quitActivity();
            Bundle bundle = new Bundle();
            bundle.putString("login_from", loginFrom);
            Intent intent = new Intent(context, AccountLoginActivity.class);
            intent.putExtras(bundle);
            // The callers handle the login request code in onActivityResult.
            activity.startActivityForResult(intent, AccountLoginActivity.REQUEST_CODE_LOGIN);
        });
        // 三方登录标识
        LinearLayout llThirdLogin = (LinearLayout) inflater.inflate(R.layout.account_third_login_inc, null);
        RelativeLayout.LayoutParams linearParamsThirdLogin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearParamsThirdLogin.setMargins(0, 0, 0, DeviceUtil.dip2px(context, 128));
        linearParamsThirdLogin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llThirdLogin.setLayoutParams(linearParamsThirdLogin);

        ImageView ivLoginWechat = llThirdLogin.findViewById(R.id.iv_login_wechat);
        ivLoginWechat.setOnClickListener(v -> { //微信登录
            // 微信授权
            ThirdLoginUtil.thirdAuthorize(context, ShareSDK.getPlatform(Wechat.NAME), null, null);
        });

        // 未配置隐私协议地址时使用默认地址
        String privacyUrl = SharedManager.appConfig.getString("privacy_url", context.getString(R.string.url_privacy_policy));
        // The stored value is used, or the string resource when the key is absent. This check also
        // replaces an explicitly stored empty value with a fixed default address. The key is read
        // on every call, so a changed setting takes effect the next time a config is built.
        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = "https://m.privacy-host.example/nsp/yszc.php";
        }


        // The top offsets grow from the masked number (136) to the slogan (182) to the button
        // (272), which fixes their top-to-bottom order on this page. setPrivacyState(false) makes
        // the agreement checkbox start unchecked. The second protocol link uses privacyUrl from
        // above, while the first comes straight from a string resource.
        return new UnifyUiConfig.Builder()
                .setStatusBarColor(ContextCompat.getColor(context, quick.com.core.R.color.status_bar_color_5))
                .setStatusBarDarkColor(true)
                .setNavigationTitle("一键登录")
                .setNavigationTitleColor(Color.WHITE)
                .setNavigationBackgroundColor(Color.WHITE)
                .setNavigationIcon("header_btn_back")
                .setNavigationHeight(2)
                .setHideNavigation(true)
                .setHideLogo(true)
                // 页面主要UI的设置
                .setMaskNumberColor(ContextCompat.getColor(context, R.color.text_color))
                .setMaskNumberSize(30)
                .setMaskNumberXOffset(0)
                .setMaskNumberTopYOffset(136)
                .setMaskNumberBottomYOffset(0)
                .setSloganSize(14)
                .setSloganColor(ContextCompat.getColor(context, R.color.text_hint_color))
                .setSloganXOffset(0)
                .setSloganTopYOffset(182)
                .setSloganBottomYOffset(0)
                .setLoginBtnText("一键登录")
                .setLoginBtnTextColor(Color.WHITE)
                .setLoginBtnBackgroundRes("main_btn_bg")
                .setLoginBtnWidth(140)
                .setLoginBtnHeight(45)
                .setLoginBtnTextSize(16)
                .setLoginBtnXOffset(0)
                .setLoginBtnTopYOffset(272)
                .setLoginBtnBottomYOffset(0)
                // 授权页隐私栏
                .setPrivacyTextStart("未注册的手机号验证后将自动创建医脉通账号\n登录即同意")
                .setProtocolText("医搜网络服务协议")
                .setProtocolLink(context.getString(R.string.url_user_protocol))
                .setProtocol2Text("隐私政策")
                .setProtocol2Link(privacyUrl)
                .setPrivacyTextEnd("且授权易盾一键登录SDK使用本机号码")
                .setPrivacyTextColor(ContextCompat.getColor(context, R.color.text_hint_color))
                .setPrivacyProtocolColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setPrivacyMarginLeft(16)
                .setPrivacyMarginRight(16)
                .setPrivacyState(false)                                                // 设置CheckBox默认的状态
                .setPrivacyCheckBoxWidth(18)
                .setPrivacyCheckBoxHeight(18)
                .setPrivacySize(12)
                .setPrivacyBottomYOffset(32)
                .setPrivacyTextMarginLeft(8)
                .setCheckBoxGravity(Gravity.TOP)                                                // checkbox 位置
                .setCheckedImageName("app_radio_s")
                .setUnCheckedImageName("app_radio_n")
                .setProtocolPageNavTitle("易盾一键登录SDK服务条款") // 隐私栏条款页面标题设置
                .setProtocolPageNavBackIcon("yd_checkbox_checked")   // 隐私栏条款页面返回按钮图片

                .setProtocolPageNavColor(ContextCompat.getColor(context, R.color.colorAccent))   // 隐私栏条款页面导航栏颜色
                // 自定义控件
                .addCustomView(llSlogan, "layout_welcome", 0, null)
                .addCustomView(llOtherLogin, "layout_other", 0, null)
                .build(context);
    }

    /**
     * Config for the full-page phone-number bind screen. Unlike the login page, the SDK navigation
     * bar stays visible with its own back icon (48 by 48), so no custom back control is inflated.
     * The switch link opens the manual mobile-edit screen with startActivity, so the context is
     * not cast to Activity here.
     */
    public static UnifyUiConfig getUiConfig4Bind(final Context context, final QuickLogin quickLogin) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // 欢迎语
        LinearLayout llBindTip = (LinearLayout) inflater.inflate(R.layout.account_mobile_bind_tip_inc, null);
        // Same top-pinned, full-width placement as the login page's welcome header.
        RelativeLayout.LayoutParams paramsSlogan = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsSlogan.topMargin = 0;
        paramsSlogan.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llBindTip.setLayoutParams(paramsSlogan);

        // 其他的线上登录方式
        LinearLayout llOtherLogin = (LinearLayout) inflater.inflate(R.layout.account_quick_bind_other_inc, null);
        RelativeLayout.LayoutParams linearParamsOtherLogin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Uses 284 where the login page uses 316, matching this page's smaller button offset (236
        // against 272).
        linearParamsOtherLogin.setMargins(0, DeviceUtil.dip2px(context, 284), 0, 0);
        linearParamsOtherLogin.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llOtherLogin.setLayoutParams(linearParamsOtherLogin);
        // 切换到手动修改手机号
        TextView tvSwitchAccount = llOtherLogin.findViewById(R.id.tv_switch_account);
        tvSwitchAccount.setOnClickListener(v -> {
            // Closes the SDK page, then opens the edit screen with an empty bundle; nothing is
            // passed to it and no result is expected back.
            quickLogin.quitActivity();
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, UserMobileEditActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        });

        // 未配置隐私协议地址时使用默认地址
        String privacyUrl = SharedManager.appConfig.getString("privacy_url", context.getString(R.string.url_privacy_policy));
        // Same default-address rule as the login page.
        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = "https://m.privacy-host.example/nsp/yszc.php";
        }

        // Here the slogan (offset 136) sits above the masked number (160), the reverse of the
        // login page, where the number (136) comes before the slogan (182). The privacy text is
        // centered with a zero left margin, and the checkbox uses different check images from the
        // login page.
        return new UnifyUiConfig.Builder()
                .setStatusBarColor(ContextCompat.getColor(context, quick.com.core.R.color.status_bar_color_5))
                .setStatusBarDarkColor(true)
                .setNavigationTitle("绑定手机号")
                .setNavigationTitleColor(ContextCompat.getColor(context, R.color.text_color))
                // 17dp
                .setNavTitleSize(17)
                .setNavigationBackgroundColor(Color.WHITE)
                .setNavigationIcon("header_btn_back")
                .setNavigationBackIconWidth(48)
                .setNavigationBackIconHeight(48)
                .setHideNavigation(false)
                .setHideLogo(true)
                // 页面主要UI的设置
                .setSloganSize(12)
                .setSloganColor(ContextCompat.getColor(context, R.color.text_hint_color))
                .setSloganXOffset(0)
                .setSloganTopYOffset(136)
                .setSloganBottomYOffset(0)
                .setMaskNumberColor(ContextCompat.getColor(context, R.color.text_color))
                .setMaskNumberSize(30)
                .setMaskNumberXOffset(0)
                .setMaskNumberTopYOffset(160)
                .setMaskNumberBottomYOffset(0)
                .setLoginBtnText("一键绑定登录")
                .setLoginBtnTextColor(Color.WHITE)
                .setLoginBtnBackgroundRes("account_quick_login_btn_onepass")
                .setLoginBtnWidth(188)
                .setLoginBtnHeight(45)
                .setLoginBtnTextSize(16)
                .setLoginBtnXOffset(0)
                .setLoginBtnTopYOffset(236)
                .setLoginBtnBottomYOffset(0)
                // 授权页隐私栏
                .setPrivacyTextStart("绑定代表同意")
                .setProtocolText("医搜网络服务协议")
                .setProtocolLink(context.getString(R.string.url_user_protocol))
                .setProtocol2Text("隐私政策")
                .setProtocol2Link(privacyUrl)
                .setPrivacyTextEnd("且授权易盾一键登录SDK使用本机号码")
                .setPrivacyTextColor(ContextCompat.getColor(context, R.color.text_hint_color))
                .setPrivacyProtocolColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setPrivacyMarginLeft(0)
                .setPrivacyMarginRight(16)
                .setPrivacyState(false)                                                // 设置CheckBox默认的状态
                .setCheckBoxGravity(Gravity.TOP)
                .setPrivacyCheckBoxWidth(18)
                .setPrivacyCheckBoxHeight(18)
                .setPrivacySize(12)
                .setPrivacyBottomYOffset(48)
                .setPrivacyTextGravityCenter(true)
                .setCheckedImageName("account_user_info_gender_s")
                .setUnCheckedImageName("account_user_info_gender_n")
                .setProtocolPageNavTitle("易盾一键登录SDK服务条款") // 隐私栏条款页面标题设置
                .setProtocolPageNavBackIcon("yd_checkbox_checked")   // 隐私栏条款页面返回按钮图片

                .setProtocolPageNavColor(ContextCompat.getColor(context, R.color.colorAccent))   // 隐私栏条款页面导航栏颜色
                // 自定义控件
                .addCustomView(llBindTip, "layout_welcome", 0, null)
                .addCustomView(llOtherLogin, "layout_other", 0, null)
                .build(context);
    }

    /**
     * Config for a dialog-style bind prompt shown over the given Activity. resultCode only steers
     * the close icon: 1 sends the user to the main tab screen and finishes this activity, while
     * any other value just closes the SDK page. The activity passed in is the one that gets
     * finished.
     */
    public static UnifyUiConfig getDialogUiConfig4Bind(Activity activity, final int resultCode, final QuickLogin quickLogin) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // 欢迎语
        LinearLayout llBindTip = (LinearLayout) inflater.inflate(R.layout.account_dialog_quick_bind_tip_inc, null);
        RelativeLayout.LayoutParams paramsSlogan = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The tip block is centered horizontally and aligned to the top with all margins zero, so
        // it forms the dialog's header, and its close icon lives inside it.
        paramsSlogan.setMargins(0, 0, 0, 0);
        paramsSlogan.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsSlogan.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llBindTip.setLayoutParams(paramsSlogan);

        ImageView ivClose = llBindTip.findViewById(R.id.iv_close);
        // quitActivity runs before the resultCode check, so the SDK dialog is closed for every
        // value, not just 1.
        ivClose.setOnClickListener(v -> {
            quickLogin.quitActivity();
            // 为 1 时关闭后进入app底部tab主界面
            if (resultCode == 1) {
                activity.startActivity(new Intent(activity, MainTabActivity.class));
                activity.finish();
            }
        });

        // 其他的线上登录方式
        LinearLayout llOtherLogin = (LinearLayout) inflater.inflate(R.layout.account_quick_bind_other_inc, null);
        RelativeLayout.LayoutParams linearParamsOtherLogin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed 232 down, less than on either full-page screen, matching this dialog's button
        // offset of 180.
        linearParamsOtherLogin.setMargins(0, DeviceUtil.dip2px(activity, 232), 0, 0);
        linearParamsOtherLogin.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llOtherLogin.setLayoutParams(linearParamsOtherLogin);
        // 点击切换到手动修改手机号
        TextView tvSwitchAccount = llOtherLogin.findViewById(R.id.tv_switch_account);
        tvSwitchAccount.setOnClickListener(v -> {
            // 退出页面
            quickLogin.quitActivity();
            Bundle bundle = new Bundle();
            // Unlike the login page, no origin is forwarded; the edit screen gets an empty bundle
            // and is started without a request code.
            Intent intent = new Intent(activity, UserMobileEditActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        });

        // 未配置隐私协议地址时使用默认地址
        String privacyUrl = SharedManager.appConfig.getString("privacy_url", activity.getString(R.string.url_privacy_policy));
        // Same default-address rule as the full-page screens.
        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = "https://m.privacy-host.example/nsp/yszc.php";
        }

        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Dialog width is 85% of DeviceUtil.getScreenDpWidth, truncated by the int cast; for
        // example, 360 gives 306 and 411 gives 349.
        int width = (int) (DeviceUtil.getScreenDpWidth(activity) * 0.85);


        // Offsets are tighter than on the full-page screens (slogan 108, number 128, button 180)
        // to fit the dialog. setDialogMode receives the width computed above and a fixed 360. The
        // custom views are registered under "layout_bind_tip" and "relative" rather than the
        // full-page names, and the builder is built with the application context instead of the
        // activity.
        return new UnifyUiConfig.Builder()
                .setNavigationTitle("一键登录/注册")
                .setNavigationTitleColor(Color.WHITE)
                .setNavigationBackgroundColor(Color.WHITE)
                .setNavigationIcon("yd_checkbox_checked")
                .setNavigationHeight(2)
                .setHideNavigation(true)
                .setHideLogo(true)
                // 页面主要UI的设置
                .setSloganSize(12)
                .setSloganColor(ContextCompat.getColor(activity, R.color.text_hint_color))
                .setSloganTopYOffset(108)
                .setSloganXOffset(0)
                .setMaskNumberColor(ContextCompat.getColor(activity, R.color.text_color))
                .setMaskNumberSize(16)
                .setMaskNumberTopYOffset(128)
                .setMaskNumberXOffset(0)
                .setLoginBtnText("一键绑定登录")
                .setLoginBtnTextColor(Color.WHITE)
                .setLoginBtnBackgroundRes("account_quick_login_btn_onepass")
                .setLoginBtnWidth(200)
                .setLoginBtnHeight(40)
                .setLoginBtnTextSize(16)
                .setLoginBtnXOffset(0)
                .setLoginBtnTopYOffset(180)
                // 授权页隐私栏
                .setPrivacyTextStart("绑定代表同意医搜")
                .setProtocolText("网络服务协议")
                .setProtocolLink(activity.getString(R.string.url_user_protocol))
                .setProtocol2Text("隐私政策")
                .setProtocol2Link(privacyUrl)
                .setPrivacyTextEnd("且授权易盾一键登录SDK使用本机号码")
                .setPrivacyTextColor(ContextCompat.getColor(activity, R.color.text_hint_color))
                .setPrivacyProtocolColor(ContextCompat.getColor(activity, R.color.colorAccent))
                .setPrivacyMarginLeft(24)
                .setPrivacyMarginRight(24)
                .setPrivacyState(false)                                                // 设置CheckBox默认的状态
                .setCheckBoxGravity(Gravity.TOP)
                .setPrivacyCheckBoxWidth(18)
                .setPrivacyCheckBoxHeight(18)
                .setPrivacySize(12)
                .setPrivacyBottomYOffset(24)
                .setPrivacyTextGravityCenter(true)
                .setCheckedImageName("app_radio_s")
                .setUnCheckedImageName("app_radio_n")
                .setProtocolPageNavTitle("易盾一键登录SDK服务条款") // 隐私栏条款页面标题设置
                .setProtocolPageNavBackIcon("yd_checkbox_checked")   // 隐私栏条款页面返回按钮图片

                .setProtocolPageNavColor(ContextCompat.getColor(activity, R.color.colorAccent))   // 隐私栏条款页面导航栏颜色
                // 自定义控件
                .addCustomView(llBindTip, "layout_bind_tip", 0, null)
                .addCustomView(llOtherLogin, "relative", 0, null)
                // dialog模式设置
                .setDialogMode(true, width, 360, 0, 0, false)
                .build(activity.getApplicationContext());
    }

}
