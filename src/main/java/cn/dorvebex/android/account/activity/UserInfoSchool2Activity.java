/*
 * The second step of choosing a school when completing the user profile. The screen needs a stored
 * user token; without one it opens the login screen and closes. It takes the step-one School from
 * the intent and passes its school1 to GetSchoolTask. That task loads the child list and adds a
 * manual-entry row with id -1. Picking a listed school returns the updated School to the caller at
 * once. Picking the manual row opens UserInfoEditActivity, and a successful result from it is
 * passed straight back up. Running tasks are cancelled in onDestroy.
 */
package cn.dorvebex.android.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dorvebex.android.account.adapter.UserInfoSchoolAdapter;
import cn.dorvebex.android.account.model.School;
import cn.dorvebex.android.account.util.CertifyUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 完善个人资料——填写学校-第二步
 */
public class UserInfoSchool2Activity extends BaseActivity{
    /**
     * Set to this in onCreate; the tasks and intents below use it as their Context.
     */
    private Context mContext;

    /**
     * Null until GetSchoolTask finishes. After a successful parse it holds the server list plus
     * the manual row at the end, and click positions index straight into it.
     */
    private ArrayList<School> schoolData;
    private ListView uis_school_list;
    private UserInfoSchoolAdapter usSchoolAdapter;
    private View mProgress;
    private LinearLayout layout_no_net;

    /**
     * The list load in progress. A retry cancels it and replaces it, because an AsyncTask instance
     * can run only once.
     */
    private GetSchoolTask gsTask;
    private SaveUserInfoTask usTask;

