/*
 * Collects the signed-in user's student-certification details: name, school, profession, email,
 * mobile and, when the profession has them, areas of expertise. onCreate reads the user, a source
 * tag and an area list from the intent extras, then fetches the server's copy of the user. The
 * copy from the extras wins when present, and the server's profession code seeds original_id and a
 * follow-up request for that profession's area list. Each field opens its own editor for a result,
 * and onActivityResult writes the returned value into both the view and user_info, the one object
 * that is later submitted. The next button checks the fields in order, runs a check task, and then
 * either moves to the licence step or finishes with a success or reward screen.
 */
package cn.dorvebex.android.account.activity;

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
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.android.task.OnTaskSuccessListener;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import com.chenenyu.router.Router;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentCertifyUserInfoEditActivity extends BaseActivity {

    /**
     * Sent as the "from" extra to SelectActivity so the selection screen can tell this screen
     * opened it.
     */
    private final String FROM = "StudentCertifyUserInfoEditActivity";
    private TextView tv_name;
    private TextView tv_school;
    private TextView tv_profession;
    private TextView tv_email;
    private TextView tv_mobile;
    private TextView tv_areas;
    private LinearLayout layout_us_areas;
    private Button btn_next;
    /**
     * The user being edited; every field editor reads from it, onActivityResult writes into it,
     * and the check task receives it on submit.
     */
    private DorvebexUser user_info;
    private Dialog dialog;
    private CheckUser checkUser;
    private CertifyCheckUserInfoTask mTask;
    /**
     * Counts how often the "40001" confirm dialog has been shown; it is also handed to each new
     * check task at construction.
     */
    private int submit_times;
    private String certify_from_spread;
    private Dialog progressDialog;
    private UserInfoTask mUserInfoTask;
    private String token;
    private boolean isFirst = true;
    private GetAreasTask mAreasTask;
    /**
     * Profession code the server reported when the screen loaded: profession3 if it is non-zero,
     * otherwise profession2. It is compared with the selected profession id to decide whether
     * earlier area choices still apply.
     */
    private Long original_id;
    /**
     * Areas of expertise offered for the current profession, taken from the extras, a profession
     * selection result, or GetAreasTask.
     */
    private ArrayList<String> areasData;
    /**
     * Passed to the areas screen to say whether the stored area text belongs to the current
     * profession.
     */
    private boolean isShowSelected;
    private Dialog queryFailedDialog;
    private ImageView user_info_certify_1;
    private ImageView user_info_certify_2;
    private ImageView user_info_certify_3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_certify_student_one);

        mContext = this;
        token = UserUtil.getUserToken();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            user_info = (DorvebexUser)extras.getSerializable("dorvebex_user");
            certify_from_spread = extras.getString("certify_from_spread");
            areasData = extras.getStringArrayList("areasData");
        }

        // The fetch starts before initView, but onPostExecute runs on the UI thread after onCreate
        // returns, so the views it fills are already bound.
        mUserInfoTask = new UserInfoTask();
        mUserInfoTask.execute();

        initView();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes match the ones used in initListener: 1 email, 6 mobile, 8 profession, 9
        // areas.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        String email = data.getStringExtra("email");
                        tv_email.setText(email);
                        user_info.email = tv_email.getText().toString();
                        user_info.isbind = 1;
                    }
                    break;
                case 6:
                    if (data != null) {
                        String mobile = data.getStringExtra("mobile");
                        tv_mobile.setText(mobile);
                        user_info.mobile = tv_mobile.getText().toString();
                        user_info.ismobilebind = 1;
                    }
                    break;
                case 8:
                    if (data != null) {
                        // A profession selection returns a whole user object, which replaces
                        // user_info so that the selected profession is kept.
                        DorvebexUser dorvebexUser = (DorvebexUser)data.getSerializableExtra("dorvebex_user");
                        if (dorvebexUser != null) {
                            user_info = dorvebexUser;
                            tv_profession.setText(dorvebexUser.profession.name);
                        }
                        areasData = data.getExtras().getStringArrayList("areasData");
                        // Three outcomes. A non-empty list and a profession id that differs from
                        // original_id show an empty, unselected row: with original_id 12 and a new
                        // id 15, the row is cleared. Because && binds tighter than ||, the second
                        // branch means "same id" or "area text is stored and no list came back";
                        // it shows the stored text as selected. Anything else hides the row.
                        if (areasData != null && areasData.size() > 0 && original_id != null && user_info != null
                                && user_info.profession != null && user_info.profession.id != null
                                && original_id.longValue() != user_info.profession.id.longValue()) {
                            layout_us_areas.setVisibility(View.VISIBLE);
                            tv_areas.setText("");
                            isShowSelected = false;
                        } else if (areasData != null && areasData.size() > 0 && original_id != null && user_info != null
                                && user_info.profession != null && user_info.profession.id != null
                                && original_id.longValue() == user_info.profession.id.longValue()
                                || (!TextUtils.isEmpty(user_info.mAreasData) && areasData == null)) {
                            layout_us_areas.setVisibility(View.VISIBLE);
                            tv_areas.setText(user_info.mAreasData);
                            isShowSelected = true;
                        } else {
                            layout_us_areas.setVisibility(View.GONE);
                            tv_areas.setText("");
                            isShowSelected = false;
                        }
                    }
                    break;
                case 9:
                    if (data != null) {
                        ArrayList<String> mAreasData = data.getStringArrayListExtra("mAreasData");
                        // Drops the last three characters of each entry, so "abcdef" becomes
                        // "abc". Removing and then adding at the same index keeps the list length,
                        // so the loop visits each entry exactly once.
                        for (int i = 0; i < mAreasData.size(); i++) {
                            String substring = mAreasData.get(i).substring(0, mAreasData.get(i).length() - 3);
                            mAreasData.remove(i);
                            mAreasData.add(i, substring);
                        }
                        // The trimmed list is stored as one string in user_info, which is what the
                        // areas row shows and what the areas screen splits again.
                        user_info.mAreasData = StringUtil.listToString(mAreasData);
                        layout_us_areas.setVisibility(View.VISIBLE);
                        tv_areas.setText(user_info.mAreasData);
                    }
                    break;
            }
        }

        // 编辑页以结果码区分所编辑的字段
        switch (resultCode) {
            // RESULT_OK is -1, so these result codes never overlap the request-code switch above,
            // which only runs on RESULT_OK. Code 0 is the value RESULT_CANCELED has.
            case 0:
                if (data != null) {
                    tv_name.setText(data.getStringExtra("edit"));
                    user_info.name = data.getStringExtra("edit");
                }
                break;
            case 1:
                if (data != null) {
                    tv_email.setText(data.getStringExtra("edit"));
                    user_info.email = tv_email.getText().toString();
                    user_info.isbind = 1;
                }
                break;
            case 6:
                if (data != null) {
                    tv_mobile.setText(data.getStringExtra("edit"));
                    user_info.mobile = data.getStringExtra("edit");
                    user_info.ismobilebind = 1;
                }
                break;
            // The certify-complete result is passed back unchanged to this screen's caller before it
            // finishes.
            case UserInfoActivity.RESULT_CODE_CERTIFY_COMPLETE:
                // Marks the user as being certified on the in-memory copy only; the screen then
                // closes right away.
                user_info.is_certifing = "Y";
                StudentCertifyUserInfoEditActivity.this.setResult(resultCode);
                finish();
                break;
        }
    }

    private void initView() {
        setHeaderTitle("认证");
        setHeaderBack();

        setWin4TransparentStatusBar();

        tv_name = findViewById(R.id.tv_name);
        tv_school = findViewById(R.id.tv_school);
        tv_profession = findViewById(R.id.tv_profession);
        tv_email = findViewById(R.id.tv_email);
        tv_mobile = findViewById(R.id.tv_mobile);
        layout_us_areas = findViewById(R.id.layout_us_areas);
        tv_areas = findViewById(R.id.tv_areas);
        btn_next = findViewById(R.id.btn_next);

        user_info_certify_1 = findViewById(R.id.user_info_certify_1);
        // The three step images show progress; each one's drawable is set here rather than left to
        // the layout.
        user_info_certify_1.setImageResource(R.drawable.account_user_certify_step_1_n);
        user_info_certify_2 = findViewById(R.id.user_info_certify_2);
        user_info_certify_2.setImageResource(R.drawable.account_user_certify_step_2_s);
        user_info_certify_3 = findViewById(R.id.user_info_certify_3);
        user_info_certify_3.setImageResource(R.drawable.account_user_certify_step_3_t);
    }

    /**
     * Fills the views from user_info. A school entered by hand (school_other) takes precedence
     * over the selected school name. Email and mobile are shown only when their bind flags equal
     * 1.
     */
    private void setUserInfoValue() {
        if (user_info != null) {
            tv_name.setText(user_info.name);
            if (user_info.school != null) {
                if (!TextUtils.isEmpty(user_info.school.school_other)) {
                    tv_school.setText(user_info.school.school_other);
                } else {
                    tv_school.setText(user_info.school.name);
                }
            }
            if (user_info.profession != null) {
                tv_profession.setText(user_info.profession.name);
            }
            if (user_info.isbind == 1) {
                tv_email.setText(user_info.email);
            }
            if (user_info.ismobilebind == 1) {
                tv_mobile.setText(user_info.mobile);
            }
            // Same three-way decision as the profession result branch. On the first load areasData
            // only comes from the extras, because GetAreasTask has not returned yet.
            if (areasData != null && areasData.size() > 0 && original_id != null && user_info != null
                    && user_info.profession != null && user_info.profession.id != null
                    && original_id.longValue() != user_info.profession.id.longValue()) {
                layout_us_areas.setVisibility(View.VISIBLE);
                tv_areas.setText("");
                isShowSelected = false;
            } else if (areasData != null && areasData.size() > 0 && original_id != null && user_info != null
                    && user_info.profession != null && user_info.profession.id != null
                    && original_id.longValue() == user_info.profession.id.longValue()
                    || (!TextUtils.isEmpty(user_info.mAreasData) && areasData == null)) {
                layout_us_areas.setVisibility(View.VISIBLE);
                tv_areas.setText(user_info.mAreasData);
                isShowSelected = true;
            } else {
                layout_us_areas.setVisibility(View.GONE);
                tv_areas.setText("");
                isShowSelected = false;
            }
        }
    }

    private void initListener() {
        // Each field click below is ignored while user_info is still null, which is the case until
        // the extras or the user fetch provide it.
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                Intent intent = new Intent(mContext, UserCertifyEditActivity.class);
                intent.putExtra("edit", tv_name.getText().toString());
                // Type 0 and request code 0 pair with the result-code case 0 in onActivityResult,
                // which reads back the "edit" extra.
                intent.putExtra("type", 0);
                startActivityForResult(intent, 0);
            }
        });
        tv_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                String action;
                // An unbound email opens the editor in "bind" mode with no current value; a bound
                // one opens it in "edit" mode with the current address.
                if (user_info.isbind == 0) {
                    action = "bind";
                } else {
                    action = "edit";
                    bundle.putString("email", user_info.email);
                }
                bundle.putString("type", action);
                Intent intent = new Intent(mContext, UserEmailEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
        tv_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                String action;
                if (user_info.ismobilebind == 0) {
                    action = "bind";
                } else {
                    action = "edit";
                }
                Bundle bundle = new Bundle();
                // Unlike email, the current mobile is always passed, even in "bind" mode.
                bundle.putString("mobile", user_info.mobile);
                bundle.putString("type", action);
                Intent intent = new Intent(mContext, UserMobileEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 6);
            }
        });
        tv_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_info == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("dorvebex_user", user_info);
                bundle.putString("certify_from_spread", certify_from_spread);
                Intent intent = new Intent(mContext, SelectActivity.class);
                intent.putExtra("type", 7);
                intent.putExtra("from", FROM);
                intent.putExtras(bundle);
                startActivityForResult(intent, 7);
                // This screen finishes at once, so no request-code-7 result ever comes back here.
                // The selection screen receives user_info and certify_from_spread in order to
                // carry the flow on.
                finish();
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
                bundle.putStringArrayList("areasData", areasData);
                ArrayList<String> arrayList = new ArrayList<>();
                if (!TextUtils.isEmpty(user_info.mAreasData)) {
                    List<String> splitList = StringUtil.stringToList(user_info.mAreasData);
                    for (int i=0; i<splitList.size(); i++) {
                        arrayList.add(splitList.get(i));
                    }
                }
                bundle.putStringArrayList("mAreasData", arrayList);
                // The profession code sent is profession3 when it is set and non-zero, otherwise
                // profession2. This is the same rule used to derive original_id.
                if (user_info.profession.profession3 != null && user_info.profession.profession3 != 0) {
                    bundle.putString("professionCode", user_info.profession.profession3 + "");
                } else {
                    bundle.putString("professionCode", user_info.profession.profession2 + "");
                }
                bundle.putBoolean("isShowSelected", isShowSelected);
                Intent intent = new Intent(mContext, AreasExpertiseActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 9);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and only the first failure is shown. The areas row is
                // required only while it is visible.
                if (TextUtils.isEmpty(tv_name.getText().toString())) {
                    SnackbarUtil.showSingletonShort(StudentCertifyUserInfoEditActivity.this, "请填写姓名");
                } else if (TextUtils.isEmpty(tv_school.getText().toString())) {
                    SnackbarUtil.showSingletonShort(StudentCertifyUserInfoEditActivity.this, "请选择学校");
                } else if (TextUtils.isEmpty(tv_profession.getText().toString())) {
                    SnackbarUtil.showSingletonShort(StudentCertifyUserInfoEditActivity.this, "请选择专业");
                } else if (layout_us_areas.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_areas.getText().toString())) {
                    SnackbarUtil.showSingletonShort(StudentCertifyUserInfoEditActivity.this, "请选择擅长领域");
                } else if (user_info.isbind == 0) {
                    SnackbarUtil.showSingletonShort(StudentCertifyUserInfoEditActivity.this, "请绑定邮箱");
                } else if (user_info.ismobilebind == 0) {
                    SnackbarUtil.showSingletonShort(StudentCertifyUserInfoEditActivity.this, "请绑定手机号");
                } else {
                    user_info.job_type = "student";
                    user_info.card_type = 4;
                    // A hidden or empty areas row clears any stored area text, so no stale areas
                    // are submitted with a new profession.
                    if (TextUtils.isEmpty(tv_areas.getText().toString())) {
                        user_info.mAreasData = "";
                    }
                    OnTaskSuccessListener onTaskSuccessListener = new OnTaskSuccessListener() {
                        @Override
                        public void onTaskSuccessListener(JSONObject data) {
                            try {
                                String result_code = data.optString("result_code");
                                String err_msg = data.optString("err_msg");
                                JSONObject json_data = data.optJSONObject("data");
                                // When the response has no data object, checkUser keeps whatever
                                // an earlier submission left in it.
                                if(json_data != null){
                                    checkUser = new CheckUser(json_data);
                                }
                                if (result_code.equals("00000")) {
                                    if (!TextUtils.isEmpty(err_msg)) {
                                        SnackbarUtil.showSingletonShort(StudentCertifyUserInfoEditActivity.this, err_msg);
                                    } else {
                                        // With nothing left to upload, certification completes
                                        // here. Otherwise the licence step receives checkUser and
                                        // decides what to ask for.
                                        if (checkUser.show_upload_certify == 0 && checkUser.show_upload_idcard == 0) {
                                            SubSuccess();
                                        } else {
                                            nextPage(checkUser);
                                        }
                                    }
                                } else if (result_code.equals("40001")) {
                                    // The first "40001" response shows err_msg with a continue
                                    // option and counts the showing. Any later "40001" skips the
                                    // dialog and goes straight to the licence step. Result codes
                                    // other than "00000" and "40001" do nothing.
                                    if (submit_times == 0) {
                                        queryFailedDialog = DialogUtil.createConfirmDialog(mContext, err_msg, null, null, "继续提交", "返回修改", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                queryFailedDialog.dismiss();
                                                nextPage(checkUser);
                                            }
                                        }, null);
                                        queryFailedDialog.show();
                                        submit_times++;
                                    } else {
                                        nextPage(checkUser);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // A previous check that is still running is cancelled, so only the newest
                    // task's listener acts on a response.
                    if (mTask != null) {
                        mTask.cancel(true);
                    }
                    mTask = new CertifyCheckUserInfoTask(StudentCertifyUserInfoEditActivity.this, btn_next, user_info, submit_times, certify_from_spread, onTaskSuccessListener);
                    mTask.execute();
                }
            }
        });
        // The first step image returns to the "user_certify" route, carrying the current user and
        // source tag in a bundle under "data", and closes this screen.
        user_info_certify_1.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("dorvebex_user", user_info);
            bundle.putString("certify_from_spread", certify_from_spread);
            startActivity(Router.build("user_certify").with("data", bundle).getIntent(mContext));
            finish();
        });
    }

    /**
     * Opens the profession list (type 8); its answer arrives as request code 8 in
     * onActivityResult.
     */
    private void openProfessionSelect() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("dorvebex_user", user_info);
        Intent intent = new Intent(mContext, SelectActivity.class);
        intent.putExtra("type", 8);
        intent.putExtra("from", FROM);
        intent.putExtras(bundle);
        startActivityForResult(intent, 8);
    }

    /**
     * Shows a one-button alert with the given message; the button only dismisses it.
     */
    private void createMobileEmailDialog(String message) {
        dialog = DialogUtil.createDialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert, null);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        Button btn_ok = view.findViewById(R.id.btn_ok);
        TextView tv_message = view.findViewById(R.id.tv_message);
        tv_message.setText(message);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Hands the edited user, the source tag and the check result to the licence upload screen,
     * then closes this one so going back skips it.
     */
    private void nextPage(CheckUser checkUser) {
        // 传递数据到下一页
        Bundle bundle = new Bundle();
        bundle.putSerializable("dorvebex_user", user_info);
        bundle.putString("certify_from_spread", certify_from_spread);
        bundle.putSerializable("checkUser", checkUser);
        // 进入下一页
        Intent intent = new Intent(mContext, StudentLicenceEditActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void SubSuccess() {
        // Any value other than "N", including null, opens the success screen. "N" opens the reward
        // page instead.
        if (!TextUtils.equals(user_info.certified,"N")) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "student");
            Intent intent = new Intent(mContext, UserCertifySuccessActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // 跳转到认证奖励页面
            String url = DorvebexUserApi.URL_USER_CERTIFY_REWARD;
            if (!TextUtils.isEmpty(token)) {
                // The token is added as a query parameter: "base" becomes "base?token=abc", and
                // "base?x=1" becomes "base?x=1&token=abc".
                url += url.contains("?") ? "&" : "?";
                url += "token=" + token;
            }
            Intent intent = IntentUtil.getIntent4Url(mContext, url, certify_from_spread);
            // getIntent4Url may return null; in that case no page opens, but the screen still
            // finishes.
            if (intent != null) {
                startActivity(intent);
            }
        }
        // finish only schedules the close, so the broadcast below is still sent.
        finish();

        // 认证提交后发送广播
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent("cn.dorvebex.android.broadcast.USER_CERTIFY_COMMIT"));
    }

    @Override
    protected void onDestroy() {
        // Each pending task is cancelled and each dialog dismissed, so no callback or window
        // outlives the activity.
        super.onDestroy();
        if (mUserInfoTask != null) {
            mUserInfoTask.cancel(true);
            mUserInfoTask = null;
        }
        if (mTask != null) {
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

    /**
     * Fetches the user with the stored token. An exception is kept in doInBackground and shown in
     * onPostExecute, because only the UI thread may show a snackbar.
     */
    class UserInfoTask extends AsyncTask<Object, Integer, String> {

        private Exception mException;

        @Override
        protected String doInBackground(Object... params) {
            String response = null;
            try {
                response = DorvebexUserApi.getUserInfo(token, null);
            } catch (Exception e) {
                mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (mException != null) {
                SnackbarUtil.showSingletonShort(StudentCertifyUserInfoEditActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(response)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                // Both the parsing and the view updates sit inside the try, so any failure here is
                // reported as a network error.
                DorvebexUser mDorvebexUser = new DorvebexUser(data);
                if (mDorvebexUser.profession != null) {
                    if (mDorvebexUser.profession.profession3 != null && mDorvebexUser.profession.profession3 != 0) {
                        original_id = mDorvebexUser.profession.profession3;
                    } else {
                        original_id = mDorvebexUser.profession.profession2;
                    }
                }
                // A user passed in through the extras is kept; the fetched one is used only when
                // none was given. original_id always comes from the fetched copy.
                if (user_info == null) {
                    user_info = mDorvebexUser;
                }
                setUserInfoValue();
                String professionCode = "";
                // For the areas request the first non-zero level wins, 3, then 2, then 1. With
                // profession3 = 0 and profession2 = 15, the code is "15".
                if (mDorvebexUser.profession != null && mDorvebexUser.profession.profession3 != null &&
                        mDorvebexUser.profession.profession3 != 0) {
                    professionCode = "" + mDorvebexUser.profession.profession3;
                } else if (mDorvebexUser.profession != null && mDorvebexUser.profession.profession2 != null &&
                        mDorvebexUser.profession.profession2 != 0) {
                    professionCode = "" + mDorvebexUser.profession.profession2;
                } else if (mDorvebexUser.profession != null && mDorvebexUser.profession.profession1 != null &&
                        mDorvebexUser.profession.profession1 != 0) {
                    professionCode = "" + mDorvebexUser.profession.profession1;
                }
                // isFirst makes sure the areas request is started only once.
                if (!TextUtils.isEmpty(professionCode) && isFirst) {
                    isFirst = false;
                    mAreasTask = new GetAreasTask(professionCode);
                    mAreasTask.execute();
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(StudentCertifyUserInfoEditActivity.this, "网络异常", SnackbarIconEnum.NET);
            }
        }

    }

    /**
     * Loads the areas of expertise for one profession code and shows the empty areas row when the
     * user has none chosen.
     */
    class GetAreasTask extends AsyncTask<Object, Integer, String> {

        private Exception mException;
        private String professionCode;
        private boolean hasNetwork = false;

        GetAreasTask(String professionCode) {
            this.professionCode = professionCode;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work. A state of 0 counts as offline,
            // and then no request is made, the response stays null and onPostExecute returns
            // silently.
            int state = DeviceUtil.getNetworkState(mContext);
            hasNetwork = state != 0;
        }

        @Override
        protected String doInBackground(Object... params) {
            String response = null;
            try {
                if (hasNetwork) {
                    response = DorvebexUserApi.getProfessionList(professionCode);
                }
            } catch (Exception e) {
                mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (mException != null) {
                SnackbarUtil.showSingletonShort(StudentCertifyUserInfoEditActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(response)) {
                return;
            }
            try {
                // The list is replaced, not merged, so areas from the extras are dropped once a
                // response arrives. If parsing fails partway, the list keeps only the entries read
                // so far.
                areasData = new ArrayList<>();
                JSONObject object = new JSONObject(response);
                JSONObject o = object.optJSONObject("data");
                JSONArray array = o.optJSONArray("research");
                if (array != null && array.length() > 0) {
                    for (int i=0; i<array.length(); i++) {
                        String area = array.getString(i);
                        areasData.add(area);
                    }
                }

                // The row is changed only when the user has no stored area text. Otherwise it
                // stays as setUserInfoValue left it.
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
}
