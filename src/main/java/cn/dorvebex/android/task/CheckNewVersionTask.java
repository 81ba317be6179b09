/*
 * Checks in the background whether the server offers a newer app version than the installed one
 * and reports the parsed result to a callback. onPreExecute records whether a network is present.
 * doInBackground then fetches the version JSON, parses it into a VersionInfo held in a field,
 * stores the check time in preferences and compares version numbers. onPostExecute, back on the UI
 * thread, copies the comparison result into that VersionInfo and passes it to the callback, which
 * receives null when nothing was fetched or parsed.
 */
package cn.dorvebex.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.model.VersionInfo;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.api.DorvebexBaseApi;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.AppUtil;
import cn.dorvebex.search.common.util.HttpClientUtil;
import cn.dorvebex.search.common.util.SharedManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 检测是否有新版本
 */
public class CheckNewVersionTask extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = CheckNewVersionTask.class.getName();
    private String current_ver;
    private String new_ver;
    private Context mContext;
    private VersionInfo version_update_info;
    /**
     * Set only in onPreExecute; without a network, doInBackground skips all work and returns
     * false.
     */
    private boolean hasNetwork = false;
    private OnTaskSuccessListener mCallback;

    public CheckNewVersionTask(Context mContext, OnTaskSuccessListener callback) {
        this.mContext = mContext;
        this.current_ver = AppUtil.getVerName(mContext);
        this.mCallback = callback;
    }

    /**
     * This nested listener takes a VersionInfo and is separate from the top-level
     * OnTaskSuccessListener in the same package, which takes a JSONObject.
     */
    public interface OnTaskSuccessListener {
        void onTaskSuccessListener(VersionInfo versionInfo);
    }

    @Override
    public void onPreExecute() {
        int net_cd = DeviceUtil.getNetworkState(mContext);
        // 没用网络时,不检测版本号
        if (net_cd != 0) {
            this.hasNetwork = true;
        }
    }

    @Override
    public Boolean doInBackground(String... params) {
        Boolean has_new_ver = false;
        if (hasNetwork) {
            try {
                // 1.从SharedPreferences中获取版本信息的最后更新时间
                SharedManager.appConfig.getLong("last_view_version_info_time", 0L);
                // 2.从网络上获取最新版本信息
                String ver_update_info_json = getVersionUpdateInfo();
                // Stays null when the response body is empty; a non-empty err_msg throws instead
                // and ends in the catch below.
                version_update_info = formatVersionUpdateInfo(ver_update_info_json);
                // 3.更新最后检测最新版本时间
                if (version_update_info != null) {
                    SharedManager.appConfig.edit().putLong("last_view_version_info_time", System.currentTimeMillis()).apply();
                }
                // 4.检测版本是否需要更新
                if (version_update_info != null) {
                    new_ver = version_update_info.new_version;
                }
                // When no info was parsed, new_ver is still null, so split throws and the catch
                // leaves the result false. Both strings need at least three dot-separated numeric
                // parts, or parsing throws the same way.
                String[] newVer = new_ver.split("[.]");
                String[] curVer = current_ver.split("[.]");
                int newVer0 = Integer.parseInt(newVer[0]);
                int newVer1 = Integer.parseInt(newVer[1]);
                int newVer2 = Integer.parseInt(newVer[2]);
                int curVer0 = Integer.parseInt(curVer[0]);
                int curVer1 = Integer.parseInt(curVer[1]);
                int curVer2 = Integer.parseInt(curVer[2]);
                // Compares major, then minor, then patch. New 2.3.0 against current 2.2.9 is newer
                // because 3 > 2 on the minor part, while 2.2.9 against 2.2.9 is not.
                if ((newVer0 > curVer0) || (newVer0 == curVer0
                        && newVer1 > curVer1) || (newVer0 == curVer0
                        && newVer1 == curVer1 && newVer2 > curVer2)) {
                    has_new_ver = true;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return has_new_ver;
    }

    @Override
    protected void onPostExecute(Boolean has_new_ver) {
        // The flag is stored only when info exists, but the callback runs either way.
        if (version_update_info != null) {
            if (has_new_ver == null) {
                has_new_ver = false;
            }
            version_update_info.has_new_ver = has_new_ver;
        }
        if (mCallback != null) {
            mCallback.onTaskSuccessListener(version_update_info);
        }
    }

    /**
     * 获取软件最新版本信息
     *
     * @return json
     * @throws Exception
     */
    public String getVersionUpdateInfo() throws Exception {
        String url = "https://api.vendor.example/v2/user/advert/app_new_version.php";
        HashMap<String, Object> map = new HashMap<>();
        map.put("source", "app");
        map.put("app_name", AppConst.APP_NAME);
        map.put("app_id", "YOUR_APP_ID");
        // The timestamp is in seconds and is added before getAuth4Api receives the map.
        map.put("timestamp", System.currentTimeMillis() / 1000L);
        String auth = DorvebexBaseApi.getAuth4Api(map);
        return HttpClientUtil.sendHttpGetWithCookie(url, map, String.valueOf(UserUtil.getUserid()), auth);
    }


    /**
     * 解析版本信息
     */
    private VersionInfo formatVersionUpdateInfo(String json) throws Exception {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jObject = new JSONObject(json);
        if (!TextUtils.isEmpty(jObject.optString("err_msg"))) {
            throw new Exception(jObject.getString("err_msg"));
        }
        // optJSONObject returns null when data is missing or is not an object, and VersionInfo
        // receives that null as is.
        return new VersionInfo(jObject.optJSONObject("data"));
    }
}
