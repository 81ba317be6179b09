/*
 * Base activity that runs WeChat sign-in through ShareSDK, exchanges the returned identity for an
 * app account on a background task, and handles the outcome. A click on the WeChat view authorizes
 * the platform; the SDK callbacks post codes to handleMessage, which calls doLoginThird on
 * success. doLoginThird starts a ThirdLoginAsyncTask. That task either signs the user in, opens
 * the bind screen for an unknown identity, or shows an error. A signed-in user whose mobile_bind
 * is 0 then goes through a prefetch-then-onePass flow that binds a phone number. Every path ends
 * in goMain or in re-enabled login controls. Subclasses call initThirdLogin after setting their
 * layout, and they supply mContext, from and login_from, which the flows read.
 */
package cn.dorvebex.android.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dorvebex.android.account.util.QuickLoginUiConfigUtil;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.UserInfo;
import cn.dorvebex.search.account.model.UserThirdBind;
import cn.dorvebex.search.account.task.UserAcess4AppTask;
import cn.dorvebex.search.account.task.UserYedunOneClickBindTask;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.activity.ViewWebActivity;
import cn.dorvebex.search.api.NetApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽取三方登录的功能，子类直接继承即可
 */
public abstract class BaseLoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {

    /**
     * Set by subclasses; mContext in particular is read by click handlers, the async task and the
     * one-click flow, so it must be assigned before initThirdLogin or any login runs.
     */
    protected Activity mActivity;
    protected Context mContext;
    /**
     * Looked up in initThirdLogin; it is disabled while a request is pending and re-enabled on
     * cancel, error or failure.
     */
    protected View iv_login_wechat;
    // 登录来源
    protected String login_from;
    /**
     * Only the value "quick" matters here: checkGobackHybrid then returns the token to the caller
     * instead of opening the main screen.
     */
    protected String from;

    /**
     * Optional login button; every use is null-checked, so layouts without it still work.
     */
    protected Button btn_login;

