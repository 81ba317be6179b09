/*
 * Shows and edits the signed-in user's account settings: password change, a WeChat binding, a gift
 * pay password, logout and account closing. onCreate reads the token and the mobile extras, then
 * starts two background reads: one fills the WeChat row and the other fills the pay-password row.
 * Tapping the WeChat row does one of two things. It can run the social SDK authorization, whose
 * callbacks pass through handleMessage into doLoginThird and then a bind request. Or it opens a
 * confirmation dialog that sends an unbind request. The three inner tasks and the SDK path share
 * wechat_unionid, whose emptiness decides which of the two the next tap does, and onDestroy
 * cancels the tasks the activity holds.
 */
package cn.dorvebex.search.account.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dorvebex.android.account.activity.UserMobileEditActivity;
import cn.dorvebex.android.account.activity.UserPwdUpdActivity;
import cn.dorvebex.android.account.task.GiftPayPasswdExistTask;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.UserThirdBind;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.api.DorvebexGiftApi;
import cn.dorvebex.search.api.NetApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.quick.jsbridge.bean.QuickBean;
import com.quick.jsbridge.view.QuickWebLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback so the SDK results can be routed to handleMessage, and as the
 * PlatformActionListener that authorize registers on the platform.
 */
public class AccountManageActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
    private LinearLayout layout_passwd_state, layout_wechat_state, layout_gift_pay_pwd_state;
    private TextView text_logout, text_cancellation;
    private TextView tv_wechat_state, tv_gift_pay_pwd_state;

    private String mobile;//旧手机号
    /**
     * Last value reported by the gift pay password check; the row text follows it.
     */
    private boolean is_pay_passwd_exist = false;
    /**
     * Read once in onCreate and reused by all three inner tasks, the password check and the gift
     * password URL.
     */
    private String token;
    private UserBindingTypeTask mTask;
    private UserUnBindingTask userUnBindingTask;
    private GiftPayPasswdExistTask giftPayPasswdExistTask;
    private ThirdDorvebexBindTask mThirdDorvebexBindTask;
    /**
     * Union id of the bound WeChat account, or empty when none is known. The binding read and the
     * bind task set it, a successful unbind clears it, and the WeChat row checks it to choose
     * between authorizing and unbinding.
     */
    private String wechat_unionid;
    /**
     * Holds the latest unbind confirmation dialog so that its own buttons and onDestroy can
     * dismiss it.
     */
    private Dialog unBindingDialog;
    /**
     * 0 sends the gift pay password row to the mobile edit screen first; 0 is also the value when
     * the extra or the whole bundle is missing.
     */
    private int ismobilebind;

    // 不要修改为重复的值
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR= 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /**
     * Request code for both screens the gift pay password row can open; onActivityResult re-reads
     * the password state when either returns, whatever the result code.
     */
    public static final int REQUEST_CODE_GIFT_PAY_PASSWORD = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_manage);
        mContext = this;

        // Must be set before the tasks below are created, since they and the password check read
        // it.
        token = UserUtil.getUserToken();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
            ismobilebind = bundle.getInt("ismobilebind");
        }

        // initViews must come first, because initListeners uses the views it looks up.
        initViews();
        initListeners();

        // The two reads run independently and update different rows, so the order in which they
        // finish does not matter.
        mTask = new UserBindingTypeTask();
        mTask.execute();
        giftPayPasswdExistTask = new GiftPayPasswdExistTask(mContext, token, checkSuccessListener);
        giftPayPasswdExistTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) makes AsyncTask skip onPostExecute, so no result touches the views after
        // the activity is gone.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        if (userUnBindingTask != null) {
            userUnBindingTask.cancel(true);
            userUnBindingTask = null;
        }
        if (mThirdDorvebexBindTask != null) {
            mThirdDorvebexBindTask.cancel(true);
            mThirdDorvebexBindTask = null;
        }
        // Dismissing the dialog here keeps a shown window from outliving the destroyed activity.
        if (unBindingDialog != null) {
            unBindingDialog.dismiss();
            unBindingDialog = null;
        }
        if (giftPayPasswdExistTask != null) {
            giftPayPasswdExistTask.cancel(true);
            giftPayPasswdExistTask = null;
        }
    }

    /**
     * Back from mobile binding or the gift pay password page: the password state is read again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GIFT_PAY_PASSWORD) {
            // A new task is built because an AsyncTask instance can be executed only once.
            giftPayPasswdExistTask = new GiftPayPasswdExistTask(mContext, token, checkSuccessListener);
            giftPayPasswdExistTask.execute();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each SDK outcome first shows a short snackbar; only a completed authorization goes on to
        // binding.
        switch (msg.what) {
            case MSG_LOGIN:
                break;
            case MSG_AUTH_CANCEL:
                SnackbarUtil.showSingletonShort(this, getString(R.string.auth_cancel));
                break;
            case MSG_AUTH_ERROR:
                SnackbarUtil.showSingletonShort(this, getString(R.string.auth_error));
                break;
            case MSG_AUTH_COMPLETE:
                SnackbarUtil.showSingletonShort(this, getString(R.string.auth_complete));
                // msg.obj is the two-element array built in onComplete, with the platform at index
                // 0 and the user info map at index 1, so both sides must keep that order.
                Object[] objs = (Object[]) msg.obj;
                Platform plat = (Platform) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                // The SDK's stored user id is passed as the alias, which doLoginThird may replace
                // with the union id.
                doLoginThird(plat.getName(), plat.getDb().getUserId(), res);
                break;
        }
        return false;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only the user-info action is forwarded, matching the showUser call in authorize. The
        // message goes through UIHandler, so the work continues in handleMessage instead of inside
        // the SDK callback.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform, res};
            UIHandler.sendMessage(msg, this);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        // For other actions, an error only prints the stack trace.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    private void initViews(){
        setWin4TransparentStatusBar();
        setHeaderTitle(R.string.account_menu_account_binding);
        setHeaderBack();

        layout_passwd_state = findViewById(R.id.layout_passwd_state);
        layout_wechat_state = findViewById(R.id.layout_wechat_state);
        text_logout = findViewById(R.id.text_logout);
        text_cancellation = findViewById(R.id.text_cancellation);
        layout_gift_pay_pwd_state = findViewById(R.id.layout_gift_pay_pwd_state);

        tv_wechat_state = findViewById(R.id.tv_wechat_state);
        tv_gift_pay_pwd_state= findViewById(R.id.tv_gift_pay_pwd_state);
    }

    private void initListeners() {
        layout_passwd_state.setOnClickListener(item_on_click);
        layout_wechat_state.setOnClickListener(item_on_click);
        layout_gift_pay_pwd_state.setOnClickListener(item_on_click);
        text_logout.setOnClickListener(item_on_click);
        text_cancellation.setOnClickListener(item_on_click);
    }

    /**
     * Turns an SDK authorization result into a bind request. auth_type is the lower-cased platform
     * name, and the result handler only updates the WeChat row when it equals "wechat". If the
     * info map has a unionid, it replaces the alias; otherwise the alias fills unionid, so both
     * end up equal. For example, alias A with unionid U sends U, and alias A with no unionid sends
     * A.
     */
    private void doLoginThird(final String platform, String alias, HashMap<String, Object> userInfo) {
        // A missing alias or info map skips the bind and only posts MSG_LOGIN.
        if (TextUtils.isEmpty(alias) || userInfo == null) {
            Message msg = new Message();
            msg.what = MSG_LOGIN;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
        } else {
            String auth_type = platform.toLowerCase();

            String unionid = (String) userInfo.get("unionid");
            if(!TextUtils.isEmpty(unionid)) {
                // 转换alias使用
                alias = unionid;
            } else if(TextUtils.isEmpty(unionid)) {
                // qq及其他
                unionid = alias;
            }

            if(TextUtils.isEmpty(alias)){
                return;
            }
            // The device Android ID goes with the request as the vid argument.
            String vid = DeviceUtil.getAndroidID(mContext);
            UserThirdBind userThirdBind = new UserThirdBind();
            userThirdBind.auth_type = auth_type;
            userThirdBind.unionid = unionid;
            userThirdBind.third_nick = (String) userInfo.get("nickname");
            // wechat_name is filled only for the WeChat platform; other platforms leave it unset.
            if (Wechat.NAME.equals(platform)) {
                userThirdBind.wechat_name = AppConst.APP_NAME;
            }

            // Cancelling a pending bind keeps its late result from overwriting the state written
            // by this newer request.
            if (mThirdDorvebexBindTask != null) {
                mThirdDorvebexBindTask.cancel(true);
            }
            mThirdDorvebexBindTask = new ThirdDorvebexBindTask(vid, userThirdBind);
            mThirdDorvebexBindTask.execute();
        }
    }

    /**
     * Builds the confirmation dialog, stores it in unBindingDialog and returns it without showing
     * it. title becomes the message text, and authType selects the request sent on confirm.
     */
    private Dialog createUnbindingDialog(String title, String authType) {
        unBindingDialog = DialogUtil.createDialog(AccountManageActivity.this.mContext);
        LayoutInflater li = LayoutInflater.from(AccountManageActivity.this.mContext);
        View view = li.inflate(R.layout.account_user_unbind_dialog, null);

        Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
        final Button btn_ok = (Button)view.findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                unBindingDialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK is disabled first, so a second tap cannot start another request before the
                // dialog closes.
                btn_ok.setEnabled(false);
                unBindingDialog.dismiss();

                // A still-running unbind is cancelled before its replacement is created.
                if (userUnBindingTask != null) {
                    userUnBindingTask.cancel(true);
                }
                // Only the "wechat" type builds a request, and it sends the union id held in
                // wechat_unionid.
                if ("wechat".equals(authType)) {
                    userUnBindingTask = new UserUnBindingTask(authType, wechat_unionid);
                }
                if (userUnBindingTask != null) {
                    userUnBindingTask.execute();
                }
            }
        });

        TextView tv_info = (TextView)view.findViewById(R.id.tv_info);
        tv_info.setText(title);

        unBindingDialog.setContentView(view);
        return unBindingDialog;
    }

    /**
     * Registers this activity for the SDK callbacks and asks for the user's profile. The outcome
     * arrives through onComplete, onError or onCancel with Platform.ACTION_USER_INFOR. A null
     * platform is ignored.
     */
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        plat.setPlatformActionListener(AccountManageActivity.this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * One listener is shared by all five clickable rows and dispatches on the view id.
     */
    View.OnClickListener item_on_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.layout_gift_pay_pwd_state:
                    Intent intent;
                    // With no bound mobile, the user goes to the mobile edit screen in gift_bind
                    // mode, carrying the old number. Otherwise the user goes straight to the web
                    // page for setting the gift password.
                    if(ismobilebind == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", mobile);
                        bundle.putString("type", "gift_bind");

                        intent = new Intent(mContext, UserMobileEditActivity.class);
                        intent.putExtras(bundle);
                    } else {
                        String url = DorvebexGiftApi.URL_SET_GIFT_PASSWORD;
                        // The query is added only when a token exists. It is joined with & if the
                        // base URL already has a query and with ? if not. For example, a base
                        // without ? becomes
                        // base?token=T&source=ymt_app&app_name=...&from_spread=accountManage.
                        if (!TextUtils.isEmpty(token)) {
                            String qMark = "?";
                            if (url.contains(qMark)) {
                                url += "&";
                            } else {
                                url += (qMark);
                            }
                            url += ("token="+token);
                            url += ("&source=ymt_app");
                            url += ("&app_name="+ AppConst.APP_NAME);
                            url += ("&from_spread=accountManage");
                        }
                        intent = IntentUtil.getIntent4Url(mContext, null, null, url, null, "");
                    }
                    // Both branches start for a result, so returning from either screen refreshes
                    // the password row.
                    if (intent != null) {
                        startActivityForResult(intent, REQUEST_CODE_GIFT_PAY_PASSWORD);
                    }
                    break;
                case R.id.layout_passwd_state://修改密码
                    intent = new Intent(AccountManageActivity.this.mContext, UserPwdUpdActivity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_wechat_state:
                    // An empty wechat_unionid means no known binding, so the tap starts
                    // authorization; otherwise it asks to unbind.
                    if(TextUtils.isEmpty(wechat_unionid)){
                        //微信
                        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                        authorize(platform);

                    }else {
                        //解绑
                        unBindingDialog = createUnbindingDialog("取消微信帐户绑定", "wechat");
                        unBindingDialog.show();
                    }
                    break;
                case R.id.text_logout:
                    try{
                        //清除本地用户信息
                        UserUtil.clearCurrentUser();
                        //跳到首页
                        Intent intent1 = new Intent(AccountManageActivity.this.mContext,MainTabActivity.class);
                        // The home screen starts before this activity finishes, so the user lands
                        // there; the local broadcast then lets registered receivers refresh for
                        // the logged-out state.
                        AccountManageActivity.this.startActivity(intent1);
                        AccountManageActivity.this.finish();
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AccountManageActivity.this.getApplicationContext());
                        //发送Broadcast
                        localBroadcastManager.sendBroadcast(new Intent("cn.dorvebex.android.broadcase.LOGIN_REFRESH_BROADCAST"));
                    }catch (Exception e){
                        // Any failure while logging out is shown as a snackbar instead of being
                        // thrown.
                        SnackbarUtil.showSingletonShort(AccountManageActivity.this, e.getMessage());
                    }
                    break;
                case R.id.text_cancellation:
                    // Reads the token again instead of using the token field. It opens the account
                    // closing page in the in-app web loader, passed as a QuickBean extra under
                    // "bean".
                    String url = ("https://m.helpcenter.example/helpcenter/app/closeaccount/protocol.php?token="+UserUtil.getUserToken()+"&resource=app&app_name="+AppConst.APP_NAME);
                    Intent intent2 = new Intent(AccountManageActivity.this.mContext, QuickWebLoader.class);
                    QuickBean bean = new QuickBean(url);
                    intent2.putExtra("bean", bean);
                    AccountManageActivity.this.startActivity(intent2);
                    break;
            }
        }
    };


    /**
     * Sends the unbind for one auth type and union id. On success it clears the local binding and
     * the SDK's stored authorization.
     */
    class UserUnBindingTask extends AsyncTask<Object, Integer, String> {

        private boolean hasNetwork = false;
        private String mAuthType;
        private String mUnionid;
        private Exception mException;

        public UserUnBindingTask(String authType, String unionid) {
            mAuthType = authType;
            mUnionid = unionid;
        }

        @Override
        protected void onPreExecute() {
            // Checked on the UI thread before the request. A state of 0 counts as no network, and
            // the task then sends nothing and shows nothing.
            hasNetwork = DeviceUtil.getNetworkState(mContext)!= 0;
        }
        @Override
        protected String doInBackground(Object... objs) {
            String resp = null;
            try {
                if (hasNetwork) {
                    resp = NetApi.userThirdUnBind(token, mAuthType, mUnionid);
                }
            } catch (Exception e) {
                // The exception is kept and reported in onPostExecute, because only that method
                // runs on the UI thread where snackbars can be shown.
                mException = e;
            }
            return resp;
        }

        protected void onPostExecute(String result) {
            if (!hasNetwork) 
                return;
           
            // Checks run in order: request exception, empty body, then a non-empty err_msg. Any of
            // these stops before the row changes.
            if (null != mException) {
                SnackbarUtil.showSingletonShort(AccountManageActivity.this, mException.getMessage(),
                        SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(result)) 
                return;
            
            try {
                JSONObject json = new JSONObject(result);
                String errMsg = json.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    SnackbarUtil.showSingletonShort(AccountManageActivity.this, errMsg);
                    return;
                }

                if ("wechat".equals(mAuthType)) {
                    wechat_unionid = null;
                    tv_wechat_state.setText("未设置");
                    //退出 存在微信授权后台
                    Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                    // Removing the stored SDK authorization goes with clearing wechat_unionid, so
                    // the next tap on the row starts a fresh authorization.
                    if (platform.isAuthValid()) {
                        platform.removeAccount(true);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Reads which third-party accounts are bound and fills the WeChat row. It applies the same
     * network and error checks as the unbind task.
     */
    class UserBindingTypeTask extends AsyncTask<Object, Integer, String> {

        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(mContext)!= 0;
        }
        @Override
        protected String doInBackground(Object... objs) {
            String resp = null;
            try {
                if (hasNetwork) {
                    resp = NetApi.userThirdBindInfo(token);
                }
            } catch (Exception e) {
                mException = e;
            }
            return resp;
        }

        protected void onPostExecute(String result) {
            if (!hasNetwork) 
                return;
            
            if (null != mException) {
                SnackbarUtil.showSingletonShort(AccountManageActivity.this, mException.getMessage(),
                        SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(result)) 
                return;
            
            try {
                JSONObject json = new JSONObject(result);
                String errMsg = json.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    SnackbarUtil.showSingletonShort(AccountManageActivity.this, errMsg);
                    return;
                }

                // data_list描述微信昵称  data为绑定状态...
                JSONObject data = json.optJSONObject("data");
                // Without a data object, the row keeps whatever text it already had.
                if(data == null) {
                    return;
                }

                JSONArray data_list = json.optJSONArray("data_list");
                // 微信
                boolean wxBind = data.has("wechat") && data.optBoolean("wechat");
                if (wxBind) {
                    String wx_name = "";
                    if (data_list != null && data_list.length() > 0) {
                        for (int i = 0; i < data_list.length(); i++) {
                            // getJSONObject throws on an element that is not an object; the catch
                            // below then logs it, leaving the row unchanged.
                            JSONObject d = data_list.getJSONObject(i);
                            if ("wechat".equals(d.optString("auth_type"))) {
                                wx_name = d.optString("name");
                                wechat_unionid = d.optString("union_id");
                                break;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(wx_name)) {
                        wx_name = "已绑定";
                    }
                    tv_wechat_state.setText(wx_name);

                } else {
                    tv_wechat_state.setText("未设置");
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }


    /**
     * Only the pay-password flag is used; the gift balance and medical flags are ignored.
     */
    GiftPayPasswdExistTask.OnTaskSuccessListener checkSuccessListener = new GiftPayPasswdExistTask.OnTaskSuccessListener() {
        @Override
        public void onTaskSuccessListener(boolean is_gift_balance_user, boolean is_medical_user, boolean is_pay_password_exist) {
            is_pay_passwd_exist = is_pay_password_exist;
            if(is_pay_passwd_exist) {
                tv_gift_pay_pwd_state.setText("已设置");
            }else {
                tv_gift_pay_pwd_state.setText("未设置");
            }
        }
    };

    /**
     * Posts the binding built in doLoginThird together with the device id and the app name. Unlike
     * the other two tasks, it does not check the network first.
     */
    private class ThirdDorvebexBindTask extends AsyncTask<String, Integer, String> {
        private String mVid;
        private UserThirdBind mUserThirdBind;
        private Exception mException;

        ThirdDorvebexBindTask(String vid, UserThirdBind u) {
            mVid = vid;
            mUserThirdBind = u;
        }

        @Override
        protected String doInBackground(String... params) {
            String resp = null;
            try {
                resp = NetApi.userThirdBind(token, mVid, mUserThirdBind, AppConst.APP_NAME);
            } catch (Exception e) {
                mException = e;
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // A request exception is shown with the network icon. A body that fails to parse as
            // JSON gives the server-data error message instead.
            if (null != mException) {
                SnackbarUtil.showSingletonShort(AccountManageActivity.this, mException.getMessage(),
                        SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                String errMsg = json.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    SnackbarUtil.showSingletonShort(AccountManageActivity.this, errMsg);
                    return;
                }

                // On success, only a WeChat binding updates local state. The union id becomes
                // wechat_unionid, and the row shows the nickname, or 已绑定 when none came back.
                if ("wechat".equals(mUserThirdBind.auth_type)) {
                    wechat_unionid = mUserThirdBind.unionid;
                    if(!TextUtils.isEmpty(mUserThirdBind.third_nick)) {
                        tv_wechat_state.setText(mUserThirdBind.third_nick);
                    }else {
                        tv_wechat_state.setText("已绑定");
                    }
                }
            } catch (JSONException e) {
                SnackbarUtil.showSingletonShort(AccountManageActivity.this, "服务器数据错误，请稍后再试", 
                        SnackbarIconEnum.NET);
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(AccountManageActivity.this, e.getMessage());
            }
        }
    }
}