    /**
     * Read from SharedManager under "user_token"; an empty value stops onCreate before any view is
     * set up.
     */
    private String token;
    /**
     * The selection from step one. The click handler writes school2 and name into it and sends it
     * back as the "school" extra.
     */
    private School school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info_list);
        mContext = this;
        // token
        token = SharedManager.userConfig.getString("user_token", "");
        // With no token, the login intent is started if AccountUtil returns one, and the return
        // keeps initViews and initListeners from running.
        if (TextUtils.isEmpty(token)) {
            Intent intent = AccountUtil.getLoginIntent(mContext, null, null, null);
            if (intent != null) {
                startActivity(intent);
            }
            finish();
            return;
        }

        // 接收传递的参数
        Intent data = getIntent();
        if (data != null) {
            Bundle bundle = data.getExtras();
            // The "school" extra carries step one's choice; its school1 becomes the parent id for
            // the list request.
            school = (School) bundle.getSerializable("school");
        }

        // initViews must run first: it looks up the list and the no-network layout that
        // initListeners attaches handlers to.
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gsTask != null) {
            // A task cancelled with cancel(true) gets onCancelled instead of onPostExecute, so the
            // views are not updated after the screen is gone.
            gsTask.cancel(true);
            gsTask = null;
        }
        if (usTask != null) {
            usTask.cancel(true);
            usTask = null;
        }
    }

    /**
     * 页面返回后，处理数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with extras is forwarded. The bundle from the edit screen becomes this
        // screen's result unchanged, so step one receives the manually entered school directly.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Intent intent = new Intent(mContext, UserInfoSchool1Activity.class);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    private void initViews() {
        setHeaderTitle("学校");
        setHeaderBack();

        setWin4TransparentStatusBar();

        uis_school_list = (ListView) findViewById(R.id.us_list);
        // The adapter starts with schoolData as it is here; GetSchoolTask later supplies rows
        // through setDataList.
        usSchoolAdapter = new UserInfoSchoolAdapter(mContext, schoolData);
        uis_school_list.setAdapter(usSchoolAdapter);
        mProgress = findViewById(R.id.progress);
        layout_no_net = (LinearLayout) findViewById(R.id.layout_no_net);
        // The parent id goes as text; for example, school1 = 12 requests the list for "12".
        gsTask = new GetSchoolTask(String.valueOf(school.school1));
        gsTask.execute();
    }

    private void initListeners() {
        uis_school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i indexes schoolData, which matches the adapter rows, and the
                // chosen row's id is stored as school2.
                school.school2 = schoolData.get(i).id;
                // -1 is the id GetSchoolTask gives the manual-entry row.
                if (school.school2 == -1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 5);
                    bundle.putSerializable("school", school);
                    Intent i1 = new Intent(mContext, UserInfoEditActivity.class);
                    i1.putExtras(bundle);
                    // The edit screen gets "type" 5 and request code 4; its result comes back
                    // through onActivityResult.
                    startActivityForResult(i1, 4);
                } else {
                    // For a listed school the name is copied, and the School goes back with
                    // "edit_type" 5 and RESULT_OK.
                    school.name = schoolData.get(i).name;
                    Bundle bundle = new Bundle();
                    bundle.putInt("edit_type", 5);
                    bundle.putSerializable("school", school);
                    Intent intent = new Intent(mContext, UserInfoSchool1Activity.class);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        // 网络未连接，点击重试
        layout_no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old load is cancelled so that it cannot fill the list after the new one.
                if (gsTask != null) {
                    gsTask.cancel(true);
                }
                gsTask = new GetSchoolTask(String.valueOf(school.school1));
                gsTask.execute();
            }
        });
    }

    /**
     * 提交保存修改资料
     */
    private class SaveUserInfoTask extends AsyncTask<String, Integer, String> {
        /**
         * Sends school1 and school2 with the token to saveUserInfoDetail. hasNetwork is set on the
         * UI thread in onPreExecute and read in doInBackground.
         */
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            // 网络连接判断
            int netType = DeviceUtil.getNetworkState(mContext);
            // A network state of 0 counts as offline; any other value counts as connected.
            if (netType == 0) {
                hasNetwork = false;
            } else {
                hasNetwork = true;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String re = null;
            try {
                // When offline, nothing is sent and re stays null; onPostExecute then reports the
                // offline state first.
                if (hasNetwork) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("token", token);
                    map.put("school", school.school1);
                    map.put("school2", school.school2);
                    re = DorvebexUserApi.saveUserInfoDetail(map, null);
                }
            } catch (Exception e) {
                mException = e;
            }
            return re;
        }

        @Override
        protected void onPostExecute(String str) {
            // 检测网络
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort (UserInfoSchool2Activity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }

            // 如果下载过程抛出异常，则显示异常信息
            if (mException != null) {
                SnackbarUtil.showSingletonShort (UserInfoSchool2Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }

            // 处理下载结果
            if (TextUtils.isEmpty(str)) {
                return;
            }

            try {
                JSONObject json = new JSONObject(str);
                // 如果是解析服务端抛出的异常信息
                String errMsg = json.optString("err_msg");
                // A non-empty err_msg from the server is shown as is. Otherwise the save
                // succeeded, and the screen closes with RESULT_OK and no data.
                if (!TextUtils.isEmpty(errMsg)) {
                    SnackbarUtil.showSingletonShort (UserInfoSchool2Activity.this, json.getString("err_msg"));
                } else {
                    // 保存成功
                    SnackbarUtil.showSingletonShort (UserInfoSchool2Activity.this, "修改成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort (UserInfoSchool2Activity.this, e.getMessage());
            }
        }
    }

    /**
     * Fetches the child schools for schoolId and rebuilds the list shown by the adapter. Offline,
     * it shows the tap-to-retry layout instead.
     */
    class GetSchoolTask extends AsyncTask<Object, Integer, String> {
        private Exception mException;
        private boolean hasNetwork = false;
        private String schoolId;

        GetSchoolTask(String schoolId) {
            this.schoolId = schoolId;
        }

        @Override
        protected void onPreExecute() {
            // 检测网路
            int netState = DeviceUtil.getNetworkState (mContext);
            if (netState == 0) {
                hasNetwork = false;
            } else {
                hasNetwork = true;
            }
            // The spinner is shown and the retry layout hidden only when a request will go out;
            // offline, the layout stays until onPostExecute shows it.
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Object... args) {
            String re = null;
            try {
                if (hasNetwork) {
                    re = DorvebexUserApi.getSchoolList(schoolId);
                }
            } catch (Exception e) {
                mException = e;
            }
            return re;
        }

        @Override
        protected void onPostExecute(String str) {
            // The spinner is hidden for every outcome, before any early return.
            mProgress.setVisibility(View.GONE);

            // 检测网络
            if (!hasNetwork) {
                // The retry layout is made visible; a tap on it starts a fresh GetSchoolTask.
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            }

            // 如果下载过程抛出异常，则显示异常信息
            if (mException != null) {
                SnackbarUtil.showSingletonShort (UserInfoSchool2Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }

            // 处理下载结果
            if (TextUtils.isEmpty(str)) {
                return;
            }

            try {
                schoolData = CertifyUtil.getSchoolListFromJson(str);
                // A null parse result becomes an empty list, so the manual row is still added. If
                // parsing throws, schoolData keeps its earlier value and the adapter is refreshed
                // with that.
                if (schoolData == null) {
                    schoolData = new ArrayList<School>();
                }
                School school_other = new School();
                school_other.id = -1L;
                school_other.name = "其他（手动填写）";
                // The manual row goes last. For example, three parsed schools give four rows, and
                // row 3 has id -1.
                schoolData.add(school_other);
            } catch (Exception e) {
                e.printStackTrace();
            }
            usSchoolAdapter.setDataList(schoolData);
            usSchoolAdapter.notifyDataSetChanged();
        }
    }

}
