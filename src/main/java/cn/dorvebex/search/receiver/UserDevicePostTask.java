/*
 * Registers this device's push details with the server for a given user. The constructor captures
 * the user id and whether notifications are enabled. doInBackground builds the query map: user id,
 * notification flag, version name and code, package name, Android ID, OS release, URL-encoded
 * manufacturer and model, and any stored push registration ids from SharedManager.appConfig. It
 * then sends the map by HTTP GET, with the user id as the cookie argument. The reply is not used;
 * onPostExecute only logs an exception stored by the worker.
 */
package cn.dorvebex.search.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.common.util.AppUtil;
import cn.dorvebex.search.common.util.HttpClientUtil;
import cn.dorvebex.search.common.util.SharedManager;

import java.net.URLEncoder;
import java.util.HashMap;

public class UserDevicePostTask extends AsyncTask<String, Integer, String> {

    private final static String TAG = UserDevicePostTask.class.getName();

    private Context mContext;
    private long mUserid;
    private int mNotificationsEnable;

    private Exception mException;

    public UserDevicePostTask(Context context, long userid) {
        mContext = context;
        mUserid = userid;

        // The notification state is read once, on the thread that creates the task, and sent as
        // "1" or "0".
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        boolean enabled = manager.areNotificationsEnabled();
        mNotificationsEnable = enabled ? 1 : 0;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> paramMap = new HashMap<>();
            paramMap.put("dorvebex_user_id", String.valueOf(mUserid));
            paramMap.put("notification_enable", String.valueOf(mNotificationsEnable));
            paramMap.put("version", AppUtil.getVerName(mContext));
            paramMap.put("version_code", AppUtil.getVerCode(mContext));
            paramMap.put("appid", mContext.getPackageName());
            paramMap.put("token", DeviceUtil.getAndroidID(mContext));
            paramMap.put("device_type", "android");
            paramMap.put("device_version", android.os.Build.VERSION.RELEASE);
            /*
             * URLEncoder
             * User Manual:
             * This class contains static methods for converting java.net.
             * URL strings in the application/x-www-form-urlencoded MIME
             * format to a String as well as methods for converting back to
             * a String from a application/x-www-form-urlencoded MIME format
             */
            paramMap.put("machine_factory", URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8"));
            // URLEncoder form-encodes the model, so a value such as "Pixel 7" is sent as
            // "Pixel+7", with UTF-8 bytes escaped as %XX.
            paramMap.put("machine_model", URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
            // 小米推送
            SharedPreferences prefs = SharedManager.appConfig;
            // A null default leaves the key out when no id was ever stored, but a stored empty
            // string is still sent. The same holds for hw_token below.
            String mi_regid = prefs.getString("mi_regid", null);
            if (mi_regid != null) {
                paramMap.put("mi_regid", mi_regid);
            }
            // 华为推送
            String hw_token = prefs.getString("hw_token", null);
            if (hw_token != null) {
                paramMap.put("hw_token", hw_token);
            }

            String url = "https://api.app.example/apppush/add_push_info.php";
            // Any exception from building the map or from this request ends in mException, and the
            // task then returns null.
            result = HttpClientUtil.sendHttpGetWithCookie(url, paramMap, String.valueOf(mUserid));
        } catch (Exception e) {
            mException = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String json) {
        if (mException != null) {
            // Failures are only logged; the task never retries.
            Log.e(TAG, mException.toString());
        }
    }
}
