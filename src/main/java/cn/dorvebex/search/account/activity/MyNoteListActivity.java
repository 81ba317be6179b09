/*
 * Shows the notes saved under this device's Android ID as a paged list with pull-to-refresh,
 * load-more and swipe-to-delete. GetIdeaListAsyncTask fetches the current page; page 1 replaces
 * the items and builds a new adapter with its click handlers, and later pages append to the same
 * list. The page counter moves before each request and is stepped back when a later page fails.
 * DeleteIdeaAsyncTask deletes one note on the server and, on success, removes it from items by the
 * position captured at the tap.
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
import cn.dorvebex.search.account.adapter.MyNoteListAdapter;
import cn.dorvebex.search.account.model.MyIdeaBean;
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

/**
 * 我的笔记列表
 */
public class MyNoteListActivity extends BaseActivity {
    protected TextView layout_no_data;
    protected LinearLayout layout_no_net;
    private View mProgress;
    /**
     * A 1-based page number, read by the background request when it runs.
     */
    private int page = 1;
    private int pageSize = 10;
    private SwipeMenuRecyclerView mRecycler;
    public SmartRefreshLayout mRefreshLayout;
    private MyNoteListAdapter myNoteListAdapter;
    /**
     * Shared with the adapter through setListAll; click and delete handlers index into it by
     * position.
     */
    private List<MyIdeaBean.ItemsBean> items = new ArrayList<>();
    private DeleteIdeaAsyncTask mDeleteIdeaAsyncTask;
    /**
     * Kept so that a new list request can cancel the previous one.
     */
    private GetIdeaListAsyncTask mGetIdeaListAsyncTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_note);
        initView();
    }

    private void initView() {
        setHeaderTitle("我的笔记");
        setHeaderBack();
        setWin4TransparentStatusBar();
        mProgress = findViewById(R.id.progress);
        mRecycler = findViewById(R.id.recycler);
        layout_no_net = findViewById(R.id.layout_no_net);
        layout_no_data = findViewById(R.id.text_empty);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.layout_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the reply clear the items and rebuild the adapter.
                page = 1;
                initAsyncTask();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request is sent, and it is put back if the
                // request fails. Until a first page has built the adapter, it asks for the first page.
                page = myNoteListAdapter == null ? 1 : page + 1;
                initAsyncTask();
            }
        });
        initAsyncTask();

    }

    /**
     * Only the newest list request is allowed to reach onPostExecute, because the previous one is
     * cancelled; execute() runs the task on AsyncTask's serial executor.
     */
    private void initAsyncTask() {
        if (mGetIdeaListAsyncTask != null) {
            mGetIdeaListAsyncTask.cancel(true);
        }
        mGetIdeaListAsyncTask = new GetIdeaListAsyncTask();
        mGetIdeaListAsyncTask.execute();
    }

    private class GetIdeaListAsyncTask extends AsyncTask<String, Integer, String> {
        private boolean hasNetwork = false;
        private Exception mException;


        @Override
        protected void onPreExecute() {
            // The request is sent whatever this flag says, but its reply is ignored when the flag
            // is false; the overlays are hidden only when there is a network.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                layout_no_net.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String str = null;
            try {
                str = DorvebexSearchApi.getIdeaList(page, pageSize, DeviceUtil.getAndroidID(MyNoteListActivity.this.mContext));
            } catch (Exception e) {
                mException = e;
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            // The refresh and load more indicators are stopped for every reply, including failed ones.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                // Steps the page back so that the next load-more asks for the same page again,
                // e.g. a failed page 3 returns the counter to 2.
                if (page > 1) {
                    page--;
                }
                return;
            }
            if (mException != null) {
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(MyNoteListActivity.this.mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(str);
                String code = jsonObject.optString("code");
                // Only code "200" is accepted; any other code steps the page back without a
                // message.
                if (code.equals("200")) {
                    MyIdeaBean resp = new Gson().fromJson(jsonObject.getString("data"), MyIdeaBean.class);
                    List<MyIdeaBean.ItemsBean> items2 = resp.getItems();
                    //加载更多
                    if (page > 1) {
                        // Later pages are appended to the existing list and adapter, so the
                        // adapter must already exist from an earlier page 1.
                        items.addAll(items2);
                        myNoteListAdapter.setListAll(items);
                        mRefreshLayout.finishLoadMore();
                    } else {
                        // Every page-1 reply rebuilds the layout manager and the adapter and wires
                        // the click handlers again.
                        items.clear();
                        items.addAll(items2);
                        mRecycler.setLayoutManager(new LinearLayoutManager(MyNoteListActivity.this.mContext, LinearLayoutManager.VERTICAL, false));
                        mRecycler.setLoadingMoreEnabled(false);
                        mRecycler.setPullRefreshEnabled(false);
                        mRecycler.setSwipeDirection(1);
                        myNoteListAdapter = new MyNoteListAdapter(MyNoteListActivity.this.mContext);
                        mRecycler.setAdapter(myNoteListAdapter);
                        myNoteListAdapter.setListAll(items);
                        myNoteListAdapter.setItemEnterOnClickInterface(new MyNoteListAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                                MyIdeaBean.ItemsBean itemsBean = items.get(position);
                                // typeid is turned into a string by concatenation before it is
                                // passed on.
                                DetailsIntent.startDetails(mContext, itemsBean.getTitle(), itemsBean.getContentid(), "", itemsBean.getTypeid() + "", itemsBean.getUrl(), itemsBean.getSub_type(), "notetlist_detail_click");
                            }

                            @Override
                            public void onItemDeleteClick(int position) {
                                // A new delete cancels any delete still running; the note id and
                                // position are captured at the moment of the tap.
                                if (mDeleteIdeaAsyncTask != null) {
                                    mDeleteIdeaAsyncTask.cancel(true);
                                }
                                mDeleteIdeaAsyncTask = new DeleteIdeaAsyncTask(items.get(position).getId(), position);
                                mDeleteIdeaAsyncTask.execute();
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
                SnackbarUtil.showSingletonShort(MyNoteListActivity.this.mContext, e.getMessage());
            }
            // Checked after every outcome, so a first load that fails or returns nothing shows the
            // empty text.
            if (items.size() <= 0) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 删除笔记
     */
    private class DeleteIdeaAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private int idea_id;
        /**
         * The list index of the note being deleted, used to remove it locally after the server
         * confirms.
         */
        private int position;

        public DeleteIdeaAsyncTask(int idea_id, int position) {
            this.idea_id = idea_id;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // The progress view stays visible until onPostExecute hides it, whatever the result.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                response = DorvebexSearchApi.deleteIdea(idea_id, DeviceUtil.getAndroidID(MyNoteListActivity.this.mContext));
            } catch (Exception e) {
                mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(MyNoteListActivity.this.mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject mJsonObject = new JSONObject(response);
                String code = mJsonObject.optString("code");
                // On "200" the note is removed at the stored position and the adapter is given the
                // list again; other codes change nothing and show no message.
                if (code.equals("200")) {
                    SnackbarUtil.showSingletonShort(MyNoteListActivity.this.mContext, getResources().getString(R.string.delete_succeed));
                    items.remove(position);
                    myNoteListAdapter.setListAll(items);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(MyNoteListActivity.this.mContext, e.getMessage());
            }
        }


    }
}
