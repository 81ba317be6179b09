/*
 * Lists mini apps in two four-column grids and lets the user add or remove each one. initViews
 * sets up the header and views, then starts GetPreferencesAsyncTask. That task fetches all mini
 * apps for the device Android ID and, on a "200" reply, builds one MiniAppGridAdapter for the
 * wechat list and one for the yisou list. An update click on an item calls updateMiniApp, which
 * sends an add or delete through UpdateMiniAppAsyncTask. A "200" reply to that starts the list
 * fetch again, so the grids are redrawn from the server's state rather than edited locally. Each
 * task type keeps one running instance and cancels the previous one before starting.
 */
package cn.dorvebex.search.home.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.model.MiniAppBean;
import cn.dorvebex.search.preferences.MiniAppGridAdapter;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class MiniAppActivity extends BaseActivity {

    /**
     * Shared by both tasks: each shows it in onPreExecute when online and hides it in
     * onPostExecute.
     */
    private View mProgress;
    private LinearLayout layout_no_net;
    private RecyclerView mRecyclerWxMini;
    private RecyclerView mRecyclerYsMini;
    private GetPreferencesAsyncTask mGetPreferencesTask;
    /**
     * Held so that a new add or delete cancels one that is still running.
     */
    private UpdateMiniAppAsyncTask mUpdateMiniAppTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_app);
        initViews();
    }


    private void initViews() {
        setWin4TransparentStatusBar();
        this.setHeaderBack();
        this.setHeaderTitle("小应用");

        mProgress = findViewById(R.id.progress);
        layout_no_net = findViewById(R.id.layout_no_net);
        mRecyclerWxMini = findViewById(R.id.recycler_wx_mini);
        mRecyclerYsMini = findViewById(R.id.recycler_ys_mini);
        initAsyncTask();
    }

    private void initAsyncTask() {
        if (mGetPreferencesTask != null) {
            mGetPreferencesTask.cancel(true);
        }
        mGetPreferencesTask = new GetPreferencesAsyncTask();
        mGetPreferencesTask.execute();
    }

    /**
     * 添加或删除我的小应用中的小程序
     */
    private void updateMiniApp(List<MiniAppBean.MiniBean> list,int position) {
        // position must be a valid index into list, the list captured from the fetch that built
        // the tapped grid; otherwise get throws IndexOutOfBoundsException.
        int toolId = list.get(position).getId();
        boolean is_add = list.get(position).isIs_add();
        if (mUpdateMiniAppTask != null) {
            mUpdateMiniAppTask.cancel(true);
        }
        // The item's current is_add value picks the operation: true sends "delete", false sends
        // "add".
        mUpdateMiniAppTask = new UpdateMiniAppAsyncTask(toolId, is_add ? "delete" : "add");
        mUpdateMiniAppTask.execute();
    }

    private class UpdateMiniAppAsyncTask extends AsyncTask<String, Integer, String> {

        private boolean hasNetwork = false;
        private Exception mException;
        private int toolId;
        private String operation;

        public UpdateMiniAppAsyncTask(int toolId, String operation) {
            this.toolId = toolId;
            this.operation = operation;
        }

        @Override
        protected void onPreExecute() {
            // A network state of 0 only skips showing the progress; onPostExecute does not read
            // hasNetwork, so the request still runs and its outcome is reported the usual way.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String body = null;
            try {
                // The exception is stored rather than thrown, so onPostExecute can show it on the
                // UI thread.
                body = DorvebexSearchApi.updateMiniApp(toolId, operation, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return body;
        }

        @Override
        protected void onPostExecute(String body) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
            } else {
                try {
                    byte[] binary = body.getBytes("UTF-8");
                    String encode = new String(binary, "UTF-8");
                    JSONObject json = new JSONObject(encode);
                    // Only a "200" reply triggers the refetch; any other code leaves the grids as
                    // they are and shows no message.
                    if (json.optString("code").equals("200")) {
                        //刷新数据
                        initAsyncTask();
                    }
                } catch (Exception e) {
                    SnackbarUtil.showSingletonShort(mContext, e.getMessage());
                }
            }
        }
    }

    /**
     * 获取小应用配置list
     */
    private class GetPreferencesAsyncTask extends AsyncTask<String, Integer, String> {

        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String body = null;
            try {
                body = DorvebexSearchApi.getAllMiniApp(DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return body;
        }

        @Override
        protected void onPostExecute(String body) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
            } else {
                try {
                    byte[] binary = body.getBytes("UTF-8");
                    String encode = new String(binary, "UTF-8");
                    JSONObject json = new JSONObject(encode);
                    // Each successful fetch sets a new layout manager and adapter on both grids,
                    // replacing the previous ones.
                    if (json.optString("code").equals("200")) {
                        MiniAppBean miniAppBean = new Gson().fromJson(
                                json.getString("data"), MiniAppBean.class
                        );
                        // 网格布局, 4列
                        mRecyclerWxMini.setLayoutManager(new GridLayoutManager(mContext, 4));
                        // The callback captures miniAppBean from this response, so each tapped
                        // position is resolved against the list this grid was built from.
                        mRecyclerWxMini.setAdapter(new MiniAppGridAdapter(mContext, miniAppBean.getWechat(),new MiniAppGridAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                            }

                            @Override
                            public void onUpdateClick(int position) {
                                // wechat点击监听
                                updateMiniApp(miniAppBean.getWechat(),position);
                            }
                        }));

                        // The yisou grid uses its own list and callback but the same update path
                        // as the wechat grid.
                        mRecyclerYsMini.setLayoutManager(new GridLayoutManager(mContext, 4));
                        mRecyclerYsMini.setAdapter(new MiniAppGridAdapter(mContext, miniAppBean.getYisou(),new MiniAppGridAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                            }

                            @Override
                            public void onUpdateClick(int position) {
                                // yisou点击监听
                                updateMiniApp(miniAppBean.getYisou(),position);
                            }
                        }));
                    }
                } catch (Exception e) {
                    // A parse failure, or a reply without "data", shows the exception message
                    // through the overload that takes no icon.
                    SnackbarUtil.showSingletonShort(mContext, e.getMessage());
                }
            }
        }
    }
}
