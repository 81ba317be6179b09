/*
 * Third-level profession picker. It shows the list handed over by the second level without making
 * a request. Tapping a row stores that row's code and name on the shared Profession, then asks the
 * API for the row's children. An empty answer returns the Profession with its research strings as
 * RESULT_OK and closes the screen. A non-empty answer replaces the list, and the next tap
 * overwrites profession3 and name again, so the deepest pick is the one returned. Tasks are
 * cancelled in onDestroy.
 */
package cn.dorvebex.android.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dorvebex.android.account.adapter.UserInfoProfessionAdapter;
import cn.dorvebex.android.account.model.Profession;
import cn.dorvebex.android.account.util.CertifyUtil;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户专业背景，第3级
 */
public class UserInfoProfession3Activity extends BaseActivity {

    /**
     * Holds this activity; it serves as the Context for the network check, the adapter and the
     * result intent.
     */
    private Activity mContext;
    private ListView us_profession_list;
    private GetProfessionTask gpTask;
    private ArrayList<Profession> professionData;
    private UserInfoProfessionAdapter usProfessionAdapter;
    private View mProgress;
    private LinearLayout layout_no_net;
    private SaveUserInfoTask usTask;
    private Profession profession;
    /**
     * The list received from the second level. It starts as the same list as professionData; only
     * professionData is replaced later.
     */
    private ArrayList<Profession> pro3List;
    private String token;
    private ArrayList<String> areasData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info_list);
        mContext = this;
        token = UserUtil.getUserToken();
        // Without a token, open the login screen if one is offered, then finish before any view is
        // set up.
        if (TextUtils.isEmpty(token)) {
            Intent accountIntent = AccountUtil.getLoginIntent(mContext, null, null, null);
            if (accountIntent != null) {
                startActivity(accountIntent);
            }
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            profession = (Profession) bundle.getSerializable("profession");
            // The caller must supply "profession" and "pro3List"; the unchecked cast assumes an
            // ArrayList of Profession.
            pro3List = (ArrayList<Profession>) bundle.getSerializable("pro3List");
            // Starting from the received list means the first rows appear with no network call.
            professionData = pro3List;
        }
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpTask != null) {
            gpTask.cancel(true);
            gpTask = null;
        }
        if (usTask != null) {
            usTask.cancel(true);
            usTask = null;
        }
    }

    /**
     * 设置Header属性、初始化listview
     */
    private void initViews() {
        setHeaderTitle("专业背景");
        setHeaderBack();
        setWin4TransparentStatusBar();
        us_profession_list = (ListView) findViewById(R.id.us_list);
        usProfessionAdapter = new UserInfoProfessionAdapter(mContext, professionData);
        us_profession_list.setAdapter(usProfessionAdapter);
        mProgress = findViewById(R.id.progress);
        layout_no_net = (LinearLayout) findViewById(R.id.layout_no_net);
        // No initial load runs here, so the received rows are pushed into the adapter directly.
        usProfessionAdapter.setDataList(professionData);
        usProfessionAdapter.notifyDataSetChanged();
    }

    /**
     * Listview的点击，无网络
     */
    private void initListeners() {
        us_profession_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while there is no list to index.
                if (professionData != null && professionData.size() > 0) {
                    // The code and name come from the clicked row. name is overwritten so the
                    // returned Profession carries the deepest choice.
                    profession.profession3 = professionData.get(position).code;
                    profession.name = professionData.get(position).name;
                    // Cancelling the earlier lookup means only the latest click's response decides
                    // between going deeper and returning.
                    if (gpTask != null) {
                        gpTask.cancel(true);
                    }
                    gpTask = new GetProfessionTask(String.valueOf(profession.profession3));
                    gpTask.execute();
                }
            }
        });

        // 无网络
        layout_no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpTask != null) {
                    gpTask.cancel(true);
                }
                // The retry asks for the children of profession2, which refills the list with
                // second-level children rather than the clicked row's children.
                gpTask = new GetProfessionTask(String.valueOf(profession.profession2));
                gpTask.execute();
            }
        });
    }

    /**
     * 获取所选专业的下级专业
     */
    class GetProfessionTask extends AsyncTask<Object, Integer, String> {

        /**
         * Set in onPreExecute from the network state (0 means offline), then read on both the
         * background thread and the main thread.
         */
        private boolean hasNetwork = false;
        private Exception mException;
        private String mParentCode;

        GetProfessionTask(String parentCode) {
            mParentCode = parentCode;
        }

        @Override
        protected void onPreExecute() {
            if (DeviceUtil.getNetworkState(mContext) == 0) {
                hasNetwork = false;
            } else {
                hasNetwork = true;
            }
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            String data = null;
            try {
                if (hasNetwork) {
                    data = DorvebexUserApi.getProfessionList(mParentCode);
                }
            } catch (Exception e) {
                mException = e;
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // The spinner is hidden before any outcome is handled.
            mProgress.setVisibility(View.GONE);
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoProfession3Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                // professionData is replaced by the response before the branch below. If parsing
                // throws, the error is printed and the earlier value is kept.
                professionData = CertifyUtil.getProfessionListFromJson(data);
                areasData = new ArrayList<>();
                JSONObject json = new JSONObject(data);
                JSONObject dataJson = json.optJSONObject("data");
                JSONArray research = dataJson.optJSONArray("research");
                if (research != null && research.length() > 0) {
                    for (int i = 0; i < research.length(); i++) {
                        String id = research.getString(i);
                        areasData.add(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A leaf has been reached. For example, if clicking a row with code C gets back an
            // empty list, the result carries profession3 = C, that row's name, edit_type 8 and the
            // research strings.
            if (professionData == null || professionData.size() <= 0) {
                //没有下级选项，返回到上级
                Bundle bundle = new Bundle();
                bundle.putInt("edit_type", 8);
                bundle.putSerializable("profession", profession);
                bundle.putStringArrayList("areasData",areasData);
                Intent intent = new Intent(mContext, UserInfoProfession2Activity.class);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Otherwise the screen stays open, showing the next level down for another pick.
                usProfessionAdapter.setDataList(professionData);
                usProfessionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 保存用户信息到服务器
     */
    private class SaveUserInfoTask extends AsyncTask<String, Integer, String> {
        /**
         * Posts the token and all three profession codes. On success it closes with RESULT_OK and
         * no result data.
         */
        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            if (DeviceUtil.getNetworkState(mContext) == 0) {
                hasNetwork = false;
            } else {
                hasNetwork = true;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String data = null;
            try {
                if (hasNetwork) {
                    HashMap<String, Object> postParams = new HashMap<>();
                    postParams.put("token", token);
                    postParams.put("profession", profession.profession1);
                    postParams.put("profession2", profession.profession2);
                    // Unlike the second level's save, this one also sends profession3.
                    postParams.put("profession3", profession.profession3);
                    data = DorvebexUserApi.saveUserInfoDetail(postParams, null);
                }
            } catch (Exception e) {
                mException = e;
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // Checks run in order: offline, thrown error, empty body, then a non-empty err_msg.
            // Each shows a message or returns, leaving the screen open.
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(UserInfoProfession3Activity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoProfession3Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                // Only a non-empty err_msg is treated as failure; otherwise "修改成功" is shown and
                // the screen finishes.
                if (!TextUtils.isEmpty(json.optString("err_msg"))) {
                    SnackbarUtil.showSingletonShort(UserInfoProfession3Activity.this, json.getString("err_msg"));
                    return;
                }
                SnackbarUtil.showSingletonShort(UserInfoProfession3Activity.this, "修改成功");
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(UserInfoProfession3Activity.this, e.getMessage());
            }
        }
    }
}
