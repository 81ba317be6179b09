/*
 * Logs in with a one-click verification result. doInBackground sends mYDToken, mAccessCode, mVid
 * and mFromSpread. onPostExecute reports the outcome through toasts and two statistics events
 * whose map differs only in evevt_result: 0 for an empty body or err_msg, 1 otherwise. When a
 * listener is given, it alone handles the success. Otherwise this task parses "data" into a
 * UserInfo, starts an access report, copies the user into userConfig, broadcasts a login refresh,
 * sets RESULT_OK and opens the main tab.
 */
package cn.dorvebex.search.account.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dorvebex.android.task.OnTaskSuccessListener;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.account.model.UserInfo;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.SharedManager;

import com.siberiadante.toastutils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一键登录
 */
public class UserYedunOneClickLoginTask extends AsyncTask<Object, Integer, String> {
    private Context mContext;
    private String mYDToken, mAccessCode;
    private String mVid, mFromSpread;
    private Exception mException;
    private boolean hasNetwork = true;
    private OnTaskSuccessListener mOnTaskSuccessListener;

    public UserYedunOneClickLoginTask(Context context, String ydToken, String accessCode, String vid, String
            fromSpread, OnTaskSuccessListener onTaskSuccessListener) {
        this.mContext = context;
        this.mYDToken = ydToken;
        this.mAccessCode = accessCode;
        this.mVid = vid;
        this.mFromSpread = fromSpread;
        this.mOnTaskSuccessListener = onTaskSuccessListener;
    }

    @Override
    protected String doInBackground(Object... params) {
        String jsonStr = null;
        try {
            jsonStr = DorvebexUserApi.userYeDunOneClickLogin(mYDToken, mAccessCode, mVid, mFromSpread);
        } catch (Exception e) {
            mException = e;
        }
        return jsonStr;
    }

    @Override
    protected void onPostExecute(String jsonStr) {
        // A request failure shows the exception message but records no statistics event.
        if (mException != null) {
            String err_str = mException.toString();
            Log.e("UseOneClickLoginTask", err_str);
            ToastUtil.showTextShort(mException.getMessage());
            return;
        }
        // An empty body counts as a failed login (evevt_result "0") and shows a fixed network
        // message.
        if (TextUtils.isEmpty(jsonStr)) {
            Map<String, String> map = new HashMap<>();
            map.put("detail_from", "login_oauth_login_click");
            map.put("evevt_result", "0");
            StatServiceUtil.statService(AppApplication.app, "login_login_click", "登录-登录按钮点击", map);
            StatServiceUtil.statService(AppApplication.app, "login_oauth_login_click", "登录-登录按钮点击", map);
            ToastUtil.showTextShort("网络异常");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String err_msg = jsonObject.optString("err_msg");
            // A server-side error is shown as-is and recorded as a failure. Nothing is stored.
            if (!TextUtils.isEmpty(err_msg)) {
                ToastUtil.showTextShort(err_msg);
                Map<String, String> map = new HashMap<>();
                map.put("detail_from", "login_oauth_login_click");
                map.put("evevt_result", "0");
                StatServiceUtil.statService(AppApplication.app, "login_login_click", "登录-登录按钮点击", map);
                StatServiceUtil.statService(AppApplication.app, "login_oauth_login_click", "登录-登录按钮点击", map);
                return;
            }
            // With a listener, the success is recorded and the listener gets the whole response.
            // In this branch nothing is stored, broadcast or navigated.
            if (mOnTaskSuccessListener != null) {
                Map<String, String> map = new HashMap<>();
                map.put("detail_from", "login_oauth_login_click");
                map.put("evevt_result", "1");
                StatServiceUtil.statService(AppApplication.app, "login_login_click", "登录-登录按钮点击", map);
                StatServiceUtil.statService(AppApplication.app, "login_oauth_login_click", "登录-登录按钮点击", map);
                mOnTaskSuccessListener.onTaskSuccessListener(jsonObject);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("detail_from", "login_oauth_login_click");
                map.put("evevt_result", "1");
                StatServiceUtil.statService(AppApplication.app, "login_login_click", "登录-登录按钮点击", map);
                StatServiceUtil.statService(AppApplication.app, "login_oauth_login_click", "登录-登录按钮点击", map);
                // When "data" is absent, UserInfo receives null and all of its fields stay
                // default.
                JSONObject dataObject = jsonObject.optJSONObject("data");
                UserInfo mUser = new UserInfo(dataObject);
                // This flag is not written to preferences. Only the fields listed below are kept.
                mUser.is_current = 1;

                //用户访问app记录接口
                UserAcess4AppTask uat = new UserAcess4AppTask();
                uat.execute();

                SharedPreferences.Editor sp_editor1 = SharedManager.userConfig.edit();
                sp_editor1.putString("user_id", mUser.userid);
                sp_editor1.putString("user_nick", mUser.nick);
                sp_editor1.putString("user_avatar", mUser.avatar);
                sp_editor1.putString("user_email", mUser.email);
                sp_editor1.putString("user_token", mUser.token);
                sp_editor1.putString("user_mobile", mUser.mobile);
                // Stored as 1 whatever the response says, while the number itself comes from
                // mUser.mobile.
                sp_editor1.putInt("mobile_bind", 1);
                sp_editor1.putInt("is_user_profile_complete", mUser.is_user_profile_complete);
                // apply() makes the new values visible in memory at once and persists them in the
                // background.
                sp_editor1.apply();
                //登陆成功发送消息给首页刷新
                LocalBroadcastManager.getInstance(mContext.getApplicationContext())
                        .sendBroadcast(new Intent("cn.dorvebex.android.broadcase.LOGIN_REFRESH_BROADCAST"));

                dataObject.optString("open_type");

                ((Activity) mContext).setResult(Activity.RESULT_OK);//设置返回结果码
                Intent intent = new Intent(mContext, MainTabActivity.class);
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("UseOneClickLoginTask", e.toString());
            // Any exception here, including a JSON parse error, is both logged and shown to the
            // user as its toString text.
            ToastUtil.showTextShort(e.toString());
        }
    }
}
