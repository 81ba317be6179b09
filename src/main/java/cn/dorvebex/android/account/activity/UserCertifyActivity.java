/*
 * Shows the real-name certification entry page. It gets the user from the launching intent or,
 * failing that, by fetching user info in the background, then shows the current certification
 * state and lets the user pick a job category. A tap on a category hands the user object, the
 * source tag and, for non-student categories, a job type to the matching edit screen and closes
 * this page. A fetched user that carries a certify_url is sent instead to the intent IntentUtil
 * builds, and this page closes. user_info is the shared state: the open methods, setCertifyState
 * and onActivityResult all read it, and it is set either in onCreate or in the task's
 * onPostExecute.
 */
package cn.dorvebex.android.account.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorvebex.android.account.model.CertifyEnum;
import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import com.chenenyu.router.annotation.Route;

import org.json.JSONObject;

/**
 * 实名认证
 */

@Route("user_certify")
public class UserCertifyActivity extends BaseActivity {
    /**
     * Stays null until it arrives in the "dorvebex_user" extra or the user-info request returns.
     * The two click handlers do nothing while it is null.
     */
    private DorvebexUser user_info;
    /**
     * Login token read from the user config in onCreate, an empty string when none is stored;
     * UserInfoTask sends it with the user-info request.
     */
    private String token;

    /**
     * Field-type codes; NAME_TYPE, EMAIL_TYPE and TEL_TYPE use the same numbers (0, 1, 6) that
     * UserCertifyEditActivity returns as its result code for the field it edited. None of these
     * constants is read in this class.
     */
    public static final int NAME_TYPE = 0;
    public static final int EMAIL_TYPE = 1;
    public static final int COMPANY_TYPE = 2;
    public static final int DOCTORY_PROFESSION_TYPE = 3;
    public static final int DOCTORY_CARELASS_TYPE = 4;
    public static final int TEL_TYPE = 6;
    public static final int SCHOOL_TYPE = 7;
    public static final int STUDENT_PROFESSION_TYPE = 8;
    public static final int AREAS_TYPE = 9;

    // 其它来源
    public static final String CERTIFY_FROM_OTHER = "other";
    // 编辑资料页
    public static final String CERTIFY_FROM_EDIT_INFO = "edit_info";
    // 麦粒赚赚
    public static final String CERTIFY_FROM_MAILI_TASK = "maili_task";
    // 麦粒兑换
    public static final String CERTIFY_FROM_MAILI_EXCHANGE = "maili_exchange";
    public static final String CERTIFY_FROM_EMR_FOCUS = "emr_focus";
    // 我的页
    public static final String CERTIFY_FROM_MY_BUTTON = "my_button";

    /**
     * Source tag read from the "certify_from_spread" extra, null when absent; it is forwarded
     * unchanged to whichever edit screen is opened.
     */
    private String certify_from_spread;

    // ProgressBar
    private View progress;

    // 获取用户信息 AsyncTask
    private UserInfoTask mUserInfoTask;

    /**
     * Six category entries; each click opens an edit screen, and setCertifyState disables all six
     * while a certification is under review.
     */
    private ImageView image_certified_doctor;//医生认证
    private ImageView image_certified_student;//学生认证
    private ImageView image_certified_nurse;//护士认证
    private ImageView image_certified_pharmacist;//药师认证
    private ImageView image_certified_technician;//技师认证
    private ImageView image_certified_other;//其他认证
    /**
     * Status line; setCertifyState fills it only for certified or under-review users, otherwise
     * its text and visibility stay as the layout defines them.
     */
    private TextView tv_certify_info;