    /**
     * Extra key under which login_from is forwarded to the bind screen.
     */
    public static final String PARAM_LOGIN_FROM = "login_from";
    public static final String LOGIN_FROM_APP_LOADING = "app_loading";
    public static final String LOGIN_FROM_UNION_LOGIN = "union_login";
    /**
     * Request codes for child screens; only REQUEST_CODE_THIRD_BIND is used here, for the bind
     * screen started after an unrecognized third-party login.
     */
    public final static int REQUEST_CODE_LOGIN_PASSWD = 1;
    public final static int REQUEST_CODE_LOGIN_CODE = 2;
    public final static int REQUEST_CODE_THIRD_BIND = 3;
    /**
     * The single in-flight third-party login request; a new request cancels the old one, and
     * onDestroy cancels it too.
     */
    protected ThirdLoginAsyncTask mThirdLoginAsyncTask;
    protected boolean skip_login_flg = true;
    /**
     * Created only when a signed-in user has no bound mobile, then used by prefetchNumberAndBind
     * and doOnePassBind in that order.
     */
    protected QuickLogin loginHelper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AsyncTask.cancel means onPostExecute is not invoked, so a finished request cannot touch
        // views of a destroyed activity.
        if (mThirdLoginAsyncTask != null) {
            mThirdLoginAsyncTask.cancel(true);
            mThirdLoginAsyncTask = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes come from the ShareSDK callbacks below: 5 carries the platform and user map, 3
        // means the user cancelled, 4 means an error.
        switch (msg.what) {
            // 账号授权完成
            case 5: {
                SnackbarUtil.showSingletonShort(this, getString(R.string.auth_complete));
                // For code 5, obj is the two-element array built in onComplete: the platform
                // first, then the user-info map.
                Object[] objs = (Object[]) msg.obj;
                Platform plat = (Platform) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                // The platform's stored user id is the fallback identity when the user map has no
                // unionid.
                String userId = plat.getDb().getUserId();
                doLoginThird(plat.getName(), userId, res);
            }
            break;
            case 3: {
                // On cancel or error, the controls are re-enabled so the user can try again.
                SnackbarUtil.showSingletonShort(this, getString(R.string.auth_cancel));
                if (btn_login != null) {
                    btn_login.setEnabled(true);
                }
                iv_login_wechat.setEnabled(true);
            }
            break;
            case 4: {
                SnackbarUtil.showSingletonShort(this, getString(R.string.auth_error));
                if (btn_login != null) {
                    btn_login.setEnabled(true);
                }
                iv_login_wechat.setEnabled(true);
            }
            break;
        }
        // Returning false lets any default handling proceed; this callback does no further
        // dispatch.
        return false;
    }


    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // Only the user-info action started by showUser in authorize is acted on; other actions
        // are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = 5;
            msg.obj = new Object[]{plat, res};
            // The result goes through UIHandler back to handleMessage, so the snackbar and view
            // updates run there and not inside the SDK callback.
            UIHandler.sendMessage(msg, this);
        }
    }

    public void onError(Platform plat, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            // A stale authorization is removed on failure, so the next tap authorizes from
            // scratch.
            if (plat != null && plat.isAuthValid()) {
                plat.removeAccount(true);
            }
            UIHandler.sendEmptyMessage(4, this);
        }
        t.printStackTrace();
    }

    public void onCancel(Platform plat, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(3, this);
        }
    }

    /**
     * 初始化三方登录页面显示内容
     */
    protected void initThirdLogin() {
        // Optional view; without it, third-party login is never started from this screen.
        iv_login_wechat = findViewById(R.id.iv_login_wechat);
        if (iv_login_wechat != null) {
            iv_login_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The terms checkbox must be ticked before authorization starts; otherwise a
                    // snackbar asks for consent and nothing else happens.
                    if (!tipRead()) {
                        SnackbarUtil.showSingletonShort(mContext, "请同意服务条款");
                        return;
                    }
                    Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(plat);
                }
            });
        }

        // The terms text must exist in every layout that calls this method. LinkMovementMethod is
        // what makes the ClickableSpans respond to taps.
        TextView tv_reg_tip = (TextView) findViewById(R.id.tv_reg_tip);
        tv_reg_tip.setMovementMethod(LinkMovementMethod.getInstance());
        // 隐私政策管理
        String privacy_url = SharedManager.appConfig.getString("privacy_url", getString(R.string.url_privacy_policy));
        String tip = getString(R.string.account_login_privacy_tip);

        SpannableStringBuilder ssb = new SpannableStringBuilder(tip);


        // The span covers the phrase exactly. For example, if the 8-character agreement phrase
        // starts at index 7, the span runs from 7 to 15, end exclusive.
        int index = tip.indexOf("医搜网络服务协议");
        int endindex = index + "医搜网络服务协议".length();
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the user agreement in the in-app web view with a fixed title and URL
                // resource.
                Intent it = new Intent(mContext, ViewWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "用户协议");
                bundle.putString("url", getString(R.string.url_user_protocol));
                it.putExtras(bundle);
                startActivity(it);
            }

            // This override does not call super, so neither the underline nor the default link
            // color is applied; the color spans below supply the color.
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, index, endindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same span logic for the 4-character privacy phrase, for example indices 20 to 24 if it
        // starts at 20.
        index = tip.indexOf("隐私政策");
        endindex = index + "隐私政策".length();
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(mContext, ViewWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "用户隐私政策");
                // privacy_url is captured from the config lookup above, so a config change after
                // setup does not affect this link.
                bundle.putString("url", privacy_url);
                it.putExtras(bundle);
                startActivity(it);
            }

            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, index, endindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Color spans sit on the same two ranges, giving the links the main color without an
        // underline.
        index = tip.indexOf("医搜网络服务协议");
        endindex = index + "医搜网络服务协议".length();
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_corlor)), index, endindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        index = tip.indexOf("隐私政策");
        endindex = index + "隐私政策".length();
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_corlor)), index, endindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_reg_tip.setText(ssb);
    }

    /**
     * Reads the consent checkbox; the layout must contain rb_read_type or this throws.
     */
    protected boolean tipRead() {
        return ((CheckBox) findViewById(R.id.rb_read_type)).isChecked();
    }

    /**
     * Lets subclasses tick consent programmatically.
     */
    protected void tipReadTrue() {
        ((CheckBox) findViewById(R.id.rb_read_type)).setChecked(true);
    }

    // 隐藏注册提示
    protected void hideRegisterTip(){
        // Shows or hides the register prompt; the layout must contain tv_register.
        findViewById(R.id.tv_register).setVisibility(View.GONE);
    }

    protected void showRegisterTip(){
        findViewById(R.id.tv_register).setVisibility(View.VISIBLE);
    }

    /**
     * 三方登录
     *
     * @param platform_name 三方平台名称
     * @param userId        用户id
     * @param res           用户的基本信息
     */
    private void doLoginThird(String platform_name, String userId, HashMap<String, Object> res) {
        // With no user id or no user map, no request is made; the platform name is posted to the
        // handler with code 2.
        if (TextUtils.isEmpty(userId) || res == null) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = platform_name;
            UIHandler.sendMessage(msg, this);
        } else {
            // The lowercased platform name is sent as the auth type.
            String auth_type = platform_name.toLowerCase();
            // The unionid from the user map is preferred. When it is absent or empty, the platform
            // user id is used, so unionid is non-empty past this point.
            String unionid = (String) res.get("unionid");
            if (TextUtils.isEmpty(unionid)){
                unionid = userId;
            }
            if (!TextUtils.isEmpty(unionid)) {
                // The device's Android ID is sent with the request as the vid.
                String vid = DeviceUtil.getAndroidID(mContext);
                UserThirdBind mUserThirdBind = new UserThirdBind();
                mUserThirdBind.auth_type = auth_type;
                mUserThirdBind.unionid = unionid;
                mUserThirdBind.third_nick = (String) res.get("nickname");
                // The avatar is taken only from a headimgurl entry; otherwise it is explicitly
                // null.
                if (res.containsKey("headimgurl")) {
                    mUserThirdBind.figureUrl = (String) res.get("headimgurl");
                } else {
                    mUserThirdBind.figureUrl = null;
                }
                // The app name is attached only for WeChat, the one platform this screen
                // authorizes.
                if (Wechat.NAME.equals(platform_name)) {
                    mUserThirdBind.wechat_name = AppConst.APP_NAME;
                }
                StatServiceUtil.statService(AppApplication.app, "login_third_wechat_click", "登录-使用微信登录点击");
                //开启AsyncTask
                if (mThirdLoginAsyncTask != null) {
                    // A previous request is cancelled before replacing it, so at most one result
                    // is handled.
                    mThirdLoginAsyncTask.cancel(true);
                }
                mThirdLoginAsyncTask = new ThirdLoginAsyncTask(vid, mUserThirdBind);
                mThirdLoginAsyncTask.execute();
            }
        }
    }

    /**
     * Carries one third-party identity to the server. Network state is checked on the UI thread,
     * the request runs in the background, and the result is interpreted back on the UI thread.
     */
    private class ThirdLoginAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Set in onPreExecute. When false, doInBackground skips the request and onPostExecute only
         * reports that there is no connection.
         */
        private boolean hasNetwork = false;

        private String mVid;
        private UserThirdBind mUserThirdBind;

        /**
         * Any exception from the request is kept here instead of thrown, because onPostExecute
         * must report it on the UI thread.
         */
        private Exception mException;

        ThirdLoginAsyncTask(String vid, UserThirdBind mUserThirdBind) {
            this.mVid = vid;
            this.mUserThirdBind = mUserThirdBind;
        }

        @Override
        protected void onPreExecute() {
            // A network state of 0 means no connection. Controls are disabled only when a request
            // will actually be sent, so they stay usable offline.
            hasNetwork = (0 != DeviceUtil.getNetworkState(mContext));
            if (hasNetwork) {
                if (btn_login != null) {
                    btn_login.setText(R.string.opening);
                    btn_login.setEnabled(false);
                }
                if (iv_login_wechat != null) {
                    iv_login_wechat.setEnabled(false);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                if (hasNetwork) {
                    // Returns the server's JSON text; result stays null when offline or when this
                    // throws.
                    result = NetApi.getUserAuthByThird(mVid, mUserThirdBind.auth_type, mUserThirdBind.unionid, AppConst.APP_NAME);
                }
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String json_str) {
            // Offline path: controls were never disabled, so only a message is needed.
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(BaseLoginActivity.this, "网络连接不可用，请稍后再试");
            } else {
                // A request exception restores both controls, shows the exception message, and
                // records a failed-login event with evevt_result 0.
                if (mException != null) {
                    if (iv_login_wechat != null) {
                        iv_login_wechat.setEnabled(true);
                    }
                    if (btn_login != null) {
                        btn_login.setEnabled(true);
                        btn_login.setText(R.string.login_reg_btn_text);
                    }
                    SnackbarUtil.showSingletonShort(BaseLoginActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                    // 登录埋点，登录失败
                    Map<String, String> infoMap2 = new HashMap<>();
                    infoMap2.put("detail_from", "login_third_wechat_click");
                    infoMap2.put("evevt_result", "0");
                    StatServiceUtil.statService(AppApplication.app,
                            "login_login_click", "登录-登录按钮点击", infoMap2);
                } else {
                    try {
                        // An empty or non-JSON body throws JSONException, which is handled in the
                        // catch below by restoring the controls.
                        JSONObject json = new JSONObject(json_str);
                        String err_msg = json.optString("err_msg");
                        // A non-empty err_msg means the server rejected the login; its text is
                        // shown as is.
                        if (!TextUtils.isEmpty(err_msg)) {
                            if (btn_login != null) {
                                btn_login.setEnabled(true);
                                btn_login.setText(R.string.login_reg_btn_text);
                            }
                            SnackbarUtil.showSingletonShort(BaseLoginActivity.this, err_msg);
                            Map<String, String> infoMap2 = new HashMap<>();
                            infoMap2.put("detail_from", "login_third_wechat_click");
                            infoMap2.put("evevt_result", "0");
                            StatServiceUtil.statService(AppApplication.app,
                                    "login_login_click", "登录-登录按钮点击", infoMap2);
                        } else {
                            // A missing third_login_success counts as false, which sends the user
                            // to the bind screen below.
                            boolean third_login_success = json.optBoolean("third_login_success", false);
                            if (third_login_success) {
                                // 登录埋点，登录成功
                                Map<String, String> infoMap2 = new HashMap<>();
                                infoMap2.put("detail_from", "login_third_wechat_click");
                                infoMap2.put("evevt_result", "1");
                                StatServiceUtil.statService(AppApplication.app,
                                        "login_login_click", "登录-登录按钮点击", infoMap2);
                                // The account is built from the same JSON. Nothing further happens
                                // unless it carries a token.
                                UserInfo mUserInfo = new UserInfo(json);
                                if (!TextUtils.isEmpty(mUserInfo.token)) {
                                    // The account is saved as the current user before any
                                    // broadcast or navigation, so later screens can read it.
                                    new UserAcess4AppTask().execute();
                                    mUserInfo.is_current = 1;
                                    UserUtil.saveLoginUser(mUserInfo);
                                    // The refresh broadcast is sent only for accounts with a bound
                                    // mobile; accounts without one are bound first below.
                                    if (mUserInfo.mobile_bind == 1) {
                                        // 登录成功，发送登录刷新广播
                                        Intent returnIntent = new Intent("cn.dorvebex.android.broadcase.LOGIN_REFRESH_BROADCAST");
                                        // 发送广播通知
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(returnIntent);
                                    }

                                    // 设置回调标识
                                    BaseLoginActivity.this.setResult(RESULT_OK);
                                    // When the screen was opened with from "quick", the token is
                                    // returned to the caller and the screen closes; the main
                                    // screen and phone binding are skipped.
                                    if (checkGobackHybrid()) {
                                        return;
                                    }
                                    // 如果没有绑定手机号，走一键绑定流程
                                    if (mUserInfo.mobile_bind == 0){
                                        // The QuickLogin instance is created with the app's
                                        // one-pass id. Its bind dialog UI is set before
                                        // prefetching, because onePass shows that UI.
                                        loginHelper = QuickLogin.getInstance(getApplication(), getApplication().getString(R.string.yedun_onepassid));
                                        loginHelper.setDebugMode(false);

                                        loginHelper.setUnifyUiConfig(QuickLoginUiConfigUtil.getDialogUiConfig4Bind(BaseLoginActivity.this, 1, loginHelper));
                                        prefetchNumberAndBind(mContext);
                                    }else {
                                        goMain(mContext);
                                    }

                                }
                            } else {
                                // The identity is unknown to the server: the bind screen is opened
                                // with the third-party data and login source, under
                                // REQUEST_CODE_THIRD_BIND.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("userThirdBind", mUserThirdBind);
                                bundle.putString(PARAM_LOGIN_FROM, login_from);
                                Intent intent = new Intent(mContext, ThirdDorvebexBindActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_CODE_THIRD_BIND);
                                if (btn_login != null) {
                                    btn_login.setEnabled(true);
                                    btn_login.setText(R.string.login_reg_btn_text);
                                }
                                iv_login_wechat.setEnabled(true);
                            }
                        }
                    } catch (JSONException e) {
                        // On malformed data or any other error, both controls are restored before
                        // the message is shown.
                        restoreLoginControls();
                        SnackbarUtil.showSingletonShort(BaseLoginActivity.this, "服务器数据错误，请稍后再试", SnackbarIconEnum.NET);
                    } catch (Exception e) {
                        restoreLoginControls();
                        SnackbarUtil.showSingletonShort(BaseLoginActivity.this, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Re-enables both login controls and resets the button text, skipping any control the layout
     * lacks.
     */
    private void restoreLoginControls() {
        if (iv_login_wechat != null) {
            iv_login_wechat.setEnabled(true);
        }
        if (btn_login != null) {
            btn_login.setEnabled(true);
            btn_login.setText(R.string.login_reg_btn_text);
        }
    }

    /**
     * Registers this activity for callbacks, then requests the authorized user's profile, which
     * leads to onComplete, onError or onCancel with ACTION_USER_INFOR.
     */
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    private void goMain(Context context) {
        // The main screen is opened only when no login source was given; otherwise finishing
        // returns to whichever screen launched the login.
        if (TextUtils.isEmpty(login_from)) {
            startActivity(new Intent(context, MainTabActivity.class));
        }
        finish();
    }

    // onePass，先预取（取号，返回成功还是失败），再拉起授权页
    private void prefetchNumberAndBind(final Context context) {
        // Does nothing unless loginHelper was created in the post-login path.
        if (loginHelper == null) return;
        loginHelper.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                // 预取号成功，拉起授权页面
                doOnePassBind(context);
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                goMain(context);
            }
        });
    }

    /**
     * Shows the one-pass authorization page. A token goes to the bind task with the third_login
     * source; error or cancel falls back to goMain.
     */
    private void doOnePassBind(final Context context) {
        // 预取号成功后，拉起授权页面
        loginHelper.onePass(new QuickLoginTokenListener() {
            @Override
            public void onGetTokenSuccess(String accessToken, String token) {
                // 获取token成功，绑定手机号
                new UserYedunOneClickBindTask(context, accessToken, token, "third_login", 1, null).execute();
            }

            @Override
            public void onGetTokenError(String accessToken, String msg) {
                // 获取token失败，进入首页
                goMain(context);
            }

            @Override
            public boolean onExtendMsg(JSONObject jsonObject) {
                // Defers to the listener's default handling of extra messages.
                return super.onExtendMsg(jsonObject);
            }

            @Override
            public void onCancelGetToken() {
                // 取消取号，进入首页
                goMain(context);
            }
        });
    }

    /**
     * Returns true only when from is "quick" and a saved token exists. In that case the token is
     * returned under resultData with RESULT_OK and the activity finishes. Otherwise the caller
     * continues its normal navigation.
     */
    protected boolean checkGobackHybrid() {
        if ("quick".equals(from)) {
            String token = UserUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                Bundle bundleSearch = new Bundle();
                bundleSearch.putString("resultData", token);
                final Intent intent = new Intent();
                intent.putExtras(bundleSearch);
                // 设置回调标识
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        }
        return false;
    }
}
