/*
 * Asks the server whether the user has a gift exchange payment password and passes three flags to
 * this class's own listener. Network state is sampled in onPreExecute, and doInBackground calls
 * the API with the token given at construction only when online, keeping any exception.
 * onPostExecute shows the exception message or a server err_msg, or else reads the three flags,
 * each false when missing. Being offline or getting an empty reply ends without any message.
 */
package cn.dorvebex.android.account.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.api.DorvebexGiftApi;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import org.json.JSONObject;

/**
 * 检测礼品兑换支付密码是否存在
 */
public class GiftPayPasswdExistTask extends AsyncTask<String, Integer, String> {
    private Context mContext;
    private OnTaskSuccessListener mOnTaskSuccessListener;
    private String token;
    private boolean hasNetwork = false;
    private Exception mException;

    public GiftPayPasswdExistTask(Context context, String token, OnTaskSuccessListener listener) {
        mContext = context;
        this.token = token;
        mOnTaskSuccessListener = listener;
    }

    @Override
    protected void onPreExecute() {
        hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            if (hasNetwork) {
                result = DorvebexGiftApi.giftPayPasswdExist(token);
            }
        } catch (Exception e) {
            mException = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (!hasNetwork) {
            return;
        }
        if (mException != null) {
            SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
            return;
        }
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            String msg = obj.optString("err_msg");
            // A non-empty err_msg takes priority: the flags are not read and the listener is not
            // called.
            if (!TextUtils.isEmpty(msg)) {
                SnackbarUtil.showSingletonShort(mContext, msg);
            } else {
                boolean pay_passwd_wrong_limit = obj.optBoolean("pay_passwd_wrong_limit");
                boolean pay_passwd_force = obj.optBoolean("pay_passwd_force");
                boolean pay_passwd_exist = obj.optBoolean("pay_passwd_exist");
                // The listener must be non-null here, since it is called without a check; any
                // exception raised lands in the catch below.
                mOnTaskSuccessListener.onTaskSuccessListener(pay_passwd_wrong_limit, pay_passwd_force, pay_passwd_exist);
            }
        } catch (Exception e) {
            // Both a parse failure and any exception thrown by the listener end here and show
            // their message.
            SnackbarUtil.showSingletonShort(mContext, e.getMessage());
        }
    }

    /**
     * Receives the flags in this order: wrong-attempt limit reached, password required, password
     * already set.
     */
    public interface OnTaskSuccessListener {
        void onTaskSuccessListener(boolean isPassWdWrongLimit,
                                   boolean isPayPasswdForce,
                                   boolean isEverSetPayPassword);
    }
}
