/*
 * Lets a signed-in user pick a second-level profession beneath the first-level code carried in the
 * incoming Profession. On start it loads that code's children from the user API into the list.
 * Tapping a row stores the row's code as profession2 and asks the API for that code's own
 * children. If children come back, the third-level screen is started for a result; if not, the
 * updated Profession is handed back to the caller and the screen closes. A RESULT_OK coming back
 * from the third level is passed on to this screen's caller.
 */
package cn.dorvebex.android.account.activity;

import android.content.Context;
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
 * 用户专业背景，第2级
 */
public class UserInfoProfession2Activity extends BaseActivity {

    /**
     * Holds this activity; it is the Context for the network check, the adapter and the result
     * intents.
     */
    private Context mContext;
    private ListView us_profession_list;
    private GetProfessionTask gpTask;
    /**
     * Rows shown in the list, refreshed by each GetProfessionTask. The click handler indexes it by
     * row position, so it must be the same list the adapter holds.
     */
    private ArrayList<Profession> professionData;
    private UserInfoProfessionAdapter usProfessionAdapter;
    private View mProgress;
    private LinearLayout layout_no_net;
    private SaveUserInfoTask usTask;
    private HasProfessionTask hasProTask;
    /**
     * Profession received from the caller. It is changed in place (profession2, profession3, name)
     * and then sent on to the next level or back as the result.
     */
    private Profession profession;
    private String token;
    /**
     * The "research" strings from the latest HasProfessionTask response; they go back to the
     * caller only when the clicked profession has no third level.
     */
    private ArrayList<String> areasData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info_list);
        mContext = this;
        token = UserUtil.getUserToken();
        // Without a token, open the login screen if one is offered, then finish. The return stops
        // initViews from running on a closing activity.
        if (TextUtils.isEmpty(token)) {
            Intent accountIntent = AccountUtil.getLoginIntent(mContext, null, null, null, null);
            if (accountIntent != null) {
                startActivity(accountIntent);
            }
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The caller must supply a Profession under "profession", because initViews reads
            // profession.profession1 right after.
            profession = (Profession) bundle.getSerializable("profession");
        }
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling each task stops its onPostExecute, which touches views and may finish the
        // activity, from running after destruction.
        if (gpTask != null) {
            gpTask.cancel(true);
            gpTask = null;
        }
        if (hasProTask != null) {
            hasProTask.cancel(true);
            hasProTask = null;
        }
        if (usTask != null) {
            usTask.cancel(true);
            usTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is handled, whatever the request code. The extras from the third level are
        // copied into this screen's own result. With no extras, the screen still closes, but
        // without result data. Other result codes leave it open.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Intent intent = new Intent(mContext, UserInfoProfession1Activity.class);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * 设置Header属性、初始化listview、发送获取专业第2级请求
     */
    private void initViews() {
        setHeaderTitle("专业背景");
        setHeaderBack();
        setWin4TransparentStatusBar();
        us_profession_list = (ListView) findViewById(R.id.us_list);
        // professionData is still null here; rows arrive later through setDataList in
        // GetProfessionTask.
        usProfessionAdapter = new UserInfoProfessionAdapter(mContext, professionData);
        us_profession_list.setAdapter(usProfessionAdapter);
        mProgress = findViewById(R.id.progress);
        layout_no_net = (LinearLayout) findViewById(R.id.layout_no_net);
        // start get profession info
        gpTask = new GetProfessionTask(String.valueOf(profession.profession1));
        gpTask.execute();
    }

    /**
     * Listview的点击，无网络
     * */
    private void initListeners() {
        us_profession_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list last handed to the adapter, which is also
                // professionData.
                Profession pro = professionData.get(position);
                // Set before the lookup, so profession2 is already on the shared Profession in
                // both outcomes: opening the third level or returning.
                profession.profession2 = pro.code;
                hasProTask = new HasProfessionTask(pro);
                hasProTask.execute();
            }
        });

        // 无网络
        layout_no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel a pending load before retrying, so only the new request updates the list.
                // The retry asks again for the children of profession1.
                if (gpTask != null) {
                    gpTask.cancel(true);
                }
                gpTask = new GetProfessionTask(String.valueOf(profession.profession1));
                gpTask.execute();
            }
        });
    }

    /**
     * 查询所点击的专业是否有第3级专业，如果有，则进入第3级专业，如果没有，则返回上级
     */
    class HasProfessionTask extends AsyncTask<Object, Integer, String> {

        /**
         * Written on the background thread and read in onPostExecute. When it is set, only its
         * message is shown and no navigation happens.
         */
        private Exception mException;
        private Profession mProfession;

        HasProfessionTask(Profession ps) {
            mProfession = ps;
        }

        @Override
        protected String doInBackground(Object... params) {
            String data = null;
            try {
                //mProfession的code为点击的专业
                data = DorvebexUserApi.getProfessionList(String.valueOf(mProfession.code));
            } catch (Exception e) {
                mException = e;
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // A failed request, then an empty response, each leave the user on this screen with
            // nothing chosen.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoProfession2Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(data)) {
                return;
            }
            ArrayList<Profession> pro3List = null;
            try {
                // One response yields both the child list and the research strings. A parse
                // failure is only printed. A null pro3List then falls into the no-children branch
                // below.
                pro3List = CertifyUtil.getProfessionListFromJson(data);
                areasData = new ArrayList<>();
                JSONObject json = new JSONObject(data);
                JSONObject dataJson = json.optJSONObject("data");
                JSONArray research = dataJson.optJSONArray("research");
                // Each research entry is read as a string in order. For example, ["x","y"] becomes
                // areasData ["x","y"].
                if (research != null && research.length() > 0) {
                    for (int i = 0; i < research.length(); i++) {
                        String id = research.getString(i);
                        areasData.add(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Children exist: pass the Profession and the list so the third level can show them
            // without another request. Request code 4 routes its result back through
            // onActivityResult.
            if (pro3List != null && pro3List.size() > 0) {
                Bundle bundle = new Bundle();
                //profession中含点击的专业，pro3List是第3级列表
                bundle.putSerializable("profession", profession);
                bundle.putSerializable("pro3List", pro3List);
                Intent intent = new Intent(mContext, UserInfoProfession3Activity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            } else {
                // No third level: profession3 is cleared so an earlier pick is not left behind,
                // and the name becomes the clicked second-level name. edit_type 8 and areasData
                // travel back with it.
                profession.profession3 = null;
                profession.name = mProfession.name;
                Bundle bundle = new Bundle();
                bundle.putInt("edit_type", 8);
                bundle.putSerializable("profession", profession);
                bundle.putStringArrayList("areasData",areasData);
                Intent intent = new Intent(mContext, UserInfoProfession1Activity.class);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 获取对应专业的第2级专业
     */
    class GetProfessionTask extends AsyncTask<Object, Integer, String> {

        /**
         * Decided on the main thread in onPreExecute, then read by doInBackground and
         * onPostExecute. A network state of 0 counts as offline; any other value counts as online.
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
            // The spinner shows only when online. Offline, no request is made, and onPostExecute
            // brings up the no-network layout, which is tappable to retry.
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
            // The spinner is hidden first, so it goes away in every outcome below.
            mProgress.setVisibility(View.GONE);
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoProfession2Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                // If parsing throws, the error is printed, professionData keeps its previous
                // value, and the adapter is refreshed with that value.
                professionData = CertifyUtil.getProfessionListFromJson(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter gets the same list reference as professionData, which keeps row
            // positions in the click handler aligned.
            usProfessionAdapter.setDataList(professionData);
            usProfessionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存用户信息到服务器
     */
    private class SaveUserInfoTask extends AsyncTask<String, Integer, String> {
        /**
         * Posts the token and the first- and second-level codes. On success it closes with
         * RESULT_OK and no data.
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
                    // The server receives profession1 under "profession" and profession2 under
                    // "profession2".
                    HashMap<String, Object> postParams = new HashMap<>();
                    postParams.put("token", token);
                    postParams.put("profession", profession.profession1);
                    postParams.put("profession2", profession.profession2);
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
                SnackbarUtil.showSingletonShort(UserInfoProfession2Activity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoProfession2Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                // Only a non-empty err_msg is treated as failure, and its text is shown. Anything
                // else counts as a successful save.
                if (!TextUtils.isEmpty(json.optString("err_msg"))) {
                    SnackbarUtil.showSingletonShort(UserInfoProfession2Activity.this, json.getString("err_msg"));
                    return;
                }
                SnackbarUtil.showSingletonShort(UserInfoProfession2Activity.this, "修改成功");
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(UserInfoProfession2Activity.this, e.getMessage());
            }
        }
    }
}
