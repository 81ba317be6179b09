/*
 * Sends one open event for a clicked push notification. The constructor builds a JSON record with
 * the app name, device type, current user id and push task id, encrypts it with AESCoder and
 * stores it as the single "info" entry of paramMap. execute() then passes that map to
 * PushApi.getOpenData on a worker thread. Any exception is kept in mException so that
 * onPostExecute, on the UI thread, can log it instead of parsing a reply.
 */
package cn.dorvebex.search.receiver;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.AESCoder;
import cn.dorvebex.search.api.PushApi;
import cn.dorvebex.search.common.constant.AppConst;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要用于处理后台推送消息打开统计
 */
public class NotificationClickedAsyncTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = NotificationClickedAsyncTask.class.getName();

    private static final String device_type = "android";
    private HashMap<String, Object> paramMap;
    private Exception mException;

    public NotificationClickedAsyncTask(String task_id) {
        JSONObject info = new JSONObject();

        try {
            info.put("app_id", AppConst.APP_NAME);
            info.put("deveice_type", device_type);
            info.put("user_id", UserUtil.getUserid());
            // A null or empty task_id is sent as "0", so the record always has a task_id key.
            if (!TextUtils.isEmpty(task_id)) {
                info.put("task_id", task_id);
            } else {
                info.put("task_id", "0");
            }
        } catch (Exception e) {
        }

        // If any put above threw, the catch ignores it and the partly filled record is still
        // serialised, encrypted and sent.
        String str = info.toString();
        paramMap = new HashMap<>();
        paramMap.put("info", AESCoder.encrypt(str));
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            result = PushApi.getOpenData(paramMap);
        } catch (Exception e) {
            mException = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (mException != null) {
            Log.e(TAG, mException.getMessage());
            return;
        }
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // optBoolean yields false when "success_msg" is missing or not a boolean, so a reply
            // without the flag counts as failed and its "err_msg" is logged if present.
            boolean is_successful = object.optBoolean("success_msg");
            if (!is_successful) {
                String err_msg = object.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    android.util.Log.e(TAG, err_msg);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
