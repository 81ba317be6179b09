/*
 * Loads a hospital list and lets the user pick one or search. onCreate reads "company" and "from"
 * from extras, binds an adapter that starts with no data, and starts GetCompanyTask. Tapping a row
 * stores that row's id in company.company1 and opens the second company screen with the Company
 * and "from". The search text opens a search screen with the Company wrapped in a DorvebexUser.
 * Any RESULT_OK from either screen is sent on to this screen's caller with "edit_type" set to 6,
 * and the screen finishes.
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
import android.widget.TextView;

import cn.dorvebex.android.account.adapter.UserInfoCompanyAdapter;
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

/**
 * 展示医院列表
 */
public class UserInfoCompany1Activity extends BaseActivity {
	
	private View mProgress;
	private LinearLayout layout_no_net;

	private Company company;
	/**
	 * Caller's tag, passed unchanged to both next screens, as "search_from" for search.
	 */
	private String from;
	private ArrayList<Company> companyData;
	private UserInfoCompanyAdapter usCompanyAdapter;
	private ListView us_company_list;

	private Activity mContext;
	private GetCompanyTask gcTask;
	/**
	 * The second screen uses request code 4 and search uses this one; onActivityResult ignores
	 * requestCode, so both are handled alike.
	 */
	public static final int REQUEST_CODE_COMPANY_SEARCH = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_certify_mul_select_company);
		
		mContext = this;

		// 获取传递数据
		Intent mIntent = getIntent();
		if (mIntent != null) {
			Bundle bundle = mIntent.getExtras();
			company = (Company) bundle.getSerializable("company");
			from = bundle.getString("from");
		}

		// 初始化视图
		initViews();
		// 初始化监听器
		initListeners();

		// Here the first load starts in onCreate after the listeners are set, so the views it
		// touches already exist.
		gcTask = new GetCompanyTask(null);
		gcTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (gcTask != null) {
			gcTask.cancel(true);
			gcTask = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			Bundle bundle = data.getExtras();
			// A missing bundle is replaced so edit_type can still be added; data itself is
			// dereferenced, so a RESULT_OK reply must carry an intent.
			if (bundle == null) {
				bundle = new Bundle();
			}
			// Overwrites any edit_type the child screen returned.
			bundle.putInt("edit_type", 6);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private void initViews() {
		setHeaderBack();
		setWin4TransparentStatusBar();

		us_company_list = (ListView) findViewById(R.id.listview1);
		usCompanyAdapter = new UserInfoCompanyAdapter(mContext, companyData);
		us_company_list.setAdapter(usCompanyAdapter);

		mProgress = findViewById(R.id.progress);
		layout_no_net = (LinearLayout) findViewById(R.id.layout_no_net);
	}

	private void initListeners() {
		us_company_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Only company1 changes; the Company's other fields keep the caller's values.
				company.company1 = companyData.get(position).id;
				Bundle bundle = new Bundle();
				bundle.putSerializable("company", company);
				bundle.putString("from", from);
				
				Intent intent = new Intent(mContext, UserInfoCompany2Activity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			}
		});

		layout_no_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gcTask != null) {
					gcTask.cancel(true);
				}
				gcTask = new GetCompanyTask(null);
				gcTask.execute();
			}
		});
		TextView tv_search = (TextView) findViewById(R.id.tv_search);
		// The click listener is attached only when the layout contains this view.
		if (tv_search != null) {
			tv_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The search screen expects a DorvebexUser that wraps the current company, plus
					// the original "from" value under a different key.
					DorvebexUser dorvebexUser = new DorvebexUser();
					dorvebexUser.company = company;
					Bundle bundle = new Bundle();
					bundle.putSerializable("dorvebex_user", dorvebexUser);
					bundle.putString("search_from", from);
					Intent intent = new Intent(mContext, CompanySearchActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_COMPANY_SEARCH);
				}
			});
		}
	}
	
	class GetCompanyTask extends AsyncTask<Object, Integer, String> {
		private boolean hasNetwork = false;
		/**
		 * Passed as the first argument of getHospitalList; every instance in this class is built
		 * with null.
		 */
		private String companyId;
		private Exception mException;
		
		GetCompanyTask(String companyid) {
			companyId = companyid;
		}
		
		@Override
		protected void onPreExecute() {
			// A network state of 0 counts as offline; the request is skipped and the retry layout
			// is shown afterward.
			hasNetwork = DeviceUtil.getNetworkState(mContext) == 0 ? false : true;
			if (hasNetwork) {
				mProgress.setVisibility(View.VISIBLE);
				layout_no_net.setVisibility(View.GONE);
			}
		}

		@Override
		protected String doInBackground(Object... arg0) {
			String response = null;
			try {
				if (hasNetwork) {
					response = DorvebexUserApi.getHospitalList(companyId, null);
				}
			} catch (Exception e) {
				mException = e;
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// The spinner is hidden on every path, including offline, where it was never shown.
			mProgress.setVisibility(View.GONE);
			if (!hasNetwork) {
				layout_no_net.setVisibility(View.VISIBLE);
			} else if (mException != null) {
				SnackbarUtil.showSingletonShort(UserInfoCompany1Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
			} else {
				if (TextUtils.isEmpty(response)) return;

				try {
					// If parsing throws, companyData keeps its earlier value, and that list is
					// shown again.
					companyData = CertifyUtil.getCompanyListFromJson(response);
				} catch (Exception e) {
					e.printStackTrace();
				}

				usCompanyAdapter.setDataList(companyData);
				usCompanyAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
