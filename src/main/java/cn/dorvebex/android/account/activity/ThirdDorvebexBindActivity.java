/*
 * Binds a third-party account to a phone-number account: the user enters a mobile number, requests
 * a verification code, then logs in or registers with that code, and the resulting token is used
 * to bind the third-party account passed in through the intent. Three AsyncTasks chain the network
 * steps. GetAuthCodeAsyncTask requests the code and starts the resend countdown, and UserOpenTask
 * logs in, saves the user to shared preferences and starts ThirdDorvebexBindTask, which sends the
 * binding and routes the user onward. A password login in AccountLoginActivity can replace the
 * code login; on return, the bind task runs with the stored token. The token, is_new_user and
 * login_from fields are shared across these steps and decide where the user lands after binding.
 */
package cn.dorvebex.android.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.fragment.UserActionCheckDialogFragment;
import cn.dorvebex.search.account.model.DeepLinkingData;
import cn.dorvebex.search.account.model.UserInfo;
import cn.dorvebex.search.account.model.UserThirdBind;
import cn.dorvebex.search.account.task.UserAcess4AppTask;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.api.NetApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.Md5Util;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdDorvebexBindActivity extends BaseActivity {
    /**
     * Request code for the password login screen. The password link passes the literal 1, which
     * matches this value, so the result arrives in the first case of onActivityResult.
     */
    private static final int REQUEST_CODE_LIGIN_PASSWD = 1;

    protected Button btn_login;
    private EditText et_userid;
    private EditText et_auth_code;
    private TextView tv_re_code;
    private TextView tv_login_with_passwd;

    private String mobile;
    /**
     * Login token sent by ThirdDorvebexBindTask. It is set by UserOpenTask after a code login, or
     * read from preferences after a password login, and must be set before the bind task starts.
     */
    private String token;
    private Handler mTimeHandler = new Handler();
    /**
     * Seconds left before the code can be requested again. autoTime shows this value and
     * decrements it on each one-second tick.
     */
    private int time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
    /**
     * Stays true until the first code request succeeds. While it is true, touching the code field
     * also requests a code.
     */
    private boolean is_first_get_code = true;

    private GetAuthCodeAsyncTask mCodeTask;
    private UserOpenTask mUserOpenTask;
    private ThirdDorvebexBindTask mThirdDorvebexBindTask;
    /**
     * Countdown tick. It is built in onCreate and started from GetAuthCodeAsyncTask.onPostExecute.
     */
    private Runnable time_runnable;
    private InputMethodManager mInputManager;
    private Context mContext;
    private DeepLinkingData deepLinkingData;
    private UserThirdBind userThirdBind;
    private String login_from;
    /**
     * 是否为新注册用户
     */
    private int is_new_user = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_third_bind);
        mContext = this;
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initViews();
        initListeners();

        // 接收数据
        Bundle bundle = getIntent().getExtras();
        // login_from decides where a successful bind leads, and userThirdBind is the object that
        // both the login request and the bind request read.
        if (bundle != null) {
            login_from = bundle.getString("login_from");
            String user_name = bundle.getString("user_name");
            et_userid.setText(user_name);
            deepLinkingData = (DeepLinkingData) bundle.getSerializable("deepLinkingData");
            userThirdBind = (UserThirdBind) bundle.getSerializable("userThirdBind");
        }

        //获取授权验证码定时
        time_runnable = new Runnable() {
            @Override
            public void run() {
                //倒计时
                autoTime();
                // Reposts itself every 1000 ms without any condition, so it keeps ticking after
                // time_limit reaches zero. Only removeCallbacks stops it.
                mTimeHandler.postDelayed(this, 1000);
            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and cancels every running task. A cancelled AsyncTask does not run
        // onPostExecute, so no callback touches views after destruction.
        mTimeHandler.removeCallbacks(time_runnable);
        if (mThirdDorvebexBindTask != null) {
            mThirdDorvebexBindTask.cancel(true);
            mThirdDorvebexBindTask = null;
        }
        if (mCodeTask != null) {
            mCodeTask.cancel(true);
            mCodeTask = null;
        }
        if (mUserOpenTask != null) {
            mUserOpenTask.cancel(true);
            mUserOpenTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LIGIN_PASSWD: {
                // 密码登录后，直接完成用户绑定
                if (resultCode == Activity.RESULT_OK) {
                    // The password login is expected to have stored the token under user_token.
                    // The bind then runs directly, and because is_new_user is still 0, success
                    // takes the normal exit.
                    token = SharedManager.userConfig.getString("user_token", "");
                    String vid = getDeviceId(this);
                    mThirdDorvebexBindTask = new ThirdDorvebexBindTask(vid, userThirdBind);
                    mThirdDorvebexBindTask.execute();
                }
                break;
            }
            // A RESULT_OK under request code 2 is passed on to this activity's caller, and the
            // activity closes.
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    // 绑定成功后，将 bind 页面 finish
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    private void initViews() {
        setStatusBar4FitsSystemWindows(true);
        setHeaderTitle("绑定账号");
        setHeaderBack();

        et_userid = (EditText) findViewById(R.id.et_userid);
        et_auth_code = (EditText) findViewById(R.id.et_auth_code);
        btn_login = (Button) findViewById(R.id.btn_login_reg);
        tv_login_with_passwd = (TextView) findViewById(R.id.tv_login_with_passwd);
        tv_re_code = (TextView) findViewById(R.id.tv_re_code);
    }

    private void initListeners() {
        //获取授权验证码
        et_auth_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                et_auth_code.requestFocus();
                if (is_first_get_code) {
                    getMobileCode();
                }
                return false;
            }
        });
        //获取授权验证码
        tv_re_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMobileCode();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile = et_userid.getText().toString();//手机号码
                // The number is validated again here because the field may have changed since the
                // code was requested.
                if (!StringUtil.isMobile(mobile)) {
                    SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, "手机号错误");
                    return;
                }
                String code = et_auth_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, "验证码错误");
                    return;
                }
                String vid = getDeviceId(ThirdDorvebexBindActivity.this);
                // Cancels any earlier login attempt so that only the latest response updates the
                // views.
                if (mUserOpenTask != null) {
                    mUserOpenTask.cancel(true);
                }
                // The third-party binding's auth_type is sent as the registration type of the
                // login-or-register call.
                mUserOpenTask = new UserOpenTask(mobile, code, vid, userThirdBind.auth_type);
                mUserOpenTask.execute();
            }
        });

        tv_login_with_passwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(mInputManager);
                Bundle bundle = new Bundle();
                bundle.putString("login_type", "passwd");
                bundle.putString("login_from", "ThirdDorvebexBindActivity");
                Intent intent = new Intent(mContext, AccountLoginActivity.class);
                intent.putExtras(bundle);
                // The result comes back to onActivityResult under REQUEST_CODE_LIGIN_PASSWD, which
                // triggers the bind.
                startActivityForResult(intent, 1);
            }
        });
    }

    private String getDeviceId(Activity activity) {
        return DeviceUtil.getAndroidID(activity);
    }

    private void getMobileCode() {
        mobile = et_userid.getText().toString();//手机号码
        if (!StringUtil.isMobile(mobile)) {
            SnackbarUtil.showSingletonShort(this, "手机号错误");
            return;
        }
        //重置处理
        time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
        if (mCodeTask != null) {
            mCodeTask.cancel(true);
        }
        mCodeTask = new GetAuthCodeAsyncTask(mobile);
        mCodeTask.execute();
    }

    //重新获取验证码倒计时
    private void autoTime() {
        // Example: if time_limit is 3, successive ticks show 3, 2 and 1 with the button disabled.
        // From 0 onward, every tick enables it and shows the plain resend text, while time_limit
        // keeps decreasing.
        if (time_limit > 0) {
            tv_re_code.setEnabled(false);
            tv_re_code.setText(getResources().getString(R.string.fp_reset_pwd_recode_time_text, String.valueOf(time_limit)));
        } else {
            tv_re_code.setEnabled(true);
            tv_re_code.setText(R.string.fp_reset_pwd_recode_text);
        }
        time_limit--;
    }

    /**
     * Maps the data object of the login response into a UserInfo. Missing keys become empty
     * strings or 0 through optString and optInt. The mobile number comes from the field rather
     * than the response. Returns null when data is null.
     */
    private UserInfo getUserInfoAfterOpen(JSONObject data) {
        if (data == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.userid = data.optString("user_id");
        userInfo.token = data.optString("token");
        userInfo.nick = data.optString("nick");
        userInfo.avatar = data.optString("thumb");
        userInfo.province = data.optString("province");
        userInfo.city = data.optString("city");
        userInfo.level = data.optInt("level");
        userInfo.mobile = mobile;
        userInfo.is_user_profile_complete = data.optInt("user_profile_complete");
        return userInfo;
    }

    /**
     * Nothing happens unless the number is valid. The code controls are disabled here and are not
     * re-enabled in this method.
     */
    public void showActionCheckDialog(String asnc_url, String mobile, String mid, long time, String check) {
        if (!StringUtil.isMobile(mobile)) {
            return;
        }
        tv_re_code.setEnabled(false);
        et_auth_code.setEnabled(false);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Removes any dialog already shown under the same tag, so at most one check dialog is
        // present. addToBackStack lets Back pop it.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_action");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        // Create and show the dialog.
        UserActionCheckDialogFragment newFragment = UserActionCheckDialogFragment.newInstance(asnc_url, mobile, mid, time, check);
        newFragment.show(fragmentTransaction, "dialog_action");
    }

    /**
     * Requests a verification code for one number. The UI thread prepares mid, mTime and mCheck,
     * and onPostExecute either shows the check dialog, reports an error, or starts the countdown.
     */
    private class GetAuthCodeAsyncTask extends AsyncTask<String, Integer, String> {
        private String mMobile;
        private String mid;
        private long mTime;
        private String mCheck;
        private Exception mException;

        GetAuthCodeAsyncTask(String mobile) {
            mMobile = mobile;
        }

        @Override
        protected void onPreExecute() {
            tv_re_code.setEnabled(false);
            et_auth_code.setEnabled(false);
            // mid, mTime and mCheck are computed once before the request. The same three values go
            // to the server and, if a check is needed, to the dialog.
            mid = Md5Util.getRandomString(32);
            // Unix time in whole seconds.
            mTime = System.currentTimeMillis() / 1000;
            mCheck = DorvebexUserApi.getMobileCodeCheck(mobile, mid, mTime);
        }

        @Override
        protected String doInBackground(String... mobiles) {
            String res_str = null;
            try {
                res_str = DorvebexUserApi.getUserOpenAuthCode(mMobile, mid, mTime, mCheck);
            } catch (Exception e) {
                mException = e;
            }
            return res_str;
        }

        @Override
        protected void onPostExecute(String result) {
            // The code field is enabled again on every outcome. The resend button is re-enabled
            // only on errors; otherwise the countdown controls it.
            et_auth_code.setEnabled(true);

            if (mException != null) {
                SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                tv_re_code.setEnabled(true);
                return;
            }

            try {
                JSONObject jo = new JSONObject(result);
                // For this result_code, the data string holds a url, and the check dialog is shown
                // with this request's mid, time and check instead of starting the countdown.
                if ("30003".equals(jo.optString("result_code"))) {
                    JSONObject json_data = new JSONObject(jo.optString("data"));
                    String asnc_url = json_data.optString("url");
                    showActionCheckDialog(asnc_url, mMobile, mid, mTime, mCheck);
                    return;
                }

                //响应异常
                if (!TextUtils.isEmpty(jo.optString("err_msg"))) {
                    SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, jo.optString("err_msg"));
                    //后台提示异常信息
                    tv_re_code.setEnabled(true);
                    return;
                }

                // The first successful request reveals the resend label and switches off the
                // touch-to-request behaviour of the code field.
                if (is_first_get_code) {
                    tv_re_code.setText(getResources().getString(R.string.fp_reset_pwd_recode_time_text, String.valueOf(time_limit)));
                    tv_re_code.setVisibility(View.VISIBLE);
                    tv_re_code.setEnabled(false);
                    is_first_get_code = false;
                }
                time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
                // 避免多个倒计时同时运行
                mTimeHandler.removeCallbacks(time_runnable);
                // Runs the first tick at once so the label updates immediately. The tick then
                // reposts itself every second.
                time_runnable.run();
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, e.getMessage());
            }
        }
    }

    /**
     * 获取验证码登录
     */
    private class UserOpenTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private String mMobile;
        private String mCode;
        private String mVid;
        private String mRegType;
        //是否有网络
        private boolean hasNetwork = false;

        UserOpenTask(String mobile, String code, String vid, String reg_type) {
            mMobile = mobile;
            mCode = code;
            mVid = vid;
            mRegType = reg_type;
        }

        @Override
        protected void onPreExecute() {
            hideKeyboard(mInputManager);
            //判断网络状态
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                btn_login.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String res_str = null;
            try {
                if (hasNetwork) {
                    // The literal code selects code-based login, as opposed to password login.
                    res_str = DorvebexUserApi.userLoginOrReg(mMobile, mCode, "code", mVid, mRegType);
                }
            } catch (Exception e) {
                mException = e;
            }
            return res_str;
        }

        @Override
        protected void onPostExecute(String result) {
            //无网络
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }

            //异常
            if (mException != null) {
                btn_login.setEnabled(true);
                SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            //正常请求
            try {
                JSONObject jo = new JSONObject(result);
                String err_msg = jo.optString("err_msg");
                // A non-empty err_msg from the server ends the flow and re-enables the button so
                // the user can retry.
                if (!TextUtils.isEmpty(err_msg)) {
                    btn_login.setEnabled(true);
                    SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, err_msg);
                    return;
                }

                JSONObject user_json = jo.optJSONObject("data");
                UserInfo userInfo = getUserInfoAfterOpen(user_json);
                token = userInfo.token;

                // A non-empty token marks a successful login. The user is saved and announced
                // first, and only then does binding start.
                if (!TextUtils.isEmpty(token)) {
                    userInfo.is_current = 1;
                    // 统计登录用户信息
                    new UserAcess4AppTask().execute();
                    SharedPreferences.Editor mEdtor = SharedManager.userConfig.edit();
                    mEdtor.putString("user_id", userInfo.userid);
                    mEdtor.putString("user_nick", userInfo.nick);
                    mEdtor.putString("user_avatar", userInfo.avatar);
                    mEdtor.putString("user_email", userInfo.email);
                    mEdtor.putString("user_token", token);
                    mEdtor.putString("user_mobile", userInfo.mobile);
                    mEdtor.putInt("is_user_profile_complete", userInfo.is_user_profile_complete);
                    // apply writes to disk in the background, but the new values are readable from
                    // userConfig immediately.
                    mEdtor.apply();

                    //通知登录刷新
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("cn.dorvebex.android.broadcase.LOGIN_REFRESH_BROADCAST"));

                    String open_type = user_json.optString("open_type");
                    // open_type reg means the account was just created, which later sends the user
                    // to profile completion.
                    if ("reg".equals(open_type)) {
                        is_new_user = 1;
                    }

                    // Reuses the same device id. The bind task reads the token field set just
                    // above.
                    mThirdDorvebexBindTask = new ThirdDorvebexBindTask(mVid, userThirdBind);
                    mThirdDorvebexBindTask.execute();
                }
            } catch (JSONException e) {
                btn_login.setEnabled(true);
                SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, "服务器数据错误，请稍后再试", SnackbarIconEnum.NET);
            } catch (Exception e) {
                btn_login.setEnabled(true);
                SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, e.getMessage());
            }
        }
    }

    //第三方账号绑定
    private class ThirdDorvebexBindTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private String mVid;
        private UserThirdBind mUserThirdBind;

        ThirdDorvebexBindTask(String vid, UserThirdBind userThirdBind) {
            mVid = vid;
            mUserThirdBind = userThirdBind;
        }

        @Override
        protected String doInBackground(String... params) {
            String res_str = null;
            try {
                res_str = NetApi.userThirdBind(token, mVid, mUserThirdBind, AppConst.APP_NAME);
            } catch (Exception e) {
                mException = e;
            }
            return res_str;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mException != null) {
                btn_login.setEnabled(true);
                btn_login.setText(R.string.login);
                SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, mException.getMessage());
                return;
            }

            try {
                JSONObject jo = new JSONObject(result);
                String err_msg = jo.optString("err_msg");
                if (TextUtils.isEmpty(err_msg)) {
                    // New users go to UserRegisterPerfectActivity with is_new_user set to 1, and
                    // this activity finishes without setting a result.
                    if (is_new_user == 1) {
                        Bundle b = new Bundle();
                        b.putInt("is_new_user", 1);
                        Intent i = new Intent(mContext, UserRegisterPerfectActivity.class);
                        i.putExtras(b);
                        startActivity(i);
                    } else {
                        setResult(Activity.RESULT_OK);
                        // With no login_from, the main tab screen opens and this activity
                        // finishes. For app_loading, openDeepLinkingApp opens it and finishes,
                        // returning early. Any other value just finishes with RESULT_OK.
                        if (TextUtils.isEmpty(login_from)) {
                            // 跳转至首页去
                            Intent intent = new Intent(mContext, MainTabActivity.class);
                            ThirdDorvebexBindActivity.this.startActivity(intent);
                        }
                        if (TextUtils.equals(login_from, "app_loading")) {
                            openDeepLinkingApp();
                            return;
                        }
                    }
                    finish();
                } else {
                    // A non-empty err_msg means the bind was refused. The button is restored so
                    // the user can try again.
                    btn_login.setEnabled(true);
                    btn_login.setText(R.string.login);
                    SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, err_msg);
                }
            } catch (JSONException e) {
                btn_login.setEnabled(true);
                btn_login.setText(R.string.login);
                SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, "服务器数据错误，请稍后再试", SnackbarIconEnum.NET);
            } catch (Exception e) {
                btn_login.setEnabled(true);
                btn_login.setText(R.string.login);
                SnackbarUtil.showSingletonShort(ThirdDorvebexBindActivity.this, e.getMessage());
            }
        }
    }


    /**
     * Opens the main tab screen and closes this activity. By this point the caller has already set
     * RESULT_OK.
     */
    private void openDeepLinkingApp() {
        Intent intent = new Intent(mContext, MainTabActivity.class);
        startActivity(intent);
        finish();
    }

}
