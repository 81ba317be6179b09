/*
 * Lets a signed-in user change their password, either by typing the old password or by an SMS code
 * sent to their bound phone. onCreate reads the stored token and user id, builds the views and
 * listeners, and starts a user-info request; its reply fills `mobile` and shows the switch to the
 * SMS form when the phone is bound. The SMS path requests a code with a timestamp and an MD5 check
 * string, and a reply with result code 30003 opens a behaviour-check dialog whose outcome returns
 * through afterActionCheck. A successful code request or check starts a countdown, run by
 * time_runnable on mTimeHandler, that keeps the get-code button disabled until time_limit runs
 * out. Either password request finishes the activity when its reply parses and carries no err_msg.
 */
package cn.dorvebex.android.account.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.fragment.UserActionCheckDialogFragment;
import cn.dorvebex.search.api.DorvebexBaseApi;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.Md5Util;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class UserPwdUpdActivity extends BaseActivity {

    private Context mContext;
    private long userid;
    private String token;
    /**
     * Action type sent with the SMS-code request, the mobile-based reset and the check dialog, so
     * all three calls name the same operation.
     */
    private static final String type_passwd_upd = "editpass";

    private LinearLayout layout_passwd_type_passwd;
    private EditText et_old_passwd;
    private TextView et_new_passwd;
    private Button btn_ok;
    private TextView tv_switch_sms_code;

    private LinearLayout layout_passwd_type_code;
    private TextView tv_tip;
    private TextView tv_get_code;
    private EditText et_auth_code;
    private TextView et_new_passwd_code;
    private Button btn_ok_code;
    private TextView tv_switch_old_passwd;
    /**
     * Stays null until UserInfoTask succeeds; the get-code click does nothing while it is empty,
     * and the SMS reset task takes whatever value it holds at click time.
     */
    private String mobile;

    /**
     * Each task field keeps only the latest instance, so a repeated click can cancel the earlier
     * request and onDestroy can cancel every one still running.
     */
    private UserPasswdUpdTask mTask;
    private GetMobileCodeAsyncTask mCodeTask;
    private UserPasswdUpdByMobileCodeTask mUserPasswdUpdBySmsCodeTask;
    private InputMethodManager mInputManager;//软键盘管理类
    private UserInfoTask mUserInfoTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_pwd_upd);
        mContext = this;
        // Read once at creation: the token goes into the user-info request, and userid goes into
        // the old-password reset and the check dialog.
        token = UserUtil.getUserToken();
        userid = UserUtil.getUserid();
        //软键盘管理类
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        initListeners();

        // Each run updates the button through autoTime and then schedules itself one second later,
        // stopping once time_limit has dropped below zero.
        time_runnable = new Runnable() {
            @Override
            public void run() {
                autoTime();
                // 倒计时结束后不再继续调度
                if (time_limit >= 0) {
                    mTimeHandler.postDelayed(this, 1 * 1000);
                }
            }
        };

        // Until this reply arrives, mobile is null and the SMS switch keeps its visibility from
        // the layout.
        mUserInfoTask = new UserInfoTask();
        mUserInfoTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing with a null token drops every pending countdown tick and delayed
        // afterActionCheck runnable, so none of them runs against this destroyed activity's views.
        mHandler.removeCallbacksAndMessages (null);
        mTimeHandler.removeCallbacksAndMessages(null);
        // cancel(true) interrupts the background call, and a cancelled AsyncTask does not run
        // onPostExecute, so no reply acts after destroy.
        if(mTask != null){
            mTask.cancel(true);
            mTask = null;
        }
        if(mCodeTask != null){
            mCodeTask.cancel(true);
            mCodeTask = null;
        }
        if(mUserPasswdUpdBySmsCodeTask != null){
            mUserPasswdUpdBySmsCodeTask.cancel(true);
            mUserPasswdUpdBySmsCodeTask = null;
        }
        if(mUserInfoTask != null){
            mUserInfoTask.cancel(true);
            mUserInfoTask = null;
        }
    }

    private void initViews(){
        setWin4TransparentStatusBar();
        setHeaderTitle("密码修改");
        setHeaderBack();

        // Each form's views are looked up inside their own container. The switch links toggle the
        // two containers so that only one form is visible at a time.
        layout_passwd_type_passwd = findViewById(R.id.layout_passwd_type_passwd);
        et_old_passwd = layout_passwd_type_passwd.findViewById(R.id.et_old_passwd);
        et_new_passwd = layout_passwd_type_passwd.findViewById(R.id.et_new_passwd);
        btn_ok = layout_passwd_type_passwd.findViewById(R.id.btn_ok);
        tv_switch_sms_code = layout_passwd_type_passwd.findViewById(R.id.tv_switch_sms_code);

        layout_passwd_type_code = findViewById(R.id.layout_passwd_type_code);
        tv_tip = layout_passwd_type_code.findViewById(R.id.tv_tip);
        tv_get_code = layout_passwd_type_code.findViewById(R.id.tv_get_code);
        et_auth_code = layout_passwd_type_code.findViewById(R.id.et_auth_code);
        et_new_passwd_code = layout_passwd_type_code.findViewById(R.id.et_new_passwd_code);
        btn_ok_code = layout_passwd_type_code.findViewById(R.id.btn_ok_code);
        tv_switch_old_passwd = layout_passwd_type_code.findViewById(R.id.tv_switch_old_passwd);
    }


    private void initListeners() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before sending. Any earlier task is cancelled so
                // that only the newest reply shows a message or closes the screen.
                String old_passwd = et_old_passwd.getText().toString();
                if (TextUtils.isEmpty(old_passwd)) {
                    SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, "请输入旧密码");
                    return;
                }
                String new_passwd = et_new_passwd.getText().toString();
                if(TextUtils.isEmpty(new_passwd)){
                    SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, "请输入新密码");
                    return;
                }
                hideKeyboard(mInputManager);
                if(mTask != null){
                    mTask.cancel(true);
                }
                mTask = new UserPasswdUpdTask(old_passwd, new_passwd);
                mTask.execute();
            }
        });

        btn_ok_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the old-password form, except the code and new password are sent
                // together with the mobile loaded by UserInfoTask.
                String code = et_auth_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, "请输入验证码");
                    return;
                }
                String new_passwd = et_new_passwd_code.getText().toString();
                if(TextUtils.isEmpty(new_passwd)){
                    SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, "请输入新密码");
                    return;
                }
                hideKeyboard(mInputManager);
                if(mUserPasswdUpdBySmsCodeTask != null){
                    mUserPasswdUpdBySmsCodeTask.cancel(true);
                }
                // The activity itself is passed because this task is a static nested class and
                // reaches the activity only through a weak reference.
                mUserPasswdUpdBySmsCodeTask = new UserPasswdUpdByMobileCodeTask(UserPwdUpdActivity.this, mobile, code, new_passwd);
                mUserPasswdUpdBySmsCodeTask.execute();
            }
        });

        tv_switch_sms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching forms leaves both forms' field contents and any running task as they
                // are.
                layout_passwd_type_passwd.setVisibility(View.GONE);
                layout_passwd_type_code.setVisibility(View.VISIBLE);
            }
        });

        tv_switch_old_passwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_passwd_type_passwd.setVisibility(View.VISIBLE);
                layout_passwd_type_code.setVisibility(View.GONE);
            }
        });

        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty mobile means user info has not loaded or there is no phone, so the
                // click is ignored with no message.
                if(TextUtils.isEmpty(mobile)){
                    return;
                }
                if(mCodeTask != null){
                    mCodeTask.cancel(true);
                }
                mCodeTask = new GetMobileCodeAsyncTask(mobile);
                mCodeTask.execute();
            }
        });
    }

    private static Handler mTimeHandler = new android.os.Handler();
    /**
     * 1 means the button has not yet been put into countdown state. It becomes 0 after a
     * successful code send or check, and goes back to 1 when the check fails.
     */
    private int is_get_code = 1;// 是否重新点击按钮获取验证码，默认是，
    /**
     * Seconds left in the countdown. It is reset to AppConst.CODE_TIME_LIMIT_DEFAULT before each
     * countdown starts.
     */
    private int time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;// 限制时长
    private Runnable time_runnable;

    /**
     * Shows the current value and then decrements it. With time_limit 3, the ticks show 3, 2 and
     * 1; at 0 the button is re-enabled and the value becomes -1, which stops the chain in
     * time_runnable.
     */
    private void autoTime() {
        if (time_limit > 0) {
            // 倒计时中，禁用获取验证码按钮
            tv_get_code.setEnabled(false);
            tv_get_code.setText(getResources().getString(
                    R.string.fp_reset_pwd_recode_time_text,
                    String.valueOf(time_limit)));
        } else {
            // 倒计时结束，恢复获取验证码按钮
            tv_get_code.setEnabled(true);
            tv_get_code.setText(R.string.fp_reset_pwd_recode_text);
        }
        // 每次调用减一
        time_limit--;
    }

    /**
     * Used only by afterActionCheck to post its UI updates.
     */
    private static Handler mHandler = new Handler();

    /**
     * 用户行为检验dialog展示
     */
    public void showActionCheckDialog(String name_verify_url, String mobile, long time, String check) {
        // A phone that fails the format check returns without disabling the button or opening the
        // dialog.
        if (!StringUtil.isMobile(mobile)) {
            return;
        }
        // The button stays disabled while the dialog is open, and afterActionCheck re-enables it
        // if the check fails.
        tv_get_code.setEnabled(false);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        final String tag = "dialog_action";
        Fragment curFragment = getSupportFragmentManager()
                .findFragmentByTag(tag);
        // Removes any dialog already shown under the same tag so that only one is open.
        // addToBackStack lets Back pop this transaction.
        if (curFragment != null) {
            ft.remove(curFragment);
        }
        ft.addToBackStack(null);
        // The dialog gets the same time and check values that were sent with the code request that
        // triggered it.
        UserActionCheckDialogFragment
                .newInstance(name_verify_url, type_passwd_upd, mobile, userid, time, check)
                .show(ft, tag);
    }

    /**
     * 用户行为检验之后
     */
    public void afterActionCheck(boolean result) {
        // On success, after a 100 ms delay, the countdown restarts from the default limit and the
        // button is kept disabled.
        if (result) {
            is_get_code = 0;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
                    time_runnable.run();
                    tv_get_code.setText(getResources().getString(
                            R.string.fp_reset_pwd_recode_time_text,
                            String.valueOf(time_limit)));
                    tv_get_code.setEnabled(false);
                }
            }, 100);
        } else {
            // On failure, the button is re-enabled so the user can ask for a code again.
            is_get_code = 1;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tv_get_code.setEnabled(true);
                }
            });
        }
    }

    /**
     * An inner class, so it reads userid and shows snackbars through the enclosing activity.
     */
    class UserPasswdUpdTask extends AsyncTask<Object, Integer, String> {

        private String mOldPassed;
        private String mNewPasswd;
        private boolean hasNetwork = false;
        private Exception mException;

        public UserPasswdUpdTask(String oldPasswd, String newPasswd) {
            this.mOldPassed = oldPasswd;
            this.mNewPasswd = newPasswd;
        }

        @Override
        protected void onPreExecute() {
            // Checked on the UI thread before the background step; a state of 0 counts as offline.
            // In that case nothing is sent and onPostExecute returns without a message.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;//判断网络是否时连接上
        }

        @Override
        protected String doInBackground(Object... params) {
            String res_string = null;
            try {
                if (hasNetwork) {// 根据mOldPassed和mNewPasswd修改密码
                    res_string = DorvebexUserApi.resetUserPwdByUserPwd(String.valueOf(userid), mOldPassed, mNewPasswd);
                }
            } catch (Exception e) {
                // The exception is kept so onPostExecute can report it on the UI thread, because
                // doInBackground cannot touch views.
                mException = e;
            }
            return res_string;
        }

        @Override
        protected void onPostExecute(String result) {
            // Checked in order: offline, exception, empty reply, then JSON. An err_msg wins over
            // success_msg, a fixed text stands in for an empty success_msg, and the screen closes
            // only on the success path.
            if(!hasNetwork){
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }

            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(result);
                String errMsg = jsonObj.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, errMsg);

                    return;
                }

                String successMsg = jsonObj.optString("success_msg");

                if (!TextUtils.isEmpty(successMsg)) {
                    SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, successMsg);
                } else {
                    SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, "密码修改成功");
                }

                UserPwdUpdActivity.this.finish();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * 使用手机验证码修改密码
     */
    static class UserPasswdUpdByMobileCodeTask extends AsyncTask<Object, Integer, String> {

        /**
         * The activity is held weakly, so every use must first check that it is still there.
         */
        private WeakReference<UserPwdUpdActivity> mWeakRef;
        private boolean hasNetwork = false;
        private Exception mException;
        private String mMobile;
        private String mCode;
        private String mNewPasswd;

        public UserPasswdUpdByMobileCodeTask(UserPwdUpdActivity activity, String mobile, String code, String newPasswd) {
            this.mWeakRef = new WeakReference<>(activity);
            this.mMobile = mobile;
            this.mCode = code;
            this.mNewPasswd = newPasswd;
        }

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(mWeakRef.get()) != 0;//判断网络是否时连接上
        }

        @Override
        protected String doInBackground(Object... params) {
            String res_string = null;
            try {
                if (hasNetwork) {// 根据手机号、验证码和新密码修改密码
                    // Sends the mobile stored from user info, not a number typed by the user.
                    res_string = DorvebexUserApi.resetUserPwdByMobile(UserPwdUpdActivity.type_passwd_upd, mMobile, mCode, mNewPasswd);
                }
            } catch (Exception e) {
                mException = e;
            }
            return res_string;
        }

        @Override
        protected void onPostExecute(String result) {
            UserPwdUpdActivity activity = mWeakRef.get();
            // Returns if the activity has been collected or is finishing, so nothing is shown on a
            // closing screen.
            if(activity == null || activity.isFinishing()){
                return;
            }
            if(!hasNetwork){
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(activity, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(result);
                String errMsg = jsonObj.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    SnackbarUtil.showSingletonShort(activity, errMsg);
                    return;
                }

                String successMsg = jsonObj.optString("success_msg");
                if (!TextUtils.isEmpty(successMsg)) {
                    SnackbarUtil.showSingletonShort(activity, successMsg);
                } else {
                    SnackbarUtil.showSingletonShort(activity, "密码修改成功");
                }
                activity.finish();
            } catch (Exception e) {
                Log.e(activity.TAG, e.toString());
            }
        }
    }

    /**
     * Loads the user profile to learn the phone number and whether it is bound, which decides if
     * the SMS form can be reached.
     */
    private class UserInfoTask extends AsyncTask<Object, Integer, String>{
        private boolean hasNetwork = false;
        private Exception mException;
        @Override
        public void onPreExecute(){
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
        }
        @Override
        public String doInBackground(Object... params){
            String res_string = null;
            try {
                if (hasNetwork) {
                    res_string = DorvebexUserApi.getUserInfo(token, null);
                }
            } catch (Exception e) {
                mException = e;
            }
            return res_string;
        }
        @Override
        public void onPostExecute(String result){
            if(!hasNetwork){
                return;
            }
            if(mException != null){
                Log.e(TAG, mException.toString());
                SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                // A missing or malformed reply throws here and is only logged, leaving mobile and
                // the views unchanged.
                JSONObject jsonObject = new JSONObject(result);

                JSONObject userJson = jsonObject.optJSONObject("data");
                DorvebexUser user = new DorvebexUser(userJson);
                mobile = user.mobile;
                // The switch is shown only when the number is non-empty and ismobilebind equals 1,
                // but mobile is stored even when unbound.
                if(!TextUtils.isEmpty(mobile) && user.ismobilebind == 1){
                    tv_switch_sms_code.setVisibility(View.VISIBLE);
                    tv_tip.setText("当前手机号："+mobile);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Requests the SMS code. The server either sends it or asks for a behaviour check first.
     */
    private class GetMobileCodeAsyncTask extends AsyncTask<String, Integer, String> {

        private String mMobile;
        private long mTime;
        private String mCheck;
        private Exception mException;

        GetMobileCodeAsyncTask(String mobile) {
            this.mMobile = mobile;
            // The timestamp is in seconds, and the check string is an MD5 of the timestamp, a
            // fixed string and the app name. Both are computed once per task so the request and
            // any follow-up dialog carry the same pair.
            mTime = System.currentTimeMillis() / 1000;
            // 校验串：md5(时间戳 + 盐 + 应用名)
            mCheck = Md5Util.getMD5Value(mTime + "<sms-check-salt>" + DorvebexBaseApi.app_name);
        }

        /**
         * The button is enabled again on an exception, on an err_msg, or when a later check fails.
         */
        @Override
        public void onPreExecute() {
            // 禁用 重新获取验证码按钮
            tv_get_code.setEnabled(false);
        }

        @Override
        public String doInBackground(String... params) {
            String response = null;
            try {
                // This call is made without a network-state check, so a failure reaches the user
                // through mException.
                response = DorvebexUserApi.getSmsCodeBeforePwdUpd(type_passwd_upd, mMobile, mTime, mCheck);
            } catch (Exception e) {
                mException = e;
            }
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                // 请求失败时重新启用获取验证码按钮
                tv_get_code.setEnabled(true);
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(result);
                // Result code 30003 asks for a behaviour check. The data string is parsed a second
                // time for its url, the dialog opens, and the button stays disabled.
                if ("30003".equals(jsonObj.optString("result_code"))) {
                    String result_data = jsonObj.optString("data");
                    JSONObject jsonData = new JSONObject(result_data);
                    String name_verify_url = jsonData.optString("url");
                    showActionCheckDialog(name_verify_url, mMobile, mTime, mCheck);
                    return;
                }

                String errMsg = jsonObj.optString("err_msg");

                if (!TextUtils.isEmpty(errMsg)) {
                    SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, errMsg);
                    tv_get_code.setEnabled(true);
                    return;
                }

                // On the first successful send, the countdown text is shown at once and the state
                // is marked so later sends skip this step.
                if (is_get_code == 1) {
                    // 重新点击获取验证码时，把验证码按钮变成不可用
                    tv_get_code.setText(getResources().getString(
                            R.string.fp_reset_pwd_recode_time_text,
                            String.valueOf(time_limit)));
                    tv_get_code.setEnabled(false);
                    is_get_code = 0;
                }

                // 开启计时
                time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
                // Resetting time_limit and then calling run starts the one-second chain. If
                // parsing fails, only a snackbar is shown and the button stays disabled.
                time_runnable.run();
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(UserPwdUpdActivity.this, e.getMessage());
            }
        }
    }
}
