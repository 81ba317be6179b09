/*
 * Shows the signed-in user's gold balance and a list of gold tasks, and opens a task's page when
 * it is tapped. onResume and pull-to-refresh each start two background tasks: UserAccountInfoTask
 * writes the balance into the list header, and GoldTaskListTask rebuilds task_list from the
 * new-person, daily and advanced groups and hands it to the adapter with a GoldTaskInfo that holds
 * per-group counts. A tap on a task sends a click-stat request and opens either the certification
 * screen or the task URL with the token added. The token is read once in onCreate and used by all
 * three requests, and onDestroy cancels any task still running.
 */
package cn.dorvebex.search.account.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.adapter.GoldTaskListAdapter;
import cn.dorvebex.search.account.model.GoldTask;
import cn.dorvebex.search.account.model.GoldTaskInfo;
import cn.dorvebex.search.account.model.GoldTaskType;
import cn.dorvebex.search.api.DorvebexGiftApi;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhouyou.recyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 麦粒任务列表页
 */
@Route("gold_task")
public class GoldTaskListActivity extends BaseActivity {
    private static final String TAG = GoldTaskListActivity.class.getName();
    private TextView tv_my_gold;
    private TextView tv_go_gift;
    private TextView tv_task_get_gold;
    private SmartRefreshLayout mRefreshLayout;
    private View mProgress, layout_no_data;
    private LinearLayout layout_no_net;
    /**
     * Replaced by each reply that carries a "data" object; otherwise the previous or empty
     * instance goes to the adapter.
     */
    private GoldTaskInfo goldCoinTaskInfo = new GoldTaskInfo();
    /**
     * The same list instance is given to the adapter and is cleared and refilled by
     * GoldTaskListTask; item clicks use the adapter position as an index into it.
     */
    private ArrayList<GoldTask> task_list = new ArrayList<>();