    /**
     * Step indicator images; initView sets the _t drawables, while the success page shows the same
     * ids with the _n drawables.
     */
    private ImageView user_info_certify_1;// 认证说明
    private ImageView user_info_certify_2;// 职业信息
    private ImageView user_info_certify_3;// 执业证书

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_certify);
        mContext = this;
        // Read before any request is made, since UserInfoTask uses this token in doInBackground.
        token = SharedManager.userConfig.getString("user_token", "");
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            certify_from_spread = extras.getString("certify_from_spread"); // 实名认证来源
            // A missing or wrongly typed user extra leaves user_info null, which sends onCreate
            // down the fetch path below instead of failing.
            try {
                user_info = (DorvebexUser)extras.getSerializable("dorvebex_user");
            } catch (Exception ignored) {}
        }
        // Views must be looked up before listeners attach to them and before the progress bar or
        // status text is touched below.
        initView();
        initListener();
        // Without a user passed in, the progress bar stays visible until UserInfoTask finishes;
        // category taps are ignored meanwhile because both open methods return early on a null
        // user.
        if (null == user_info) { // 没有获取到用户信息
            // 显示加载进度条
            progress.setVisibility(View.VISIBLE);
            // 获取用户信息 AsyncTask
            mUserInfoTask = new UserInfoTask();
            mUserInfoTask.execute();
        } else {
            setCertifyState();
        }
    }

    /**
     * Whatever the request code, a user already certified or under review closes this page with
     * RESULT_OK. Otherwise only a RESULT_OK from the child marks the local user as under review
     * and passes RESULT_OK back; any other result leaves the page open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //确认认证状态，已认证或审核中则直接返回
        if (user_info != null && (user_info.is_certifing.equals("Y") || user_info.getCertifyEnum() == CertifyEnum.CERTIFIED)) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        if (resultCode == RESULT_OK) {//认证提交成功，标记为审核中并返回
            user_info.is_certifing = "Y";
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) also interrupts the background call, and a cancelled AsyncTask skips
        // onPostExecute, so the callback does not touch the views of a destroyed activity.
        if (null != mUserInfoTask) { // 关闭AsyncTask
            mUserInfoTask.cancel(true);
            mUserInfoTask = null;
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        //标题栏
        setHeaderTitle("认证");
        setHeaderBack();
        setWin4TransparentStatusBar();

        image_certified_doctor = findViewById(R.id.image_certified_doctor);
        image_certified_student = findViewById(R.id.image_certified_student);
        image_certified_nurse = findViewById(R.id.image_certified_nurse);
        image_certified_pharmacist = findViewById(R.id.image_certified_pharmacist);
        image_certified_technician = findViewById(R.id.image_certified_technician);
        image_certified_other = findViewById(R.id.image_certified_other);
        tv_certify_info = findViewById(R.id.tv_certify_info);

        user_info_certify_1 = findViewById(R.id.user_info_certify_1);
        user_info_certify_1.setImageResource(R.drawable.account_user_certify_step_1_t);
        user_info_certify_2 = findViewById(R.id.user_info_certify_2);
        user_info_certify_2.setImageResource(R.drawable.account_user_certify_step_2_t);
        user_info_certify_3 = findViewById(R.id.user_info_certify_3);
        user_info_certify_3.setImageResource(R.drawable.account_user_certify_step_3_t);

        progress = findViewById(R.id.progress);

    }

    /**
     * Five categories share DoctorCertifyUserInfoEditActivity and differ only in the job_type
     * string passed; the student category has its own screen and passes no job type.
     */
    private void initListener() {
        //医生认证
        image_certified_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoctorCertifyEdit("doctor");
            }
        });
        //学生认证
        image_certified_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStudentCertifyEdit();
            }
        });
        //护士认证
        image_certified_nurse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoctorCertifyEdit("nurse");
            }
        });
        //药剂认证
        image_certified_pharmacist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoctorCertifyEdit("apothecary");
            }
        });
        //技师认证
        image_certified_technician.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoctorCertifyEdit("technician");
            }
        });
        //其他认证
        image_certified_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoctorCertifyEdit("other");
            }
        });
    }

    /**
     * Hands the user, the source tag and the job type to the shared edit screen, then finishes so
     * this page is not left underneath it. Does nothing until user_info is known.
     */
    private void openDoctorCertifyEdit(String jobType) {
        if (user_info == null) return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("dorvebex_user", user_info);
        bundle.putString("certify_from_spread", certify_from_spread);
        bundle.putString("job_type", jobType);
        Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Same as openDoctorCertifyEdit but for the student screen, with no job_type extra.
     */
    private void openStudentCertifyEdit() {
        if (user_info == null) return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("dorvebex_user", user_info);
        bundle.putString("certify_from_spread", certify_from_spread);
        Intent intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * 设置认证状态
     */
    private void setCertifyState() {
        // Certified users get a label chosen by certify_flg; any other value, including null,
        // shows the expert label. The entries stay enabled in this case.
        if (user_info.getCertifyEnum() == CertifyEnum.CERTIFIED) {
            if (TextUtils.equals(user_info.certify_flg, "doctor")) {
                tv_certify_info.setText("已通过认证：医生");
            } else if (TextUtils.equals(user_info.certify_flg, "student")) {
                tv_certify_info.setText("已通过认证：学生");
            } else if (TextUtils.equals(user_info.certify_flg, "nurse")) {
                tv_certify_info.setText("已通过认证：护士");
            } else if (TextUtils.equals(user_info.certify_flg, "apothecary")) {
                tv_certify_info.setText("已通过认证：药师");
            } else if (TextUtils.equals(user_info.certify_flg, "technician")) {
                tv_certify_info.setText("已通过认证：技师");
            } else if (TextUtils.equals(user_info.certify_flg, "other")) {
                tv_certify_info.setText("已通过认证：其他");
            } else {
                tv_certify_info.setText("已通过认证：专家");
            }
            tv_certify_info.setVisibility(View.VISIBLE);
        } else if ("Y".equals(user_info.is_certifing)) { // 认证审核中
            tv_certify_info.setText("认证审核中，请等待");
            tv_certify_info.setVisibility(View.VISIBLE);

            image_certified_doctor.setEnabled(false);
            image_certified_student.setEnabled(false);
            image_certified_nurse.setEnabled(false);
            image_certified_pharmacist.setEnabled(false);
            image_certified_technician.setEnabled(false);
            image_certified_other.setEnabled(false);

        }
    }


    /**
     * Fetches the current user's info off the UI thread and returns the raw response string; an
     * exception is kept in mException and reported from onPostExecute, which runs where views may
     * be touched.
     */
    class UserInfoTask extends AsyncTask<Object, Integer, String> {
        private Exception mException;

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            try {
                result = DorvebexUserApi.getUserInfo(token, null);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Hidden on every outcome, including the early returns below.
            progress.setVisibility(View.GONE);
            if (null != mException) {
                // The exception message is shown as is; user_info stays null, so the entries keep
                // ignoring taps.
                SnackbarUtil.showSingletonShort(UserCertifyActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
            } else {
                // An empty response ends here silently, again leaving user_info null.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The user is built from the "data" object of the response; a missing "data"
                    // key passes null to the constructor.
                    user_info = new DorvebexUser(jsonObject.optJSONObject("data"));
                    // An empty certify_url keeps the flow on this page and renders the state; a
                    // non-empty one switches to the intent built by IntentUtil.
                    if (user_info == null || TextUtils.isEmpty(user_info.certify_url)) { // 普通版实名认证
                        setCertifyState();
                        return;
                    }

                    Intent intent = IntentUtil.goUserCertify(mContext, user_info, UserCertifyActivity.CERTIFY_FROM_OTHER);
                    // When IntentUtil returns null the page stays open with user_info set, but
                    // setCertifyState is not called.
                    if (intent != null) {
                        mContext.startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    // Any failure while parsing the response or building the user or intent shows
                    // a generic network error.
                    SnackbarUtil.showSingletonShort(UserCertifyActivity.this, "网络异常", SnackbarIconEnum.NET);
                }
            }
        }
    }

}
