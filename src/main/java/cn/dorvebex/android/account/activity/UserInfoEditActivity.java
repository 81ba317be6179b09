/*
 * Edits one profile field, chosen by the integer "type" extra, in a single text box whose title,
 * hint, prefilled value and length limit initViews sets per type. The save handler wired in
 * setHeaderBack checks the trimmed input. For most types it returns the input straight to the
 * caller as "edit_type" and "edit_result" extras. For the nickname it submits the input through
 * SaveUserInfoTask and returns it only after the server answers without an error. School and
 * company edits arrive with a serialized object; its free-text field is overwritten with the input
 * and the object is sent back. The running task is kept in a field so onDestroy can cancel it.
 */
package cn.dorvebex.android.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorvebex.android.account.model.Company;
import cn.dorvebex.android.account.model.School;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.android.widget.ClearableEditText;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.HashMap;

import org.json.JSONObject;

/** 编辑用户资料 */
public class UserInfoEditActivity extends BaseActivity {
    /** 修改用户名 */
    public static final int NICK_TYPE = 1;
    /** 修改真实姓名 */
    public static final int NAME_TYPE = 2;
    /** 修改真实邮箱 */
    public static final int EMAIL_TYPE = 3;
    /** 修改真实手机号 */
    public static final int TELL_TYPE = 4;
    /** 修改学校 */
    public static final int SCHOOL_TYPE = 5;
    /** 修改公司 */
    public static final int COMPANY_TYPE = 6;
    /** 修改性别 */
    public static final int GENDER_TYPE = 7;
    /** 修改专业 */
    public static final int PROFESSION_TYPE = 8;
    public static final int CARCLASS_TYPE = 9;
    /** 修改地区 */
    public static final int AREAS_TYPE = 10;
    // 当前要修改类型
    private int type;
    /**
     * Single input box shared by every edit type; initViews sets its filters and hint once, and
     * the save handler reads its trimmed text only when the button is clicked.
     */
    private ClearableEditText us_edit_text;
    // 保存按钮对象
    private TextView us_edit_save;
    // 修改信息的内容
    private String edit;
    // 如果是是修改公司或学校将没办法进行回显，保存公司和学校对象
    private Company company;
    /**
     * Filled only for SCHOOL_TYPE, as company is only for COMPANY_TYPE; the save handler writes
     * the typed text into its free-text field and returns the whole object, so any other fields it
     * arrived with go back as they were.
     */
    private School school;

