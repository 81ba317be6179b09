/*
 * Lets the user type a company or school name by hand and then reopens the matching certification
 * edit page with it. onCreate reads the type and the user from the intent before initView, whose
 * switch on type sets the header title and the prompt shown for empty input. setHeaderBack wires
 * two header buttons: back reopens the edit page with the user unchanged, and save first writes
 * the trimmed text into user_info.company.company_other for type 2 or
 * user_info.school.school_other for type 7.
 */
package cn.dorvebex.android.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;

/**
 * 手动填写单位或学校，在选择列表中选择"其他"后跳转到这里来填写
 */
public class NoSelectEditActivity extends BaseActivity {
    /**
     * These match the type extra sent by the selection screen: 2 for company, 7 for school.
     */
    private final int COMPANY_TYPE = 2;
    private final int SCHOOL_TYPE = 7;
    private TextView us_edit_save;
    private DorvebexUser user_info;
    private int type;
    /**
     * Prompt shown when save is pressed with no text; it stays null for any other type.
     */
    private String message;
    private EditText edit, et_name_email;

    private String certify_from_spread;
    private String job_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_no_select_edit);
        mContext = this;
        Intent from_intent = getIntent();
        if (from_intent != null) {
            // A missing type becomes Integer.MAX_VALUE, so no title, prompt or button branch
            // applies.
            type = from_intent.getIntExtra("type", Integer.MAX_VALUE);
            Bundle bundle = from_intent.getExtras();
            if (bundle != null) {
                user_info = (DorvebexUser) bundle.getSerializable("dorvebex_user");
                certify_from_spread = bundle.getString("certify_from_spread");
                job_type = bundle.getString("job_type");
            }
        }

        initView();
    }

    private void initView() {
        // 设置Android 状态栏的背景颜色
        setWin4TransparentStatusBar();
        edit = (EditText) findViewById(R.id.edit);
        // The override below also wires the save button in the header, not only back.
        setHeaderBack();

        switch (type) {
            case COMPANY_TYPE:
                setHeaderTitle("单位");
                message = "请输入单位";
                break;
            case SCHOOL_TYPE:
                setHeaderTitle("学校");
                message = "请输入学校";
                break;
        }
    }

    @Override
    protected void setHeaderBack() {
        View view = findViewById(R.id.app_header_left);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back sets no result; it starts a new edit page with the unchanged user and
                    // closes this one, and only type 2 also forwards certify_from_spread and
                    // job_type.
                    switch (type) {
                        case COMPANY_TYPE:
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("dorvebex_user", user_info);
                            bundle.putString("certify_from_spread", certify_from_spread);
                            bundle.putString("job_type", job_type);
                            Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            break;
                        case SCHOOL_TYPE:
                            bundle = new Bundle();
                            bundle.putSerializable("dorvebex_user", user_info);
                            intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        us_edit_save = (TextView) findViewById(R.id.account_user_info_edit_header_right);
        if (us_edit_save != null) {
            us_edit_save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String uid = edit.getText().toString();

                    // The check uses the untrimmed text, so input of only spaces passes and is
                    // stored as an empty string after trim.
                    if (TextUtils.isEmpty(uid)) {
                        SnackbarUtil.showSingletonShort(NoSelectEditActivity.this, message);
                    } else {
                        switch (type) {
                            case COMPANY_TYPE:
                                Bundle bundle = new Bundle();
                                user_info.company.company_other = edit.getText().toString().trim();
                                bundle.putSerializable("dorvebex_user", user_info);
                                bundle.putString("certify_from_spread", certify_from_spread);
                                bundle.putString("job_type", job_type);
                                Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
                                intent.putExtras(bundle);
                                // Saving starts the edit page instead of calling setResult, so a
                                // screen that opened this one for a result gets no data back.
                                startActivity(intent);
                                finish();
                                break;
                            case SCHOOL_TYPE:
                                bundle = new Bundle();
                                user_info.school.school_other = edit.getText().toString().trim();
                                bundle.putSerializable("dorvebex_user", user_info);
                                intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Overridden to set the title on this layout's own header view; nothing happens when that view
     * is absent.
     */
    @Override
    protected void setHeaderTitle(String title) {
        //设置页面title
        TextView mTitle = (TextView) findViewById(R.id.account_user_info_edit_header_title);
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

}
