/*
 * Lets a user reset a forgotten password, either with a code sent by SMS to a mobile number or
 * with a code sent to an email address, and shows one of two layouts at a time. Click listeners
 * validate the input and start AsyncTasks that call the user API off the main thread and then
 * update the views in onPostExecute. Each task kind is kept in a field, so a new click cancels the
 * previous task of that kind and onDestroy cancels all four. A successful reset returns RESULT_OK
 * with the user name and a message, then finishes. The mobile code button runs a one-second
 * countdown that shares time_limit and is_get_code with GetCode4MobileTask and afterActionCheck; a
 * server-requested check dialog can also restart or reset that countdown.
 */
package cn.dorvebex.android.account.activity;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.SecurityUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.fragment.UserActionCheckDialogFragment;
import cn.dorvebex.search.api.DorvebexBaseApi;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserPwdForgetActivity extends BaseActivity {
    /**
     * Action type passed as the first argument to every user API call in this class and to the
     * check dialog.
     */
    private static final String type_passwd_upd = "restpwd";
    /**
     * Static, so one handler object is shared by all instances of this activity; only
     * afterActionCheck posts its UI updates through it.
     */
    private static Handler mHandler = new Handler();
    private EditText et_email, et_code_email, et_passwd_email;
    private EditText et_mobile, et_code_mobile, et_passwd_mobile;
    private TextView tv_switch_mobile, tv_get_code_mobile;
    private TextView tv_switch_email, tv_get_code_email;
    /**
     * Hold the last text that a click listener read from the input fields; the tasks get their own
     * copies through their constructors.
     */
    private String email, mobile;
    private Button btn_submit_mobile;
    private Button btn_submit_email;
    private LinearLayout layout_type_mobile, layout_type_email;
    /**
     * 获取验证码状态标记：1 表示可重新获取，0 表示倒计时中
     */
    private int is_get_code = 1;
    //验证码倒计时秒数
    private int time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
    /**
     * Drives the countdown; time_runnable reposts itself here every 1000 ms until onDestroy or a
     * restart removes it.
     */
    private Handler mTimeHandler = new Handler();
    /**
     * Built in onCreate; each run calls autoTime once and then schedules the next run one second
     * later.
     */
    private Runnable time_runnable;
    /**
     * Most recent task of each kind; a click cancels the previous task of the same kind before
     * replacing it, so at most one of each kind is active.
     */
    private GetCode4MobileTask mMoblieCodeTask;
    private ResetPwdByMobileCodeTask mMobilePwdUpdTask;
    private GetCode4EmailTask mEmailCodeTask;
    private ResetPwdByEmailCodeTask mEmailPwdUpdTask;
    private InputMethodManager mInputManager;
    /**
     * Shown only while GetCode4MobileTask runs; the email and reset tasks don't use it.
     */
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_pwd_forget);
        // mContext is inherited; the tasks pass it to DeviceUtil.getNetworkState, so it must be
        // set before any click can start a task.
        this.mContext = this;
        // Used by every task except GetCode4EmailTask to hide the soft keyboard in onPreExecute.
        this.mInputManager = (InputMethodManager) getSystemService(Application.INPUT_METHOD_SERVICE);

        this.initViews();
        this.initListeners();

        // Tasks can only reach this runnable from onPostExecute after a click, so creating it
        // after initListeners is still early enough.
        this.time_runnable = new Runnable() {
            @Override
            public void run() {
                autoTime();
                // autoTime runs before the repost, so the first tick paints at once and later
                // ticks follow at one-second intervals.
                mTimeHandler.postDelayed(this, 1000);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it doesn't keep updating a destroyed activity's views.
        mTimeHandler.removeCallbacks(time_runnable);
        // cancel(true) interrupts the background thread if it is running, and AsyncTask then calls
        // onCancelled instead of onPostExecute, so no finished task touches the views after
        // destroy.
        if (mMoblieCodeTask != null) {
            mMoblieCodeTask.cancel(true);
            mMoblieCodeTask = null;
        }
        if (mMobilePwdUpdTask != null) {
            mMobilePwdUpdTask.cancel(true);
            mMobilePwdUpdTask = null;
        }
        if (mEmailCodeTask != null) {
            mEmailCodeTask.cancel(true);
            mEmailCodeTask = null;
        }
        if (mEmailPwdUpdTask != null) {
            mEmailPwdUpdTask.cancel(true);
            mEmailPwdUpdTask = null;
        }
    }

    /**
     * Binds every view field; must run before initListeners, which dereferences these fields. The
     * header starts with the SMS title.
     */
    private void initViews() {
        this.setWin4TransparentStatusBar();
        this.setHeaderBack();
        this.setHeaderTitle("短信找回");
        et_email = findViewById(R.id.et_email);
        et_code_email = findViewById(R.id.et_code_email);
        et_passwd_email = findViewById(R.id.et_passwd_email);
        et_mobile = findViewById(R.id.et_mobile);
        et_code_mobile = findViewById(R.id.et_code_mobile);
        et_passwd_mobile = findViewById(R.id.et_passwd_mobile);
        tv_switch_mobile = findViewById(R.id.tv_switch_mobile);
        tv_get_code_mobile = findViewById(R.id.tv_get_code_mobile);
        tv_switch_email = findViewById(R.id.tv_switch_email);
        tv_get_code_email = findViewById(R.id.tv_get_code_email);
        btn_submit_mobile = findViewById(R.id.btn_submit_mobile);
        btn_submit_email = findViewById(R.id.btn_submit_email);
        layout_type_mobile = findViewById(R.id.layout_type_mobile);
        layout_type_email = findViewById(R.id.layout_type_email);
        progress = findViewById(R.id.progress);
    }

    /**
     * The switch listeners only swap the visible layout and the title; they don't clear the fields
     * or cancel running tasks.
     */
    private void initListeners() {

        //切换手机找回方式
        tv_switch_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setHeaderTitle("短信找回");
                layout_type_mobile.setVisibility(View.VISIBLE);
                layout_type_email.setVisibility(View.GONE);
            }
        });

        //切换邮件找回方式
        tv_switch_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setHeaderTitle("邮箱找回");
                layout_type_mobile.setVisibility(View.GONE);
                layout_type_email.setVisibility(View.VISIBLE);
            }
        });

        //手机找回方式获取验证码
        tv_get_code_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each click, so edits made after an earlier request are used.
                mobile = et_mobile.getText().toString();
                if (!StringUtil.isMobile(mobile)) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "手机号码填写有误");
                    return;
                }
                // Resets the countdown start value; the countdown itself only starts after
                // GetCode4MobileTask gets a response without an error.
                time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
                if (mMoblieCodeTask != null) {
                    mMoblieCodeTask.cancel(true);
                }
                mMoblieCodeTask = new GetCode4MobileTask(mobile);
                mMoblieCodeTask.execute();
            }
        });

        //手机找回方式提交事件
        btn_submit_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile = et_mobile.getText().toString();
                String code = et_code_mobile.getText().toString();
                String passwd = et_passwd_mobile.getText().toString();

                // Emptiness checks come first, so each missing field gets its own message before
                // any format check. For example, a malformed but non-empty number with an empty
                // code shows the missing-code message.
                if (TextUtils.isEmpty(mobile)) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "请填写手机号");
                    return;
                }

                if (TextUtils.isEmpty(code)) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "请填写验证码");
                    return;
                }

                if (TextUtils.isEmpty(passwd)) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "请填写新密码");
                    return;
                }

                if (!StringUtil.isMobile(mobile)){
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "手机号码填写有误");
                    return;
                }

                // The pattern is anchored at both ends, so find() works as a full match: "123456"
                // passes, while "12345", "1234567" and "12a456" fail.
                Pattern p = Pattern.compile("^\\d{6}$");
                Matcher m = p.matcher(code);
                if (!m.find()) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "验证码填写错误");
                    return;
                }

                // Only the length is checked here, inclusive on both ends: 5 characters are
                // rejected, 6 and 16 pass, and 17 are rejected.
                if (passwd.length() < 6 || passwd.length() > 16) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "请填写6到16位数字或字母密码");
                    return;
                }

                // Cancels an earlier submit that is still pending, so only the latest one can
                // finish the activity.
                if (mMobilePwdUpdTask != null) {
                    mMobilePwdUpdTask.cancel(true);
                }
                mMobilePwdUpdTask = new ResetPwdByMobileCodeTask(mobile, code, passwd);
                mMobilePwdUpdTask.execute();
            }
        });

        //邮箱找回方式获取验证码
        tv_get_code_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the mobile path, no countdown is reset here; the email button is enabled
                // again as soon as its request ends.
                email = et_email.getText().toString();

                if (!StringUtil.isEmail(email)){
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "邮箱填写有误");
                    return;
                }

                if (mEmailCodeTask != null) {
                    mEmailCodeTask.cancel(true);
                }
                mEmailCodeTask = new GetCode4EmailTask(email);
                mEmailCodeTask.execute();
            }
        });

        //邮箱找回方式提交事件
        btn_submit_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = et_email.getText().toString();
                String code = et_code_email.getText().toString();
                String passwd = et_passwd_email.getText().toString();

                // Same order as the mobile submit: empty fields first, then email format, the
                // six-digit code and the 6 to 16 character length.
                if (TextUtils.isEmpty(email)) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "请填写邮箱");
                    return;
                }

                if (TextUtils.isEmpty(code)) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "请填写验证码");
                    return;
                }


                if (TextUtils.isEmpty(passwd)) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "请填写新密码");
                    return;
                }

                if (!StringUtil.isEmail(email)) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "邮箱填写有误");
                    return;
                }

                Pattern p = Pattern.compile("^\\d{6}$");
                Matcher m = p.matcher(code);
                if (!m.find()) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "验证码填写错误");
                    return;
                }

                if (passwd.length() < 6 || passwd.length() > 16) {
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "请填写6到16位数字或字母密码");
                    return;
                }

                // Cancels an earlier email submit that is still pending before starting a new one.
                if (mEmailPwdUpdTask != null) {
                    mEmailPwdUpdTask.cancel(true);
                }
                mEmailPwdUpdTask = new ResetPwdByEmailCodeTask(email, code, passwd);
                mEmailPwdUpdTask.execute();

            }
        });
    }

    /**
     * One countdown tick for the mobile code button only; the email button has no countdown. With
     * time_limit at 3, the ticks show 3, 2 and 1 at one-second intervals, and the fourth tick
     * enables the button and restores its normal text.
     */
    private void autoTime() {
        if (time_limit > 0) {
            tv_get_code_mobile.setEnabled(false);
            tv_get_code_mobile.setText(
                    getResources().getString(
                            R.string.fp_reset_pwd_recode_time_text,
                            String.valueOf(time_limit)
                    )
            );
        } else {
            tv_get_code_mobile.setEnabled(true);
            tv_get_code_mobile.setText(R.string.fp_reset_pwd_recode_text);
        }
        // Decrements after painting, so the number shown is the value before this tick.
        time_limit--;
    }


    /**
     * 通过手机号码重置密码
     */
    class ResetPwdByMobileCodeTask extends AsyncTask<String, Integer, String> {

        // 判断有无网络
        private boolean hasNetwork = false;
        /**
         * Set on the background thread and read in onPostExecute; AsyncTask makes that write
         * visible to the main thread.
         */
        private Exception mException;

        /**
         * Captured at click time, so later edits to the fields don't change the request.
         */
        private String mMobile, mCode, mNewPasswd;

        public ResetPwdByMobileCodeTask(String mMobile, String mCode, String mNewPasswd) {
            this.mMobile = mMobile;
            this.mCode = mCode;
            this.mNewPasswd = mNewPasswd;
        }

        @Override
        protected void onPreExecute() {
            hideKeyboard(mInputManager);
            // 判断有无网络
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            // The button is disabled only when online. An offline attempt never disables it, so
            // the early return in onPostExecute doesn't need to enable it again.
            if (hasNetwork) {
                btn_submit_mobile.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                // Without a network no call is made and the response stays null.
                if (hasNetwork) {
                    response = DorvebexUserApi.resetUserPwdByMobile(type_passwd_upd, mMobile, mCode, mNewPasswd);
                }
            } catch (Exception e) {
                this.mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Outcomes are checked in this order: no network, exception, empty response, then the
            // parsed JSON.
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            if (null != mException) {
                btn_submit_mobile.setEnabled(true);
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, mException.getMessage());
                return;
            }
            // An empty response shows nothing and re-enables the button.
            if (TextUtils.isEmpty(response)) {
                btn_submit_mobile.setEnabled(true);
                return;
            }
            try {
                // Malformed JSON throws here; the catch below enables the button again and shows
                // the exception message.
                JSONObject json_obj = new JSONObject(response);

                // optString returns "" for a missing key, so a response without err_msg takes the
                // success path.
                if (!TextUtils.isEmpty(json_obj.optString("err_msg"))) {
                    btn_submit_mobile.setEnabled(true);
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, json_obj.getString("err_msg"));
                    return;
                }

                String success_msg = json_obj.optString("success_msg");
                // Falls back to a fixed success text when the server sends none.
                success_msg = TextUtils.isEmpty(success_msg) ? "密码重置成功" : success_msg;

                // The caller gets RESULT_OK with user_name set to the mobile number and
                // success_msg set to the text above.
                Bundle bundle = new Bundle();
                bundle.putString("user_name", this.mMobile);
                bundle.putString("success_msg", success_msg);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                // The button stays disabled on success because the activity closes.
                finish();

            } catch (Exception e) {
                btn_submit_mobile.setEnabled(true);
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, e.getMessage());
            }

        }
    }

    /**
     * 通过邮箱地址重置密码
     */
    class ResetPwdByEmailCodeTask extends AsyncTask<String, Integer, String> {

        /**
         * Captured at click time, like the mobile reset task.
         */
        private String mEmail, mCode, mNewPasswd;
        private boolean hasNetwork = false;
        private Exception mException;

        public ResetPwdByEmailCodeTask(String mEmail, String mCode, String mNewPasswd) {
            this.mEmail = mEmail;
            this.mCode = mCode;
            this.mNewPasswd = mNewPasswd;
        }

        @Override
        protected void onPreExecute() {
            // Hides the keyboard, then disables the email submit button only if a network is
            // present.
            hideKeyboard(mInputManager);
            // 判断有无网络
            this.hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (this.hasNetwork) {
                btn_submit_email.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                // Without a network no call is made and onPostExecute reports the network message.
                if (hasNetwork) {
                    response = DorvebexUserApi.resetUserPwdByEmail(type_passwd_upd, mEmail, mCode, mNewPasswd);
                }
            } catch (Exception e) {
                mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Same order of checks as the mobile reset: no network, exception, empty response,
            // then the parsed JSON.
            if (!this.hasNetwork) {
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            if (null != mException) {
                btn_submit_email.setEnabled(true);
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, mException.getMessage());
                return;
            }
            if (TextUtils.isEmpty(response)) {
                btn_submit_email.setEnabled(true);
                return;
            }
            try {
                JSONObject json_obj = new JSONObject(response);
                // A non-empty err_msg enables the button again and shows the server text; a
                // missing key reads as "".
                if (!TextUtils.isEmpty(json_obj.optString("err_msg"))) {
                    btn_submit_email.setEnabled(true);
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, json_obj.getString("err_msg"));
                    return;
                }

                String success_msg = json_obj.optString("success_msg");
                success_msg = TextUtils.isEmpty(success_msg) ? "密码重置成功" : success_msg;

                Bundle bundle = new Bundle();
                // Uses the same keys as the mobile reset, with user_name set to the email address.
                bundle.putString("user_name", this.mEmail);
                bundle.putString("success_msg", success_msg);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                btn_submit_email.setEnabled(true);
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, e.getMessage());
            }
        }
    }

    /**
     * Requests an SMS code. Unlike the other tasks it doesn't check the network state first, so
     * offline failures arrive as exceptions and are shown with the network icon.
     */
    private class GetCode4MobileTask extends AsyncTask<String, Integer, String> {

        private String mMobile;
        private Exception mException;
        /**
         * mTime and mCheck are computed once per task and sent with the request; they are also
         * handed to the check dialog, so both use the same pair.
         */
        private long mTime;
        private String mCheck;


        GetCode4MobileTask(String mobile) {
            mMobile = mobile;
        }

        protected void onPreExecute() {
            // The progress view is hidden at the start of onPostExecute, before any other outcome
            // is handled.
            progress.setVisibility(View.VISIBLE);
            hideKeyboard(mInputManager);
            // Keeps the code button disabled for the whole request; each failure path below
            // enables it again.
            tv_get_code_mobile.setEnabled(false);
            // Whole seconds, truncated by integer division: 12,345,678 ms gives 12,345.
            mTime = System.currentTimeMillis() / 1000;
            // The long is concatenated into the string before hashing, e.g. "12345" followed by
            // the fixed text and app_name.
            mCheck = SecurityUtil.getMD5(
                    mTime + "YOUR_CHECK_SALT" + DorvebexBaseApi.app_name
            );
        }

        @Override
        protected String doInBackground(String... arg0) {
            String response = null;
            try {
                // Called without a network guard; failures are caught and stored for
                // onPostExecute.
                response = DorvebexUserApi.getSmsCodeBeforePwdUpd(type_passwd_upd, mMobile, mTime, mCheck);
            } catch (Exception e) {
                mException = e;
            }

            return response;
        }

        protected void onPostExecute(String response) {
            progress.setVisibility(View.GONE);

            if (null != mException) {
                //有异常
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                tv_get_code_mobile.setEnabled(true);
                return;
            }

            try {
                JSONObject json_obj = new JSONObject(response);
                // When result_code equals "30003", the check dialog opens instead of the countdown
                // starting, and the code button stays disabled.
                if ("30003".equals(json_obj.optString("result_code"))) {
                    // data is read as a string and parsed again. If data is missing, optString
                    // gives "", which makes the constructor throw and lands in the catch below.
                    JSONObject dataObj = new JSONObject(json_obj.optString("data"));
                    String url = dataObj.optString("url");
                    // expireTime is passed as null here.
                    UserPwdForgetActivity.this.showActionCheckDialog(url, type_passwd_upd, mMobile, null, mTime, mCheck);
                } else {
                    String errMsg = json_obj.optString("err_msg");
                    if (!TextUtils.isEmpty(errMsg)) {
                        SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, errMsg);
                        tv_get_code_mobile.setEnabled(true);
                        return;
                    }

                    // Paints the first countdown text only if no countdown was marked running,
                    // then marks it running.
                    if (is_get_code == 1) {
                        tv_get_code_mobile.setText(
                                getResources().getString(
                                        R.string.fp_reset_pwd_recode_time_text,
                                        String.valueOf(time_limit)
                                )
                        );
                        tv_get_code_mobile.setEnabled(false);
                        is_get_code = 0;
                    }
                    // Removing pending ticks before running keeps a single tick chain. A second
                    // chain would make the countdown drop two per second.
                    time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
                    mTimeHandler.removeCallbacks(time_runnable);
                    // Runs the first tick directly on the main thread, and that tick schedules the
                    // rest.
                    time_runnable.run();
                }
            } catch (Exception e) {
                // Parse failures enable the button again and show the exception message.
                tv_get_code_mobile.setEnabled(true);
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, e.getMessage());
            }
        }
    }

    /**
     * Opens the check dialog, but only when the user name passes the mobile check; otherwise it
     * returns without showing anything. Any existing dialog tagged "dialog_action" is removed in
     * the same transaction, so only one is shown. Adding the transaction to the back stack lets
     * Back dismiss the dialog.
     */
    public void showActionCheckDialog(String url, String passwd_type, String mUserName,
                                      Long expireTime, long mTime, String mCheck) {
        if (!StringUtil.isMobile(mUserName)) {
            return;
        }
        tv_get_code_mobile.setEnabled(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_action");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment actionCheckDialog = UserActionCheckDialogFragment.newInstance(
                url, passwd_type, mUserName, expireTime, mTime, mCheck
        );
        actionCheckDialog.show(ft, "dialog_action");
    }

    /**
     * true restarts the mobile countdown and marks it running; false stops it and enables the code
     * button.
     */
    public void afterActionCheck(boolean btnTxt) {
        if (btnTxt) {
            is_get_code = 0;
            // Runs 100 ms later on the static handler: it resets the limit, replaces any tick
            // chain with a new one and keeps the button disabled.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
                    mTimeHandler.removeCallbacks(time_runnable);
                    time_runnable.run();
                    tv_get_code_mobile.setText(
                            getResources().getString(
                                    R.string.fp_reset_pwd_recode_time_text,
                                    String.valueOf(time_limit)
                            )
                    );
                    tv_get_code_mobile.setEnabled(false);
                }
            }, 100);
        } else {
            // Marks the code button as available again, so the next successful request paints the
            // countdown text at once.
            is_get_code = 1;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With time_limit at 0, any tick chain that is still running takes autoTime's
                    // else branch and leaves the button enabled.
                    time_limit = 0;
                    tv_get_code_mobile.setEnabled(true);
                    tv_get_code_mobile.setText(R.string.fp_reset_pwd_recode_text);
                }
            });
        }
    }

    /**
     * 邮箱找回方式获取验证码请求
     */
    private class GetCode4EmailTask extends AsyncTask<String, Integer, String> {
        /**
         * Captured at construction; the click listener has already checked its format.
         */
        private String mEmail;
        /**
         * 判断有无网络
         */
        private boolean hasNetwork = false;
        private Exception mException;

        private long mTime;
        private String mCheck;

        GetCode4EmailTask(String mEmailAddr) {
            this.mEmail = mEmailAddr;
        }

        /**
         * Unlike the mobile code task, this doesn't hide the keyboard or show progress, and it
         * disables the button only when online.
         */
        protected void onPreExecute() {

            // 判断有无网络
            this.hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (this.hasNetwork) {
                tv_get_code_email.setEnabled(false);
            }
            // Computed the same way as in GetCode4MobileTask, seconds plus MD5 of seconds, fixed
            // text and app_name.
            mTime = System.currentTimeMillis() / 1000;
            mCheck = SecurityUtil.getMD5(
                    mTime + "YOUR_CHECK_SALT" + DorvebexBaseApi.app_name
            );
        }

        @Override
        protected String doInBackground(String... arg0) {
            String response = null;
            try {
                // Without a network no call is made and onPostExecute returns early.
                if (this.hasNetwork) {
                    response = DorvebexUserApi.getEmailCodeBeforePwdUpd(type_passwd_upd, mEmail, mTime, mCheck);
                }
            } catch (Exception e) {
                this.mException = e;
            }

            return response;
        }

        protected void onPostExecute(String response) {

            // Offline, the button was never disabled, so returning before the enable below leaves
            // it usable.
            if (!this.hasNetwork) {
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            // Enabled for every later outcome, so the email path has no countdown and allows
            // another request at once.
            tv_get_code_email.setEnabled(true);

            if (null != this.mException) {
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, this.mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            // An empty response shows nothing, and the button is already enabled.
            if (TextUtils.isEmpty(response)) {
                return;
            }
            try {
                JSONObject json_obj = new JSONObject(response);

                String errMsg = json_obj.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    tv_get_code_email.setEnabled(true);
                    SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, errMsg);
                    return;
                }

                String success_msg = json_obj.optString("success_msg");
                // Falls back to a fixed sent-by-email text when the server sends none.
                success_msg = TextUtils.isEmpty(success_msg) ? "验证码发送成功，请查收邮件" : success_msg;
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, success_msg);

            } catch (Exception e) {
                // Malformed JSON only shows the exception message; the button was already enabled
                // above.
                SnackbarUtil.showSingletonShort(UserPwdForgetActivity.this, e.getMessage());
            }
        }
    }
}
