/*
 * Edits one certification field, chosen by the "type" extra as name (0), email (1) or phone (6),
 * starting from the text in the "edit" extra. Save validates the trimmed text for that type and,
 * when it is valid, finishes with the type itself as result code and the text in an "edit" extra;
 * the header back button finishes with result code 99 instead. The overridden setHeaderBack wires
 * both header buttons, and setHeaderTitle targets this layout's own title view.
 */
package cn.dorvebex.android.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;

public class UserCertifyEditActivity extends BaseActivity {

    /**
     * Defaults to Integer.MAX_VALUE when the extra is absent; that matches no case, so no title,
     * hint or message is set and Save does nothing for non-empty text.
     */
    private int type;
    private String edit;
    private EditText et_name_email;
    private TextView us_edit_save;
    private final int NAME_TYPE = 0;
    private final int EMAIL_TYPE = 1;
    private final int TELL_TYPE = 6;

    /**
     * Prompt shown when Save is pressed on empty text; set per type in initViews, and null for an
     * unknown type.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_name_email_edit);
        mContext = this;
        Intent intent = getIntent();
        if(intent != null){
            edit = intent.getStringExtra("edit");
            type = intent.getIntExtra("type",Integer.MAX_VALUE);
        }
        initViews();
    }

    private void initViews(){
        setWin4TransparentStatusBar();
        setHeaderBack();
        et_name_email = (EditText)findViewById(R.id.et_name_email);
        switch(type){
            case NAME_TYPE:{
                setHeaderTitle("姓名");
                et_name_email.setHint("请输入您的真实姓名，以便能尽快通过审核");
                et_name_email.setText(edit);
                message = "请输入姓名";

                // Caps the name at 10 characters.
                InputFilter[] filters = {new InputFilter.LengthFilter(10)};
                et_name_email.setFilters(filters);
                et_name_email.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Replaces the text with StringUtil.filterChinese's result whenever that
                        // differs from the trimmed text, and moves the cursor to the end. The
                        // setText call re-enters this watcher; the equality check is what lets
                        // that re-entry end.
                        String editTextString = et_name_email.getText().toString().trim();
                        String temp = StringUtil.filterChinese(editTextString);

                        if(!TextUtils.equals(editTextString, temp)){
                            et_name_email.setText(temp);
                            et_name_email.setSelection(temp.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            }
            case TELL_TYPE:{
                setHeaderTitle("手机");
                et_name_email.setHint("请输入您的手机号");
                et_name_email.setText(edit);
                message = "请输入手机号";
                break;
            }
            case EMAIL_TYPE:{
                setHeaderTitle("邮箱");
                et_name_email.setHint("请输入您的真实邮箱，以便能尽快通过审核");
                et_name_email.setText(edit);
                message = "请输入邮箱";
                break;
            }
        }
    }

    /**
     * Runs from initViews before et_name_email is looked up, but the save handler reads that field
     * only on click, by which time it is set.
     */
    @Override
    protected void setHeaderBack() {
        View btnHeaderLeft = findViewById(R.id.app_header_left);
        if (null != btnHeaderLeft) {
            btnHeaderLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 99 is the cancel signal; it differs from all three success codes 0, 1 and 6.
                    setResult(99);
                    finish();
                }
            });
        }
        us_edit_save = (TextView)findViewById(R.id.account_user_info_edit_header_right);
        if (null != us_edit_save) {
            us_edit_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                String editStr = et_name_email.getText().toString().trim();
                    if(!TextUtils.isEmpty(editStr)){
                        // The intent only carries the "edit" extra back through setResult; it is
                        // never started.
                        Intent intent = new Intent(mContext,DoctorCertifyUserInfoEditActivity.class);
                        intent.putExtra("edit",editStr);
                        switch (type){
                            case NAME_TYPE:{
                                // Names need at least two characters: "李" is rejected, "李四" is
                                // accepted.
                                if(TextUtils.isEmpty(editStr)||editStr.length()<2){
                                    SnackbarUtil.showSingletonShort(UserCertifyEditActivity.this,"姓名至少包含两个汉字");
                                }else {
                                    setResult(NAME_TYPE,intent);
                                    finish();
                                }
                                break;
                            }
                            case TELL_TYPE:{
                                // Phone and email are checked by StringUtil; on failure the page
                                // stays open and shows an error.
                                if(StringUtil.isMobile(et_name_email.getText().toString().trim())){
                                    setResult(TELL_TYPE,intent);
                                    finish();
                                }else {
                                    SnackbarUtil.showSingletonShort(UserCertifyEditActivity.this,"手机号格式错误");
                                }

                                break;
                            }
                            case EMAIL_TYPE:{
                                if(StringUtil.isEmail(et_name_email.getText().toString().trim())){
                                    setResult(EMAIL_TYPE,intent);
                                    finish();
                                }else {
                                    SnackbarUtil.showSingletonShort(UserCertifyEditActivity.this,"邮箱格式错误");
                                }
                                break;
                            }
                        }
                    }else{
                        SnackbarUtil.showSingletonShort(UserCertifyEditActivity.this,message);
                    }
                }
            });
        }
    }

    /**
     * Writes into this layout's own title view; nothing happens if the layout lacks it.
     */
    @Override
    protected void setHeaderTitle(String title) {
        View tvHeaderTitle = findViewById(R.id.account_user_info_edit_header_title);
        if (null != tvHeaderTitle) {
            ((TextView) tvHeaderTitle).setText(title);
        }
    }
}
