/*
 * Shows the device's shared items as a paged list with pull-to-refresh, load-more and
 * swipe-to-delete. Refresh and load-more set the page counter and start a background fetch keyed
 * by the Android ID. The reply is read as JSON with a "code" and a "data" payload, which Gson
 * turns into items. A page-1 result rebuilds the list and adapter, later pages append to the
 * shared items list, and a failed later page rolls the counter back. Deleting runs a separate task
 * that removes the tapped entry once the server answers 200.
 */
package cn.dorvebex.search.account.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.adapter.MyShareListAdapter;
import cn.dorvebex.search.account.model.MyShareBean;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.widget.DetailsIntent;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyShareListActivity extends BaseActivity {

    private View mProgress;
    private MyShareListAdapter myShareListAdapter;
    protected LinearLayout layout_no_net;
    protected TextView layout_no_data;
    private SwipeMenuRecyclerView mRecycler;
    public SmartRefreshLayout mRefreshLayout;

    private GetShareListAsyncTask mGetShareListAsyncTask;
    private DeleteShareAsyncTask mDeleteShareAsyncTask;
    /**
     * Backing list shared by both tasks and the click callbacks; adapter positions index straight
     * into it, and the adapter is handed this same list after every change.
     */
    private List<MyShareBean.ItemsBean> items = new ArrayList<>();
    /**
     * 1-based page of the current request; pull-to-refresh resets it to 1, load-more raises it,
     * and failures above page 1 take it back down.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share_list);

        initView();
    }

    private void initView() {
        setHeaderTitle("我的分享");
        setHeaderBack();

        setWin4TransparentStatusBar();

        mProgress = findViewById(R.id.progress);
        layout_no_net = (LinearLayout) findViewById(R.id.layout_no_net);
        layout_no_data = (TextView) findViewById(R.id.text_empty);
        mRecycler = (SwipeMenuRecyclerView) findViewById(R.id.recycler);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.layout_refresh);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reloading from page 1 makes onPostExecute replace the list and adapter instead
                // of appending.
                page = 1;
                initAsyncTask();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request; a failed load-more puts it back in onPostExecute.
                // Until a first page has built the adapter, load-more asks for the first page.
                page = myShareListAdapter == null ? 1 : page + 1;
                initAsyncTask();
            }
        });

        // Loads the first page as soon as the views are bound.
        initAsyncTask();
    }

    private void initAsyncTask() {
        // Cancels any fetch still running so only the newest request updates the list; a cancelled
        // AsyncTask gets onCancelled instead of onPostExecute, so its result is dropped.
        if (mGetShareListAsyncTask != null) {
            mGetShareListAsyncTask.cancel(true);
        }
        mGetShareListAsyncTask = new GetShareListAsyncTask();
        mGetShareListAsyncTask.execute();
    }

    /**
     * Reads page inside doInBackground, so the counter's value at that moment decides which page
     * is requested.
     */
    private class GetShareListAsyncTask extends AsyncTask<String, Integer, String> {
        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {

            // network state 0 means no connection
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;

            // The empty and no-network views are hidden only when connected; offline, they keep
            // their earlier state while the request still goes out.
            if (hasNetwork) {
                layout_no_net.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... force) {
            String result = null;
            try {
                // Errors are stored rather than thrown so onPostExecute, on the main thread, can
                // report them; result stays null in that case.
                result = DorvebexSearchApi.getShareList(page, pageSize, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both indicators are stopped up front because either gesture may have started this
            // task and the error path returns early.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();

            if (mException != null) {
                // With page 3 failing, page goes back to 2, so the next load-more asks for page 3
                // again; page 1 is never lowered to 0.
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }

            try {
                JSONObject res = new JSONObject(result);
                String code = res.optString("code");
                // A code other than 200 shows nothing to the user; above page 1 it only rolls the
                // counter back.
                if (code.equals("200")) {
                    String data = res.getString("data");
                    MyShareBean shareList = (new Gson()).fromJson(data, MyShareBean.class);
                    List<MyShareBean.ItemsBean> shareItems = shareList.getItems();

                    // Load-more path uses the adapter built by a page-1 result; load-more asks for
                    // page 1 until one has succeeded.
                    if (page > 1) {
                        items.addAll(shareItems);
                        myShareListAdapter.setListAll(items);
                        mRefreshLayout.finishLoadMore();
                    } else {
                        // A first-page result replaces the list, builds a fresh adapter with new
                        // click handlers, and turns off the recycler's own load-more and
                        // pull-refresh.
                        items.clear();
                        items.addAll(shareItems);
                        mRecycler.setLayoutManager(new LinearLayoutManager(mContext));
                        mRecycler.setLoadingMoreEnabled(false);
                        mRecycler.setPullRefreshEnabled(false);
                        mRecycler.setSwipeDirection(1);
                        myShareListAdapter = new MyShareListAdapter(mContext);
                        mRecycler.setAdapter(myShareListAdapter);
                        myShareListAdapter.setListAll(items);
                        myShareListAdapter.setItemEnterOnClickInterface(new MyShareListAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                                // position indexes items directly, which matches the adapter's
                                // rows because the adapter is always given this list.
                                MyShareBean.ItemsBean itemsBean = items.get(position);
                                DetailsIntent.startDetails(mContext,
                                        itemsBean.getTitle(),
                                        itemsBean.getContentid(),
                                        "",
                                        itemsBean.getTypeid() == 0 ? "1" : itemsBean.getTypeid()+"",
                                        itemsBean.getUrl(),
                                        itemsBean.getSub_type(),
                                        "sharelist_detail_click");
                            }

                            @Override
                            public void onItemDeleteClick(int position) {
                                // Only one delete runs at a time; a new tap cancels the previous
                                // request and its result is dropped.
                                if (mDeleteShareAsyncTask != null) {
                                    mDeleteShareAsyncTask.cancel(true);
                                }

                                // The share id is read at tap time, and position is kept so the
                                // same entry can be removed from items after the server confirms.
                                mDeleteShareAsyncTask = new DeleteShareAsyncTask(items.get(position).getId(), position);
                                mDeleteShareAsyncTask.execute();
                            }
                        });
                        mRefreshLayout.finishRefresh();
                    }
                } else if (page > 1) {
                    page--;
                }
            } catch (Exception e) {
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }

            // Runs after parse failures and non-200 codes too, so an empty list shows the
            // empty-state text until the next connected fetch hides it.
            if (items.size() <= 0) layout_no_data.setVisibility(View.VISIBLE);
        }

    }

    private class DeleteShareAsyncTask extends AsyncTask<String, Integer, String> {

        private int share_id;
        private int position;
        private Exception mException;

        public DeleteShareAsyncTask(int share_id, int position) {
            this.share_id = share_id;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // The progress view stays up until onPostExecute hides it, which happens before any of
            // its branches.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... force) {
            String result = null;
            try {
                result = DorvebexSearchApi.deleteShare(share_id, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            mProgress.setVisibility(View.GONE);

            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }

            try {
                JSONObject res = new JSONObject(result);
                String code = res.optString("code");
                if (code.equals("200")) {
                    SnackbarUtil.showSingletonShort(mContext, getResources().getString(R.string.delete_succeed));

                    // Removal happens only after a 200, so a failed delete leaves the list as it
                    // was; the adapter is then handed the shortened list to redraw.
                    items.remove(position);
                    myShareListAdapter.setListAll(items);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

}
