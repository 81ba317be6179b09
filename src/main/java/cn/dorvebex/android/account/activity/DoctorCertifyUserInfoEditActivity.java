/*
 * Runs the first step of a doctor certification flow: it loads the signed-in user's profile from
 * the server, shows name, company, profession, title, email, mobile and expertise areas, and lets
 * each field be edited in a separate screen. UserInfoTask fetches the profile on create, records
 * the most specific profession id as original_id, fills the views, then starts GetAreasTask once
 * to load the expertise areas for that profession. onActivityResult writes each edited value back
 * into both its view and the shared user_info object, which is the state every picker receives and
 * the object that is finally submitted. The next button checks the views in order, submits
 * user_info through CertifyCheckUserInfoTask, and the response either finishes the flow at once or
 * moves on to the licence upload screen.
 */
package cn.dorvebex.android.account.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dorvebex.android.account.model.CheckUser;
import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.account.task.CertifyCheckUserInfoTask;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.android.task.OnTaskSuccessListener;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import com.chenenyu.router.Router;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorCertifyUserInfoEditActivity extends BaseActivity {
    /**
     * Identifies this screen in the "from" extra sent to the company and select pickers.
     */
    private final String FROM = "DoctorCertifyUserInfoEditActivity";
    private TextView tv_name,tv_company,tv_profession,tv_carclass, tv_email, tv_mobile, tv_areas;
    private Button btn_next;
    private String token;
    /**
     * Working copy of the profile; taken from the intent when one was passed, otherwise from the
     * server response, and mutated by every editor result before being sent to pickers and
     * submitted.
     */
    private DorvebexUser user_info;
    private CheckUser checkUser;
    private LinearLayout layout_us_areas;
    /**
     * Expertise area values for the current profession, filled from the intent, from the
     * profession picker result or by GetAreasTask; a non-empty list is one of the conditions for
     * showing the areas row.
     */
    private ArrayList<String> areasData;
    private GetAreasTask mAreasTask;//获取擅长领域
    private UserInfoTask mUserInfoTask;//当前用户的信息
    private AlertDialog alert;
    private String certify_from_spread;
    private String job_type;
    private Dialog progressDialog,queryFailedDialog,dialog;
    private ImageView user_info_certify_1,user_info_certify_2,user_info_certify_3;
    /** 用来处理地区编辑保存的状态 **/
    private boolean isShowSelected;
    /**
     * Set once from the server profile: profession3 when it is non-null and non-zero, else
     * profession2. Comparing it with user_info.profession.id tells whether a different profession
     * has been picked since loading.
     */
    private Long original_id;//首次查询到的用户专业id
    /**
     * Lets only the first successful profile load start GetAreasTask.
     */
    private boolean isFirst = true;
    /**
     * Starts at 0 and is raised only when the "40001" confirm dialog is shown; it is passed with
     * every submission, and once it is non-zero a further "40001" goes straight to the next page.
     */
    private int submit_times;//提交次数

    /**
     * 提交认证信息的异步请求
     */
    private CertifyCheckUserInfoTask mTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_certify_doctor_one);
        mContext = this;
        // An empty string when no token is stored; used for the profile request and appended to
        // the reward URL.
        token = SharedManager.userConfig.getString("user_token", "");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A user passed in from an earlier step takes priority over the copy loaded from the
            // server later.
            user_info = (DorvebexUser) extras.getSerializable("dorvebex_user");
            certify_from_spread = extras.getString("certify_from_spread");
            job_type = extras.getString("job_type");
            areasData = extras.getStringArrayList("areasData");
        }
        //查询认证信息
        mUserInfoTask = new UserInfoTask();
        // Starting the task before initView is fine: onPostExecute is posted to the main thread
        // and so runs after onCreate has returned and the views are bound.
        mUserInfoTask.execute();
        initView();
        initListener();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match the calls to startActivityForResult: 1 email, 2 company, 3
        // profession, 6 mobile, 9 areas. Codes 0 and 4 have no case here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://邮箱
                    if (data != null) {
                        tv_email.setText(data.getStringExtra("email"));
                        // The value is read back from the view so user_info holds exactly what is
                        // shown; setting isbind to 1 satisfies the email check of the next button.
                        user_info.email = tv_email.getText().toString();
                        user_info.isbind = 1;
                    }
                    break;
                case 2://公司
                    if (data != null) {
                        DorvebexUser dorvebexUser = (DorvebexUser) data.getSerializableExtra("dorvebex_user");
                        if (dorvebexUser != null) {
                            user_info = dorvebexUser;
                            // The picker returns a full DorvebexUser that replaces the working
                            // copy, so any other fields it changed are kept.
                            tv_company.setText(dorvebexUser.company.name);
                        }
                    }
                    break;
                case 3://专业
                    if (data != null) {
                        DorvebexUser dorvebexUser = (DorvebexUser) data.getSerializableExtra("dorvebex_user");
                        if (dorvebexUser != null) {
                            user_info = dorvebexUser;
                            tv_profession.setText(dorvebexUser.profession.name);
                        }
                        // The picker may also return a new list of areas for the chosen
                        // profession; a null list falls to the mAreasData test below.
                        areasData = data.getExtras().getStringArrayList("areasData");
                        //如果在第三级处选择过专业，在此处进行判断
                        if (areasData != null && areasData.size()>0 && original_id!= null && user_info != null && user_info.profession != null && user_info.profession.id != null  && !original_id.equals(user_info.profession.id)){
                            layout_us_areas.setVisibility(View.VISIBLE);
                            tv_areas.setText("");
                            isShowSelected = false;
                        }else if ((areasData!= null && areasData.size()>0&& original_id!= null && user_info != null && user_info.profession != null && user_info.profession.id != null  && original_id.equals(user_info.profession.id))  || (!TextUtils.isEmpty(user_info.mAreasData) && areasData == null )){ //判断，当两个专业选择的一致时或者用户的信息中存在mAreasData的值
                            layout_us_areas.setVisibility(View.VISIBLE);
                            tv_areas.setText(user_info.mAreasData);
                            isShowSelected = true;
                        }else {
                            // A hidden row also makes the next button skip its areas check.
                            layout_us_areas.setVisibility(View.GONE);
                            tv_areas.setText("");
                            isShowSelected = false;
                        }
                    }
                    break;
                case 6://手机
                    if (data != null) {
                        tv_mobile.setText(data.getStringExtra("mobile"));
                        user_info.mobile = tv_mobile.getText().toString();
                        user_info.ismobilebind = 1;
                    }
                    break;
                case 9:
                    if (data != null) {
                        // 去除每项末尾的三个字符，重新赋值给ArrayList
                        ArrayList<String> data_mAreasData = data.getStringArrayListExtra("mAreasData");
                        // Entries must be at least three characters long, or substring throws.
                        for (int i = 0; i < data_mAreasData.size(); i++) {
                            // Each entry loses its last three characters; for example, an entry of
                            // length 10 becomes substring(0, 7).
                            int j = data_mAreasData.get(i).length() - 3;
                            String newData = data_mAreasData.get(i).substring(0, j);
                            // Removing and re-adding at the same index replaces the entry in
                            // place, so order and size stay the same and the loop index stays
                            // valid.
                            data_mAreasData.remove(i);
                            data_mAreasData.add(i, newData);
                        }
                        // The trimmed list is joined by StringUtil.listToString into the single
                        // string stored on the user and shown in the row.
                        user_info.mAreasData = StringUtil.listToString(data_mAreasData);
                        layout_us_areas.setVisibility(View.VISIBLE);
                        tv_areas.setText(user_info.mAreasData);
                    }
                    break;
            }
        }
        // This block tests resultCode, not requestCode. The name, email and mobile editors answer
        // with result codes 0, 1 and 6 and the text in "edit". RESULT_OK is -1, so this block and
        // the switch above never both match one result.
        if (resultCode == 0) {//姓名
            if (data != null) {
                tv_name.setText(data.getStringExtra("edit"));
                user_info.name = tv_name.getText().toString();
            }
        } else if (resultCode == 1) {//邮箱
            if (data != null) {
                tv_email.setText(data.getStringExtra("edit"));
                user_info.email = tv_email.getText().toString();
                user_info.isbind = 1;
            }
        } else if (resultCode == 6) {//手机
            if (data != null) {
                tv_mobile.setText(data.getStringExtra("edit"));
                user_info.mobile = tv_mobile.getText().toString();
                user_info.ismobilebind = 1;
            }
        } else if (resultCode == UserInfoActivity.RESULT_CODE_CERTIFY_COMPLETE) { //提交认证之后返回
            user_info.is_certifing = "Y";
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Binds the views and sets the header. The three step indicator images are set here for this
     * step.
     */
    private void initView() {
        setHeaderTitle("认证");
        setHeaderBack();
        setWin4TransparentStatusBar();
        tv_name = findViewById(R.id.tv_name);
        tv_company = findViewById(R.id.tv_company);
        tv_profession = findViewById(R.id.tv_profession);
        tv_carclass = findViewById(R.id.tv_carclass);
        tv_email = findViewById(R.id.tv_email);
        tv_mobile = findViewById(R.id.tv_mobile);
        layout_us_areas = findViewById(R.id.layout_us_areas);
        tv_areas = findViewById(R.id.tv_areas);
        btn_next = findViewById(R.id.btn_next);
        /** 步骤条 **/
        user_info_certify_1 = findViewById(R.id.user_info_certify_1);
        user_info_certify_1.setImageResource(R.drawable.account_user_certify_step_1_n);
        user_info_certify_2 = findViewById(R.id.user_info_certify_2);
        user_info_certify_2.setImageResource(R.drawable.account_user_certify_step_2_s);
        user_info_certify_3 = findViewById(R.id.user_info_certify_3);
        user_info_certify_3.setImageResource(R.drawable.account_user_certify_step_3_t);
    }

    /**
     * Copies user_info into the views. profession is shown only when user_info carries one.
     */
    private void setUserInfoValue() {
        // Does nothing until a user exists; it is called only after the profile request has
        // parsed.
        if (user_info != null) {
            tv_name.setText(user_info.name);
            if (user_info.company != null) {
                // company_other, when non-null, is shown instead of the company name.
                if (user_info.company.company_other != null) {
                    tv_company.setText(user_info.company.company_other);
                } else {
                    tv_company.setText(user_info.company.name);
                }

            }
            if (user_info.profession != null) {
                tv_profession.setText(user_info.profession.name);
            }
            if (user_info.car_class != null) {
                tv_carclass.setText(user_info.car_class.title2);
            }
            // Email and mobile are shown only when their bound flags are 1, so unbound fields stay
            // empty and fail the next button's checks.
            if (user_info.isbind == 1) {
                tv_email.setText(user_info.email);
            }
            if (user_info.ismobilebind == 1) {
                tv_mobile.setText(user_info.mobile);
            }
            //如果在第三级处选择过专业，在此处进行判断
            if (areasData!= null && areasData.size() > 0&& original_id!= null && user_info != null && user_info.profession != null && user_info.profession.id != null && !original_id.equals(user_info.profession.id)){
                layout_us_areas.setVisibility(View.VISIBLE);
                tv_areas.setText("");
                isShowSelected = false;
            }else if ((areasData !=null && areasData.size()>0&& original_id!= null && user_info != null && user_info.profession != null && user_info.profession.id != null &&  original_id.equals(user_info.profession.id)) || (!TextUtils.isEmpty(user_info.mAreasData) && areasData == null)){ //判断，当两个专业选择的一致时或者用户的信息中存在mAreasData值
                layout_us_areas.setVisibility(View.VISIBLE);
                tv_areas.setText(user_info.mAreasData);
                isShowSelected = true;
            }else {
                layout_us_areas.setVisibility(View.GONE);
                tv_areas.setText("");
                isShowSelected = false;
            }
        }
    }

    /**
     * Each field opens its own editor with its own request code. Every field handler except the
     * step image returns early while user_info is null, that is, before the profile has loaded
     * when no user was passed in.
     */
    private void initListener() {
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user_info == null) {
                    return;
                }
                Intent intent = new Intent(mContext, UserCertifyEditActivity.class);
                intent.putExtra("edit", tv_name.getText().toString());
                intent.putExtra("type", 0);
                // Request code 0 has no case in the switch; this editor's result is handled by the
                // resultCode 0 branch.
                startActivityForResult(intent, 0);
            }
        });

        tv_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user_info == null) {
                    return;
                }
                String type;
                Bundle bundle = new Bundle();
                // An unbound email opens the editor in bind mode with no current address; a bound
                // one opens in edit mode with the current address filled in.
                if (user_info.isbind == 0) {
                    type = "bind";
                } else {
                    type = "edit";
                    bundle.putString("email", user_info.email);
                }
                bundle.putString("type", type);
                Intent intent = new Intent(mContext, UserEmailEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        tv_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user_info == null) {
                    return;
                }
                // Unlike email, the current mobile is always sent, even in bind mode.
                String type = user_info.ismobilebind == 0 ? "bind" : "edit";
                Bundle bundle = new Bundle();
                bundle.putString("mobile", user_info.mobile);
                bundle.putString("type", type);
                Intent intent = new Intent(mContext, UserMobileEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 6);
            }
        });

        tv_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user_info == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("dorvebex_user", user_info);
                bundle.putString("certify_from_spread", certify_from_spread);
                bundle.putString("job_type", job_type);
                Intent intent = new Intent(mContext, CompanySelectActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("from", FROM);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }
        });

        tv_carclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user_info == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("dorvebex_user", user_info);
                bundle.putString("certify_from_spread", certify_from_spread);
                bundle.putString("job_type", job_type);
                Intent intent = new Intent(mContext, SelectActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("from", FROM);
                intent.putExtras(bundle);
                startActivityForResult(intent,4);
                // This screen finishes right after launching the title picker, so this instance
                // receives no result for request code 4 and the flow goes on from the picker.
                DoctorCertifyUserInfoEditActivity.this.finish();
            }
        });

        tv_profession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfessionSelect();
            }
        });

        tv_areas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The current area list, the saved choices and the profession code go to the areas
                // picker; its result comes back as request code 9.
                bundle.putStringArrayList("areasData",areasData);
                ArrayList<String> mAreasDataList = new ArrayList<>();
                // The saved string is split by StringUtil.stringToList and copied into an
                // ArrayList, the type a Bundle accepts.
                if (!TextUtils.isEmpty(user_info.mAreasData)){
                    List<String> mAreasData= StringUtil.stringToList(user_info.mAreasData);
                    for(int i =0; i < mAreasData.size();i++){
                        mAreasDataList.add(mAreasData.get(i)) ;
                    }
                }
                bundle.putStringArrayList("mAreasData",mAreasDataList);
                // profession3 is sent when it is non-null and non-zero, otherwise profession2, the
                // same levels used for original_id.
                if (user_info.profession.profession3 !=null && user_info.profession.profession3 != 0){
                    bundle.putString("professionCode",""+user_info.profession.profession3);
                }else {
                    bundle.putString("professionCode",""+user_info.profession.profession2);
                }
                bundle.putBoolean("isShowSelected",isShowSelected);
                Intent intent = new Intent(mContext, AreasExpertiseActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent,9);
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in screen order and stop at the first failure with one snackbar. The
                // areas check applies only while its row is visible.
                if (TextUtils.isEmpty(tv_name.getText().toString())) {
                    SnackbarUtil.showSingletonShort(DoctorCertifyUserInfoEditActivity.this, "请填写姓名");
                } else if (TextUtils.isEmpty(tv_company.getText().toString())) {
                    SnackbarUtil.showSingletonShort(DoctorCertifyUserInfoEditActivity.this, "请选择单位");
                } else if (TextUtils.isEmpty(tv_profession.getText().toString())) {
                    SnackbarUtil.showSingletonShort(DoctorCertifyUserInfoEditActivity.this, "请选择专业");
                } else if (layout_us_areas.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_areas.getText().toString())) {
                    SnackbarUtil.showSingletonShort(DoctorCertifyUserInfoEditActivity.this, "请选择擅长领域");
                } else if (TextUtils.isEmpty(tv_carclass.getText().toString())) {
                    SnackbarUtil.showSingletonShort(DoctorCertifyUserInfoEditActivity.this, "请选择职称");
                } else if (user_info.isbind == 0) {
                    SnackbarUtil.showSingletonShort(DoctorCertifyUserInfoEditActivity.this, "请绑定邮箱");
                } else if (user_info.ismobilebind == 0) {
                    SnackbarUtil.showSingletonShort(DoctorCertifyUserInfoEditActivity.this, "请绑定手机号");
                } else {
                    // The job_type from the intent is copied onto the user right before
                    // submission.
                    user_info.job_type = job_type;
                    // An empty areas text clears mAreasData, so saved areas from an earlier
                    // profession are not submitted after the profession changed.
                    if (TextUtils.isEmpty(tv_areas.getText().toString())){//用来处理编辑了认证信息的专业，使之切换为未选择情况的保存
                        user_info.mAreasData = "";
                    }
                    OnTaskSuccessListener onTaskSuccess = new OnTaskSuccessListener() {
                        @Override
                        public void onTaskSuccessListener(JSONObject json) {
                            try {
                                // Only result codes "00000" and "40001" have branches; any other
                                // code shows nothing. checkUser is rebuilt whenever the response
                                // carries data.
                                String result_code = json.optString("result_code");
                                String err_msg = json.optString("err_msg");
                                JSONObject json_data = json.optJSONObject("data");
                                if (json_data != null) {
                                    checkUser = new CheckUser(json_data);
                                }
                                if (result_code.equals("00000")) {
                                    // Under "00000" a non-empty err_msg is shown and the screen
                                    // stays.
                                    if (!TextUtils.isEmpty(err_msg)) {
                                        SnackbarUtil.showSingletonShort(DoctorCertifyUserInfoEditActivity.this, err_msg);
                                    } else {
                                        // With both upload flags at 0 no documents are needed and
                                        // the flow completes here; otherwise the licence step
                                        // follows.
                                        if(checkUser.show_upload_certify == 0 && checkUser.show_upload_idcard == 0){
                                            SubSuccess();
                                        }else {
                                            nextPage(checkUser);
                                        }

                                    }
                                } else if(result_code.equals("40001")){
                                    if (submit_times == 0) {
                                        //弹出提交提示框，用户选择继续提交或者返回提交页面重新编辑用户信息
                                        queryFailedDialog = DialogUtil.createConfirmDialog(mContext,err_msg,null, null,"继续提交","返回修改",new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                queryFailedDialog.dismiss();
                                                nextPage(checkUser);
                                            }
                                        }, null);
                                        queryFailedDialog.show();
                                        // Raised after showing, so the next submission sends 1 and
                                        // a repeated "40001" skips the dialog.
                                        submit_times ++;
                                    }else {
                                        nextPage(checkUser);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    //如果当前网络请求还存在 取消掉重新发起请求
                    if (mTask != null) {
                        mTask.cancel(true);
                    }
                    //医生用户认证的验证请求 ，参数：上下文，按钮btn，用户信息user_info，提交次数，推广来源，回调
                    mTask = new CertifyCheckUserInfoTask(DoctorCertifyUserInfoEditActivity.this,btn_next,user_info,submit_times,certify_from_spread,onTaskSuccess);
                    mTask.execute();
                }
            }
        });

        user_info_certify_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("dorvebex_user", user_info);
                bundle.putString("certify_from_spread", certify_from_spread);
                bundle.putString("job_type", job_type);
                // The step-one image routes to "user_certify" with the bundle under "data" and
                // finishes this screen, so no result comes back here.
                Intent intent = Router.build("user_certify").with("data",bundle).getIntent(mContext);
                startActivity(intent);
                DoctorCertifyUserInfoEditActivity.this.finish();
            }
        });
    }

    /**
     * Opens the profession picker with request code 3. The full user state goes along so the
     * picker can return an updated DorvebexUser.
     */
    private void openProfessionSelect() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("dorvebex_user", user_info);
        bundle.putString("certify_from_spread", certify_from_spread);
        bundle.putString("job_type", job_type);
        Intent intent = new Intent(mContext, SelectActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("from", FROM);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3);
    }

    //获取用户的认证信息
    class UserInfoTask extends AsyncTask<Object, Integer, String> {
        /**
         * An exception from the background thread is kept and reported in onPostExecute, which
         * runs on the main thread where the UI can be touched.
         */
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
            // Errors show their message; an empty result returns silently and leaves the views
            // blank.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(DoctorCertifyUserInfoEditActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject dataObject = jsonObject.optJSONObject("data");
                DorvebexUser user = new DorvebexUser(dataObject);
                //存取专业选择时最精确的一个等级的值
                if (user.profession != null){
                    if (user.profession.profession3 != null && user.profession.profession3 != 0){
                        original_id = user.profession.profession3;
                    }else {
                        original_id = user.profession.profession2;
                    }
                }
                // A user supplied by the intent is kept; the server copy fills in only when none
                // was passed.
                if (user_info == null) {
                    user_info = user;
                }
                setUserInfoValue();
                // Takes the most specific non-zero level, checking profession3, then profession2,
                // then profession1. Example: profession3 0 and profession2 205 give "205". With no
                // level set, no area request starts.
                String professionCode = "";
                if (user.profession != null && user.profession.profession3 != null && user.profession.profession3 != 0){
                    professionCode = "" + user.profession.profession3;
                }else if (user.profession != null && user.profession.profession2 != null && user.profession.profession2 != 0) {
                    professionCode = "" + user.profession.profession2;
                } else if (user.profession != null && user.profession.profession1 != null && user.profession.profession1 != 0) {
                    professionCode = "" + user.profession.profession1;
                }
                if (!TextUtils.isEmpty(professionCode) && isFirst) {
                    isFirst = false;
                    mAreasTask = new GetAreasTask(professionCode);
                    mAreasTask.execute();
                }
            } catch (Exception e) {
                // Any parse failure shows the generic network message.
                SnackbarUtil.showSingletonShort(DoctorCertifyUserInfoEditActivity.this, "网络错误", SnackbarIconEnum.NET);
            }
        }
    }

    //获取临床领域
    class GetAreasTask extends AsyncTask<Object, Integer, String>{
        private Exception mException;
        private String professionCode;
        private boolean hasNetwork = false;

        GetAreasTask(String professionCode){
            this.professionCode = professionCode;
        }

        @Override
        protected void onPreExecute() {
            // Checked on the main thread before the background work; a state of 0 skips the
            // request, and the null result then returns at the empty check.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
        }

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            try {
                if (hasNetwork) {
                    result = DorvebexUserApi.getProfessionList(professionCode);
                }
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mException != null) {
                SnackbarUtil.showSingletonShort(DoctorCertifyUserInfoEditActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                // A fresh list replaces areasData even when the response has no research array, so
                // an empty list means no areas for this profession.
                areasData = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(result);
                JSONObject dataObject = jsonObject.optJSONObject("data");
                JSONArray jsonArray = dataObject.optJSONArray("research");
                if (jsonArray != null && jsonArray.length() > 0) { //取value值
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String value = jsonArray.getString(j);
                        areasData.add(value);
                    }
                }
                //如果资料编辑中的选项为空，且areasData长度大于0
                if (TextUtils.isEmpty(user_info.mAreasData) && areasData.size() > 0) {
                    layout_us_areas.setVisibility(View.VISIBLE);
                    tv_areas.setText("");
                    isShowSelected = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createMobileEmailDialog(String mobileEmail) {
        dialog = DialogUtil.createDialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert, null);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        Button btn_ok = view.findViewById(R.id.btn_ok);
        TextView tv_message = view.findViewById(R.id.tv_message);
        tv_message.setText(mobileEmail);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    //下一页
    private void nextPage(CheckUser checkUser) {
        // Passes the user, spread source, job type and check result to the licence screen and
        // finishes, so going back from there does not return here.
        Bundle bundle = new Bundle();
        bundle.putSerializable("dorvebex_user", user_info);
        bundle.putString("certify_from_spread", certify_from_spread);
        bundle.putString("job_type", job_type);
        bundle.putSerializable("checkUser",checkUser);
        Intent intent = new Intent(mContext, DoctorOccupationLicenceEditActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        DoctorCertifyUserInfoEditActivity.this.finish();
    }

    //无需上传证件时直接完成提交
    private void SubSuccess() {
        // For a certified value of "N" the reward page opens with the token appended, using "&"
        // when the URL already holds "?" and "?" otherwise; for example, a URL with no query
        // becomes URL + "?token=" + token. Other values open the success screen with type
        // "doctor".
        if (TextUtils.equals(user_info.certified, "N")) {//如果是未认证
            String certify_url = DorvebexUserApi.URL_USER_CERTIFY_REWARD;
            if (!TextUtils.isEmpty(token)) {
                if (certify_url.contains("?")) {
                    certify_url = certify_url + "&";
                } else {
                    certify_url = certify_url + "?";
                }
                certify_url = certify_url + "token=" + token;
            }
            //打开认证奖励页面
            Intent it = IntentUtil.getIntent4Url(mContext,certify_url);
            // When no intent can be built from the URL nothing opens, but the screen still
            // finishes.
            if(it!=null){
                startActivity(it);
            }
        } else {//如果已认证
            Bundle tbundle = new Bundle();
            tbundle.putString("type", "doctor");
            Intent intent2 = new Intent(mContext, UserCertifySuccessActivity.class);
            intent2.putExtras(tbundle);
            startActivity(intent2);
        }
        DoctorCertifyUserInfoEditActivity.this.finish();
        //更新用户信息
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.sendBroadcast(new Intent("cn.dorvebex.android.broadcast.USER_CERTIFY_COMMIT"));
    }

    @Override
    protected void onDestroy() {
        // Cancelling the tasks makes AsyncTask skip their onPostExecute, so they do not touch the
        // views of a destroyed screen. Open dialogs are dismissed so their windows are not leaked.
        super.onDestroy();
        if (mUserInfoTask != null) {
            mUserInfoTask.cancel(true);
            mUserInfoTask = null;
        }
        if(mTask!= null){
            mTask.cancel(true);
            mTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (queryFailedDialog != null) {
            queryFailedDialog.dismiss();
            queryFailedDialog = null;
        }
        if (mAreasTask != null) {
            mAreasTask.cancel(true);
            mAreasTask = null;
        }
    }

}
