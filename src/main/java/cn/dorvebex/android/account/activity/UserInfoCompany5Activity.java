/*
 * Lets a signed-in user pick a hospital from a list fetched for the company's third-level value,
 * then returns the updated Company to the screen that opened this one. onCreate checks the stored
 * token, reads the "company" and "from" extras, sets up the views and starts GetCompanyTask. That
 * task fills the shared companyData list, and the adapter and the click handler both read from it.
 * Tapping a row either returns the Company at once or opens a manual-entry editor, and
 * onActivityResult forwards what the editor or the search screen sends back. SaveUserInfoTask
 * posts the four company levels with the token and closes the screen when the server sends back no
 * err_msg.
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
import android.widget.TextView;

import cn.dorvebex.android.account.adapter.UserInfoCompanyAdapter;
import cn.dorvebex.android.account.model.Company;
import cn.dorvebex.android.account.model.DorvebexUser;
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

public class UserInfoCompany5Activity extends BaseActivity {

	private Context mContext;
	private UserInfoCompanyAdapter usCompanyAdapter;
	private ArrayList<Company> companyData;
	private String token, from;
	private LinearLayout layout_no_net;
	private Company company;
	private ListView us_company_list;
	private GetCompanyTask gcTask;
	private View mProgress;
	private SaveUserInfoTask usTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_certify_mul_select_company);
		mContext = this;
		
		// 获取用户登陆信息
		token = SharedManager.userConfig.getString("user_token", "");
		// With no token, the screen opens the login page if one is available, then finishes before
		// any view or task is created. onDestroy still runs, so its null checks matter.
		if(TextUtils.isEmpty(token)) {
			Intent intent = AccountUtil.getLoginIntent(mContext, null, null, null);
			if(intent != null) {
				startActivity(intent);
			}
			finish();
			return;
		}

		Intent intent = getIntent();
		if(intent != null) {
			Bundle extras = intent.getExtras();
			// The caller must supply a Company, because its company3 is read directly when the
			// first request is started below.
			company = (Company) extras.getSerializable("company");
			from = extras.getString("from");
		}
		
		this.initViews();
		this.initListeners();
		
		// company3 is converted to text because GetCompanyTask takes it as a String.
		gcTask = new GetCompanyTask(String.valueOf(company.company3));
		gcTask.execute();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // 结束后台任务
        if (gcTask != null) {
            // A task cancelled before it completes skips onPostExecute, so it does not touch this
            // screen's views after it is destroyed.
            gcTask.cancel(true);
            gcTask = null;
        }
        if (usTask != null) {
            usTask.cancel(true);
            usTask = null;
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so an OK result from either the editor (code 4) or the
		// search screen (code 1) is passed on unchanged as this screen's own result.
		if(resultCode == RESULT_OK) {
			Intent intent = new Intent(mContext, UserInfoCompany4Activity.class);
			Bundle buddle = data.getExtras();
			intent.putExtras(buddle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private void initViews() {
		setHeaderTitle("选择医院");
		setHeaderBack();
        setWin4TransparentStatusBar();

        us_company_list = (ListView)findViewById(R.id.listview1);
        // companyData is still null here. The adapter only gets rows when GetCompanyTask calls
        // setDataList.
        usCompanyAdapter = new UserInfoCompanyAdapter(mContext, companyData);
        us_company_list.setAdapter(usCompanyAdapter);
        
        mProgress = findViewById(R.id.progress);
        layout_no_net = (LinearLayout)findViewById(R.id.layout_no_net);
	}
	
	private void initListeners() {
		us_company_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// id 为 -1 的项表示手动填写
				company.company4 = companyData.get(pos).id;
				if(company.company4 != -1) {
					company.name = companyData.get(pos).name;
					Bundle bundle = new Bundle();
					// The Company is returned under the "edit_type" key, while the editor below is
					// given the same value under "type".
					bundle.putInt("edit_type", 6);
					bundle.putSerializable("company", company);
					Intent intent = new Intent(mContext, UserInfoCompany4Activity.class);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 6);
					bundle.putSerializable("company", company);
					Intent intent = new Intent(mContext, UserInfoEditActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 4);
				}
			}
		});
		
		layout_no_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An AsyncTask can run only once, so each retry cancels any earlier task and
				// builds a new one.
				if(gcTask != null) {
					gcTask.cancel(true);
				}
				gcTask = new GetCompanyTask(String.valueOf(company.company3));
				gcTask.execute();
			}
		});
		
		TextView tv_search = (TextView)findViewById(R.id.tv_search);
		if(tv_search != null) {
			tv_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The search screen gets a new user object that carries only the current
					// Company, plus the search origin.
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
	
	//提交单位信息
	@SuppressWarnings("unused")
	private class SaveUserInfoTask extends AsyncTask<String, Integer, String> {

		private boolean hasNetwork = false;
		private Exception mException;

		@Override
		protected void onPreExecute() {
			int netState = DeviceUtil.getNetworkState(mContext);
			// A network state of 0 is treated as no connection, and doInBackground then skips the
			// request.
			hasNetwork = netState != 0;
		}

		@Override
		protected String doInBackground(String... params) {
			String str = null;
			try {
				if(hasNetwork) {
					HashMap<String, Object> fields = new HashMap<String,Object>();
					fields.put("token", token);
					fields.put("company1", company.company1);
					fields.put("company2", company.company2);
					fields.put("company3", company.company3);
					fields.put("company4", company.company4);
					str = DorvebexUserApi.saveUserInfoDetail(fields, null);
				}
			} catch (Exception e) {
				mException = e;
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// Checks run in this order: no network, then a thrown exception, then an empty reply,
			// which is ignored without any message.
			if(!hasNetwork) {
				SnackbarUtil.showSingletonShort(UserInfoCompany5Activity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
				return;
			} 
			if(mException != null) {
				SnackbarUtil.showSingletonShort(UserInfoCompany5Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
				return;
			}
			if(TextUtils.isEmpty(result)) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// optString returns an empty string when err_msg is missing, so a reply without
				// that key counts as a success.
				String errMsg = jsonObject.optString("err_msg");
				if(!TextUtils.isEmpty(errMsg)) {
					SnackbarUtil.showSingletonShort(UserInfoCompany5Activity.this, jsonObject.getString("err_msg"));
				} else {
					SnackbarUtil.showSingletonShort(UserInfoCompany5Activity.this, "修改成功");
					setResult(RESULT_OK);
					finish();
				}
			} catch (Exception e) {
				SnackbarUtil.showSingletonShort(UserInfoCompany5Activity.this, e.getMessage());
			}
		}
	}
	
	// 获取医院列表
	class GetCompanyTask extends AsyncTask<Object, Integer, String> {

		private boolean hasNetwork = false;
		private Exception mException;
		private String company3;

		GetCompanyTask(String company3) {
			super();
			this.company3 = company3;
		}

		@Override
		protected void onPreExecute() {
			int netState = DeviceUtil.getNetworkState(mContext);
			hasNetwork = netState != 0;
			// The progress view is shown only when a request will be made. Without a network,
			// onPostExecute shows the retry layout instead.
			if(hasNetwork) {
				mProgress.setVisibility(View.VISIBLE);
				layout_no_net.setVisibility(View.GONE);
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			String str = null;
			try {
				if(hasNetwork) {
					str = DorvebexUserApi.getHospitalList(company3, company.level);
				}
			} catch (Exception e) {
				mException = e;
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress view is hidden on every path that reaches onPostExecute.
			mProgress.setVisibility(View.GONE);
			if(!hasNetwork) {
				layout_no_net.setVisibility(View.VISIBLE);
				return;
			}

			if(mException != null) {
				SnackbarUtil.showSingletonShort(UserInfoCompany5Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
				return;
			}

			if(TextUtils.isEmpty(result)) {
				return;
			}
			try {
				// For example, three parsed hospitals give four rows, and the last is the
				// manual-entry row with id -1. If parsing throws, that row is not added and
				// companyData keeps its earlier value.
				companyData = CertifyUtil.getCompanyListFromJson(result);
				if(companyData == null) {
					companyData = new ArrayList<>();
				}
				Company ccData = new Company();
				ccData.id = -1L;
				ccData.name = "其他（手动填写）";
				companyData.add(ccData);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The adapter is refreshed even after a parse exception, using whatever companyData
			// then holds.
			usCompanyAdapter.setDataList(companyData);
			usCompanyAdapter.notifyDataSetChanged();
		}
	}

}
