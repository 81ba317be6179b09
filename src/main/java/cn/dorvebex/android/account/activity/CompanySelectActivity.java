/*
 * Lets the user pick a hospital for certification one level at a time, up to level five, and hands
 * the updated user back up a chain of these screens. onCreate reads the type, the user, the parent
 * id and the level from the launching intent, then initView starts GetCompanyTask, which fetches
 * the children of mCompanyId on a background thread and fills the adapter. Picking an item writes
 * its code into the field of user_info.company that matches the current level. It then opens the
 * next level for a result or, at level five, returns the user or opens manual entry.
 * onActivityResult relays a RESULT_OK from a deeper screen upward so every open level closes
 * together.
 */
package cn.dorvebex.android.account.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorvebex.android.account.adapter.CompanyListAdapter;
import cn.dorvebex.android.account.model.Company;
import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.account.util.CertifyUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.ArrayList;

public class CompanySelectActivity extends BaseActivity {

    /**
     * Class names of the two certification screens; when the from extra matches either, selection
     * restarts at the top level with no parent.
     */
    private final String FROM1 = "DoctorCertifyUserInfoEditActivity";
    private final String FROM2 = "StudentCertifyUserInfoEditActivity";
    //页面处理正在加载弹窗
    private View mProgress;
    //无网络提示
    private LinearLayout layout_no_net;
    private ListView lv_data_list;
    private GetCompanyTask mCompanyTask;
    private ArrayList<Company> companyData;
    /**
     * Kind of list: 2 loads hospitals into user_info.company, 7 works on user_info.school, and 3,
     * 4 and 8 select other list APIs.
     */
    private int type;
    /**
     * Parent id whose children are requested; null asks for the top level.
     */
    private String mCompanyId;
    private CompanyListAdapter mCompanyListAdapter;
    private TextView tv_search;
    private DorvebexUser user_info;
    private String certify_from_spread;
    private String job_type;
    private String from;
    /**
     * Depth that decides which company field a pick fills; each deeper screen is started with this
     * value plus one.
     */
    private int level = 1;//表示传递进来的是几级 选择 默认一级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_certify_mul_select_company);
        mContext = this;
        Intent from_intent = getIntent();
        if (from_intent != null) {

            // Integer.MAX_VALUE as the default keeps a missing type out of every switch in this
            // class.
            type = from_intent.getIntExtra("type", Integer.MAX_VALUE);
            Bundle bundle = from_intent.getExtras();

            if (bundle != null) {
                user_info = (DorvebexUser) bundle.getSerializable("dorvebex_user");
                certify_from_spread = bundle.getString("certify_from_spread");
                job_type = bundle.getString("job_type");
            }
            from = from_intent.getStringExtra("from");

            // Starting from the user's stored id makes the screen list the children of the current
            // choice, e.g. type 2 with company.id 12 requests the children of "12".
            if (user_info != null) {
                switch (type) {
                    case 2:
                        mCompanyId = user_info.company.id != null ? user_info.company.id.toString() : null;
                        break;
                    case 7:
                        mCompanyId = user_info.school.id != null ? user_info.school.id.toString() : null;
                        break;
                }
            } else {
                mCompanyId = null;
            }

            //表示上一级别是认证页面

            if (FROM1.equals(from) || FROM2.equals(from)) {
                level = 1;
                mCompanyId = null;
            } else {
                level = from_intent.getIntExtra("level", 1);
            }

        }

