/*
 * Single-method callback that hands a JSONObject to its implementer.
 */
package cn.dorvebex.android.task;

import org.json.JSONObject;

public interface OnTaskSuccessListener {
    void onTaskSuccessListener(JSONObject jsonObject);
}
