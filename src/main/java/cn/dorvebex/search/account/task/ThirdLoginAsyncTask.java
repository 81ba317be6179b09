/*
 * Logs in with a third-party binding across AsyncTask's three steps. onPreExecute records whether
 * there is network on the UI thread. doInBackground then requests login with vid, auth_type and
 * unionid only when there was network, and onPostExecute reads the result on the UI thread. When
 * the response carries a token, the user is saved as current, a login refresh is broadcast, an
 * access report is started, and RESULT_OK is set on the calling activity. When err_msg is empty,
 * the listener also gets the response, whether or not the login succeeded.
 */
package cn.dorvebex.search.account.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.task.OnTaskSuccessListener;
import cn.dorvebex.search.account.model.DeepLinkingData;
import cn.dorvebex.search.account.model.UserInfo;
import cn.dorvebex.search.account.model.UserThirdBind;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.api.NetApi;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import org.json.JSONObject;

/**
 * 第三方授权登陆
 */
public class ThirdLoginAsyncTask extends AsyncTask<String, Integer, String> {
    /**
     * Neither login_from nor login_event_from is assigned in this class. While login_from is null
     * or empty, a successful login opens MainTabActivity.
     */
    protected String login_from, mFrom, login_event_from;
    private String mVid;
    protected DeepLinkingData mDeepLinkingData;
    private Context mContext;
    private OnTaskSuccessListener mOnTaskSuccessListener;
    private UserThirdBind mUserThirdBind;
    /**
     * Set on the worker thread and read in onPostExecute. AsyncTask publishes the result and its
     * side effects to the UI thread in order.
     */
    private Exception mException;
    private boolean hasNetwork = false;

    public ThirdLoginAsyncTask(Context mContext, String mFrom, String mVid, UserThirdBind mUserThirdBind,
                               DeepLinkingData mDeepLinkingData) {
        this.mContext = mContext;
        this.mFrom = mFrom;
        this.mVid = mVid;
        this.mUserThirdBind = mUserThirdBind;
        this.mDeepLinkingData = mDeepLinkingData;
    }

    @Override
    public void onPreExecute() {
        // A network state of 0 counts as offline. In that case doInBackground sends nothing and
        // returns null, and onPostExecute returns without any message.
        hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
    }

    @Override
    public String doInBackground(String... params) {
        String jsonStr = null;
        try {
            if (hasNetwork) {
                jsonStr = NetApi.getUserAuthByThird(mVid,
                        mUserThirdBind.auth_type, mUserThirdBind.unionid, AppConst.APP_NAME);
            }
        } catch (Exception e) {
            // Only the exception is kept, and jsonStr stays null. onPostExecute shows the
            // exception's message in a snackbar with the network icon.
            mException = e;
        }
        return jsonStr;
    }

    @Override
    public void onPostExecute(String jsonStr) {
        if (mException != null) {
            SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
            return;
        }
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String err_msg = jsonObject.optString("err_msg");
            // A non-empty err_msg is shown and ends processing, so neither the success flag nor
            // the listener is looked at.
            if (!TextUtils.isEmpty(err_msg)) {
                SnackbarUtil.showSingletonShort(mContext, err_msg);
                return;
            } else {
                // A missing "third_login_success" counts as false. The listener below is still
                // called.
                boolean success = jsonObject.optBoolean("third_login_success", false);
                if (success) {
                    UserInfo userInfo = new UserInfo(jsonObject);
                    // A success flag without a token saves nothing, sends no broadcast and does no
                    // navigation.
                    if (!TextUtils.isEmpty(userInfo.token)) {
                        // The user is marked active before saving, so the stored copy is the
                        // current account.
                        userInfo.is_current = 1;
                        UserUtil.saveLoginUser(userInfo);
                        //发送登陆通知到首页
                        LocalBroadcastManager.getInstance(mContext.getApplicationContext())
                                .sendBroadcast(new Intent("cn.dorvebex.android.broadcase.LOGIN_REFRESH_BROADCAST"));

                        UserAcess4AppTask uat = new UserAcess4AppTask();
                        uat.execute();
                        ((Activity) mContext).setResult(Activity.RESULT_OK);
                        if (TextUtils.isEmpty(login_from)) {
                            Intent intent = new Intent(mContext, MainTabActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                }
                // Reached after any response without err_msg, successful or not.
                if (mOnTaskSuccessListener != null) {
                    mOnTaskSuccessListener.onTaskSuccessListener(jsonObject);
                }
            }
        } catch (Exception e) {
            Log.e("CheckUserInfoComplete", e.toString());
        }
    }
}
