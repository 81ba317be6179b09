/*
 * Lets the user prove ownership of the account with a password instead of an SMS code, as an
 * alternative to the code screen that opens it with request code 6. Submitting runs
 * LoginWithPasswdTask, which authenticates with the user id, password and Android ID. On success
 * it stores the returned token and opens UserMobileEditActivity with the mobile number from the
 * response. Results come back through onActivityResult: RESULT_OK is passed up to the caller, and
 * anything else re-enables the next view.
 */
package cn.dorvebex.android.account.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.UserInfo;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.NetApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用密码验证旧手机
 */
public class UserMobileOldCheckByPassActivity extends BaseActivity {

    private InputMethodManager mInputManager;

    private LoginWithPasswdTask mLoginWithPasswdTask;
    private long userid;
    private String token;
    /**
     * Not read from the incoming "type" extra; always sent on as "edit".
     */
    private String type = "edit";      //流程类型

    private TextView tv_switch_mobile;  //切换手机号验证方式
    private TextView tv_header_next;    //下一步
    private EditText et_passwd;
    private String mobile_old;                //旧手机号
    /**
     * The Android ID, sent with every password check.
     */
    private String vid;         //设备ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_mobile_old_check_by_pass);
        mContext = this;

        // 是否已登录，如没有，自动跳转登录页面
        token = UserUtil.getUserToken();
        // Without a token the screen hands over to login and closes before any view or listener is
        // set up.
        if (TextUtils.isEmpty(token)) {
            Intent i = AccountUtil.getLoginIntent(this, null, null, null);
            if (i != null) {
                startActivity(i);
            }
            finish();
            return;
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile_old = bundle.getString("mobile");
        }

        // 获取输入法操作类
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        userid = UserUtil.getUserid();
        vid = DeviceUtil.getAndroidID(mContext);

        initViews();
        initListeners();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 隐藏软键盘
        if(mInputManager != null){
            hideKeyboard(mInputManager);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginWithPasswdTask != null) {
            mLoginWithPasswdTask.cancel(true);
            mLoginWithPasswdTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the edit screen is handed to the code screen, which then passes it up and
        // closes as well.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == 6) {
            tv_header_next.setEnabled(true);
        }
    }

    /**
     * 构造页面元素
     */
    private void initViews() {

        setWin4TransparentStatusBar();

        setHeaderBack();
        setHeaderTitle("密码验证");

        tv_header_next = findViewById(R.id.app_header_right_text);
        tv_header_next.setText("下一步");
        tv_header_next.setVisibility(View.VISIBLE);

        tv_switch_mobile = findViewById(R.id.tv_switch_mobile);
        et_passwd = findViewById(R.id.et_passwd);
    }

    /**
     * 监听事件
     */
    private void initListeners() {

        tv_header_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = et_passwd.getText().toString();
                // An empty password is ignored with no message.
                if (TextUtils.isEmpty(password)) {
                    return;
                }

                // Only the newest task is kept in the field, so onDestroy cancels the latest one.
                if (mLoginWithPasswdTask != null) {
                    mLoginWithPasswdTask.cancel(true);
                }

                mLoginWithPasswdTask = new LoginWithPasswdTask(userid, password);
                mLoginWithPasswdTask.execute();
            }
        });

        tv_switch_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult returns RESULT_CANCELED for request code 6, so the
                // code screen re-enables its own next view.
                finish();
            }
        });
    }

    /**
     * 使用用户ID和密码登录校验
     */
    private class LoginWithPasswdTask extends AsyncTask<String, Integer, String> {

        private String mUserid;
        private String mPasswd;
        private boolean hasNetwork = false;

        private Exception mException;

        LoginWithPasswdTask(long userId, String password) {
            // The numeric user id is sent as a string.
            mUserid = String.valueOf(userId);
            mPasswd = password;
        }

        @Override
        protected void onPreExecute() {
            // 隐藏软键盘
            hideKeyboard(mInputManager);

            int netType = DeviceUtil.getNetworkState(mContext);
            hasNetwork = netType != 0;

            // Disabled while the request runs; the error branches and onActivityResult re-enable
            // it.
            if (hasNetwork) {
                tv_header_next.setEnabled(false);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            String json_str = null;

            try {
                if(hasNetwork){
                    // Without a network the call is skipped and null is returned, and
                    // onPostExecute then shows the connection message first.
                    json_str = NetApi.getUserAuth(mUserid, mPasswd, vid, AppConst.APP_NAME);
                }
            } catch (Exception e) {
                mException = e;
            }

            return json_str;
        }

        @Override
        protected void onPostExecute(String json_str) {
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserMobileOldCheckByPassActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }

            if (mException != null) {
                tv_header_next.setEnabled(true);
                SnackbarUtil.showSingletonShort(UserMobileOldCheckByPassActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }

            if (TextUtils.isEmpty(json_str))return;

            try {
                JSONObject obj = new JSONObject(json_str);
                String err_msg = obj.optString("err_msg");
                // A non-empty err_msg means the password was rejected, and the user can retry.
                if (!TextUtils.isEmpty(err_msg)){
                    tv_header_next.setEnabled(true);
                    SnackbarUtil.showSingletonShort(UserMobileOldCheckByPassActivity.this, err_msg, SnackbarIconEnum.NET);
                    return;
                }
                // Success is judged by a non-empty token in the parsed response. If the token is
                // empty, nothing further happens.
                UserInfo info = new UserInfo(obj);
                if (!TextUtils.isEmpty(info.token)) {
                    // The field and the stored preference are both replaced, so later calls use
                    // the newly issued token.
                    token = info.token;
                    // 存储用户 Token
                    SharedPreferences.Editor editor = SharedManager.userConfig.edit();
                    editor.putString("user_token", token);
                    editor.apply();


                    Bundle bundle = new Bundle();
                    // The mobile number comes from the auth response, not from the "mobile" extra
                    // this screen was opened with.
                    bundle.putString("mobile", info.mobile);
                    bundle.putString("type", type);
                    Intent intent = new Intent(mContext, UserMobileEditActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 6);
                }
            } catch (JSONException e) {
                SnackbarUtil.showSingletonShort(UserMobileOldCheckByPassActivity.this, "服务器数据错误，请稍后再试");
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(UserMobileOldCheckByPassActivity.this, e.getMessage());
            }
        }
    }
}
