/*
 * Verifies the user's old phone number with an SMS code before opening the phone-edit screen.
 * Tapping the get-code view runs GetCode4MobileUpdTask, which either starts a one-second countdown
 * on mTimeHandler or, on result code 30003, opens a verification dialog whose outcome comes back
 * through afterActionCheck. Tapping the next view runs MobileCodeCheckTask, and on success
 * UserMobileEditActivity is started with request code 6. onActivityResult passes any RESULT_OK
 * back to the caller, and onDestroy cancels both tasks and all pending handler posts.
 */
package cn.dorvebex.android.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DesensitizationUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.fragment.UserActionCheckDialogFragment;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.Md5Util;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用手机短信验证码验证旧手机
 */
public class UserMobileOldCheckByCodeActivity extends BaseActivity {

    private InputMethodManager mInputManager;
    private GetCode4MobileUpdTask mGetCodeTask;
    private MobileCodeCheckTask mMobileCodeCheckTask;
    private long userid;
    private String token;
    private String type = "edit";      //流程类型

    private TextView tv_mobile;        //手机号
    private EditText et_code;          //验证码
    private TextView tv_get_code;      //获取验证码
    private TextView tv_header_next;   //下一步——修改手机号页面
    private TextView tv_switch_passwd;  //切换密码验证方式到手机号密码验证
    /**
     * Static handler used only by afterActionCheck, so the UI update it posts runs on the main
     * thread whichever thread calls it.
     */
    private static Handler mHandler = new Handler();

    /**
     * Drives the resend countdown: time_runnable reposts itself here every 1000 ms.
     */
    private static Handler mTimeHandler = new Handler();
    private Runnable time_runnable;         //计时Runnable
    /**
     * Flips from 1 to 0 after the first successful send and is never reset.
     */
    private int is_get_code = 1;             //0:已首次发送，1:未首次发送
    /**
     * Seconds left before resending is allowed; autoTime decrements it once per tick.
     */
    private int time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;    //计时
    private String mobile_old;                //旧手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_mobile_old_check_by_code);
        mContext = this;

        // 是否已登录，如没有，自动跳转登录页面
        token = UserUtil.getUserToken();
        // Without a token none of the API calls can be made, so the screen hands over to login and
        // closes before any view is set up.
        if (TextUtils.isEmpty(token)) {
            Intent i = AccountUtil.getLoginIntent(this, null, null, null);
            if (i != null) {
                startActivity(i);
            }
            finish();
            return;
        }

