/*
 * Shows the fourth picker step, a list of institution type names fetched for company.company3.
 * Unlike the earlier steps, the reply is parsed here: a "data_list" array of plain strings becomes
 * Company objects that carry only a name. A tap stores that name in company.level, not an id, and
 * opens UserInfoCompany5Activity with the same company and "from". GetCompanyTask checks
 * connectivity on the UI thread, fetches in the background and refills the adapter, or shows a
 * retry layout when offline. Any RESULT_OK from a child screen is forwarded to the caller and this
 * screen finishes.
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
import android.widget.TextView;

import cn.dorvebex.android.account.adapter.UserInfoCompanyAdapter;
import cn.dorvebex.android.account.model.Company;
import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医疗卫生机构类型列表
 */
public class UserInfoCompany4Activity extends BaseActivity {

    private ListView us_company_list;
    private UserInfoCompanyAdapter usCompanyAdapter;

    private ArrayList<Company> companyData;
    private Context mContext;
    private Company company;
    private String from;
    private GetCompanyTask gcTask;
    private View mProgress;
    private LinearLayout layout_no_net;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_certify_mul_select_company);
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // company must already hold company3, which initViews turns into the first request id.
            company = (Company) bundle.getSerializable("company");
            from = bundle.getString("from");
        }
        // initViews starts the first fetch itself, after the progress and no-network views are
        // found, because the task's callbacks need them.
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gcTask != null) {
            // cancel(true) makes AsyncTask skip onPostExecute, so a late reply cannot touch a
            // destroyed screen.
            gcTask.cancel(true);
            gcTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from request codes 4 and 1 are handled the same way: the child's extras are
        // passed up unchanged, and a cancelled child leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(mContext, UserInfoCompany3Activity.class);
            intent.putExtras(data.getExtras());
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    private void initViews() {
        setHeaderTitle("选择医疗卫生机构类型");
        setHeaderBack();
        setWin4TransparentStatusBar();

        us_company_list = (ListView) findViewById(R.id.listview1);

        // companyData is null here; rows appear only after onPostExecute sets a parsed list.
        usCompanyAdapter = new UserInfoCompanyAdapter(mContext, companyData);
        us_company_list.setAdapter(usCompanyAdapter);
        mProgress = findViewById(R.id.progress);
        layout_no_net = (LinearLayout) findViewById(R.id.layout_no_net);
        gcTask = new GetCompanyTask(String.valueOf(company.company3));
        gcTask.execute();

    }

    private void initListeners() {
        us_company_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                // Only name is filled on these entries, so the type name itself is what moves
                // forward; going back and tapping again overwrites company.level.
                company.level = companyData.get(position).name;
                bundle.putSerializable("company", company);
                bundle.putString("from", from);
                Intent intent = new Intent(mContext, UserInfoCompany5Activity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            }
        });

        layout_no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running task is cancelled first so only the newest request can update the
                // list.
                if (gcTask != null) {
                    gcTask.cancel(true);
                }
                gcTask = new GetCompanyTask(String.valueOf(company.company3));
                gcTask.execute();
            }
        });

        TextView tv_search = (TextView) findViewById(R.id.tv_search);
        // The search entry exists only in some layouts; it opens CompanySearchActivity with the
        // company wrapped in a DorvebexUser.
        if (tv_search != null) {
            tv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DorvebexUser dorvebexUser = new DorvebexUser();
                    dorvebexUser.company = company;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dorvebex_user", dorvebexUser);
                    bundle.putString("search_from", from);
                    Intent intent = new Intent(mContext, CompanySearchActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });
        }
    }

    /**
     * 获取机构类型列表
     */
    class GetCompanyTask extends AsyncTask<Object, Integer, String> {
        private String companyId;
        private boolean hasNetwork = false;

        GetCompanyTask(String companyId) {
            this.companyId = companyId;
        }

        @Override
        protected void onPreExecute() {
            // A network state of 0 counts as offline; doInBackground then skips the API and
            // onPostExecute shows the retry layout.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
            }
        }

        private Exception mException;

        @Override
        protected String doInBackground(Object... params) {
            try {
                if (hasNetwork) {
                    return DorvebexUserApi.getHospitalList(companyId, null);
                }
            } catch (Exception e) {
                // Held for onPostExecute, which shows its message as a snackbar on the UI thread.
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            mProgress.setVisibility(View.GONE);
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            }

            if (mException != null) {
                SnackbarUtil.showSingletonShort(UserInfoCompany4Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            // An empty body leaves the previous list on screen.
            if (TextUtils.isEmpty(json)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                String errMsg = jsonObject.optString("err_msg");
                // A non-empty err_msg is turned into an exception so it falls into the catch
                // below: the stack trace is printed, and the old list is given to the adapter
                // again without any message to the user.
                if (!TextUtils.isEmpty(errMsg)) {
                    throw new Exception(errMsg);
                }
                // data_list 为类型名称的字符串数组
                JSONArray jsonArray = jsonObject.optJSONArray("data_list");
                // A missing or empty data_list returns before the adapter is touched, so the
                // previous rows stay visible.
                if (jsonArray == null || jsonArray.length() == 0) {
                    return;
                }
                ArrayList<Company> data = new ArrayList<>();
                // For example, a data_list of two strings yields two Company entries whose name
                // fields hold those strings in order; optString turns a non-string element into
                // its text form.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String levelName = jsonArray.optString(i);
                    Company companyObj = new Company();
                    companyObj.name = levelName;
                    data.add(companyObj);
                }
                // companyData is replaced only after the whole array is read, so a failure during
                // the loop keeps the old list.
                companyData = data;
            } catch (Exception e) {
                e.printStackTrace();
            }
            usCompanyAdapter.setDataList(companyData);
            usCompanyAdapter.notifyDataSetChanged();
        }
    }

}
