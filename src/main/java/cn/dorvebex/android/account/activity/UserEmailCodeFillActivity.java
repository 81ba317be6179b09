/*
 * Second step of the email change: opens the login screen and closes if there is no saved user
 * token, and closes if no target email arrived in the "email" extra. Otherwise it shows a tip
 * naming that email and waits for the user to type the code. On commit, EmailUpdTask checks the
 * network on the UI thread and sends userid, email, code and type to DorvebexUserApi.updEmail in
 * the background. It then reads err_msg from the JSON reply: errors go to a snackbar, and success
 * returns RESULT_OK with the email to the caller and finishes. onDestroy cancels both task fields
 * and dismisses the dialog so no callback touches a finished screen.
 */
package cn.dorvebex.android.account.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import org.json.JSONObject;

/**
 * 邮箱填写流程 2：填写验证码
 */
public class UserEmailCodeFillActivity extends BaseActivity {

    /**
     * The token is only tested for emptiness in onCreate; userid is read once there and sent with
     * every API call.
     */
    private String token;
    private long userid;

    private String email;
    /**
     * Forwarded unchanged to the server calls; unlike the edit screen, no default is applied here,
     * so it may be null.
     */
    private String type; //操作类型，如 edit:修改邮箱

    private TextView tv_tip;
    private TextView tv_retry;
    private Button btn_commit;
    private EditText et_code;
    /**
     * Written by the commit listener just before EmailUpdTask starts and read by its
     * doInBackground, so it must be set before execute().
     */
    private String code;
    private EmailUpdTask mEmailUpdTask;
    private GetCode4EmailUpdTask mGetCode4EmailUpdTask;
    private Dialog mCodeActionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_email_code_fill);
        mContext = this;
        token = UserUtil.getUserToken();
        // An empty token means no logged-in user: open login if AccountUtil returns an intent,
        // close this screen either way, and return before any view is bound.
        if (TextUtils.isEmpty(token)) {
            Intent mIntent = AccountUtil.getLoginIntent(mContext, null, null, null, null);
            if (mIntent != null) {
                startActivity(mIntent);
            }
            finish();
            return;
        }
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            email = extra.getString("email");
            type = extra.getString("type");
        }
        // The email feeds the tip and both requests, so missing extras or an empty email close the
        // screen at once.
        if (TextUtils.isEmpty(email)) {
            finish();
            return;
        }
        userid = UserUtil.getUserid();

        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) makes AsyncTask skip onPostExecute, so a late reply cannot touch views or
        // call setResult/finish on a destroyed activity.
        if (mEmailUpdTask != null) {
            mEmailUpdTask.cancel(true);
            mEmailUpdTask = null;
        }
        if (mGetCode4EmailUpdTask != null) {
            mGetCode4EmailUpdTask.cancel(true);
            mGetCode4EmailUpdTask = null;
        }
        // A dialog left showing past onDestroy would leak its window.
        if (mCodeActionDialog != null) {
            mCodeActionDialog.dismiss();
            mCodeActionDialog = null;
        }
    }

    private void initViews() {
        setWin4TransparentStatusBar();
        setHeaderBack();

        String titleHeader = "填写验证码";
        setHeaderTitle(titleHeader);

        tv_tip = (TextView)findViewById(R.id.tv_tip);
        et_code = (EditText)findViewById(R.id.et_code);
        tv_retry = (TextView)findViewById(R.id.tv_retry);
        btn_commit = (Button)findViewById(R.id.btn_commit);

        String tip = getResources().getString(R.string.account_user_email_code_send_text);
        // The resource is a format string whose one argument is the target email.
        tv_tip.setText(String.format(tip, email));

    }

    private void initListeners() {


        btn_commit.setOnClickListener((view) -> {
            // Trimmed input that is empty or shorter than 4 characters is ignored without a
            // message: "123" does nothing, while " 1234 " becomes "1234" and is submitted.
            code = et_code.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                return;
            }
            if (code.length() < 4) {
                return;
            }

            // Only the latest submission may deliver a result; the cancelled task's onPostExecute
            // will not run.
            if (mEmailUpdTask != null) {
                mEmailUpdTask.cancel(true);
            }
            mEmailUpdTask = new EmailUpdTask();
            mEmailUpdTask.execute();
        });

        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * 获取修改邮箱验证码 异步任务
     */
    private class GetCode4EmailUpdTask extends AsyncTask<String, Integer, String> {
        private boolean hasNetwork = false;
        private Exception mException;

        public GetCode4EmailUpdTask() {}

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                tv_retry.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String res = null;
            try {
                if (hasNetwork) {
                    // Requests a fresh code for the same email and type; on success onPostExecute
                    // only replaces the tip text, and the screen stays open.
                    res = DorvebexUserApi.getCode4UpdEmail(userid, email, type);
                }
            } catch (Exception e) {
                mException = e;
            }
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            if (!hasNetwork) {
                String msg = "网络连接不可用，请稍后再试";
                SnackbarUtil.showSingletonShort(UserEmailCodeFillActivity.this, msg, SnackbarIconEnum.NET);
                return;
            }

            tv_retry.setEnabled(true);

            if (mException != null) {
                String msg = mException.getMessage();
                SnackbarUtil.showSingletonShort(UserEmailCodeFillActivity.this, msg, SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(res)) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(res);
                String err_msg = jsonObject.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    SnackbarUtil.showSingletonShort(UserEmailCodeFillActivity.this, jsonObject.getString("err_msg"));
                    return;
                }
                tv_tip.setText("邮箱" + getResources().getString(R.string.account_code_send_success_text));

            } catch (Exception e){
                SnackbarUtil.showSingletonShort(UserEmailCodeFillActivity.this, e.getMessage());
            }
        }
    }

    /**
     * 提交表单 异步任务
     */
    private class EmailUpdTask extends AsyncTask<String, Integer, String> {
        /**
         * hasNetwork is set on the UI thread in onPreExecute and read later by both other phases,
         * so an offline run sends nothing and shows one message.
         */
        private boolean hasNetwork = false;
        private Exception mException;

        public EmailUpdTask() {}

        @Override
        protected void onPreExecute() {
            // Any nonzero network state counts as connected; the button is disabled only when a
            // request will really be sent, so the offline path needs no re-enable.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                btn_commit.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String res = null;
            try {
                if (hasNetwork) {
                    // An exception cannot be shown from the background thread, so it is stored and
                    // reported in onPostExecute.
                    res = DorvebexUserApi.updEmail(userid, email, code, type);
                }
            } catch (Exception e) {
                mException = e;
            }
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            if (!hasNetwork) {
                String msg = "网络连接不可用，请稍后再试";
                SnackbarUtil.showSingletonShort(UserEmailCodeFillActivity.this, msg, SnackbarIconEnum.NET);
                return;
            }
            // Checks run in order: offline, exception, empty reply, then JSON; an exception
            // re-enables the button so the user can retry.
            if (mException != null) {
                btn_commit.setEnabled(true);
                String msg = mException.getMessage();
                SnackbarUtil.showSingletonShort(UserEmailCodeFillActivity.this, msg, SnackbarIconEnum.NET);
                return;
            }
            // A null or empty reply ends here without any message.
            if (TextUtils.isEmpty(res)) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(res);
                // optString yields "" when the key is absent, so {"err_msg":"…"} shows that text
                // and re-enables the button, while {} is treated as success.
                String err_msg = jsonObject.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    btn_commit.setEnabled(true);
                    SnackbarUtil.showSingletonShort(UserEmailCodeFillActivity.this, jsonObject.getString("err_msg"));
                    return;
                }
                String success_msg = jsonObject.optString("success_msg");
                // A server reply without success_msg still gets a confirmation text.
                if (TextUtils.isEmpty(success_msg)) {
                    success_msg = "修改成功";
                }
                SnackbarUtil.showSingletonShort(UserEmailCodeFillActivity.this, success_msg);

                // The caller, UserEmailEditActivity, waits for RESULT_OK under request code 5 and
                // reads the new email from the "email" extra.
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e){
                // Reached when the reply is not a JSON object, for example plain text, and shows
                // the parser's message.
                SnackbarUtil.showSingletonShort(UserEmailCodeFillActivity.this, e.getMessage());
            }
        }
    }

}
