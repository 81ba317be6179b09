/*
 * Shows the first level of a school picker and passes the choice on to the second level. onCreate
 * reads a School from the "school" extra, and initViews starts a GetSchoolTask that fills the list
 * adapter. Clicking a row writes that row's id into school.school1 and opens
 * UserInfoSchool2Activity with request code 4. When that screen returns RESULT_OK with extras, the
 * extras are passed back to this screen's caller and this screen closes. Tapping the no-network
 * layout cancels any running load and starts a new one.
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

import cn.dorvebex.android.account.adapter.UserInfoSchoolAdapter;
import cn.dorvebex.android.account.model.School;
import cn.dorvebex.android.account.util.CertifyUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.ArrayList;

/**
 * 学校第一层级
 * 
 */
public class UserInfoSchool1Activity extends BaseActivity{
	
	/**
	 * Holds the selection being built across levels; it reaches the next screen through the
	 * intent.
	 */
	private School school;
	/**
	 * Stays null until a load succeeds. Clicks look rows up here by position, so it must match
	 * what the adapter shows.
	 */
	private ArrayList<School> schoolData;
	private ListView uis_school_list;
	private UserInfoSchoolAdapter usSchoolAdapter;
	private Context mContext;
	private GetSchoolTask gsTask;
	private View mProgress;
	private LinearLayout layout_no_net;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_list);
		mContext = this;
		
		Intent intent = getIntent();
		if (intent!=null) {
			// The launching intent must carry extras with a "school" entry, because a null
			// getExtras() result would throw here.
			school = (School) intent.getExtras().getSerializable("school");
		}
		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(gsTask!=null) {
			gsTask.cancel(true);
			gsTask = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the second-level screen started with code 4 are forwarded; a cancelled
		// pick keeps this screen open.
		if (requestCode==4&&resultCode==RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras!=null) {
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	private void initViews() {
		setHeaderTitle("学校");
		setHeaderBack();
		setWin4TransparentStatusBar();
		uis_school_list = findViewById(R.id.us_list);
		// The adapter starts with the null list and is filled later by
		// GetSchoolTask.onPostExecute.
		usSchoolAdapter = new UserInfoSchoolAdapter(mContext, schoolData);
		uis_school_list.setAdapter(usSchoolAdapter);
		mProgress = findViewById(R.id.progress);
		layout_no_net = findViewById(R.id.layout_no_net);
		gsTask = new GetSchoolTask(null);
		gsTask.execute();
	}

	private void initListeners() {
		uis_school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Bundle bundle = new Bundle();
				// arg2 is the clicked position and is used directly as an index into schoolData.
				school.school1 = schoolData.get(arg2).id;
				bundle.putSerializable("school", school);
				Intent intent = new Intent(mContext, UserInfoSchool2Activity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			}
		});
		layout_no_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(gsTask!=null) {
					// cancel(true) keeps the earlier task's onPostExecute from running, so it
					// cannot overwrite the list after the new load starts.
					gsTask.cancel(true);
				}
				gsTask = new GetSchoolTask(null);
				gsTask.execute();
			}
		});
	}
	
	/**
	 * 获取学校
	 * 
	 *
	 */
	class GetSchoolTask extends AsyncTask<Object, Integer, String>{
		
		private boolean hasNetwork = false;
		private String schoolId;

		private Exception mException;

		GetSchoolTask(String id) {
			schoolId = id;
		}
		
		@Override
		protected void onPreExecute() {
			// Computed on the UI thread before the background step, which fetches only when this
			// is true.
			hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;

			if (hasNetwork) {
				mProgress.setVisibility(View.VISIBLE);
				layout_no_net.setVisibility(View.GONE);
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			String responseData = null;
			try {
				if (hasNetwork) {
					// schoolId is null for every task this screen creates.
					responseData = DorvebexUserApi.getSchoolList(schoolId);
				}
			} catch (Exception e) {
				mException = e;
			}
			return responseData;
		}

		@Override
		protected void onPostExecute(String responseData) {
			// The spinner is hidden on every outcome. The no-network layout, which doubles as a
			// retry button, is shown again only when there was no network.
			mProgress.setVisibility(View.GONE);
			if (!hasNetwork) {
				layout_no_net.setVisibility(View.VISIBLE);
				return;
			}

			if (mException != null) {
				SnackbarUtil.showSingletonShort(UserInfoSchool1Activity.this, mException.getMessage(),
						SnackbarIconEnum.NET);
				return;
			}

			if (TextUtils.isEmpty(responseData)) {
				return;
			}

			try {
				// If parsing throws, schoolData keeps its previous value, which is still handed to
				// the adapter below.
				schoolData = CertifyUtil.getSchoolListFromJson(responseData);
			} catch (Exception e) {
				e.printStackTrace();
			}

			usSchoolAdapter.setDataList(schoolData);
			usSchoolAdapter.notifyDataSetChanged();
		}
	}
}
