/*
 * Binds a phone number to the logged-in account with a one-click verification result. onPreExecute
 * reads the stored user_token on the UI thread, and doInBackground sends it along with mYDToken,
 * mYDAccessCode and mFromSpread. onPostExecute shows any err_msg and, when mGoNext is 1, opens the
 * main tab and finishes the caller. After an error-free response it also marks the mobile as bound
 * locally and notifies the listener.
 */
package cn.dorvebex.search.account.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.dorvebex.android.task.OnTaskSuccessListener;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;

import org.json.JSONObject;

/**
 * 一键绑定手机
 */
public class UserYedunOneClickBindTask extends AsyncTask<Object, Integer, String> {
    private Context mContext;
    private String mYDToken, mYDAccessCode;
    /**
     * Only the value 1 triggers navigation. Any other value keeps the current screen.
     */
    private int mGoNext;
    private String mToken, mFromSpread;
    private Exception mException;
    private boolean hasNetwork = true;
    private OnTaskSuccessListener mOnTaskSuccessListener;

    public UserYedunOneClickBindTask(Context mContext, String mYDToken, String mYDAccessCode, String
            mFromSpread, int mGoNext, OnTaskSuccessListener onTaskSuccessListener) {
        this.mContext = mContext;
        this.mYDToken = mYDToken;
        this.mYDAccessCode = mYDAccessCode;
        this.mFromSpread = mFromSpread;
        this.mGoNext = mGoNext;
        this.mOnTaskSuccessListener = onTaskSuccessListener;
    }

    @Override
    public void onPreExecute() {
        SharedPreferences sp = SharedManager.userConfig;
        // An empty string when no one is logged in. The request is still sent with it.
        mToken = sp.getString("user_token", "");
    }

    @Override
    protected String doInBackground(Object... params) {
        String jsonStr = null;
        try {
            jsonStr = DorvebexUserApi.userYeDunOneClickBind(mYDToken, mYDAccessCode, mToken, mFromSpread);
        } catch (Exception e) {
            mException = e;
        }
        return jsonStr;
    }

    @Override
    protected void onPostExecute(String jsonStr) {
        // A request failure is only logged. The user sees no message, there is no navigation, and
        // the bind flag is not stored.
        if (mException != null) {
            String err_str = mException.toString();
            Log.e("UserOneClickBindTask", err_str);
            return;
        }
        // An empty response does nothing, even when mGoNext is 1.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String err_msg = jsonObject.optString("err_msg");
            if (!TextUtils.isEmpty(err_msg)) {
                SnackbarUtil.showSingletonShort(mContext, err_msg);
            }
            //跳转首页
            if (1 == mGoNext) {
                Intent intent = new Intent(mContext, MainTabActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }
            // The bind flag is stored locally, and the listener told, only on a response without
            // err_msg.
            if (TextUtils.isEmpty(err_msg)) {
                SharedPreferences.Editor spEditor = SharedManager.userConfig.edit();
                spEditor.putInt("mobile_bind", 1);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                spEditor.apply();
                if (mOnTaskSuccessListener != null) {
                    mOnTaskSuccessListener.onTaskSuccessListener(jsonObject);
                }
            }

        } catch (Exception e) {
            Log.e("UserOneClickBindTask", e.toString());
        }
    }
}
