/*
 * Second level of the title category list: shows the children of the code picked on the first
 * level and returns the final pick. onCreate first needs a stored "user_token". Without one it
 * opens login, when an intent is available, and finishes before any view is built. Otherwise it
 * loads children with GetCarclassTask, using the Carclass's code as the parent. A tap fills title2
 * and name and returns the Carclass under "car_class" with "edit_type" 9 as RESULT_OK.
 * SaveUserInfoTask sends the token and both titles to the server, and on a reply without err_msg
 * it sets RESULT_OK and finishes.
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

import cn.dorvebex.android.account.adapter.UserInfoCarclassAdapter;
import cn.dorvebex.android.account.model.Carclass;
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

/**
 * 编辑个人信息--职称第二级分类
 */
public class UserInfoCarclass2Activity extends BaseActivity {

	private View mProgress;
	private LinearLayout layout_no_net;

	private ArrayList<Carclass> carclassData;
	private Carclass carclass;
	private UserInfoCarclassAdapter usCarclassAdapter;
	private ListView us_carclass_list;
	
	private GetCarclassTask gcTask;
	
	/**
	 * Login token from the shared user config; an empty value means no login. SaveUserInfoTask
	 * sends it with each save.
	 */
	private String token;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_list);
		
		mContext = this;
		
		// 读取登录信息
		token = SharedManager.userConfig.getString("user_token", "");
		// 没有token信息则跳转登录
		if (TextUtils.isEmpty(token)) {
			Intent intent = AccountUtil.getLoginIntent(mContext, null, null, null);
			if (intent != null) {
				startActivity(intent);
			}
			finish();
			// The return stops initViews from running, so no load starts on a screen that is
			// already finishing.
			return;
		}
		
		// 获取传递数据
		Intent mIntent = getIntent();
		if (mIntent != null) {
			// Same precondition as the first level: extras must exist and hold "carclass".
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
			gcTask.cancel(true);
			gcTask = null;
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

		// The code set by the first level's click becomes the parent code, so only that branch is
		// listed.
		gcTask = new GetCarclassTask(String.valueOf(carclass.code));
		gcTask.execute();
	}

	private void initListeners() {
		us_carclass_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// title2 and name both take the row's name; title1 and code stay as the first
				// level set them.
				carclass.title2 = carclassData.get(position).name;
				carclass.name = carclassData.get(position).name;

				Bundle bundle = new Bundle();
				// edit_type 9 passes through the first level's relay, which copies extras
				// unchanged, to the screen that opened it.
				bundle.putInt("edit_type", 9);
				bundle.putSerializable("car_class", carclass);
				
				// Only the extras of a result intent reach the caller. The target class does not
				// route the result, which goes to whichever activity started this one for result.
				Intent intent = new Intent(mContext, UserInfoCarclass1Activity.class);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		layout_no_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gcTask != null) {
					gcTask.cancel(true);
				}
				// Retry reuses the same parent code.
				gcTask = new GetCarclassTask(String.valueOf(carclass.code));
				gcTask.execute();
			}
		});
	}
	
	/**
	 * Saves title1 and title2 with the login token. On success it sets RESULT_OK with no data
	 * intent and finishes. Errors are shown as snackbars.
	 */
	private class SaveUserInfoTask extends AsyncTask<String, Integer, String> {

		private boolean hasNetwork = false;
		private Exception mException;
		
		@Override
		protected void onPreExecute() {
			// As in the list task, a network state of 0 means offline, and the request is skipped.
			hasNetwork = DeviceUtil.getNetworkState(mContext) == 0 ? false : true;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String response = null;
			try {
				if (hasNetwork) {
					HashMap<String, Object> requestData = new HashMap<String, Object>();
					requestData.put("token", token);
					requestData.put("title", carclass.title1);
					requestData.put("title2", carclass.title2);

					// requestData is the whole payload; the second argument is passed as null.
					response = DorvebexUserApi.saveUserInfoDetail(requestData, null);
				}
			} catch (Exception e) {
				mException = e;
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			if (!hasNetwork) {
				// Offline gives a fixed message here, unlike the list task, which shows the retry
				// layout.
				SnackbarUtil.showSingletonShort(UserInfoCarclass2Activity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
			} else if (mException != null) {
				SnackbarUtil.showSingletonShort(UserInfoCarclass2Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
			} else {
				// null ""
				if (TextUtils.isEmpty(response)) return;

				try {
					JSONObject jsonObject = new JSONObject(response);

					String err_msg = jsonObject.optString("err_msg");
					// optString returns "" for a missing key, so a reply with no err_msg counts as
					// success.
					if (!TextUtils.isEmpty(err_msg)) {
						SnackbarUtil.showSingletonShort(UserInfoCarclass2Activity.this, jsonObject.getString("err_msg"));
						return;
					} else {
						SnackbarUtil.showSingletonShort(UserInfoCarclass2Activity.this, "修改成功");
						// setResult without an intent gives the caller no extras.
						UserInfoCarclass2Activity.this.setResult(RESULT_OK);
						UserInfoCarclass2Activity.this.finish();
					}
				} catch (Exception e) {
					// A reply that is not JSON ends here, and the parser's message is shown.
					SnackbarUtil.showSingletonShort(UserInfoCarclass2Activity.this, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Same flow as the first level's loader, listing the children of the given parent category code.
	 */
	class GetCarclassTask extends AsyncTask<Object, Integer, String> {
		private boolean hasNetwork = false;
		private String mParentCode;
		private Exception mException;
		
		GetCarclassTask(String parentCode) {
			mParentCode = parentCode;
		}
		
		@Override
		protected void onPreExecute() {
			// Checked once per run, before doInBackground.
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
				mException = e;
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// The spinner is hidden on every path before the outcome is chosen.
			mProgress.setVisibility(View.GONE);
			if (!hasNetwork) {
				layout_no_net.setVisibility(View.VISIBLE);
			} else if (mException != null) {
				SnackbarUtil.showSingletonShort(UserInfoCarclass2Activity.this, mException.getMessage(), SnackbarIconEnum.NET);
			} else {
				// null ""
				if (TextUtils.isEmpty(response)) return;

				try {
					// A parse failure leaves the earlier list in place.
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
