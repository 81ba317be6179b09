/*
 * Collects a new phone number, asks the server to send a verification code to it, and then opens
 * UserMobileCodeFillActivity to enter that code. onCreate needs a stored token, reads the old
 * number and the mode from the intent, and initViews sets the title and tip from those two values.
 * Tapping the header "next" text runs GetCode4MobileUpdTask. A 30003 reply opens a
 * human-verification dialog, which reports back through afterActionCheck; any other clean reply
 * opens the code-fill screen directly. When that screen returns RESULT_OK, this screen passes the
 * result on and closes.
 */
package cn.dorvebex.android.account.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.fragment.UserActionCheckDialogFragment;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.Md5Util;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import org.json.JSONObject;

/**
 * 账户-手机号码编辑
 */
public class UserMobileEditActivity extends BaseActivity {

    /**
     * Static and shared by all instances; afterActionCheck uses it to run its UI updates as posted
     * tasks.
     */
    private static Handler mHandler = new Handler();
    private TextView tv_header_next;

    private TextView tv_bind_tip;
    private TextView tv_mobile;
    private EditText et_mobile;

    // 获取验证码任务
    private GetCode4MobileUpdTask mGetCode4MobileUpdTask;

    private long userid;
    private String token;
    private String mobile_old;
    private String mobile_new;
    /**
     * The raw value is kept as received. Only the request task maps gift_bind to bind, so the
     * dialog and afterActionCheck still see gift_bind.
     */
    private String type;  //类型：edit/bind/gift_bind，未传入时为edit

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_mobile_edit);
        mContext = this;
        token = UserUtil.getUserToken();
        // Without a token the user is sent to login, if an intent is available, and the screen
        // closes. The return stops views and listeners from being set up.
        if (TextUtils.isEmpty(token)) {
            Intent intent = AccountUtil.getLoginIntent(mContext, null, null, null);
            if (intent != null) {
                startActivity (intent);
            }
            finish();
            return;
        }

        userid = UserUtil.getUserid();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile_old = bundle.getString("mobile");
            type = bundle.getString("type");
        }

        if (TextUtils.isEmpty(type)) {
            type = "edit";
        }

        initViews();
        initListeners();
    }

    /**
     * Any RESULT_OK is forwarded to the caller with the same data, whatever the request code, so a
     * finished code entry closes this flow too. A cancel leaves the user here to try again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending result from updating this closed screen.
        if (mGetCode4MobileUpdTask != null) {
            mGetCode4MobileUpdTask.cancel(true);
            mGetCode4MobileUpdTask = null;
        }
    }

    private void initViews() {
        setWin4TransparentStatusBar();
        setHeaderBack();

        // These defaults stay in place when an old number is present but the type is not one of
        // the three checked. For example, no old number with type edit gives
        // account_mobile_add_bind_tip and "填写手机号", while an old number with bind gives
        // account_mobile_upd_bind_tip and "绑定手机号".
        String title = "更换手机号码";
        String tip = getResources().getString(R.string.account_mobile_upd_bind_tip);
        if (TextUtils.isEmpty(mobile_old)) {
            if ("gift_bind".equals(type)) {
                tip = getResources().getString(R.string.account_mobile_upd_bind_tip2);
                title = "绑定手机号";
            } else {
                tip = getResources().getString(R.string.account_mobile_add_bind_tip);
                title = "填写手机号";
            }
        } else {
            if ("edit".equals(type)) {
                tip = getResources().getString(R.string.account_mobile_upd_tip);
                title = "更换手机号";
            } else if ("bind".equals(type)) {
                tip = getResources().getString(R.string.account_mobile_upd_bind_tip);
                title = "绑定手机号";
            } else if ("gift_bind".equals(type)) {
                tip = getResources().getString(R.string.account_mobile_upd_bind_tip2);
                title = "绑定手机号";
            }
        }

        setHeaderTitle(title);

        tv_header_next = findViewById(R.id.app_header_right_text);
        tv_header_next.setText("下一步");
        tv_header_next.setVisibility(View.VISIBLE);

        tv_bind_tip = findViewById(R.id.tv_bind_tip);
        tv_mobile = findViewById(R.id.tv_mobile);
        et_mobile = findViewById(R.id.et_mobile);

        tv_bind_tip.setText(tip);

        // The old number is shown as text only when it exists and the mode is not bind. In bind
        // mode it is put into the input field instead.
        if (TextUtils.isEmpty(mobile_old) || "bind".equals(type)) {
            tv_mobile.setVisibility(View.GONE);
        } else {
            tv_mobile.setText(String.format(getResources().getString(R.string.account_user_mobile_old_text), mobile_old));
        }

        if ("bind".equals(type)) {
            et_mobile.setText(mobile_old);
        }
    }

    private void initListeners() {
        // 下一步
        tv_header_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile_new = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile_new)) {
                    return;
                }
                // Only edit mode rejects an unchanged number. Bind and gift_bind may submit the
                // current number, such as the prefilled one.
                if (mobile_old != null && mobile_old.equals(mobile_new) && "edit".equals(type)) {
                    // 同一个手机号，不执行操作
                    return;
                }

                // The older task is cancelled so that only the latest request's result updates the
                // UI.
                if (mGetCode4MobileUpdTask != null) {
                    mGetCode4MobileUpdTask.cancel(true);
                }
                mGetCode4MobileUpdTask = new GetCode4MobileUpdTask(type);
                mGetCode4MobileUpdTask.execute();
            }
        });
    }

    // 获取手机验证码任务
    private class GetCode4MobileUpdTask extends AsyncTask<String, Integer, String> {

        private String mType;    //获取验证码的类型：bind/edit，gift_bind按bind处理
        private Exception mException;
        private boolean hasNetwork = false;   //网络是否可用

        /**
         * Assumes type is non-null; onCreate always sets it to at least "edit".
         */
        GetCode4MobileUpdTask (String type) {
            if (type.equals("gift_bind")) mType = "bind";
            else mType = type;
        }

        @Override
        protected void onPreExecute() {
            // Network state is checked on the UI thread before the request. The button is disabled
            // only when a request will really be sent, so the no-network path never leaves it
            // disabled.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                tv_header_next.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            try {
                // With no network the request is skipped and null is returned; onPostExecute then
                // shows the network message.
                if (hasNetwork) {
                    json = DorvebexUserApi.getCode4UpdMobile(userid, mobile_new, mType);
                }
            } catch(Exception e){
                mException = e;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            if (!hasNetwork){
                SnackbarUtil.showSingletonShort(UserMobileEditActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }

            // The button is re-enabled before the result is checked, so every later branch leaves
            // "next" usable.
            tv_header_next.setEnabled(true);

            if (mException != null){
                SnackbarUtil.showSingletonShort(UserMobileEditActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }

            // An empty reply is ignored without any message.
            if (TextUtils.isEmpty(json)) return;

            try{
                JSONObject jsonObject = new JSONObject(json);
                String result_code = jsonObject.optString("result_code");   //30003为人机验证
                // The data field is itself a JSON string that holds the verification url. Any
                // other code counts as failure when err_msg is non-empty, and as a sent code
                // otherwise.
                if ("30003".equals(result_code)) {
                    String checkJson = jsonObject.optString("data");
                    JSONObject cjObj = new JSONObject(checkJson);
                    String url = cjObj.optString("url");
                    showActionCheckDialog(url, mobile_new);
                } else {
                    String err_msg = jsonObject.optString("err_msg");
                    if (!TextUtils.isEmpty(err_msg)) {
                        tv_header_next.setEnabled(true);
                        SnackbarUtil.showSingletonShort(UserMobileEditActivity.this, err_msg);
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("mobile", mobile_new);
                    // mType is passed on here, so gift_bind reaches the code-fill screen as bind.
                    bundle.putString("type", mType);
                    Intent intent = new Intent(mContext, UserMobileCodeFillActivity.class);
                    intent.putExtras(bundle);
                    // Request code 6 is not checked by onActivityResult; only the result code
                    // matters.
                    startActivityForResult(intent, 6);
                }
            }catch (Exception e){
                SnackbarUtil.showSingletonShort(UserMobileEditActivity.this, e.getMessage());
            }
        }
    }

    // 显示人机验证弹框
    public void showActionCheckDialog(String url, String mobile) {
        // A number that StringUtil.isMobile rejects opens no dialog and shows no message.
        if (!StringUtil.isMobile(mobile)) {
            return;
        }
        // The timestamp is in seconds, and the same value goes into the signature and the dialog.
        long timestamp = System.currentTimeMillis() / 1000;
        String sign;
        // sign by userid and timestamp
        StringBuffer sign1 = new StringBuffer();
        sign1.append(String.valueOf(userid));
        // The user id's digits are reversed and then followed by the timestamp, a fixed salt and
        // the app name before MD5. For example, userid 120 gives "021" + timestamp + salt +
        // app_name.
        sign = Md5Util.getMD5Value(sign1.reverse().toString() + timestamp + "APP_SIGN_SALT_PLACEHOLDER" + DorvebexUserApi.app_name);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removing an earlier "dialog_action" fragment keeps only one verification dialog showing.
        // Adding to the back stack lets Back dismiss it.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_action");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // This passes the raw type, not the task's mapped value, so gift_bind reaches the dialog
        // unchanged.
        UserActionCheckDialogFragment checkFragment = UserActionCheckDialogFragment.newInstance(url, type, mobile, userid, timestamp, sign);
        checkFragment.show(ft, "dialog_action");
    }

    /**
     * Called with the outcome of the verification dialog and does its work through mHandler.
     */
    public void afterActionCheck(boolean checkResult) {
        if (checkResult) {
            // On success, after a 100 ms delay, the code-fill screen opens with the raw type,
            // unlike the task path, which sends bind for gift_bind.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_header_next.setEnabled(true);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    bundle.putString("mobile", mobile_new);
                    Intent intent = new Intent(mContext, UserMobileCodeFillActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 6);
                }
            }, 100);
        } else {
            // On failure the button is only re-enabled so the user can tap "next" again.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tv_header_next.setEnabled(true);
                }
            });
        }
    }

}
