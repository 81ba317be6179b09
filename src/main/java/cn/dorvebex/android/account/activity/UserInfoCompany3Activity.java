/*
 * Shows the third level of the company picker. It lists the children of company.company2 and, on a
 * tap, stores the picked id in company.company3 and opens UserInfoCompany4Activity with the same
 * company and "from". GetCompanyTask decides on the UI thread whether a network is present,
 * fetches JSON in the background and refills the adapter, or reveals a no-network layout that
 * restarts the fetch when tapped. A RESULT_OK from any child screen is forwarded to the caller and
 * this screen finishes.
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
import cn.dorvebex.android.account.util.CertifyUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.ArrayList;

/**
 * 县区列表
 *
 */
public class UserInfoCompany3Activity extends BaseActivity {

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
			// The received company must already hold company2, since initViews builds the first
			// request from it.
			company = (Company) bundle.getSerializable("company");
			from = bundle.getString("from");
		}
		// Unlike the second-level screen, the first fetch starts at the end of initViews, after
		// mProgress and layout_no_net are found, which the task's callbacks need.
		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gcTask != null) {
			// With cancel(true), onPostExecute is not called, so a finished request cannot update
			// a destroyed screen.
			gcTask.cancel(true);
			gcTask = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the level-4 pick (request 4) and search (request 1) end up here; the child's extras
		// pass through unchanged to the caller.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(mContext, UserInfoCompany2Activity.class);
			intent.putExtras(data.getExtras());
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
	}

	private void initViews() {
		setHeaderTitle("选择县区");
		setHeaderBack();
		setWin4TransparentStatusBar();

		us_company_list = (ListView) findViewById(R.id.listview1);

		// companyData is null at this point; the list stays empty until onPostExecute supplies
		// data.
		usCompanyAdapter = new UserInfoCompanyAdapter(mContext, companyData);
		us_company_list.setAdapter(usCompanyAdapter);
		mProgress = findViewById(R.id.progress);
		layout_no_net = (LinearLayout)findViewById(R.id.layout_no_net);
		gcTask = new GetCompanyTask(String.valueOf(company.company2));
		gcTask.execute();

	}

	private void initListeners() {
		us_company_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Bundle bundle = new Bundle();
				// Mutates the shared company, so a second tap after returning replaces company3
				// before the next screen starts.
				company.company3 = companyData.get(position).id;
				bundle.putSerializable("company", company);
				bundle.putString("from", from);
				Intent intent = new Intent(mContext, UserInfoCompany4Activity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			}
		});

		layout_no_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the running task means only the newest request can reach
				// onPostExecute.
				if (gcTask != null) {
					gcTask.cancel(true);
				}
				gcTask = new GetCompanyTask(String.valueOf(company.company2));
				gcTask.execute();
			}
		});

		TextView tv_search = (TextView) findViewById(R.id.tv_search);
		// tv_search may be missing from the layout; the search screen gets the company inside a
		// DorvebexUser plus "search_from".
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
	 * 获取下级单位列表
	 *
	 */
	class GetCompanyTask extends AsyncTask<Object, Integer, String> {
		private String companyId;
		private boolean hasNetwork = false;

		GetCompanyTask(String companyId) {
			this.companyId = companyId;
		}

		@Override
		protected void onPreExecute() {
			// A state of 0 means offline; then no request is made and onPostExecute shows the
			// retry layout instead of the list.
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
				// Saved for onPostExecute, which shows its message in a snackbar on the UI thread.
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
				SnackbarUtil.showSingletonShort(UserInfoCompany3Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
				return;
			}
			// An empty body keeps the old list and shows nothing.
			if (TextUtils.isEmpty(json)) {
				return;
			}
			try {
				// On a parse failure companyData keeps its previous value, which is passed to the
				// adapter again.
				companyData = CertifyUtil.getCompanyListFromJson(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			usCompanyAdapter.setDataList(companyData);
			usCompanyAdapter.notifyDataSetChanged();
		}
	}

}
