/*
 * Shows the first level of a two-level title category list and passes the user's pick back to the
 * caller. onCreate reads the Carclass sent under "carclass", and initViews binds the list to an
 * adapter that starts with no data, then starts GetCarclassTask with no parent code. The task's
 * onPostExecute puts the parsed list into the adapter. Tapping a row writes that row's code and
 * name into the shared Carclass and opens the second level for a result. When the second level
 * returns RESULT_OK, this screen sends that result on to its own caller and closes.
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

import cn.dorvebex.android.account.adapter.UserInfoCarclassAdapter;
import cn.dorvebex.android.account.model.Carclass;
import cn.dorvebex.android.account.util.CertifyUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.ArrayList;

/**
 * 修改个人信息--选择职称第一级分类
 */
public class UserInfoCarclass1Activity extends BaseActivity {

	private View mProgress;
	private LinearLayout layout_no_net;

	/**
	 * Stays null until a load parses; the adapter gets it through setDataList, and row clicks
	 * index into it by position.
	 */
	private ArrayList<Carclass> carclassData;
	/**
	 * Object from the caller, changed in place by row clicks and sent on, so fields not set here
	 * pass through unchanged.
	 */
	private Carclass carclass;
	private UserInfoCarclassAdapter usCarclassAdapter;
	private ListView us_carclass_list;

	private Activity mContext;
	/**
	 * Latest load, kept so onDestroy and the retry click can cancel it.
	 */
	private GetCarclassTask gcTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_list);
		
		mContext = this;

		// 获取传递数据
		Intent mIntent = getIntent();
		if (mIntent != null) {
			// getExtras() is dereferenced directly, so a caller must supply extras.
			carclass = (Carclass) mIntent.getExtras().getSerializable("carclass");
		}
		
		
		// 初始化视图
		initViews();
		// 初始化监听器
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gcTask != null) {
			// AsyncTask skips onPostExecute once cancelled, so a finished load cannot touch views
			// after destroy.
			gcTask.cancel(true);
			gcTask = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is relayed; backing out of the second level leaves this list open for
		// another pick.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			// Extras are copied unchanged, so the second level's "edit_type" and "car_class" reach
			// this screen's caller.
			intent.putExtras(data.getExtras());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private void initViews() {
		setHeaderTitle("职称");
		setHeaderBack();
		setWin4TransparentStatusBar();

		us_carclass_list = (ListView) findViewById(R.id.us_list);
		usCarclassAdapter = new UserInfoCarclassAdapter(mContext, carclassData);
		us_carclass_list.setAdapter(usCarclassAdapter);

		mProgress = findViewById(R.id.progress);
		layout_no_net = (LinearLayout) findViewById(R.id.layout_no_net);

		// A null parent code requests the top level.
		gcTask = new GetCarclassTask(null);
		gcTask.execute();
	}

	private void initListeners() {
		us_carclass_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position matches carclassData because the adapter shows that same list.
				carclass.code = carclassData.get(position).code;
				carclass.title1 = carclassData.get(position).name;
				Bundle bundle = new Bundle();
				bundle.putSerializable("carclass", carclass);
				
				Intent intent = new Intent(mContext, UserInfoCarclass2Activity.class);
				intent.putExtras(bundle);
				// requestCode 4 is not checked on return; every RESULT_OK is handled alike.
				startActivityForResult(intent, 4);
			}
		});

		layout_no_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gcTask != null) {
					gcTask.cancel(true);
				}
				// An AsyncTask runs only once, so a retry needs a new instance.
				gcTask = new GetCarclassTask(null);
				gcTask.execute();
			}
		});
	}
	
	class GetCarclassTask extends AsyncTask<Object, Integer, String> {
		private boolean hasNetwork = false;
		private String mParentCode;
		private Exception mException;
		
		GetCarclassTask(String parentCode) {
			mParentCode = parentCode;
		}
		
		@Override
		protected void onPreExecute() {
			// Network state is read once, on the UI thread; 0 counts as offline, and the request
			// is then skipped.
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
					response = DorvebexUserApi.getCarclassList(mParentCode);
				}
			} catch (Exception e) {
				// The error is kept for onPostExecute, because views can only be touched on the UI
				// thread.
				mException = e;
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			mProgress.setVisibility(View.GONE);
			// Checks run in order: offline shows the retry layout, a caught exception shows its
			// message, and only then is the reply parsed.
			if (!hasNetwork) {
				layout_no_net.setVisibility(View.VISIBLE);
			} else if (mException != null) {
				SnackbarUtil.showSingletonShort(UserInfoCarclass1Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
			} else {
				// null ""
				if (TextUtils.isEmpty(response)) return;

				try {
					// If parsing throws, carclassData keeps its earlier value, and that list is
					// shown again.
					carclassData = CertifyUtil.getCarclassListFromJson(response);
				} catch (Exception e) {
					e.printStackTrace();
				}

				usCarclassAdapter.setDataList(carclassData);
				usCarclassAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
