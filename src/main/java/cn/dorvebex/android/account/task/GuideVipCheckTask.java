/*
 * Checks the VIP status of the current user in the background and hands the JSON reply to a
 * listener. Network state sampled in onPreExecute gates both the API call, made with the id from
 * UserUtil.getUserid, and all handling in onPostExecute. A stored exception is shown as a message,
 * and without a listener only a non-empty error_msg is shown.
 */
package cn.dorvebex.android.account.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.task.OnTaskSuccessListener;
import cn.dorvebex.search.api.DorvebexPayApi;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import org.json.JSONObject;

public class GuideVipCheckTask extends AsyncTask<Object, Integer, String> {
    private Context mContext;
    private boolean hasNetwork = false;
    private Exception mException;
    private OnTaskSuccessListener mOnTaskSuccessListener;

    public GuideVipCheckTask(Context mContext, OnTaskSuccessListener mOnTaskSuccessListener) {
        this.mContext = mContext;
        this.mOnTaskSuccessListener = mOnTaskSuccessListener;
    }

    public void onPreExecute() {
        this.hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
    }

    protected String doInBackground(Object... params) {
        String result = null;
        try {
            if (this.hasNetwork) {
                result = DorvebexPayApi.checkUserVip(UserUtil.getUserid());
            }
        } catch (Exception e) {
            mException = e;
        }
        return result;
    }

    public void onPostExecute(String result) {
        if (hasNetwork) {
            if (this.mException != null) {
                SnackbarUtil.showSingletonShort(mContext, this.mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                // A null or non-JSON result throws here and is swallowed by the empty catch, so
                // nothing is shown.
                JSONObject obj = new JSONObject(result);
                if (mOnTaskSuccessListener != null) {
                    mOnTaskSuccessListener.onTaskSuccessListener(obj);
                    // With a listener present, the whole reply, including any error_msg, is left
                    // to the listener and no message is shown here.
                    return;
                }
                String msg = obj.optString("error_msg");
                if (!TextUtils.isEmpty(msg)) {
                    SnackbarUtil.showSingletonShort(mContext, msg);
                }
            } catch (Exception e) {
            }
        }
    }
}