        initView();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the next level or the manual entry screen, 1 the search screen. Its
        // result is passed straight back so the whole chain closes at once.
        if (resultCode == RESULT_OK && (requestCode == 2 || requestCode == 1)) {
            if (data != null) {
                DorvebexUser user = (DorvebexUser) data.getSerializableExtra("dorvebex_user");
                Bundle bundle = new Bundle();
                bundle.putSerializable("dorvebex_user", user);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        // A certify-complete result is relayed upward and marks the user as being certified. Here
        // user_info must be non-null or this line throws.
        if (resultCode == UserInfoActivity.RESULT_CODE_CERTIFY_COMPLETE) {
            user_info.is_certifing = "Y";
            setResult(resultCode);
            finish();
        } else {
            setResult(resultCode);
        }
    }

    @Override
    protected void setHeaderBack() {
        View view = findViewById(R.id.app_header_left);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back depends on type: type 2 just closes, types 3, 4 and 7 reopen their
                    // certification edit page with the current user, and any other type leaves the
                    // button doing nothing.
                    switch (type) {
                        case 2:
                        	finish();
                            break;
                        case 3:
                        case 4:
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("dorvebex_user", user_info);
                            bundle.putString("certify_from_spread", certify_from_spread);
                            bundle.putString("job_type", job_type);
                            Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Calling finish after startActivity replaces this screen with the
                            // edit page instead of leaving it underneath.
                            finish();
                            break;
                        case 7:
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
    }

    /**
     * 页面初始化
     */
    private void initView() {
        // 设置Android 状态栏的背景颜色
        setWin4TransparentStatusBar();
        lv_data_list = (ListView) findViewById(R.id.listview1);
        mProgress = findViewById(R.id.progress);
        layout_no_net = (LinearLayout) findViewById(R.id.layout_no_net);
        // initTask needs lv_data_list, mProgress and layout_no_net found first, because the task
        // and its callbacks use them.
        initTask();
        setHeaderBack();
        // tv_search is only found here, so onCreate must run initListener after initView, since
        // initListener sets its click handler.
        tv_search = (TextView) findViewById(R.id.tv_search);
    }

    /**
     * 页面监听初始化
     */
    private void initListener() {

        //重新加载
        layout_no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying goes through initTask, which builds a fresh adapter and task, because
                // an AsyncTask instance can be executed only once.
                initTask();
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("dorvebex_user", user_info);
                bundle.putString("certify_from_spread", certify_from_spread);
                bundle.putString("job_type", job_type);
                Intent intent = new Intent(mContext, CompanySearchActivity.class);
                intent.putExtras(bundle);
                // Request code 1 marks the search screen, so onActivityResult can relay the user
                // it returns.
                startActivityForResult(intent, 1);
            }
        });
    }

    private void initTask() {
        // Only type 2 gets an adapter, a load and a click handler; for every other type the list
        // is left without data.
        if (type == 2) {
            // companyData is still null on the first run; the list receives its data later in
            // onPostExecute through setDataList.
            mCompanyListAdapter = new CompanyListAdapter(mContext, companyData);
            lv_data_list.setAdapter(mCompanyListAdapter);

            mCompanyTask = new GetCompanyTask(mCompanyId);
            mCompanyTask.execute();

            lv_data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //选择的是医院
                	user_info.company.id = companyData.get(position).id;
                	
                	// company.level is cleared on every pick and filled again only by a pick at
                	// level 4.
                	user_info.company.level = "";
                	
                	// Levels 1, 2, 3 and 5 store the item's code in company1, company2, company3
                	// and company4; level 4 stores the item's name in company.level instead.
                	switch (level){
                		case 1:
                			user_info.company.company1=companyData.get(position).code;
                			break;
                		case 2:
                			user_info.company.company2=companyData.get(position).code;
                			break;
                		case 3:
                			user_info.company.company3=companyData.get(position).code;
                			break;
                		case 4:
                			user_info.company.level=companyData.get(position).name;
                			break;
                		case 5:
                			user_info.company.company4=companyData.get(position).code;
                			break;
                	}
                	
                	//还可以继续选择下级
                	if (level < 5) {
                		// Below level 5 the next screen is opened for a result with request code 2
                		// and level plus one, e.g. a pick at level 3 opens level 4; its answer
                		// comes back through onActivityResult.
                		int nextLevel = level + 1;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("dorvebex_user", user_info);
                        bundle.putString("certify_from_spread", certify_from_spread);
                        bundle.putString("job_type", job_type);
                        Intent intent = new Intent(mContext, SelectActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("level", nextLevel);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                	}else{
                		// company4 was just set from the picked code, so the appended manual entry
                		// item with code -1 leads to manual entry, while any real code copies the
                		// item's name and returns RESULT_OK to the caller.
                		if (user_info.company.company4 != -1) {
                			Bundle bundle = new Bundle();
                			user_info.company.name = companyData.get(position).name;
                			bundle.putSerializable("dorvebex_user", user_info);
                			bundle.putString("certify_from_spread", certify_from_spread);
                			bundle.putString("job_type", job_type);
                			Intent intent = new Intent(mContext,DoctorCertifyUserInfoEditActivity.class);
                			intent.putExtras(bundle);
                			// The intent's target class is never started; only its extras reach
                			// the caller through setResult.
                			setResult(RESULT_OK,intent);
                			finish();
                		}else{
                			// 选择 其他  需要填写单位
                			Bundle bundle = new Bundle();
                			bundle.putSerializable("dorvebex_user", user_info);
                			bundle.putString("certify_from_spread", certify_from_spread);
                			bundle.putString("job_type", job_type);
                			Intent intent = new Intent(mContext,NoSelectEditActivity.class);
                			intent.putExtras(bundle);
                			// The type tells the manual entry screen to write company_other.
                			intent.putExtra("type", type);
                			startActivityForResult(intent, 2);
                		}
                		
                	}
                }
            });
        }
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCompanyTask != null) {
            // Cancelling keeps onPostExecute from running against the views of a destroyed screen;
            // the framework calls onCancelled instead.
            mCompanyTask.cancel(true);
            mCompanyTask = null;
        }
    }

    /**
     * 获取数据的异步操作
     */
    class GetCompanyTask extends AsyncTask<Object, Integer, String> {

        /**
         * Parent id passed to the list API; null asks for the root list.
         */
        private String mParentCode;
        /**
         * Set on the UI thread in onPreExecute and read by doInBackground and onPostExecute, so it
         * stays fixed for the task's whole run.
         */
        private boolean hasNetwork = false;
        /**
         * Holds a failure from the background call so onPostExecute can show its message on the UI
         * thread.
         */
        private Exception mException;

        GetCompanyTask(String parentCode) {
            mParentCode = parentCode;
        }

        @Override
        protected void onPreExecute() {
            // A network state of 0 counts as offline; then no request is made and the spinner
            // stays hidden.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            try {
                // When offline, or for a type with no case, the result stays null.
                if (hasNetwork) {
                    switch (type) {
                        case 2:
                            result = DorvebexUserApi.getHospitalList(mParentCode, null);
                            break;
                        case 3:
                            result = DorvebexUserApi.getProfessionList(mParentCode);
                            break;
                        case 4:
                            result = DorvebexUserApi.getCarclassList(mParentCode);
                            break;
                        case 7:
                            result = DorvebexUserApi.getSchoolList(mParentCode);
                            break;
                        case 8:
                            result = DorvebexUserApi.getProfessionList(mParentCode);
                            break;
                    }
                }
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is hidden on every outcome; offline shows the retry layout, an exception
            // shows its message in a snackbar, and a null or empty result leaves the list
            // unchanged.
            mProgress.setVisibility(View.GONE);
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
            } else {
                if (mException != null) {
                    SnackbarUtil.showSingletonShort(CompanySelectActivity.this,
                            mException.getMessage(), SnackbarIconEnum.NET);
                } else {
                    if (!TextUtils.isEmpty(result)) {
                        switch (type) {
                            case 2:
                                try {
                                    // A parse failure is only logged, and companyData keeps its
                                    // earlier value, which may be null.
                                    companyData = CertifyUtil.getCompanyListFromJson(result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                
                                // The last level always gets a manual entry item with id and code
                                // -1, even when nothing was parsed; the click handler recognises
                                // it by company4 being -1.
                                if (level == 5) {
                                	if (companyData == null)
                                        companyData = new ArrayList<Company>();
                                	Company company = new Company();
                                	company.id = -1L;
                                	company.code = -1L;
                                	company.name = "其他（手动填写）";
                                	companyData.add(company);
								}
                                mCompanyListAdapter.setDataList(companyData);
                                mCompanyListAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                }
            }
        }
    }

}
