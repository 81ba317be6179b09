/*
 * Runs a login screen with two modes, SMS code and account/password, switched by toggling the
 * visibility of two layouts inside one activity. Click handlers check the input and start one of
 * three AsyncTasks: one requests an SMS code, one logs in or registers with mobile and code, and
 * one logs in with account and password. A code request may first have to go through an
 * action-check dialog before the countdown starts. When a response carries a token, both login
 * tasks save the user, send a local LOGIN_REFRESH broadcast and choose the next screen from
 * login_from, checkGobackHybrid and the profile data. A one-second countdown, driven by time_limit
 * and is_get_code and started either by the code task or by afterActionCheck, controls the
 * get-code button, and onDestroy cancels the tasks and clears both handlers.
 */
package cn.dorvebex.android.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.AndroidBug5497Workaround;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.fragment.UserActionCheckDialogFragment;
import cn.dorvebex.search.account.model.UserInfo;
import cn.dorvebex.search.account.task.UserAcess4AppTask;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.api.NetApi;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.chenenyu.router.annotation.Route;

/**
 * 账号登录注册Activity
 */
@Route("user_login")
public class AccountLoginActivity extends BaseLoginActivity {
    /**
     * Request codes for startActivityForResult; the switch in onActivityResult here handles
     * THIRD_BIND and RESET_PASSWD.
     */
    public static final int REQUEST_CODE_LOGIN = 1;
    public static final int REQUEST_CODE_THIRD_BIND = 3; // 第三方登录绑定账户
    public static final int REQUEST_CODE_RESET_PASSWD = 4;

    /**
     * Containers for the two modes; the code sets one VISIBLE and the other GONE together, and
     * several handlers check layout_login_type_code's visibility to decide which statistics event
     * to send.
     */
    private LinearLayout layout_login_type_code;
    private LinearLayout layout_login_type_passwd;

    /**
     * Views of the code-login mode, looked up inside layout_login_type_code by initViews.
     */
    private EditText et_mobile;
    private EditText et_auth_code;
    private Button btn_login_reg;
    private LinearLayout layout_login_reg;
    private TextView tv_login_with_passwd;

    private TextView tv_get_code;
    private TextView tv_code_time_limit;
    /**
     * Mobile number last read from et_mobile, overwritten by getMobileCode and by the code-login
     * click before each request.
     */
    private String mobile;

    /**
     * Views of the password-login mode, looked up inside layout_login_type_passwd by initViews.
     */
    private EditText et_userid;
    private EditText et_passwd;
    private TextView tv_forget_passwd;
    private Button btn_login_passwd;
    private CheckBox cb_passwd;
    private LinearLayout layout_login_passwd;
    // 与手机号登录切换
    private TextView tv_login_with_code;

