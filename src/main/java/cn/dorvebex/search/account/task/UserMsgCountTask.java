/*
 * Fetches the current user's message count off the UI thread and hands the parsed JSON to the
 * listener given at construction.
 */
package cn.dorvebex.search.account.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.task.OnTaskSuccessListener;
import cn.dorvebex.search.api.DorvebexUserApi;

import org.json.JSONObject;

/**
 * 消息数量
 */
public class UserMsgCountTask extends AsyncTask<String, Integer, String> {
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected String TAG = getClass().getName();
    private Exception mException;
    /**
     * May be null, in which case the parsed response is just dropped.
     */
    private final OnTaskSuccessListener mOnTaskSuccessListener;

    public UserMsgCountTask(OnTaskSuccessListener onTaskSuccessListener) {
        this.mOnTaskSuccessListener = onTaskSuccessListener;
    }

    @Override
    protected String doInBackground(String... params) {
        String jsonStr = null;
        try {
            // The token is read on the worker thread when the task runs, not when it is created.
            jsonStr = DorvebexUserApi.getMsgCount(UserUtil.getUserToken());
        } catch (Exception e) {
            mException = e;
        }
        return jsonStr;
    }

    @Override
    protected void onPostExecute(String jsonStr) {
        // Failures are only logged here; a parsed response goes to the listener, err_msg or not.
        if (mException != null) {
            Log.e(TAG, mException.toString());
            return;
        }
        // A null or empty body is dropped without any log line.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String err_msg = jsonObject.optString("err_msg");
            if (!TextUtils.isEmpty(err_msg)) {
                Log.e(TAG, err_msg);
            }
            if (mOnTaskSuccessListener != null) {
                mOnTaskSuccessListener.onTaskSuccessListener(jsonObject);
            }
        } catch (Exception e) {
            // A body that is not valid JSON lands here, and the listener is not called.
            Log.e(TAG, e.toString());
        }

    }
}
