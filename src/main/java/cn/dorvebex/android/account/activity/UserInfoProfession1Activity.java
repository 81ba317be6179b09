/*
 * Shows a list of professions loaded in the background by GetProfessionTask. A tap writes the
 * chosen entry's code into profession1 of the Profession object passed in by the caller, then
 * opens UserInfoProfession2Activity for a result. When that screen returns RESULT_OK, its extras
 * are forwarded unchanged as this screen's result and this screen finishes, so a choice made two
 * screens deep reaches the caller in one step. A tap on the no-network layout cancels any running
 * load and starts a new one.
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

import cn.dorvebex.android.account.adapter.UserInfoProfessionAdapter;
import cn.dorvebex.android.account.model.Profession;
import cn.dorvebex.android.account.util.CertifyUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.ArrayList;

public class UserInfoProfession1Activity extends BaseActivity {
    private Context mContext;
    // 专业列表
    private ArrayList<Profession> professionData;
    // 专业
    private UserInfoProfessionAdapter usProfessionAdapter;
    private ListView us_profession_list;
    private View mProgress;
    private LinearLayout layout_no_net;
    /**
     * Received from the caller and changed in place before it is passed on, so its other fields
     * travel to the next screen unchanged.
     */
    private Profession profession;
    private GetProfessionTask gpTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info_list);
        mContext = this;
        // 获取传过来的数据类型
        Intent i = getIntent();
        if (i != null) {
            profession = (Profession) i.getExtras().getSerializable("profession");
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
    }

    private void initViews() {
        setHeaderTitle("专业背景");
        setHeaderBack();
        setWin4TransparentStatusBar();
        us_profession_list = findViewById(R.id.us_list);
        // The adapter starts with professionData still null; the task hands it the loaded list
        // later through setDataList.
        usProfessionAdapter = new UserInfoProfessionAdapter(mContext,
                professionData);
        us_profession_list.setAdapter(usProfessionAdapter);
        mProgress = findViewById(R.id.progress);
        layout_no_net = findViewById(R.id.layout_no_net);
        // The null parent code is passed unchanged to DorvebexUserApi.getProfessionList.
        gpTask = new GetProfessionTask(null);
        gpTask.execute();
    }

    private void initListeners() {
        us_profession_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The position is looked up in professionData; after a successful load the
                        // adapter holds this same list.
                        profession.profession1 = professionData
                                .get(position).code;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("profession", profession);
                        Intent profession2_intent = new Intent(
                                mContext, UserInfoProfession2Activity.class);
                        profession2_intent.putExtras(bundle);
                        // Request code 4 is not checked in onActivityResult; any RESULT_OK is
                        // forwarded.
                        startActivityForResult(profession2_intent, 4);
                    }
                });
        layout_no_net.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An AsyncTask can execute only once, so each retry creates a new task, and
                // cancelling the old one keeps two loads from both filling the list.
                if (gpTask != null) {
                    gpTask.cancel(true);
                }
                gpTask = new GetProfessionTask(null);
                gpTask.execute();
            }
        });
    }

    class GetProfessionTask extends AsyncTask<Object, Integer, String> {

        private Exception mException;
        private String mParentCode;
        private boolean hasNetwork = false;

        GetProfessionTask(String parentCode) {
            this.mParentCode = parentCode;
        }

        @Override
        protected void onPreExecute() {
            // The spinner is shown and the retry layout hidden only when online; offline,
            // doInBackground skips the request.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Object... args) {
            String result = null;
            try {
                if (hasNetwork) {
                    result = DorvebexUserApi.getProfessionList(mParentCode);
                }
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is hidden on every outcome, and only the offline case shows the retry
            // layout.
            mProgress.setVisibility(View.GONE);
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoProfession1Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(result)) return;
            // If parsing throws, professionData keeps its previous value, and that value is what
            // the adapter receives below.
            try {
                // 获取专业列表
                professionData = CertifyUtil
                        .getProfessionListFromJson(result);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // 设置列表适配器
            usProfessionAdapter
                    .setDataList(professionData);
            usProfessionAdapter
                    .notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 当前页面两次弹出，用于回到用户资料编辑页面
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

}
