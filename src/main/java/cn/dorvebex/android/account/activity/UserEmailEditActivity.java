/*
 * First step of changing or adding the account email: after the same login-token check, it reads
 * the current email and operation type (default "edit") from the extras. It adapts the title and
 * tip to whether a current email exists and opens the keyboard. Tapping the header's next button
 * validates the new address and asks the server for a code via getCode4UpdEmail. When there is no
 * err_msg, it starts UserEmailCodeFillActivity with the email and type under request code 5. When
 * that screen returns RESULT_OK, this one passes the new email back to its own caller and
 * finishes.
 */
package cn.dorvebex.android.account.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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
 * 邮箱填写流程 1
 */
public class UserEmailEditActivity extends BaseActivity {

    private String token;
    private long userid;

    /**
     * Taken from the "email" extra; empty means adding an email rather than changing it, which
     * selects the title, the tip text and whether the current address is shown.
     */
    private String email_old;
    /**
     * Set on each next tap and read by the background request and by onActivityResult, so the
     * returned email is the one last submitted.
     */
    private String email_new;
    private TextView tv_header_next;
    private TextView tv_email;
    private EditText et_email;
    private TextView tv_bind_tip;
    private GetCode4EmailUpdTask mGetCode4EmailUpdTask;
    //操作类型，默认 edit:修改邮箱
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_email_edit);
        mContext = this;
        token = UserUtil.getUserToken();
        if (TextUtils.isEmpty(token)) {
            Intent mIntent = AccountUtil.getLoginIntent(mContext, null, null, null, null);
            if (mIntent != null) {
                startActivity(mIntent);
            }
            finish();
            return;
        }
        userid = UserUtil.getUserid();
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            email_old = extra.getString("email");
            type = extra.getString("type");
        }
        // Missing or empty type falls back to "edit", so both the code request and the next screen
        // always receive a value.
        if (TextUtils.isEmpty(type)) {
            type = "edit";
        }

        initViews();
        initListeners();
        // Called after initViews, because et_email is bound there.
        showSoftInputFromWindow(et_email);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 matches the startActivityForResult in GetCode4EmailUpdTask; a cancelled or
        // unsuccessful code screen leaves this one open for another try.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("email", email_new);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling prevents a late reply from starting the code screen after this activity is
        // gone.
        if (mGetCode4EmailUpdTask != null) {
            mGetCode4EmailUpdTask.cancel(true);
            mGetCode4EmailUpdTask = null;
        }
    }

    private void initViews() {
        setWin4TransparentStatusBar();
        setHeaderBack();

        String bindTip = getResources().getString(R.string.account_email_upd_bind_tip);
        String titleHeader = "更换邮箱";
        // An empty current email switches the title to "填写邮箱" and uses the add-binding tip instead
        // of the update tip.
        if(TextUtils.isEmpty(email_old)) {
            titleHeader = "填写邮箱";
            bindTip = getResources().getString(R.string.account_email_add_bind_tip);
        }
        setHeaderTitle(titleHeader);
        tv_header_next = (TextView)findViewById(R.id.app_header_right_text);
        tv_header_next.setText("下一步");
        tv_header_next.setVisibility(View.VISIBLE);

        tv_email = (TextView) findViewById(R.id.tv_email);
        et_email = (EditText)findViewById(R.id.et_email);
        tv_bind_tip = (TextView)findViewById(R.id.tv_bind_tip);
        tv_bind_tip.setText(bindTip);

        // The current address line is shown only when one exists; otherwise it is removed from the
        // layout.
        if(!TextUtils.isEmpty(email_old)) {
            tv_email.setText(String.format(getResources().getString(R.string.account_user_email_old_text), email_old));
        } else {
            tv_email.setVisibility(View.GONE);
        }

    }

    private void initListeners() {

        tv_header_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email_new = et_email.getText().toString().trim();
                if (TextUtils.isEmpty(email_new)) {
                    return;
                }
                if (!TextUtils.isEmpty(email_old) && email_old.equals(email_new)) {
                    SnackbarUtil.showSingletonShort(UserEmailEditActivity.this,"当前输入为已绑定邮箱");
                    return;
                }
                //获取验证码

                if (mGetCode4EmailUpdTask != null) {
                    // A request still running is cancelled so only the newest address can open the
                    // code screen.
                    mGetCode4EmailUpdTask.cancel(true);
                }
                mGetCode4EmailUpdTask = new GetCode4EmailUpdTask();
                mGetCode4EmailUpdTask.execute();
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
            // Any nonzero network state counts as online; the button is disabled only when a
            // request will really go out, so repeat taps cannot start duplicates.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                tv_header_next.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String res = null;
            try {
                if (hasNetwork) {
                    res = DorvebexUserApi.getCode4UpdEmail(userid, email_new, type);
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
                SnackbarUtil.showSingletonShort(UserEmailEditActivity.this, msg, SnackbarIconEnum.NET);
                return;
            }

            // Re-enabled once a sent request finishes, whatever its outcome, so the user can
            // correct the address and retry.
            tv_header_next.setEnabled(true);

            if (mException != null) {
                String msg = mException.getMessage();
                SnackbarUtil.showSingletonShort(UserEmailEditActivity.this, msg, SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(res)) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(res);
                // optString returns "" for a missing key, so a reply without err_msg counts as
                // success.
                String err_msg = jsonObject.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    tv_header_next.setEnabled(true);
                    SnackbarUtil.showSingletonShort(UserEmailEditActivity.this, jsonObject.getString("err_msg"));
                    return;
                }
                // The code screen needs both values: email for its tip and requests, type for the
                // server calls.
                Bundle bundle = new Bundle();
                bundle.putString("email", email_new);
                bundle.putString("type", type);
                Intent intent = new Intent(mContext, UserEmailCodeFillActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
            } catch (Exception e){
                SnackbarUtil.showSingletonShort(UserEmailEditActivity.this, e.getMessage());
            }
        }
    }

    /**
     * 显示软键盘
     * @param mEditText  输入框
     */
    public void showSoftInputFromWindow(EditText mEditText) {
        // Makes the field focusable and focused, and asks the window to keep the soft keyboard
        // visible so typing can start at once.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

}