    // 错误提示文字
    private String message;
    // 用户token
    private String token;
    // 用于保存、提交修改的用户资料
    private SaveUserInfoTask mSaveUserInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_user_info_edit);
        // Assigns the inherited context that the result intents and SaveUserInfoTask use.
        mContext = this;
        // Read once here and put into every parameter map that SaveUserInfoTask builds.
        token = UserUtil.getUserToken();

        Intent i = getIntent();
        if (i != null) {
            // A missing extra yields Integer.MAX_VALUE, which matches no type constant, so
            // initViews sets no title or hint and the save handler does nothing with the text.
            type = i.getIntExtra("type", Integer.MAX_VALUE);
            if (type == SCHOOL_TYPE) {
                // 页面进行回显时使用
                school = (School) i.getSerializableExtra("school");
            } else if (type == COMPANY_TYPE) {
                // 页面进行回显时
                company = (Company) i.getSerializableExtra("company");
            } else {
                // Only the plain-string types get a prefill; for school and company, edit stays
                // null and the box starts empty.
                edit = i.getStringExtra("edit");
            }
        }

        initViews();

        // Must follow initViews, because the name watcher is attached to us_edit_text, which
        // initViews looks up.
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) interrupts the background call, and AsyncTask then skips onPostExecute, so
        // no result handling touches this activity's views after it is destroyed.
        if (mSaveUserInfoTask != null) {
            mSaveUserInfoTask.cancel(true);
            mSaveUserInfoTask = null;
        }
    }

    private void initViews() {
        setWin4TransparentStatusBar();
        // Runs before us_edit_text is looked up; this works because the save listener reads that
        // field only at click time.
        setHeaderBack();

        us_edit_text = findViewById(R.id.us_edit_text);
        switch (type) {
            case NICK_TYPE:
                setHeaderTitle("用户名");
                us_edit_text.setHint("请输入您的用户名");
                us_edit_text.setText(edit);
                message = "请输入用户名";
                // 最大输入20字符
                InputFilter[] filterslt = {new InputFilter.LengthFilter(20)};
                us_edit_text.setFilters(filterslt);
                break;
            case NAME_TYPE:
                setHeaderTitle("姓名");
                us_edit_text.setHint("请输入您的真实姓名");
                us_edit_text.setText(edit);
                message = "请输入姓名";
                // 最大输入 10 字符
                InputFilter[] filters = {new InputFilter.LengthFilter(10)};
                us_edit_text.setFilters(filters);
                break;
            case EMAIL_TYPE:
                setHeaderTitle("邮箱");
                us_edit_text.setHint("请输入您的真实邮箱");
                us_edit_text.setText(edit);
                message = "请输入邮箱";
                break;
            case TELL_TYPE:
                setHeaderTitle("手机");
                us_edit_text.setHint("请输入您的手机号");
                us_edit_text.setText(edit);
                message = "请输入手机号";
                break;
            // School and company get no prefill and no length filter, because their previous value
            // travels in the serialized object instead.
            case SCHOOL_TYPE:
                setHeaderTitle("学校");
                us_edit_text.setHint("请输入您的学校");
                break;
            case COMPANY_TYPE:
                setHeaderTitle("医院");
                us_edit_text.setHint("请输入您的医院");
                break;
            // Gender, profession, area, the CARCLASS_TYPE value and unknown types all leave the
            // box without a title or hint.
            default:
                break;
        }
    }

    private void initListeners() {
        // Only the name field is filtered while typing: the trimmed text goes through
        // StringUtil.filterChinese and is written back only when the output differs, which also
        // limits how often the nested onTextChanged fired by setText replaces the text again.
        if (type == NAME_TYPE) {
            us_edit_text.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = us_edit_text.getText().toString().trim();
                    // 当输入文字中包含无效字符时，进行过滤
                    String r = StringUtil.filterChinese(text);
                    if (!TextUtils.equals(text, r)) {
                        us_edit_text.setText(r);
                        // setText moves the caret to the start, so it is put back at the end of
                        // the filtered text.
                        us_edit_text.setSelection(r.length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    protected void setHeaderBack() {
        ImageView btnBack = findViewById(R.id.app_header_left);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        us_edit_save = findViewById(R.id.account_user_info_edit_header_right);
        if (us_edit_save != null) {
            us_edit_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取输入框输入的内容
                    String resultText = us_edit_text.getText().toString().trim();
                    // 校验
                    if (!TextUtils.isEmpty(resultText)) {
                        // 将结果返回给上一个页面的Intent对象
                        Bundle bundle = new Bundle();
                        // Built before the switch so every branch that returns directly sends the
                        // same two keys; the nickname branch ignores it and builds its own bundle
                        // after the server replies.
                        bundle.putInt("edit_type", type);
                        bundle.putString("edit_result", resultText);

                        // 根据type值进行保存
                        switch (type) {
                            // The nickname is the only value sent to the server from here; the
                            // task disables the button until the reply arrives.
                            case NICK_TYPE:
                                mSaveUserInfoTask = new SaveUserInfoTask();
                                mSaveUserInfoTask.execute(resultText);
                                break;
                            case NAME_TYPE:
                                // Names shorter than two characters are rejected: input of length
                                // 1 shows the snackbar and the page stays open, while length 2 or
                                // more is returned.
                                if (!TextUtils.isEmpty(resultText)
                                        && resultText.length() >= 2) {
                                    Intent name_intent = new Intent(mContext,
                                            UserInfoActivity.class);
                                    name_intent.putExtras(bundle);
                                    // setResult delivers only the extras to the activity that
                                    // started this one; the class named in the Intent does no
                                    // routing here.
                                    setResult(Activity.RESULT_OK, name_intent);
                                    finish();
                                } else {
                                    SnackbarUtil.showSingletonShort(UserInfoEditActivity.this, "姓名至少包含两个汉字");
                                }
                                break;
                            case EMAIL_TYPE:
                                // Validates the same trimmed text as resultText, reading it again
                                // from the box.
                                if (StringUtil.isEmail(us_edit_text.getText().toString().trim())) {
                                    Intent email_intent = new Intent(mContext,
                                            UserInfoActivity.class);
                                    email_intent.putExtras(bundle);
                                    setResult(Activity.RESULT_OK, email_intent);
                                    finish();
                                } else {
                                    SnackbarUtil.showSingletonShort(UserInfoEditActivity.this, "邮箱格式错误");
                                }
                                break;
                            case TELL_TYPE:
                                if (StringUtil.isMobile(us_edit_text.getText().toString().trim())) {
                                    Intent mobile_intent = new Intent(mContext,
                                            UserInfoActivity.class);
                                    mobile_intent.putExtras(bundle);
                                    setResult(Activity.RESULT_OK, mobile_intent);
                                    finish();
                                } else {
                                    SnackbarUtil.showSingletonShort(UserInfoEditActivity.this, "手机格式错误");
                                }
                                break;
                            case SCHOOL_TYPE:
                                // Without a school object from the launching intent, the result
                                // still carries edit_result but no "school" extra.
                                if (school != null) {
                                    school.school_other = resultText;
                                    bundle.putSerializable("school", school);
                                }
                                Intent school_intent = new Intent(mContext,
                                        UserInfoSchool2Activity.class);
                                school_intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, school_intent);
                                finish();
                                break;
                            case COMPANY_TYPE:
                                // The same rule as for school: with no company object, only
                                // edit_type and edit_result are returned.
                                if (company != null) {
                                    company.company_other = resultText;
                                    bundle.putSerializable("company", company);
                                }
                                Intent company_intent = new Intent(mContext,
                                        UserInfoCompany5Activity.class);
                                company_intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, company_intent);
                                finish();
                                break;
                            default:
                                break;
                        }
                    } else {
                        SnackbarUtil.showSingletonShort(UserInfoEditActivity.this, "请输入修改值");
                    }
                }

            });
        }
    }

    /**
     * 提交数据task
     */
    private class SaveUserInfoTask extends AsyncTask<String, Integer, String> {

        private Exception mException;
        private boolean hasNetwork = false;
        private String edit_result;

        @Override
        protected void onPreExecute() {
            // A network state of 0 sets hasNetwork false; the button then stays enabled,
            // doInBackground skips the request, and onPostExecute shows only the offline message.
            if (DeviceUtil.getNetworkState(mContext) == 0) {
                hasNetwork = false;
            } else {
                hasNetwork = true;
                // Disabling the button blocks a second submit while the request is running; the
                // error paths in onPostExecute enable it again.
                us_edit_save.setText(R.string.saving);
                us_edit_save.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                if (hasNetwork) {
                    // Kept on the task so onPostExecute can return the submitted value and, for
                    // the nickname, store it locally.
                    edit_result = params[0];
                    HashMap<String, Object> mParams = new HashMap<>();
                    mParams.put("token", token);
                    // Each type sends its value under its own key next to the token; a type with
                    // no case returns null before any request, and onPostExecute ignores an empty
                    // result without a message.
                    switch (type) {
                        case NICK_TYPE:
                            mParams.put("nick", params[0]);
                            break;
                        case NAME_TYPE:
                            mParams.put("name", params[0]);
                            break;
                        case EMAIL_TYPE:
                            mParams.put("email", params[0]);
                            break;
                        case TELL_TYPE:
                            mParams.put("mobile", params[0]);
                            break;
                        case SCHOOL_TYPE:
                            // These branches read fields of the school and company objects loaded
                            // in onCreate.
                            mParams.put("school", school.school1);
                            mParams.put("school_other", params[0]);
                            break;
                        case COMPANY_TYPE:
                            mParams.put("company1", company.company1);
                            mParams.put("company2", company.company2);
                            mParams.put("company3", company.company3);
                            mParams.put("company_other", params[0]);
                            break;
                        default:
                            return result;
                    }
                    // The nickname has its own endpoint, every other field goes through
                    // saveUserInfoDetail.
                    if (NICK_TYPE == type) {
                        result = DorvebexUserApi.userNickUpd(mParams);
                    } else {
                        result = DorvebexUserApi.saveUserInfoDetail(mParams, null);
                    }
                }
            } catch (Exception e) {
                // Any failure, including one while building the parameters, is stored rather than
                // thrown, so onPostExecute on the UI thread can show its message and enable the
                // button again.
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // 如果没有网络，提示开启网络
            if (!hasNetwork) {
                // Checked first because both result and mException are null when offline.
                SnackbarUtil.showSingletonShort(UserInfoEditActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            // 系统弹出错误
            if (mException != null) {
                us_edit_save.setEnabled(true);
                us_edit_save.setText(quick.com.core.R.string.save);
                SnackbarUtil.showSingletonShort(UserInfoEditActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(result)) return;
            // 提交失败
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only a non-empty err_msg marks a rejected save; a response without that key
                // counts as success.
                if (!TextUtils.isEmpty(jsonObject.optString("err_msg"))) {
                    us_edit_save.setEnabled(true);
                    us_edit_save.setText(quick.com.core.R.string.save);
                    SnackbarUtil.showSingletonShort(UserInfoEditActivity.this, jsonObject.getString("err_msg"));
                    return;
                }
                // 提交成功
                SnackbarUtil.showSingletonShort(UserInfoEditActivity.this, "修改成功");
                // 如果是保存在本地的数据，需要同时本地保存一份
                if (type == NICK_TYPE) {
                    // The nickname is also written to SharedManager.userConfig under "user_nick";
                    // apply writes in the background, so finish below does not wait for the disk.
                    SharedPreferences.Editor editor = SharedManager.userConfig.edit();
                    editor.putString("user_nick", edit_result);
                    editor.apply();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("edit_type", type);
                bundle.putString("edit_result", edit_result);
                // 将结果返回给上一个页面的Intent对象
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(UserInfoEditActivity.this, e.getMessage());
            }
        }
    }
}
