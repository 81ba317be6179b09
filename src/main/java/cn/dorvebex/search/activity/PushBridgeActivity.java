/*
 * Acts as a pass-through screen for notification taps and shows no UI of its own. It reads type,
 * id, task_id and url from a deep-link URI's query, or from intent extras when there is no URI.
 * PushUtil builds a detail intent from these values. That intent, or the main tab screen when none
 * is returned, is started with push-source extras. It also starts a user-access task when a user
 * token exists, sends a click report when a task id is present, and then finishes.
 */
package cn.dorvebex.search.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.search.account.task.UserAcess4AppTask;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.receiver.NotificationClickedAsyncTask;
import cn.dorvebex.search.receiver.PushUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送点击后的中转页面，按推送内容跳转到详情页或主页
 */
public class PushBridgeActivity extends BaseActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With no intent there is nothing to route, so the main tab screen is opened directly.
        if (intent == null) {
            Intent in = new Intent(this, MainTabActivity.class);
            startActivity(in);
            return;
        }

        mContext = this;

        /*
         * 获得本地推送数据和任务id
         */
        Long id = null;
        String type = null;
        String taskId = null;
        String url = null;
        // 使用 deeplink 方式进入当前页面
        Uri uri = getIntent().getData();
        // A data URI takes precedence; when one is present, the extras are not read at all.
        if (uri != null) {
            try {
                // parseLong throws on null or non-numeric text, so a missing or malformed id
                // leaves id null and routing continues.
                id = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception e) {
                // do nothing
            }
            type = uri.getQueryParameter("type");
            taskId = uri.getQueryParameter("task_id");
            url = uri.getQueryParameter("url");
        } else {
            // 使用正常应用方式 activity 方式进入当前页面
            Bundle extras = intent.getExtras();
            if (extras != null) {
                type = extras.getString("type");
                taskId = extras.getString("task_id");
                // In extras the id arrives as a string and is parsed the same way as the URI
                // value.
                String mid = extras.getString("id");
                url = extras.getString("url");
                try {
                    id = Long.parseLong(mid);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        if (id != null && id > 0) {
            String pushId = "" + id;
        }

        // 接收推送内容
        Intent i = null;
        // org.json's put with a null value drops the key, so absent fields are left out of the
        // string given to PushUtil. For example, a URI carrying only type yields {"type":...}.
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("id", id);
            json.put("task_id", taskId);
            json.put("url", url);
            // A null return (no matching detail page) and a JSONException both leave i null, and
            // both fall through to the main screen.
            i = PushUtil.getDetailIntent(mContext, json.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (i != null) {
            // The extras are read, extended and written back, so the detail parameters from
            // PushUtil are kept alongside the "from" marker.
            Bundle extras = i.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            // 来源标记为“推送”
            extras.putString("from", "push");
            i.putExtras(extras);
            // 由推送过来的详情页需进入百度统计专题块
            i.putExtra("Baidu_mtj_push_call", true);
            i.putExtra("Baidu_mtj_push_msg", "推送");
            startActivity(i);
        } else {
            // 无对应详情页时进入主页
            Intent in = new Intent(this, MainTabActivity.class);
            // The fallback carries the same push extras, so statistics record a push entry either
            // way.
            in.putExtra("Baidu_mtj_push_call", true);
            in.putExtra("Baidu_mtj_push_msg", "推送");
            startActivity(in);
        }

        // 启动用户认证数据上报任务
        if (!TextUtils.isEmpty(UserUtil.getUserToken()))
            new UserAcess4AppTask().execute();

        // Only pushes that carry a task id send a click report.
        if (!TextUtils.isEmpty(taskId)) {
            // 发送 notification 点击反馈
            NotificationClickedAsyncTask notificationClickedAsyncTask =
                    new NotificationClickedAsyncTask(taskId);
            notificationClickedAsyncTask.execute();
        }

        // 组装推送统计参数
        try {
            // Collects the type, a positive id, the url and that url's utm_campaign and utm_staff
            // query values. Query values that are empty are skipped.
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("main_type", type);
            if (id != null && id > 0)
                jsonParams.put("biz_id", id);

            if (!TextUtils.isEmpty(url)) {
                jsonParams.put("$url", url);
                String campaign = StringUtil.getUrlParamValue(url, "utm_campaign");
                String staff = StringUtil.getUrlParamValue(url, "utm_staff");
                if (!TextUtils.isEmpty(campaign)) {
                    jsonParams.put("$utm_campaign", campaign);
                }
                if (!TextUtils.isEmpty(staff)) {
                    jsonParams.put("utm_staff", staff);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 结束此 activity
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