    private GoldTaskListAdapter mAdapter;
    /**
     * The three task references are kept so that refresh and onDestroy can cancel the request
     * still in flight.
     */
    private GoldTaskListTask goldTaskListTask;
    private TaskClickStatTask mTaskClickStatTask;
    private UserAccountInfoTask userAccountInfoTask;
    /**
     * Read once in onCreate and used by every background request; the click handlers read the
     * token again from UserUtil instead.
     */
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = UserUtil.getUserToken();
        // With no token the login screen is opened and this activity finishes; finish() does not
        // leave this method, so the layout and listeners are still built.
        if (TextUtils.isEmpty(token)) {
            Router.build("user_login").go(this);
            this.finish();
        }
        setContentView(R.layout.gold_task_list);
        mContext = this;
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the balance and the list are fetched again
        // after coming back from a task page.
        super.onResume();
        userAccountInfoTask = new UserAccountInfoTask();
        // The thread-pool executor lets the balance and list requests run side by side, where
        // execute() would run them one after another.
        userAccountInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        goldTaskListTask = new GoldTaskListTask("load_first");
        goldTaskListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the request, and a cancelled AsyncTask skips onPostExecute, so
        // no view is touched after the activity is destroyed.
        if (goldTaskListTask != null) {
            goldTaskListTask.cancel(true);
            goldTaskListTask = null;
        }
        if (mTaskClickStatTask != null) {
            mTaskClickStatTask.cancel(true);
            mTaskClickStatTask = null;
        }
        if (userAccountInfoTask != null) {
            userAccountInfoTask.cancel(true);
            userAccountInfoTask = null;
        }
    }

    private void initViews() {
        setWin4TransparentStatusBar();
        setHeaderTitle("麦粒任务");
        setHeaderBack();

        mRefreshLayout = findViewById(R.id.layout_refresh);
        // The whole list arrives in one request, so only pull-to-refresh is enabled and load-more
        // is off.
        mRefreshLayout.setEnableLoadMore(false);

        mProgress = findViewById(R.id.progress);
        layout_no_data = findViewById(R.id.layout_no_data);
        layout_no_net = findViewById(R.id.layout_no_net);

        XRecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // The content view is passed only to supply layout params (attach is false), because
        // XRecyclerView attaches the header itself.
        LinearLayout mHeaderView = (LinearLayout) mInflater.inflate(R.layout.gold_task_list_header,
                findViewById(android.R.id.content), false);
        tv_task_get_gold = mHeaderView.findViewById(R.id.tv_task_get_gold);
        tv_my_gold = mHeaderView.findViewById(R.id.tv_my_gold);
        tv_go_gift = mHeaderView.findViewById(R.id.tv_go_gift);

        mRecyclerView.addHeaderView(mHeaderView);
        // XRecyclerView's own pull refresh is off because the surrounding SmartRefreshLayout
        // handles refreshing.
        mRecyclerView.setPullRefreshEnabled(false);

        mAdapter = new GoldTaskListAdapter(task_list, null);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListeners() {
        tv_go_gift.setOnClickListener(v -> {
            // The app name is always sent, and the token is added as a second query parameter only
            // when the user is logged in.
            String gift_url = "https://gift.app-host.example/app/?app_name=" + AppConst.APP_NAME;
            String token = UserUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                gift_url += "&token=" + token;
            }
            Intent intent = IntentUtil.getIntent4Url(mContext, gift_url);
            if (intent != null) {
                startActivity(intent);
            }
        });
        // Each running task is cancelled before its replacement starts, so a slower older reply
        // cannot overwrite the newer one; "load_first" makes the list task clear the old items.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            if (userAccountInfoTask != null) {
                userAccountInfoTask.cancel(true);
            }
            userAccountInfoTask = new UserAccountInfoTask();
            userAccountInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (goldTaskListTask != null) {
                goldTaskListTask.cancel(true);
            }
            goldTaskListTask = new GoldTaskListTask("load_first");
            goldTaskListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
        mAdapter.setOnItemClickListener(postion -> {
            GoldTask task = task_list.get(postion);
            // The stat request is sent for every tap and does not wait for navigation; the field
            // keeps only the latest task, which onDestroy cancels.
            mTaskClickStatTask = new TaskClickStatTask(task);
            mTaskClickStatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            String url = task.url;
            // A "certify" task opens the certification screen tagged with its source, and any
            // other type opens task.url with "?token=" appended, e.g. "/sign" becomes
            // "/sign?token=<token>".
            switch (task.type) {
                case "certify":
                    Intent intent = IntentUtil.goUserCertify(mContext, null, "maili_task");
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
                default:
                    intent = IntentUtil.getIntent4Url(mContext, task.open_type, "quick",
                            url + "?token=" + UserUtil.getUserToken(), task.user_name, "");
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
            }
        });
    }

    class UserAccountInfoTask extends AsyncTask<Object, Integer, String> {

        private boolean hasNetwork;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            // The network state is checked on the UI thread before the background step; with no
            // network doInBackground returns null and onPostExecute returns without showing
            // anything.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
        }

        @Override
        protected String doInBackground(Object... params) {
            String response = null;
            try {
                if (hasNetwork) {
                    response = DorvebexGiftApi.getGiftMyGold(token);
                }
            } catch (Exception e) {
                // The exception is stored because the background thread cannot show UI;
                // onPostExecute reports its message.
                mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (mException != null) {
                SnackbarUtil.showSingletonShort(GoldTaskListActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(response)) {
                return;
            }
            try {
                JSONObject mJsonObject = new JSONObject(response);
                // A non-empty err_msg is treated as failure and shown to the user, and the balance
                // is left unchanged.
                String message = mJsonObject.optString("err_msg");
                if (!TextUtils.isEmpty(message)) {
                    SnackbarUtil.showSingletonShort(GoldTaskListActivity.this, message, SnackbarIconEnum.NET);
                    return;
                }

                JSONObject mData = mJsonObject.optJSONObject("data");
                if (mData != null && mData.length() != 0) {
                    // optInt yields 0 when the field is absent, so a reply without
                    // user_account_gold shows 0.
                    int gold = mData.optInt("user_account_gold");
                    //定义数字显示格式，整数显示
                    DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
                    decimalFormat.setMaximumFractionDigits(0);
                    decimalFormat.setGroupingSize(3);
                    if (tv_my_gold != null) {
                        // The balance is shown as a plain integer through String.valueOf, e.g.
                        // 12345 appears as "12345".
                        tv_my_gold.setText(String.valueOf(gold));
                    }
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is reported with a fixed network-error message.
                SnackbarUtil.showSingletonShort(GoldTaskListActivity.this, "网络异常", SnackbarIconEnum.NET);
            }
        }
    }

    class TaskClickStatTask extends AsyncTask<Object, Integer, String> {

        private boolean hasNetwork = false;

        private Exception mException;
        /**
         * The task whose click is reported; it is passed to the stat API whole.
         */
        private GoldTask mData;

        public TaskClickStatTask(GoldTask mData) {
            this.mData = mData;
        }

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
        }

        @Override
        protected String doInBackground(Object... params) {
            String response = null;
            try {
                if (hasNetwork) {
                    response = DorvebexUserApi.statGoldCoinTaskClick(token, mData);
                }
            } catch (Exception e) {
                mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Unlike the balance task, a missing network is shown to the user here.
            if (!hasNetwork) {
                SnackbarUtil.showSingletonShort(mContext, "网络连接不可用，请稍后再试", SnackbarIconEnum.NET);
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                // A server err_msg is only logged, since the user has already been sent to the
                // task page.
                JSONObject mJsonObject = new JSONObject(response);
                String msg = mJsonObject.optString("err_msg");
                if (!TextUtils.isEmpty(msg)) {
                    Log.e(TAG, msg);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    class GoldTaskListTask extends AsyncTask<Object, Integer, String> {

        private boolean hasNetwork = false;

        private Exception mException;
        /**
         * Only "load_first" and "load_pull_refresh" clear the list before parsing; any other value
         * appends to it.
         */
        private String mLoadType = "";

        GoldTaskListTask(String loadType) {
            this.mLoadType = loadType;
        }

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            // Both overlays are hidden before loading so that a state left by the previous load
            // does not stay on screen.
            layout_no_net.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Object... params) {
            String response = null;
            try {
                if (hasNetwork) {
                    response = DorvebexUserApi.getGoldCoinTaskList(token);
                }
            } catch (Exception e) {
                mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // With no network the refresh is finished and the method returns before the list is
            // touched.
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                Log.e(TAG, "网络连接不可用，请稍后再试");
                mRefreshLayout.finishRefresh();
                return;
            }
            // The refresh indicator is stopped before the error checks, so it stops on every
            // outcome once the network was available.
            mRefreshLayout.finishRefresh();
            if (mException != null) {
                Log.e(TAG, mException.toString());
                return;
            }
            // An empty reply returns before the list is cleared, so the previous items stay on
            // screen.
            if (TextUtils.isEmpty(response)) {
                return;
            }
            // 首次加载或下拉刷新时清空原有数据
            if ("load_first".equals(mLoadType) || "load_pull_refresh".equals(mLoadType)) {
                // Clearing happens before parsing, so a reply that fails to parse leaves an empty
                // list and the no-data view.
                task_list.clear();
            }
            try {
                JSONObject mJsonObject = new JSONObject(response);
                // "00000" means success; another code with a non-empty err_msg throws to the catch
                // below and is only logged, while another code with no err_msg is still parsed.
                String message = mJsonObject.optString("result_code");
                if (!"00000".equals(message)) {
                    message = mJsonObject.optString("err_msg");
                    if (!TextUtils.isEmpty(message)) {
                        throw new Exception(message);
                    }
                }

                GoldTaskType mGoldTaskType = null;
                JSONObject mObjectGoldCoinTaskList = mJsonObject.optJSONObject("data_list");
                if (mObjectGoldCoinTaskList != null) {
                    mGoldTaskType = new GoldTaskType(mObjectGoldCoinTaskList);
                    // The groups are appended in a fixed order: with 2 new-person, 5 daily and 3
                    // advanced tasks the list holds 10 items, at indices 0-1, 2-6 and 7-9.
                    task_list.addAll(mGoldTaskType.new_person_task);
                    task_list.addAll(mGoldTaskType.daily_task);
                    task_list.addAll(mGoldTaskType.advanced_task);
                }

                JSONObject mObjectGoldCoinInfo = mJsonObject.optJSONObject("data");
                if (mObjectGoldCoinInfo != null) {
                    goldCoinTaskInfo = new GoldTaskInfo(mObjectGoldCoinInfo);
                    if (mGoldTaskType != null && mGoldTaskType.new_person_task != null) {
                        // The group counts come from the parsed lists rather than the server info,
                        // so the example above gives 2, 5 and 3, and a missing group gives 0.
                        goldCoinTaskInfo.new_person_task_sum = mGoldTaskType.new_person_task.size();
                    } else {
                        goldCoinTaskInfo.new_person_task_sum = 0;
                    }
                    if (mGoldTaskType != null && mGoldTaskType.daily_task != null) {
                        goldCoinTaskInfo.daily_task_sum = mGoldTaskType.daily_task.size();
                    } else {
                        goldCoinTaskInfo.daily_task_sum = 0;
                    }

                    if (mGoldTaskType != null && mGoldTaskType.advanced_task != null) {
                        goldCoinTaskInfo.advanced_task_sum = mGoldTaskType.advanced_task.size();
                    } else {
                        goldCoinTaskInfo.advanced_task_sum = 0;
                    }
                    // today_maili defaults to 0 and is formatted into the task_get_gold string
                    // resource.
                    tv_task_get_gold.setText(String.format(getString(R.string.task_get_gold), mObjectGoldCoinInfo.optInt("today_maili", 0)));
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // The adapter is updated even after an exception, so whatever was appended before the
            // failure is shown.
            mAdapter.setDataList(mContext, task_list, goldCoinTaskInfo);
            mAdapter.notifyDataSetChanged();
            // The no-data view is shown when nothing was added, including after a rejected or
            // unparseable reply.
            if (task_list == null || task_list.size() == 0) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }

}
