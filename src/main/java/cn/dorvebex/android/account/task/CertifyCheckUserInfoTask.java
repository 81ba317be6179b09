/*
 * Runs the certification eligibility check for a user off the main thread and passes the parsed
 * JSON reply to a listener. onPreExecute samples the network state once on the UI thread, disables
 * the next button and shows a progress dialog. doInBackground then reads the stored user token and
 * calls the API only when the network was up, keeping any exception. onPostExecute restores the
 * button and dialog, then reports no network, the exception or an empty reply, or else hands the
 * JSON object on. hasNetwork and mException carry results between the three phases.
 */
package cn.dorvebex.android.account.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.task.OnTaskSuccessListener;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查信息是否可以参与认证
 */
public class CertifyCheckUserInfoTask extends AsyncTask<Object, Integer, String> {
    private Context mContext;
    private View btn_next;
    private int submit_times;
    private DorvebexUser user_info;
    private String certify_from_spread; //推广方式
    private Dialog progressDialog;
    private String mToken;
    private boolean hasNetwork = false;
    private Exception mException;
    private OnTaskSuccessListener mOnTaskSuccessListener;

    public CertifyCheckUserInfoTask(Context context
            , View btn_next
            , DorvebexUser user_info
            , int submit_times
            , String certify_from_spread
            , OnTaskSuccessListener listener) {
        mContext = context;
        this.btn_next = btn_next;
        this.user_info = user_info;
        this.submit_times = submit_times;
        this.certify_from_spread = certify_from_spread;
        mOnTaskSuccessListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // A network state of 0 counts as offline; this one flag decides what all three phases do.
        hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
        if (hasNetwork) {
            btn_next.setEnabled(false);
            if (progressDialog == null) {
                progressDialog = DialogUtil.createProgressDialog(mContext, "第三方数据查询中");
            }
            progressDialog.dismiss();
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        try {
            if (hasNetwork) {
                // The token is read from shared settings on each run, with an empty string when
                // none is stored.
                mToken = SharedManager.userConfig.getString("user_token", "");
                result = DorvebexUserApi.checkUserInfoCertifyV2(mToken, user_info, submit_times, certify_from_spread);
            }
        } catch (Exception e) {
            mException = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // When offline, the button was never disabled and no dialog was shown, so only the message
        // is needed.
        if (!hasNetwork) {
            SnackbarUtil.showSingletonShort(mContext, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
            return;
        }
        if (btn_next != null) {
            btn_next.setEnabled(true);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (mException != null) {
            SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
            return;
        }
        // A null result, from no call being made or the API returning nothing, shows a generic
        // network message.
        if (TextUtils.isEmpty(result)) {
            SnackbarUtil.showSingletonShort(mContext, "网络异常", SnackbarIconEnum.NET);
            return;
        }
        // A reply that is not a JSON object is only logged; the listener is not called and the
        // user sees nothing.
        try {
            JSONObject object = new JSONObject(result);
            if (mOnTaskSuccessListener != null) {
                mOnTaskSuccessListener.onTaskSuccessListener(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
