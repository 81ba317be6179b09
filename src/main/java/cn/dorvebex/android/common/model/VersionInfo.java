/*
 * Holds the new_version string read from a JSON object; optString gives an empty string when the
 * key is absent.
 */
package cn.dorvebex.android.common.model;

import org.json.JSONObject;

/**
 * 版本更新信息（app_new_version 接口的 data）
 */
public class VersionInfo {
    public String new_version;
    // 由 CheckNewVersionTask 比较版本号后设置
    public boolean has_new_ver;

    public VersionInfo(JSONObject data) {
        new_version = data.optString("new_version");
    }
}