    private InputMethodManager mInputManager;
    /**
     * Current in-flight tasks; each click cancels the previous task of the same kind before
     * starting a new one, and onDestroy cancels all three.
     */
    private UserOpenTask mUserOpenTask;
    private String login_type;//默认为code手机验证码登录，passwd为密码登录
    private String user_name;
    /**
     * Countdown tick built in onCreate; it must exist before any code-task result or
     * afterActionCheck success, because both call run() on it directly.
     */
    private Runnable time_runnable;
    /**
     * 1 while the get-code button has not yet been switched to its resend label for a countdown;
     * set to 0 once a code request succeeds, directly or after the action check, and back to 1
     * when the action check fails.
     */
    private int is_get_code = 1;
    /**
     * Seconds left in the countdown, reset to AppConst.CODE_TIME_LIMIT_DEFAULT whenever a
     * countdown starts and reduced by one on each tick in autoTime; the tick chain stops once it
     * falls below zero.
     */
    private int time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
    /**
     * Static, so every instance of the activity shares both handlers; mHandler carries the
     * action-check follow-ups and mTimeHandler the countdown ticks.
     */
    private static Handler mHandler = new Handler();
    private static Handler mTimeHandler = new Handler();
    private GetAuthCodeAsyncTask mCodeTask;
    private LoginAsyncTask mLoginPasswdTask;
    private ScrollView scrollView;
    private View app_header_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login_reg);
        AndroidBug5497Workaround.assistActivity(this);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // login_from falls back to from when only from was passed, and the bundle is updated
            // to match.
            login_from = bundle.getString("login_from");
            from = bundle.getString("from");

            if (TextUtils.isEmpty(login_from) && !TextUtils.isEmpty(from)) {
                login_from = from;
                bundle.putString("login_from", login_from);
            }
            login_type = bundle.getString("login_type");
            user_name = bundle.getString("user_name");
        }
        mInputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // initViews has to run before the visibility switch and initListeners, since both use the
        // views it assigns.
        initViews();
        //根据传递的参数展示不同的登录方式。
        if (TextUtils.isEmpty(login_type)) login_type = "code";
        // Any login_type other than "code" opens the screen in the password layout.
        if ("code".equals(login_type)) {
            layout_login_type_code.setVisibility(View.VISIBLE);
            layout_login_type_passwd.setVisibility(View.GONE);
        } else {
            layout_login_type_code.setVisibility(View.GONE);
            layout_login_type_passwd.setVisibility(View.VISIBLE);
        }
        initListeners();
        initThirdLogin();
        // 设置计时器
        time_runnable = new Runnable() {
            @Override
            public void run() {
                autoTime();
                // 倒计时结束后停止计时
                if (time_limit >= 0) {
                    mTimeHandler.postDelayed(this, 1000);
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the activity leaves the foreground.
        if (mInputManager != null) hideKeyboard(mInputManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so the result handlers below do not run against a destroyed
        // activity.
        if(mCodeTask!=null){
            mCodeTask.cancel(true);
            mCodeTask = null;
        }
        if(mUserOpenTask!=null){
            mUserOpenTask.cancel(true);
            mUserOpenTask = null;
        }
        if(mLoginPasswdTask!=null){
            mLoginPasswdTask.cancel(true);
            mLoginPasswdTask = null;
        }

        // A null token removes every pending post: countdown ticks and the delayed runnables from
        // afterActionCheck.
        mHandler.removeCallbacksAndMessages(null);
        mTimeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful third-party bind closes this screen, with RESULT_OK set only when
            // checkGobackHybrid returns false.
            case REQUEST_CODE_THIRD_BIND:
                if (resultCode == Activity.RESULT_OK) {
                    if (!checkGobackHybrid())
                        setResult(Activity.RESULT_OK);
                    finish();
                }

                break;
            // Back from the password reset screen: its success message is shown and its user name
            // is put into the account field, each only when non-empty.
            case REQUEST_CODE_RESET_PASSWD:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String msg = data.getStringExtra("success_msg");
                    String u_name = data.getStringExtra("user_name");
                    if (!TextUtils.isEmpty(msg)) {

                        SnackbarUtil.showSingletonShort(this, msg);
                    }
                    if (!TextUtils.isEmpty(u_name)) {
                        et_userid.setText(u_name);
                    }
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Runs before the default back handling finishes the activity, so a "quick" caller
        // receives the token as the result.
        setHybridResultLogin();
        super.onBackPressed();
    }

    private void initViews() {
        setWin4TransparentStatusBar();
        layout_login_type_code = findViewById(R.id.layout_login_type_code);
        // Each child is looked up inside its own mode container, not in the whole window.
        et_mobile = layout_login_type_code.findViewById(R.id.et_mobile);
        et_auth_code = layout_login_type_code.findViewById(R.id.et_auth_code);
        layout_login_reg = layout_login_type_code.findViewById(R.id.layout_login_reg);
        btn_login_reg = layout_login_type_code.findViewById(R.id.btn_login_reg);
        tv_login_with_passwd = layout_login_type_code.findViewById(R.id.tv_login_with_passwd);
        tv_get_code = layout_login_type_code.findViewById(R.id.tv_get_code);
        tv_code_time_limit = layout_login_type_code.findViewById(R.id.tv_code_time_limit);

        layout_login_type_passwd = findViewById(R.id.layout_login_type_passwd);
        et_userid = layout_login_type_passwd.findViewById(R.id.et_userid);
        et_passwd = layout_login_type_passwd.findViewById(R.id.et_passwd);
        cb_passwd = layout_login_type_passwd.findViewById(R.id.cb_passwd);
        tv_login_with_code = layout_login_type_passwd.findViewById(R.id.tv_login_with_code);
        layout_login_passwd = layout_login_type_passwd.findViewById(R.id.layout_login_passwd);
        btn_login_passwd = layout_login_type_passwd.findViewById(R.id.btn_login_passwd);
        tv_forget_passwd = layout_login_type_passwd.findViewById(R.id.tv_forget_passwd);
    }

    /**
     * quick:返回登录token给hybrid
     */
    private void setHybridResultLogin() {
        // Only for from equal to "quick": the current user token goes back under "resultData" with
        // RESULT_OK; for other callers no result is set here.
        if ("quick".equals(from)) {
            String userToken = UserUtil.getUserToken();
            Bundle bundle = new Bundle();
            bundle.putString("resultData", userToken);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    private void initListeners() {
        // Header back button: the same result path as onBackPressed, then a back-click event for
        // whichever mode is visible.
        View lv = findViewById(R.id.app_header_left);
        if (lv != null) {
            lv.setVisibility(View.VISIBLE);
            lv.setOnClickListener(v -> {
                setHybridResultLogin();
                finish();
                if (layout_login_type_code.getVisibility() == View.VISIBLE) {
                    StatServiceUtil.statService(AppApplication.app, "login_sms_back_click", "验证码登录-登录按钮点击");
                } else {
                    StatServiceUtil.statService(AppApplication.app, "login_passwd_back_click", "密码登录-登录按钮点击");
                }

            });
        }
        // Header right button: opens MainTabActivity unless the caller is "quick", then closes
        // this screen in either case.
        findViewById(R.id.app_header_right).setOnClickListener(v -> {
            if(!"quick".equals(from)) {
                Intent intent = new Intent(mContext, MainTabActivity.class);
                startActivity(intent);
            }
            finish();

        });

        CheckBox ck_read = findViewById(R.id.rb_read_type);
        ck_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only records a statistics event when tipRead returns true; each submit
                // handler checks tipRead again on its own.
                if (tipRead()) {
                    if (layout_login_type_code.getVisibility() == View.VISIBLE) {
                        StatServiceUtil.statService(AppApplication.app, "login_sms_agreement_click", "验证码登录-登录按钮点击");
                    } else {
                        StatServiceUtil.statService(AppApplication.app, "login_passwd_agreement_click", "密码登录-登录按钮点击");
                    }
                }
            }
        });
        //验证码登录-获取验证码
        tv_get_code.setOnClickListener(v -> {
            hideKeyboard(mInputManager);
            // The agreement is checked first; getMobileCode then checks the number's format and
            // starts the request.
            if (!tipRead()) {

                SnackbarUtil.showSingletonShort(this, "请同意服务条款");
                return;
            }
            getMobileCode();
        });

        //验证码登录
        btn_login_reg.setOnClickListener(v -> {
            hideKeyboard(mInputManager);
            if (!tipRead()) {

                SnackbarUtil.showSingletonShort(this, "请同意服务条款");
                return;
            }

            // Checks in order: agreement, mobile format, non-empty code; the first that fails
            // shows a snackbar and stops the click.
            mobile = et_mobile.getText().toString();
            if (!StringUtil.isMobile(mobile)) {

                SnackbarUtil.showSingletonShort(this, "请填写正确的手机号");
                return;
            }

            String authCode = et_auth_code.getText().toString();
            if (TextUtils.isEmpty(authCode)) {
                SnackbarUtil.showSingletonShort(this, "验证码错误");
                return;
            }
            // The Android ID is sent with the login request as the visitor id.
            String mVid = DeviceUtil.getAndroidID(mContext);
            if (layout_login_type_code.getVisibility() == View.VISIBLE) {
                StatServiceUtil.statService(AppApplication.app, "login_sms_click", "登录-使用验证码登录点击");
            } else {
                StatServiceUtil.statService(AppApplication.app, "login_passwd_click", "登录-使用密码登录点击");
            }
            //请求网络
            if (mUserOpenTask != null) mUserOpenTask.cancel(true);
            mUserOpenTask = new UserOpenTask(mobile, authCode, mVid);
            mUserOpenTask.execute();
        });
        //验证码登录切换为密码登录
        tv_login_with_passwd.setOnClickListener(v -> {
            hideKeyboard(mInputManager);
            // Mode switch: swaps the two containers and hides the register tip, which
            // showRegisterTip brings back when switching to code login again.
            layout_login_type_code.setVisibility(View.GONE);
            layout_login_type_passwd.setVisibility(View.VISIBLE);
            hideRegisterTip();
        });
        //密码登录切换为验证码登录
        tv_login_with_code.setOnClickListener(v -> {
            hideKeyboard(mInputManager);
            layout_login_type_code.setVisibility(View.VISIBLE);
            layout_login_type_passwd.setVisibility(View.GONE);
            showRegisterTip();
        });
        //密码登录
        btn_login_passwd.setOnClickListener(v -> {
            hideKeyboard(mInputManager);
            if (!tipRead()) {
                SnackbarUtil.showSingletonShort(this, "请同意服务条款");
                return;
            }

            // Password login needs the agreement, a non-empty account and a non-empty password;
            // they reach the task as execute params 0 and 1, with the visitor id as param 2.
            String passwdName = et_userid.getText().toString();
            if (TextUtils.isEmpty(passwdName)) {

                SnackbarUtil.showSingletonShort(this, "请输入账号");
                return;
            }

            String passwd = et_passwd.getText().toString();
            if (TextUtils.isEmpty(passwd)) {

                SnackbarUtil.showSingletonShort(this, "请输入密码");
                return;
            }

            String mVisitorId = DeviceUtil.getAndroidID(this);
            //请求网络
            if (mLoginPasswdTask != null) mLoginPasswdTask.cancel(true);
            mLoginPasswdTask = new LoginAsyncTask();
            mLoginPasswdTask.execute(passwdName, passwd, mVisitorId);
        });
        // The reset screen's result comes back under REQUEST_CODE_RESET_PASSWD in
        // onActivityResult.
        tv_forget_passwd.setOnClickListener(v -> startActivityForResult(
                new Intent(mContext, UserPwdForgetActivity.class), REQUEST_CODE_RESET_PASSWD));
        //密码显示和隐藏监听
        cb_passwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checked shows the password as plain text; unchecked masks it again.
            if (isChecked) {
                et_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
//密码隐藏
                et_passwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // Puts the cursor back at the end of the text after the display change.
            et_passwd.setSelection(et_passwd.getText().length());
        });

    }

    /**
     * Called by the code task when the server asks for an action check. A malformed mobile returns
     * without showing anything. Otherwise get-code is disabled, any existing "dialog_action"
     * fragment is removed in the same transaction, and a new dialog is shown with the tip text and
     * the mobile, mid, time and check that the request used.
     */
    public void showActionCheckDialog(String mTipText, String mobile, String mid, long time, String check) {
        if (!StringUtil.isMobile(mobile)) {
            return;
        }
        tv_get_code.setEnabled(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fm = fragmentManager.findFragmentByTag("dialog_action");
        if (fm != null) {
            transaction.remove(fm);
        }
        // Adding the transaction to the back stack lets the back button pop the dialog.
        transaction.addToBackStack(null);
        UserActionCheckDialogFragment dialog = UserActionCheckDialogFragment.newInstance(mTipText, mobile, mid, time, check);
        dialog.show(transaction, "dialog_action");
    }

    /**
     * 行为验证结束后的回调，成功则开始验证码倒计时。
     */
    public void afterActionCheck(boolean isSuccess) {
        // Success clears is_get_code at once; 100 ms later mHandler resets time_limit, runs the
        // first tick, sets the resend label, keeps get-code disabled and focuses the code field
        // with the keyboard shown.
        if (isSuccess) {
            is_get_code = 0;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
                    time_runnable.run();
                    tv_get_code.setText(getResources().getString(R.string.fp_reset_pwd_recode_text));
                    tv_get_code.setEnabled(false);
                    tv_code_time_limit.setText(time_limit + "s");
                    showSoftInputFromWindow(et_auth_code);
                }
            }, 100);
        } else {
            // Failure makes get-code clickable again so another request can be made.
            is_get_code = 1;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 获取验证码按钮为可点状态
                    tv_get_code.setEnabled(true);
                }
            });
        }
    }

    private void getMobileCode() {
        // The number is read from the field again so the request uses what is typed now.
        mobile = et_mobile.getText().toString();
        if (!StringUtil.isMobile(mobile)) {

            SnackbarUtil.showSingletonShort(this, "请填写正确的手机号");
            return;
        }

        StatServiceUtil.statService(AppApplication.app, "login_sms_code_click", "验证码登录-获取验证码点击");

        if(mCodeTask!=null) mCodeTask.cancel(true);
        mCodeTask = new GetAuthCodeAsyncTask(mobile);
        mCodeTask.execute();
    }

    /**
     * onPreExecute builds the request signature on the main thread: a random 32-character mid, the
     * current time in seconds and a check value from DorvebexUserApi.getMobileCodeCheck.
     * doInBackground sends them. onPostExecute handles an exception, an action-check reply, a
     * server error message, or success, which starts the countdown.
     */
    private class GetAuthCodeAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private String mMobile;
        private long mTime;
        private String mid;
        private String mCheck;

        GetAuthCodeAsyncTask(String mobile) {
            this.mMobile = mobile;
        }

        @Override
        protected void onPreExecute() {
            // The button stays disabled for the whole request; each failure path below enables it
            // again.
            tv_get_code.setEnabled(false);
            mid = StringUtil.getRandomString(32);
            // Integer division drops the milliseconds, e.g. 12345 ms becomes 12.
            mTime = System.currentTimeMillis() / 1000;
            mCheck = DorvebexUserApi.getMobileCodeCheck(mobile, mid, mTime);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Any exception is kept in mException and reported in onPostExecute, where views can
            // be updated on the main thread.
            String result = null;
            try {
                result = DorvebexUserApi.getUserOpenAuthCode(mMobile, mid, mTime, mCheck);

            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (mException != null) {

                SnackbarUtil.showSingletonShort(AccountLoginActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                // 获取验证码按钮为可点状态
                tv_get_code.setEnabled(true);
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonString);

                String result_code = json.optString("result_code");
                // For this result_code the response's data field is itself a JSON string; its url
                // is passed to the dialog, and get-code stays disabled until afterActionCheck
                // reports the outcome.
                if ("30003".equals(result_code)) {
                    JSONObject data = new JSONObject(json.optString("data"));
                    String actionUrl = data.optString("url");
                    showActionCheckDialog(actionUrl, mMobile, mid, mTime, mCheck);
                    return;
                }
                // A non-empty err_msg counts as failure whatever the result_code.
                String err_msg = json.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {

                    SnackbarUtil.showSingletonShort(AccountLoginActivity.this, err_msg);
                    // 获取验证码按钮为可点状态
                    tv_get_code.setEnabled(true);
                    return;
                } else {
                    // On success the label change and keyboard prompt happen only while
                    // is_get_code is 1, but the countdown restarts from the default on every
                    // success.
                    if (is_get_code == 1) {
                        tv_get_code.setText(getResources().getString(R.string.fp_reset_pwd_recode_text));
                        tv_get_code.setEnabled(false);
                        tv_code_time_limit.setText(time_limit + "s");
                        is_get_code = 0;
                        showSoftInputFromWindow(et_auth_code);
                    }
                    time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
                    time_runnable.run();
                }
            } catch (Exception e) {
                tv_get_code.setEnabled(true);

                SnackbarUtil.showSingletonShort(AccountLoginActivity.this, e.getMessage());
            }
        }
    }

    private void autoTime() {
        // One tick: while time_limit is positive it keeps get-code disabled and shows the seconds;
        // at zero or below it enables the button with the resend label and clears the seconds. The
        // decrement at the end is what the runnable in onCreate checks before posting again.
        if (time_limit > 0) {
            tv_get_code.setEnabled(false);
            tv_code_time_limit.setText(time_limit + "s");
        } else {
            tv_get_code.setEnabled(true);
            tv_get_code.setText(R.string.fp_reset_pwd_recode_text);
            tv_code_time_limit.setText("");
        }
        time_limit--;
    }

    /**
     * EditText获取焦点并显示软键盘
     */
    public void showSoftInputFromWindow(EditText editText) {
        // The field is made focusable before asking for focus; the window's soft input mode is
        // then set so the keyboard is shown.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Login or registration with mobile and SMS code. The network check in onPreExecute decides
     * whether doInBackground calls the server at all, and onPostExecute uses the same flag to show
     * the offline message.
     */
    private class UserOpenTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private String mMobile;
        private String mCode;
        private String mVid;
        private boolean hasNetwork = false;

        UserOpenTask(String mobile, String code, String vid) {
            this.mMobile = mobile;
            this.mCode = code;
            this.mVid = vid;
        }

        @Override
        protected void onPreExecute() {
            // A network state of 0 counts as offline; only when online does the button switch to
            // its busy label and become disabled.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                btn_login_reg.setText(R.string.opening);
                btn_login_reg.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                if (hasNetwork) {
                    // Sends "code" as the login type, the visitor id and null as the last
                    // argument.
                    result = DorvebexUserApi.userLoginOrReg(mMobile, mCode, "code", mVid, null);
                }
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // Offline: the button was never disabled, so only the message is shown.
            if (!hasNetwork) {

                SnackbarUtil.showSingletonShort(AccountLoginActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }

            // Exception or err_msg: the failure event is sent and the button gets its normal label
            // back.
            if (mException != null) {
                loginErrerService();
                btn_login_reg.setEnabled(true);
                btn_login_reg.setText(R.string.login_reg_btn_text);

                SnackbarUtil.showSingletonShort(AccountLoginActivity.this, mException.getMessage());
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonString);

                String err_msg = json.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    loginErrerService();
                    btn_login_reg.setEnabled(true);
                    btn_login_reg.setText(R.string.login_reg_btn_text);

                    SnackbarUtil.showSingletonShort(AccountLoginActivity.this, err_msg);
                    return;
                }
                // getUserInfoAfterOpen returns null when data is missing, and the handler then
                // returns here with the screen still open.
                JSONObject user = json.optJSONObject("data");
                UserInfo userInfo = getUserInfoAfterOpen(user);
                if (userInfo == null) return;
                String open_type = "login";
                // Only a non-empty token counts as logged in; with an empty token control drops to
                // finish() without saving anything.
                if (!TextUtils.isEmpty(userInfo.token)) {
                    loginSuccessService();
                    // The user is marked current before UserUtil.saveLoginUser stores it.
                    userInfo.is_current = 1;
                    UserAcess4AppTask userAcess4AppTask = new UserAcess4AppTask();
                    userAcess4AppTask.execute();
                    UserUtil.saveLoginUser(userInfo);
                    //通知登录状态刷新
                    Intent intent_program = new Intent("cn.dorvebex.android.broadcase.LOGIN_REFRESH_BROADCAST");
                    LocalBroadcastManager.getInstance(
                            getApplicationContext()).sendBroadcast(intent_program);
                    open_type = user.optString("open_type");
                    // A "reg" open_type opens the profile completion screen with is_new_user set
                    // to 1, after which finish() below closes this activity.
                    if ("reg".equals(open_type)) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("is_new_user", 1);
                        Intent intent = new Intent(mContext, UserRegisterPerfectActivity.class);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    } else {
                        // For other open types, checkGobackHybrid returning true ends the handling
                        // here, before setResult and finish.
                        if (checkGobackHybrid()) return;

                        setResult(Activity.RESULT_OK);
                        // With no login_from and an incomplete profile: if
                        // user_complete_popups_flg is true the main tab opens; otherwise the
                        // current time is stored under user_setting_user_perfect and the profile
                        // screen opens.
                        if (TextUtils.isEmpty(login_from)
                                && userInfo.is_user_profile_complete == 0) {
                            boolean complete_popups_flg = SharedManager.appConfig.getBoolean("user_complete_popups_flg", false);
                            long mCompleteTime = SharedManager.userSetting.getLong("user_setting_user_perfect", 0);

                            if (complete_popups_flg) {
                                Intent intent = new Intent(mContext, MainTabActivity.class);
                                startActivity(intent);
                            } else {
                                SharedPreferences.Editor mEdit = SharedManager.userSetting.edit();
                                mEdit.putLong("user_setting_user_perfect", System.currentTimeMillis());
                                mEdit.apply();
                                Intent intent = new Intent(mContext, UserRegisterPerfectActivity.class);
                                startActivity(intent);
                            }
                        }//从启动页进入时打开主页面
                        // When started from the loading screen, openDeepLinkingApp starts
                        // MainTabActivity and finishes this activity, so the code returns to skip
                        // the second finish().
                        if (TextUtils.equals(login_from, "app_loading")) {
                            openDeepLinkingApp();
                            return;
                        }
                    }
                }

                finish();
            } catch (JSONException e) {
                // A JSON parse failure shows a fixed server-data message, and any other exception
                // shows its own message; both re-enable the button.
                btn_login_reg.setEnabled(true);
                btn_login_reg.setText(R.string.login_reg_btn_text);

                SnackbarUtil.showSingletonShort(AccountLoginActivity.this, "服务器数据错误，请稍后再试", SnackbarIconEnum.NET);
            } catch (Exception e) {
                btn_login_reg.setEnabled(true);
                btn_login_reg.setText(R.string.login_reg_btn_text);

                SnackbarUtil.showSingletonShort(AccountLoginActivity.this, e.getMessage());
            }
        }
    }


    /**
     * Maps the server's fields to UserInfo: user_id becomes userid, thumb becomes avatar,
     * user_profile_complete becomes is_user_profile_complete. optString and optInt give "" and 0
     * for missing keys, so a missing token leaves token empty and a missing completeness flag
     * reads as incomplete.
     */
    private UserInfo getUserInfoAfterOpen(JSONObject data) {
        if (data == null) return null;
        UserInfo userInfo = new UserInfo();
        userInfo.userid = data.optString("user_id");
        userInfo.token = data.optString("token");
        userInfo.nick = data.optString("nick");
        userInfo.avatar = data.optString("thumb");
        userInfo.province = data.optString("province");
        userInfo.city = data.optString("city");
        userInfo.level = data.optInt("level");
        userInfo.mobile = data.optString("mobile");
        userInfo.is_user_profile_complete = data.optInt("user_profile_complete");

        return userInfo;
    }
    protected void openDeepLinkingApp() {
        Intent intent = new Intent(mContext, MainTabActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * 登录聚合埋点
     */
    private void loginSuccessService() {
        // Sends the mode event with evevt_result "1", then the aggregate login_login_click event.
        // The map is changed between the two calls, so the aggregate event carries the mode
        // event's name as evevt_result.
        Map<String, String> events = new HashMap<>();
        events.put("evevt_result", "1");

        if (layout_login_type_code.getVisibility() == View.VISIBLE) {
            StatServiceUtil.statService(AppApplication.app, "login_sms_login_click", "验证码登录-登录按钮点击", events);
            events.put("evevt_result", "login_sms_login_click");
        } else {
            StatServiceUtil.statService(AppApplication.app, "login_passwd_login_click", "密码登录-登录按钮点击", events);
            events.put("evevt_result", "login_passwd_login_click");
        }
        StatServiceUtil.statService(AppApplication.app, "login_login_click", "登录-登录按钮点击", events);
    }

    private void loginErrerService() {
        // Failure counterpart: the aggregate event is sent first with evevt_result "0", then the
        // mode event with the same map.
        Map<String, String> events = new HashMap<>();
        events.put("evevt_result", "0");

        StatServiceUtil.statService(AppApplication.app, "login_login_click", "登录-登录按钮点击", events);
        if (layout_login_type_code.getVisibility() == View.VISIBLE) {
            StatServiceUtil.statService(AppApplication.app, "login_sms_login_click", "验证码登录-登录按钮点击", events);
            events.put("evevt_result", "login_sms_login_click");
        } else {
            StatServiceUtil.statService(AppApplication.app, "login_passwd_login_click", "密码登录-登录按钮点击", events);
            events.put("evevt_result", "login_passwd_login_click");
        }

    }

    /**
     * Password login; execute params are account, password and visitor id in that order, sent with
     * AppConst.APP_NAME to NetApi.getUserAuth.
     */
    private class LoginAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                btn_login_passwd.setText(R.string.logining);
                btn_login_passwd.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                if (hasNetwork) {
                    result = NetApi.getUserAuth(params[0], params[1], params[2], AppConst.APP_NAME);
                }
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (!hasNetwork) {
                // 没有网络连接
                SnackbarUtil.showSingletonShort(AccountLoginActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            if (mException != null) {
                btn_login_passwd.setEnabled(true);
                btn_login_passwd.setText(R.string.login_reg_btn_text);

                SnackbarUtil.showSingletonShort(AccountLoginActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonString);

                String err_msg = json.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    btn_login_passwd.setEnabled(true);
                    btn_login_passwd.setText(R.string.login_reg_btn_text);
                    SnackbarUtil.showSingletonShort(AccountLoginActivity.this, err_msg, SnackbarIconEnum.NET);
                    return;
                }

                // The whole response object goes to the UserInfo constructor, unlike the code
                // path, which reads fields one by one from the data object.
                UserInfo userInfo = new UserInfo(json);
                if (!TextUtils.isEmpty(userInfo.token)) {
                    UserAcess4AppTask userAcess4AppTask = new UserAcess4AppTask();
                    userAcess4AppTask.execute();

                    UserUtil.saveLoginUser(userInfo);

                    //通知登录状态刷新
                    Intent intent_program = new Intent("cn.dorvebex.android.broadcase.LOGIN_REFRESH_BROADCAST");
                    LocalBroadcastManager.getInstance(
                            mContext).sendBroadcast(intent_program);


                    if (checkGobackHybrid()) return;

                    setResult(Activity.RESULT_OK);
                    // With no login_from the main tab is opened before finish(); a login_from of
                    // "app_loading" goes through openDeepLinkingApp and returns.
                    if (TextUtils.isEmpty(login_from)) {
                        Intent intent = new Intent(mContext, MainTabActivity.class);
                        startActivity(intent);
                    }
                    //从启动页进入时打开主页面
                    if ((TextUtils.equals(login_from, "app_loading"))) {
                        openDeepLinkingApp();
                        return;
                    }
                }

                finish();
            } catch (JSONException e) {
                // A parse failure shows a fixed server-data message, and other exceptions show
                // their own message; both re-enable the password button.
                btn_login_passwd.setEnabled(true);
                btn_login_passwd.setText(R.string.login);
                SnackbarUtil.showSingletonShort(AccountLoginActivity.this, "服务器数据错误，请稍后再试");
            } catch (Exception e) {
                btn_login_passwd.setEnabled(true);
                btn_login_passwd.setText(R.string.login);
                SnackbarUtil.showSingletonShort(AccountLoginActivity.this, e.getMessage());
            }
        }
    }
}