        // The old number is expected in the "mobile" extra; if there are no extras, mobile_old
        // stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile_old = bundle.getString("mobile");
        }

        userid = UserUtil.getUserid();

        // 获取输入法操作类
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initViews();
        initListeners();

        // Each run shows the current time_limit and then schedules itself one second later. For
        // example, with time_limit at 3, the ticks show 3, 2 and 1, and the fourth tick, three
        // seconds after the first, re-enables the button and restores its default text.
        time_runnable = new Runnable() {
            @Override
            public void run() {
                autoTime();

                // 只保留一条计时链
                mTimeHandler.removeCallbacks(this);
                mTimeHandler.postDelayed(this, 1000);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 隐藏软键盘
        if (mInputManager != null) {
            hideKeyboard(mInputManager);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending post on both static handlers, so the countdown and any delayed
        // afterActionCheck update stop touching this activity's views.
        mHandler.removeCallbacksAndMessages(null);
        mTimeHandler.removeCallbacksAndMessages(null);

        if (mGetCodeTask != null) {
            mGetCodeTask.cancel(true);
            mGetCodeTask = null;
        }

        if (mMobileCodeCheckTask != null) {
            mMobileCodeCheckTask.cancel(true);
            mMobileCodeCheckTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the edit screen or the password screen is passed up unchanged so that the
        // whole flow closes. A non-OK return from either (both use request code 6) only re-enables
        // the next view, which the check task disabled.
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
        setHeaderTitle("旧手机号验证");

        tv_header_next = findViewById(R.id.app_header_right_text);
        tv_header_next.setText("下一步");
        tv_header_next.setVisibility(View.VISIBLE);
        tv_mobile = findViewById(R.id.tv_mobile);
        // Shows the number in masked form; mobile_old itself is still sent unmasked to the API
        // calls.
        tv_mobile.setText(DesensitizationUtil.mobilePhoneEncrypt(mobile_old));
        tv_get_code = findViewById(R.id.tv_get_code);

        tv_switch_passwd = findViewById(R.id.tv_switch_passwd);
        et_code = findViewById(R.id.et_code);
    }

    /**
     * 监听事件
     */
    private void initListeners() {

        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling the previous task and replacing the field means only the newest
                // request is tracked and cancelled in onDestroy.
                if (mGetCodeTask != null) {
                    mGetCodeTask.cancel(true);
                }

                mGetCodeTask = new GetCode4MobileUpdTask(type);
                mGetCodeTask.execute();
            }
        });


        tv_header_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileCode = et_code.getText().toString();
                // An empty code is ignored silently, with no request and no message.
                if (TextUtils.isEmpty(mobileCode)) {
                    return;
                }

                if (mMobileCodeCheckTask != null) {
                    mMobileCodeCheckTask.cancel(true);
                }

                mMobileCodeCheckTask = new MobileCodeCheckTask(type, mobile_old, mobileCode);
                mMobileCodeCheckTask.execute();
            }
        });

        tv_switch_passwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("mobile", mobile_old);
                bundle.putString("type", type);
                Intent intent = new Intent(mContext, UserMobileOldCheckByPassActivity.class);
                intent.putExtras(bundle);
                // Request code 6 is the code that onActivityResult checks for when re-enabling the
                // next view.
                startActivityForResult(intent, 6);
            }
        });
    }

    /**
     * 异步——校验短信验证码是否正确
     */
    private class MobileCodeCheckTask extends AsyncTask<String, Integer, String> {

        private boolean hasNetwork = false;
        private String mType;
        private String mMobile;
        private String mMobileCode;

        private Exception mException;

        MobileCodeCheckTask(String type, String mobile, String mobile_code) {
            mType = type;
            mMobile = mobile;
            mMobileCode = mobile_code;
        }

        @Override
        protected void onPreExecute() {
            // 隐藏软键盘
            hideKeyboard(mInputManager);

            // A non-zero network state counts as connected; the result is recorded here on the
            // main thread and read by the later steps.
            int netType = DeviceUtil.getNetworkState(mContext);
            hasNetwork = netType != 0;

            if (hasNetwork) {
                // Blocks repeat submissions while the check is in flight; the error paths and
                // onActivityResult re-enable it.
                tv_header_next.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String json_str = null;

            try {
                // Without a network the request is skipped and null is returned, and onPostExecute
                // then reports the missing connection.
                if (hasNetwork) {
                    json_str = DorvebexUserApi.userMobileCodeCheck(token, userid, mType, mMobile, mMobileCode);
                }
            } catch (Exception e) {
                mException = e;
            }

            return json_str;
        }

        @Override
        protected void onPostExecute(String json_str) {
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserMobileOldCheckByCodeActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }

            // Any exception from the API call is shown as its message, and the user can try again.
            if (mException != null) {
                tv_header_next.setEnabled(true);
                SnackbarUtil.showSingletonShort(UserMobileOldCheckByCodeActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }

            if (TextUtils.isEmpty(json_str)) {
                return;
            }

            try {
                JSONObject obj = new JSONObject(json_str);
                String err_msg = obj.optString("err_msg");
                // A non-empty err_msg marks the code as rejected; otherwise the check counts as
                // passed.
                if (!TextUtils.isEmpty(err_msg)) {
                    tv_header_next.setEnabled(true);
                    SnackbarUtil.showSingletonShort(UserMobileOldCheckByCodeActivity.this, err_msg, SnackbarIconEnum.NET);
                    return;
                }

                obj.optJSONObject("data");

                //校验手机验证码成功
                Bundle bundle = new Bundle();
                bundle.putString("mobile", mMobile);
                bundle.putString("type", type);
                Intent intent = new Intent(mContext, UserMobileEditActivity.class);
                intent.putExtras(bundle);
                // Forwards the number that was actually checked, together with the flow type, to
                // the edit screen.
                startActivityForResult(intent, 6);

            } catch (JSONException e) {
                // Unparseable JSON gets a generic message, while any other exception shows its own
                // message.
                SnackbarUtil.showSingletonShort(UserMobileOldCheckByCodeActivity.this, "服务器数据错误，请稍后再试");
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(UserMobileOldCheckByCodeActivity.this, e.getMessage());
            }
        }
    }

    /**
     * 异步——获取验证码
     */
    private class GetCode4MobileUpdTask extends AsyncTask<String, Integer, String> {

        private boolean hasNetwork = false;

        private String mType;

        private Exception mException;

        GetCode4MobileUpdTask(String type) {
            mType = type;
        }

        @Override
        protected void onPreExecute() {
            int netType = DeviceUtil.getNetworkState(mContext);
            hasNetwork = netType != 0;
            if (hasNetwork) {
                // The next view is disabled while a code is being requested and re-enabled in
                // onPostExecute once a network was present.
                tv_header_next.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String json_str = null;
            try {
                if (hasNetwork) {
                    json_str = DorvebexUserApi.getCode4UpdMobile(userid, mobile_old, mType);
                }
            } catch (Exception e) {
                mException = e;
            }

            return json_str;
        }

        @Override
        protected void onPostExecute(String json_str) {
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserMobileOldCheckByCodeActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }

            tv_header_next.setEnabled(true);

            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserMobileOldCheckByCodeActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }

            if (TextUtils.isEmpty(json_str)) {
                return;
            }

            try {
                JSONObject obj = new JSONObject(json_str);
                String result_code = obj.optString("result_code");
                // Result code 30003 skips the countdown and asks for the dialog check instead. The
                // "data" field is read as a string and parsed again, so a non-JSON value ends in
                // the catch below.
                if ("30003".equals(result_code)) {
                    JSONObject data = new JSONObject(obj.optString("data"));
                    //30003异常，弹窗进行人机交互
                    String action_url = data.optString("url");
                    // 显示 Dialog
                    showActionCheckDialog(action_url, mobile_old);
                    return;
                }

                String err_msg = obj.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    SnackbarUtil.showSingletonShort(UserMobileOldCheckByCodeActivity.this, err_msg);
                    // Re-enabling here lets the user ask again after the server refuses to send.
                    tv_get_code.setEnabled(true);
                    return;
                }

                // On the first successful send the button text and disabled state are set straight
                // away, before the countdown's first tick.
                if (is_get_code == 1) {
                    tv_get_code.setText(getResources().getString(R.string.fp_reset_pwd_recode_time_text, String.valueOf(time_limit)));
                    tv_get_code.setEnabled(false);

                    is_get_code = 0;
                }

                // Every successful send restarts the countdown from the full limit. Calling run
                // directly draws the first tick at once, and run removes any earlier chain before
                // reposting.
                time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
                time_runnable.run();

            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(UserMobileOldCheckByCodeActivity.this, e.getMessage());
            }
        }
    }

    /**
     * Shows the remaining seconds and keeps the button disabled while time_limit is positive; at
     * zero or below it restores the default text and enables the button. The decrement comes after
     * the display, so the value shown is the one before this tick.
     */
    private void autoTime() {
        if (time_limit > 0) {
            tv_get_code.setEnabled(false);
            String str = getResources().getString(R.string.fp_reset_pwd_recode_time_text, String.valueOf(time_limit));
            tv_get_code.setText(str);
        } else {
            tv_get_code.setEnabled(true);
            tv_get_code.setText(R.string.fp_reset_pwd_recode_text);
        }

        time_limit--;
    }

    /**
     * Builds the signature the dialog needs and shows it; a number that fails StringUtil.isMobile
     * shows nothing.
     */
    public void showActionCheckDialog(String url, String mobile) {

        if (!StringUtil.isMobile(mobile)) {
            return;
        }

        //获取30003异常所需参数
        long time = System.currentTimeMillis() / 1000;
        // The digits of userid are reversed, e.g. 1234 becomes "4321".
        StringBuffer reverseId = new StringBuffer(String.valueOf(userid));
        reverseId.reverse();
        // MD5 of the reversed id, the timestamp, a fixed string and the app name, joined in that
        // order. The dialog receives the plain userid and time alongside it.
        String sign = Md5Util.getMD5Value(reverseId.toString() + time + "API_SECRET_PLACEHOLDER" + DorvebexUserApi.app_name);

        // 显示 Dialog
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removing any dialog already tagged "dialog_action" in the same transaction keeps at most
        // one such dialog on screen.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_action");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        final UserActionCheckDialogFragment dialog = UserActionCheckDialogFragment.newInstance(url, type, mobile,  userid, time, sign);
        dialog.show(ft, "dialog_action");
    }

    /**
     * Variant for callers that already hold the reversed id, time and signature. It also disables
     * the get-code view until afterActionCheck reports an outcome.
     */
    public void showActionCheckDialog(String url, String mobile, String reverseId, long time, String sign) {

        if (!StringUtil.isMobile(mobile)) {
            return;
        }

        tv_get_code.setEnabled(false);

        // 显示 Dialog
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_action");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        final UserActionCheckDialogFragment dialog = UserActionCheckDialogFragment.newInstance(url, mobile, reverseId, time, sign);
        dialog.show(ft, "dialog_action");
    }

    /**
     * Receives the outcome of the dialog check. On success it restarts the countdown after 100 ms,
     * and on failure it only re-enables the get-code view; both updates are posted through
     * mHandler.
     */
    public void afterActionCheck(boolean isCheckOneSuccess) {
        if (isCheckOneSuccess) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    time_limit = AppConst.CODE_TIME_LIMIT_DEFAULT;
                    // Runs the first tick at once, which lowers time_limit by one; the next line
                    // then shows that lowered value until the next tick.
                    time_runnable.run();
                    tv_get_code.setText(getResources().getString(R.string.fp_reset_pwd_recode_time_text, String.valueOf(time_limit)));
                    tv_get_code.setEnabled(false);
                }
            }, 100);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tv_get_code.setEnabled(true);
                }
            });
        }
    }
}
