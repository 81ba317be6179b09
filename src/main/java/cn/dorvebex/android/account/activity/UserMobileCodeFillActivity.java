/*
 * The SMS-code step of changing the user's phone number. It needs a user token and a "mobile"
 * extra; without either it closes at once. The code typed in is sent with the userid, mobile and
 * "type" to updMobile. On success the screen closes with RESULT_OK and the mobile in its result.
 * The retry text opens a bottom dialog that can request a new code through GetCode4MobileUpdTask.
 * Both tasks and the dialog are released in onDestroy.
 */
package cn.dorvebex.android.account.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import org.json.JSONObject;

/**
 * 修改手机号 - 校验手机验证码
 * 必要参数：新手机号（mobile）、type
 */
public class UserMobileCodeFillActivity extends BaseActivity {

	/**
	 * Shows the code-sent message; it is set again after a successful resend.
	 */
	private TextView tv_tip;
	private TextView tv_mobile;
	private Button btn_commit;
	private EditText et_code;
	private TextView tv_retry;

	/**
	 * Built on the first tap of tv_retry and reused after that; dismissed and cleared in
	 * onDestroy.
	 */
	private Dialog mCodeActionDialog;

	private MobileUpdTask mMobileUpdTask;
	private GetCode4MobileUpdTask mGetCode4MobileUpdTask;

	private long userid;
	private String token;
	private String mobile;
	/**
	 * Taken from the extras as given and passed unchanged to both updMobile and getCode4UpdMobile.
	 */
	private String type;
	/**
	 * Filled from et_code when commit is tapped, and read by MobileUpdTask in the background.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_mobile_code_fill);
		mContext = this;

		// token
		token = UserUtil.getUserToken();
		// With no token the screen just closes; no login screen is opened here.
		if (TextUtils.isEmpty(token)) {
			finish();
			return;
		}

		// 接收参数
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mobile = bundle.getString("mobile");
				type = bundle.getString("type");
			}
		}

		// The mobile number is both displayed and sent, so the screen cannot work without it.
		if (TextUtils.isEmpty(mobile)) {
			finish();
			return;
		}

		// userid
		userid = UserUtil.getUserid();

		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMobileUpdTask != null) {
			mMobileUpdTask.cancel(true);
			mMobileUpdTask = null;
		}

		if (mGetCode4MobileUpdTask != null) {
			mGetCode4MobileUpdTask.cancel(true);
			mGetCode4MobileUpdTask = null;
		}

		if (mCodeActionDialog != null) {
			mCodeActionDialog.dismiss();
			mCodeActionDialog = null;
		}
	}

	private void initViews() {
		setWin4TransparentStatusBar();
		setHeaderBack();
		setHeaderTitle("填写验证码");

		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_retry = (TextView) findViewById(R.id.tv_retry);
		btn_commit = (Button) findViewById(R.id.btn_commit);

		// The tip is built from a fixed prefix and the account_code_send_success_text resource; a
		// successful resend sets the same text again.
		tv_tip.setText("短信" + this.getString(R.string.account_code_send_success_text));
		tv_mobile.setText("手机号：" + mobile);
	}

	private void initListeners() {
		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				code = et_code.getText().toString().trim();
				// The code is trimmed first. Anything shorter than 4 characters is ignored without
				// a message; for example, " 123 " becomes "123" and nothing is sent.
				if (TextUtils.isEmpty(code) || code.length() < 4) {
					return;
				}

				if (mMobileUpdTask != null) {
					// Any earlier submit is cancelled, and a new task is made because an AsyncTask
					// runs only once.
					mMobileUpdTask.cancel(true);
				}

				mMobileUpdTask = new MobileUpdTask();
				mMobileUpdTask.execute();
			}
		});
		tv_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built only once; its button handlers read the mCodeActionDialog
				// field when they run.
				if (mCodeActionDialog == null) {
					View mView = LayoutInflater.from(mContext).inflate(R.layout.account_dialog_email_code_action, null);
					TextView tv_re_code = (TextView) mView.findViewById(R.id.tv_re_code);
					TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);

					mCodeActionDialog = new Dialog(mContext, R.style.dialog_translucent);
					mCodeActionDialog.setContentView(mView);
					mCodeActionDialog.setCanceledOnTouchOutside(true);

					Window dialogWindow = mCodeActionDialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					// Full width, bottom gravity and the bottom animation make the dialog slide up
					// as a sheet from the bottom.
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					dialogWindow.setAttributes(lp);

					dialogWindow.setGravity(Gravity.BOTTOM);
					dialogWindow.setWindowAnimations(R.style.dialog_bottom_animation);

					tv_re_code.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mGetCode4MobileUpdTask != null) {
								mGetCode4MobileUpdTask.cancel(true);
							}

							// The current type is passed in when the task is built, so the resend
							// uses the same type as the submit.
							mGetCode4MobileUpdTask = new GetCode4MobileUpdTask(type);
							mGetCode4MobileUpdTask.execute();

							mCodeActionDialog.dismiss();
						}
					});

					tv_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mCodeActionDialog.dismiss();
						}
					});
				}

				mCodeActionDialog.show();
			}
		});
	}

	/**
	 * 提交验证码，修改手机号
	 */
	private class MobileUpdTask extends AsyncTask<String, Integer, String> {
		private Exception mException;
		private boolean hasNetwork = false;

