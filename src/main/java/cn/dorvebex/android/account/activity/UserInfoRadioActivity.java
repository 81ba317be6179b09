/*
 * Lets a logged-in user pick one of two gender labels and saves each pick to the server. onCreate
 * reads the stored token; when it is empty, it opens the login screen and closes. Otherwise it
 * reads the current value from the "edit" extra and colours the matching option. Each check on a
 * radio button recolours both options, stores the label in user_gender, marks is_user_info_changed
 * and starts a SaveUserInfoTask. Leaving by back or by the header button returns the last label to
 * the caller with edit_type 7, but only after some change was made.
 */
package cn.dorvebex.android.account.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 性别
 */
public class UserInfoRadioActivity extends BaseActivity {

    /**
     * Holds the most recently started save, which onDestroy cancels. Each new check replaces it
     * without cancelling the earlier task.
     */
    private SaveUserInfoTask usTask;
    private ImageView us_gender_image_male;
    private TextView us_gender_text_male;
    private RadioButton us_gender_radio_male;
    private ImageView us_gender_image_female;
    private TextView us_gender_text_female;
    private RadioButton us_gender_radio_female;

    /**
     * Set to 1 by any check change and never reset; while it is 0, the caller gets no result.
     */
    private int is_user_info_changed;
    private String token;
    private String edit;
    /**
     * Holds the label of the last option checked, which is sent back as edit_result.
     */
    private String user_gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info_radio);
        mContext = this;
        final String key_token = "user_token";
        // An empty token means no user is logged in, so the rest of the screen is skipped and no
        // save can run without a token.
        token = SharedManager.userConfig.getString(key_token, "");
        if (TextUtils.isEmpty(token)) {
            Intent intent = AccountUtil.getLoginIntent(mContext, null, null, null);
            if (intent != null) {
                startActivity(intent);
            }
            // finish runs even when no login intent comes back, so the screen never shows without
            // a token.
            finish();
            return;
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // Holds the caller's current gender label; any value other than the two labels leaves
            // both options unchecked.
            edit = intent.getStringExtra("edit");
        }
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (usTask != null) {
            usTask.cancel(true);
            usTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the same result as the header back button in initListeners, so both exits report a
        // change the same way.
        if (is_user_info_changed == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("edit_type", 7);
            bundle.putString("edit_result", user_gender);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    private void initViews() {

        setHeaderTitle("性别");
        setWin4TransparentStatusBar();
        us_gender_image_male = findViewById(R.id.us_gender_image_male);
        us_gender_text_male = findViewById(R.id.us_gender_text_male);
        us_gender_radio_male = findViewById(R.id.us_gender_radio_male);
        us_gender_image_female = findViewById(R.id.us_gender_image_female);
        us_gender_text_female = findViewById(R.id.us_gender_text_female);
        us_gender_radio_female = findViewById(R.id.us_gender_radio_female);

        // Runs before initListeners attaches the check listeners, so preselecting the current
        // value neither marks a change nor triggers a save.
        if (TextUtils.equals(edit, "男")) {
            us_gender_radio_male.setChecked(true);
            us_gender_image_male.setColorFilter(ContextCompat.getColor(mContext, R.color.main_corlor));
            us_gender_text_male.setTextColor(ContextCompat.getColor(mContext, R.color.main_corlor));
        } else if (TextUtils.equals(edit, "女")) {
            us_gender_radio_female.setChecked(true);
            us_gender_image_female.setColorFilter(ContextCompat.getColor(mContext, R.color.main_corlor));
            us_gender_text_female.setTextColor(ContextCompat.getColor(mContext, R.color.main_corlor));
        }
    }

    private void initListeners() {
        View v = findViewById(R.id.app_header_left);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // When nothing changed, no result is set, so the caller gets the activity's
                    // default cancelled result.
                    if (is_user_info_changed == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("edit_type", 7);
                        bundle.putString("edit_result", user_gender);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            });
        }

        us_gender_radio_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any state change counts as an edit, including the uncheck caused by checking the
                // other option.
                is_user_info_changed = 1;
                if (isChecked) {
                    us_gender_image_male.setColorFilter(ContextCompat.getColor(mContext, R.color.main_corlor));
                    us_gender_text_male.setTextColor(ContextCompat.getColor(mContext, R.color.main_corlor));
                    us_gender_text_female.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                    // Unchecking female fires its listener with false, which calls
                    // setChecked(true) on male. Male is already checked, so no further callback
                    // follows and only one save runs.
                    us_gender_radio_female.setChecked(false);
                    user_gender = "男";
                    usTask = new SaveUserInfoTask();
                    usTask.execute("男");
                } else {
                    us_gender_image_male.setColorFilter(0);
                    us_gender_text_female.setTextColor(ContextCompat.getColor(mContext, R.color.main_corlor));
                    us_gender_text_male.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                    us_gender_radio_female.setChecked(true);
                }
            }
        });

        us_gender_radio_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_user_info_changed = 1;
                if (isChecked) {
                    us_gender_image_female.setColorFilter(ContextCompat.getColor(mContext, R.color.main_corlor));
                    us_gender_text_female.setTextColor(ContextCompat.getColor(mContext, R.color.main_corlor));
                    us_gender_text_male.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));

                    // Mirrors the male listener: the male listener's false branch re-checks
                    // female, which is already checked, so the chain of callbacks stops there.
                    us_gender_radio_male.setChecked(false);
                    user_gender = "女";
                    usTask = new SaveUserInfoTask();
                    usTask.execute("女");
                } else {
                    us_gender_image_female.setColorFilter(0);
                    us_gender_text_male.setTextColor(ContextCompat.getColor(mContext, R.color.main_corlor));
                    us_gender_text_female.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                    us_gender_radio_male.setChecked(true);
                }
            }
        });
    }

    /**
     * 保存用户信息
     *
     */
    private class SaveUserInfoTask extends AsyncTask<String, Integer, String> {

        /**
         * Set on the UI thread in onPreExecute and read by doInBackground and onPostExecute. It is
         * true for any network state other than 0.
         */
        private boolean hasNetwork = false;

        /**
         * Keeps the failure from doInBackground so that onPostExecute can show its message on the
         * UI thread.
         */
        private Exception mException;

        @Override
        protected void onPreExecute() {
            if (DeviceUtil.getNetworkState(mContext) == 0)
                hasNetwork = false;
            else
                hasNetwork = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String responseData = null;
            try {
                if (hasNetwork) {
                    HashMap<String, Object> para = new HashMap<>();
                    para.put("token", token);
                    // Labels map to request values: "男" sends gender 0 and "女" sends gender 1. Any
                    // other label throws, and onPostExecute shows that message in a snackbar.
                    if (TextUtils.equals(params[0], "男")) {
                        para.put("gender", 0);
                    } else if (TextUtils.equals(params[0], "女")) {
                        para.put("gender", 1);
                    } else {
                        throw new Exception("请选择性别");
                    }
                    // Any exception here is caught below and leaves responseData null.
                    responseData = DorvebexUserApi.saveUserInfoDetail(para, null);
                }
            } catch (Exception e) {
                mException = e;
            }
            return responseData;
        }

        @Override
        protected void onPostExecute(String responseData) {
            // Checks run in this order: no network, then a stored exception, then an empty reply
            // (dropped silently), then a server err_msg. Only a reply with no err_msg shows the
            // success message.
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserInfoRadioActivity.this, "网络连接不可用，请稍后再试",
                        SnackbarIconEnum.NET);
                return;
            }

            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoRadioActivity.this, mException.getMessage(),
                        SnackbarIconEnum.NET);
                return;
            }

            if (TextUtils.isEmpty(responseData)) {
                return;
            }

            try {
                JSONObject json = new JSONObject(responseData);
                String error_msg = json.optString("err_msg");
                if (!TextUtils.isEmpty(error_msg)) {
                    SnackbarUtil.showSingletonShort(UserInfoRadioActivity.this, json.getString("err_msg"));
                    return;
                }
                SnackbarUtil.showSingletonShort(UserInfoRadioActivity.this, "修改成功");
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(UserInfoRadioActivity.this, e.getMessage());
            }
        }
    }
}
