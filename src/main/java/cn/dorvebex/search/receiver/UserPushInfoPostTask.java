/*
 * Posts the device's push details to a callback endpoint for a given user. doInBackground calls
 * postPushInfo only when DeviceUtil.getNetworkState returns a value other than 0. postPushInfo
 * builds the map: version code, package name, Android ID, OS release, URL-encoded manufacturer and
 * model, and stored push ids. It sends the map by HTTP POST with the user id as the cookie
 * argument. postPushInfo logs and rethrows its errors, but doInBackground discards them, so a
 * failed or skipped post yields null. onPostExecute does nothing with the reply.
 */
package cn.dorvebex.search.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.common.util.AppUtil;
import cn.dorvebex.search.common.util.HttpClientUtil;
import cn.dorvebex.search.common.util.SharedManager;

import java.net.URLEncoder;
import java.util.HashMap;

public class UserPushInfoPostTask extends AsyncTask<Object, Integer, String> {

    private final static String TAG = UserPushInfoPostTask.class.getName();

    private Context mContext;
    private long mUserid;

    public UserPushInfoPostTask(Context context, long userid) {
        mContext = context;
        mUserid = userid;
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        try {
            // A network state of 0 skips the request entirely and the task returns null.
            if (DeviceUtil.getNetworkState(mContext) != 0) {
                result = postPushInfo();
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected void onPostExecute(String json) {
    }

    /**
     * This method is public and throws, so a direct caller, unlike execute(), must handle the
     * rethrown exception itself.
     */
    public String postPushInfo() throws Exception {
        try {
            HashMap<String, Object> paramMap = new HashMap<>();
            // Here "version" carries the version code, while UserDevicePostTask sends the version
            // name under "version" and the code under "version_code".
            paramMap.put("version", AppUtil.getVerCode(mContext));
            paramMap.put("appid", mContext.getPackageName());
            paramMap.put("token", DeviceUtil.getAndroidID(mContext));
            paramMap.put("device_type", "android");
            paramMap.put("device_version", android.os.Build.VERSION.RELEASE);
            /*
             URLEncoder	User Manual:
			This class contains static methods for converting java.net. URL strings 
			in the application/x-www-form-urlencoded MIME format to a String as well 
			as methods for converting back to a String from a application/x-www-form-urlencoded 
			MIME format
			*/
            paramMap.put("machine_factory", URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8"));
            paramMap.put("machine_model", URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
            // 小米推送
            SharedPreferences prefs = SharedManager.appConfig;
            // Keys whose stored value is null are left out of the post. The same holds for
            // hw_token below.
            String mi_regid = prefs.getString("mi_regid", null);
            if (mi_regid != null) {
                paramMap.put("mi_regid", mi_regid);
            }
            // 华为推送
            String hw_token = prefs.getString("hw_token", null);
            if (hw_token != null) {
                paramMap.put("hw_token", hw_token);
            }

            String url = "https://push.app.example/api/callback/android";
            String result = HttpClientUtil.sendHttpPostParamsWithCookie(url, paramMap, String.valueOf(mUserid));
            return result;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw e;
        }
    }
}