		@Override
		protected void onPreExecute() {
			// 检测网路
			int netState = DeviceUtil.getNetworkState (mContext);
			// 0 counts as offline; offline, the button stays enabled and only a snackbar is shown.
			if (netState == 0) {
				hasNetwork = false;
			} else {
				hasNetwork = true;
			}

			if (hasNetwork) {
				// The button is disabled while the request runs. It is enabled again only on an
				// exception or a server err_msg; on success the screen closes.
				btn_commit.setEnabled(false);
			}
		}

		@Override
		protected String doInBackground(String... args) {
			String re = null;
			try {
				if (hasNetwork) {
					re = DorvebexUserApi.updMobile(userid, mobile, code, type);
				}
			} catch (Exception e) {
				mException = e;
			}
			return re;
		}

		@Override
		protected void onPostExecute(String str) {
			// 检测网络
			if (!hasNetwork) {
				SnackbarUtil.showSingletonShort (UserMobileCodeFillActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
				return;
			}

			// 如果下载过程抛出异常，则显示异常信息
			if (mException != null) {
				btn_commit.setEnabled(true);
				SnackbarUtil.showSingletonShort (UserMobileCodeFillActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
				return;
			}

			// 处理下载结果
			if (TextUtils.isEmpty(str)) {
				return;
			}
			// 解析json数据
			try {
				JSONObject json = new JSONObject(str);
				// 如果是解析服务端抛出的异常信息
				String errMsg = json.optString("err_msg");
				if (!TextUtils.isEmpty(errMsg)) {
					btn_commit.setEnabled(true);
					SnackbarUtil.showSingletonShort (UserMobileCodeFillActivity.this, json.getString("err_msg"));
				} else {
					// The server's success_msg is used if present, otherwise the fixed text
					// "修改成功".
					String successMsg = json.optString("success_msg");
					if (TextUtils.isEmpty(successMsg)){
						successMsg = "修改成功";
					}
					SnackbarUtil.showSingletonShort (UserMobileCodeFillActivity.this, successMsg);

                    Bundle bundle = new Bundle();
                    // The new number goes back under "mobile" so the caller can show it.
                    bundle.putString("mobile", mobile);
                    Intent i = new Intent();
                    i.putExtras(bundle);
                    UserMobileCodeFillActivity.this.setResult(RESULT_OK, i);
					finish();
				}
			} catch (Exception e) {
				SnackbarUtil.showSingletonShort (UserMobileCodeFillActivity.this, e.getMessage());
			}
		}
	}

	/**
	 * 重新获取验证码
	 */
	private class GetCode4MobileUpdTask extends AsyncTask<String, Integer, String> {
		private Exception mException;
		private boolean hasNetwork = false;

		/**
		 * The type the request is sent with, fixed when the task is built.
		 */
		private String mType;

		GetCode4MobileUpdTask(String type) {
			mType = type;
		}

		@Override
		protected void onPreExecute() {
			// 检测网路
			int netState = DeviceUtil.getNetworkState (mContext);
			if (netState == 0) {
				hasNetwork = false;
			} else {
				hasNetwork = true;
			}

			if (hasNetwork) {
				// Retry is disabled while the resend runs. It is enabled again only on an
				// exception or a server err_msg.
				tv_retry.setEnabled(false);
			}
		}

		@Override
		protected String doInBackground(String... args) {
			String re = null;
			try {
				if (hasNetwork) {
					re = DorvebexUserApi.getCode4UpdMobile(userid, mobile, mType);
				}
			} catch (Exception e) {
				mException = e;
			}
			return re;
		}

		@Override
		protected void onPostExecute(String str) {
			// 检测网络
			if (!hasNetwork) {
				SnackbarUtil.showSingletonShort (UserMobileCodeFillActivity.this, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
				return;
			}

			// 如果下载过程抛出异常，则显示异常信息
			if (mException != null) {
				tv_retry.setEnabled(true);
				SnackbarUtil.showSingletonShort (UserMobileCodeFillActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
				return;
			}

			// 处理下载结果
			if (TextUtils.isEmpty(str)) {
				return;
			}
			// 解析json数据
			try {
				JSONObject json = new JSONObject(str);
				// 如果是解析服务端抛出的异常信息
				String errMsg = json.optString("err_msg");
				if (!TextUtils.isEmpty(errMsg)) {
					tv_retry.setEnabled(true);
					SnackbarUtil.showSingletonShort (UserMobileCodeFillActivity.this, json.getString("err_msg"));
				} else {
					// 验证码发送成功提示
					tv_tip.setText("短信" + getResources().getString(R.string.account_code_send_success_text));
				}
			} catch (Exception e) {
				SnackbarUtil.showSingletonShort (UserMobileCodeFillActivity.this, e.getMessage());
			}
		}
	}
}
