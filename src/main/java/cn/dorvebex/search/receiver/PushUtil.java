/*
 * Turns the extras JSON of a push message into the Intent to start when the notification is
 * opened. getDetailIntent reads "type", "task_id" and "url". "notice" and "maili_bill" open
 * UserMessageActivity, or the login intent if there is no user token. "task_center" opens
 * GoldTaskListActivity. Any other type opens the URL through IntentUtil or falls back to
 * LoadingActivity. The method returns null only for empty extras. Otherwise a final check sends
 * any intent with neither a component nor an action to LoadingActivity, so a parse failure still
 * opens the app.
 */
package cn.dorvebex.search.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.account.activity.GoldTaskListActivity;
import cn.dorvebex.search.account.activity.UserMessageActivity;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.activity.LoadingActivity;
import cn.dorvebex.search.common.util.AppUtil;
import cn.dorvebex.search.common.util.IntentUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {

    public static final String TAG = PushUtil.class.getSimpleName();

    public static Intent getDetailIntent(Context context, String extras, String msgid) {
        if (TextUtils.isEmpty(extras)) {
            return null;
        }
        Intent intent = null;
        boolean is_app_running = false;
        try {
            is_app_running = AppUtil.getIsAppRunning(context);
            Log.d(TAG, "is_app_running = " + is_app_running);
            intent = new Intent();
            // These flags stay only on this base intent, which is kept by the invalid-URL branch
            // and the JSON-failure path. Branches that assign a new Intent do not carry them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            JSONObject obj = new JSONObject(extras);
            String type = obj.optString("type");
            long id = obj.optLong("id", 0);
            String task_id = obj.optString("task_id");
            String url = obj.optString("url");
            // This bundle marks the launch as coming from a push. Only the message branch and the
            // two URL fallbacks attach it; the login and task_center intents get no extras.
            Bundle b = new Bundle();
            b.putString("task_id", task_id);
            b.putString("type", type);
            b.putString("from", "push");
            // optString returns "" for a missing key, never null, so a message without "type"
            // reaches default instead of throwing in the switch.
            switch (type) {
                case "notice":
                case "maili_bill":
                    // Without a user token the login intent is returned, and the notice_type flag
                    // and bundle are not attached.
                    if (TextUtils.isEmpty(UserUtil.getUserToken())) {
                        intent = AccountUtil.getLoginIntent(context, "Push",
                                "Push-用户消息点击", null, null);
                    } else {
                        intent = new Intent(context, UserMessageActivity.class);
                        b.putInt("notice_type", 1);
                        intent.putExtras(b);
                    }
                    break;
                case "task_center":
                    intent = new Intent(context, GoldTaskListActivity.class);
                    break;
                default:
                    // An empty or malformed url fails this check and goes to LoadingActivity. For
                    // example, extras "{}" give type "" and url "", so LoadingActivity starts with
                    // task_id "" and type "".
                    if (URLUtil.isValidUrl(url)) {
                        intent = IntentUtil.getIntent4Url(context, null, "quick", url, "", "Push");
                        if (intent != null) {
                            // If getIntent4Url already put extras on its intent, that intent is
                            // discarded and replaced by a plain ACTION_VIEW intent on the url,
                            // with the same three push values.
                            if (intent.getExtras() == null) {
                                intent.putExtras(b);
                            } else {
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                // a freshly created intent has no extras yet
                                Bundle xb = new Bundle();
                                xb.putString("task_id", task_id);
                                xb.putString("type", type);
                                xb.putString("from", "push");
                                intent.putExtras(xb);
                            }
                        }
                    } else {
                        intent.setClass(context, LoadingActivity.class);
                        intent.putExtras(b);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getIntent4Url may return null; a fresh Intent then lets the check below route it to
        // LoadingActivity.
        if (intent == null) {
            intent = new Intent();
        }
        if (intent.getComponent() == null && intent.getAction() == null) {
            intent.setClass(context, LoadingActivity.class);
        }
        return intent;
    }
}
