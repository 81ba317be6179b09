/*
 * Shows the user's browse history as a list grouped by day, with keyword search, pull-to-refresh,
 * paged load-more, removal of single entries and clear-all. Every reload goes through
 * initAsyncTask, which cancels any running fetch and starts a new GetBrowseHistoryAsyncTask. The
 * shared page field decides whether a result replaces the list (page 1) or is appended to it.
 * Fetched entries are merged into the shared items list by initBrowseData, keyed by the date part
 * of created_at. The adapter, the single-removal task and the clear-all task all read and change
 * that same list on the UI thread.
 */
package cn.dorvebex.search.account.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.widget.ClearableEditText;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.adapter.BrowseHistoryAdapter;
import cn.dorvebex.search.account.model.BrowseHistoryBean;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.model.BookmarkBean;
import cn.dorvebex.search.widget.DetailsIntent;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 浏览历史
 */
public class BrowseHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Overlay shown only while a removal or clear-all request is running; page loads use the
     * refresh layout's own indicators.
     */
    private View mProgress;
    private RecyclerView mRecycler;
    private ClearableEditText mEtKeyword;
    private TextView mTextClose;
    private TextView mTextClearAll;
    /**
     * Shown when the network state reads 0 at the start of a load, and hidden again by the next
     * load that has network.
     */
    protected LinearLayout layout_no_net;
    /**
     * Shown whenever items ends up empty after a load or a removal.
     */
    protected TextView layout_no_data;
    /**
     * Recreated on each tap of the clear button and cancelled in onDestroy.
     */
    private Dialog mDialogReportConfirm;
    /**
     * Built only by a successful page-1 load, so it stays null until then; onLoadMore checks it
     * for that reason.
     */
    private BrowseHistoryAdapter browseHistoryAdapter;
    private String mTitle;
    public SmartRefreshLayout mRefreshLayout;
    /**
     * Current search filter, starting as an empty string; the fetch task reads it when it runs and
     * also gives it to the adapter.
     */
    private String mKeyword = "";

    /**
     * 1-based page of the next fetch. Refresh and search set it to 1, load-more raises it, and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    private int pageSize = 10;


    /**
     * Each task field holds only the latest task of its kind, so the older one can be cancelled
     * before a new one starts.
     */
    private GetBrowseHistoryAsyncTask mGetBrowseHistoryAsyncTask;
    private ClearAllBrowseHistoryAsyncTask mClearAllBrowseHistoryAsyncTask;
    private ClearBrowseHistoryAsyncTask mClearBrowseHistoryAsyncTask;
    /**
     * Day groups in display order; the adapter holds this same list, so changes here are what
     * setData shows.
     */
    private List<BrowseHistoryBean> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse_history);

        initView();
    }

    /**
     * Reads the "title" extra, which also builds the search hint and the empty-list text. It then
     * wires the close and clear buttons, the search box and the refresh callbacks, and starts the
     * first load.
     */
    private void initView() {
        Intent arguments = getIntent();
        mTitle = arguments.getStringExtra("title");
        setHeaderTitle(mTitle);
        setHeaderBack();
        this.setWin4TransparentStatusBar();
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.layout_refresh);

        mProgress = findViewById(R.id.progress);
        mRecycler = findViewById(R.id.recycler);
        mEtKeyword = findViewById(R.id.et_keyword);
        mTextClose = findViewById(R.id.text_close);
        mTextClearAll = findViewById(R.id.app_header_right_text);
        layout_no_net = findViewById(R.id.layout_no_net);
        layout_no_data = (TextView) findViewById(R.id.text_empty);

        //设置搜索框提示和空数据文案
        mEtKeyword.setHint("搜索" + mTitle);
        layout_no_data.setText("暂无" + mTitle);
        mTextClose.setOnClickListener(this);

        // The clear button starts enabled in the accent colour; loads and removals grey it out and
        // disable it when the list becomes empty.
        mTextClearAll.setVisibility(View.VISIBLE);
        mTextClearAll.setText("清空");
        mTextClearAll.setTextColor(getResources().getColor(R.color.color_509CFF));
        mTextClearAll.setOnClickListener(this);

        initEditText();
        // The first load runs right away with page 1 and the empty keyword.
        initAsyncTask();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 makes the result clear items and rebuild the adapter
                // instead of appending.
                page = 1;
                initAsyncTask();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is increased before the load starts. GetBrowseHistoryAsyncTask
                // reads page at run time to decide whether to append or replace. Until a first page
                // has built the adapter, it asks for the first page.
                page = browseHistoryAdapter == null ? 1 : page + 1;
                initAsyncTask();
            }
        });
    }

    /**
     * Search runs from two triggers: the keyboard search key and every text change.
     */
    private void initEditText() {

        // 绑定键盘搜索键
        mEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mKeyword = mEtKeyword.getText().toString();
                    // With empty text the search key is not consumed: it returns false and no
                    // search starts. Clearing the field still reloads through afterTextChanged.
                    if (mKeyword.length() > 0) {
                        doSearch();
                        return true;
                    }
                }
                return false;
            }
        });
        // 绑定EditText输入内容事件,用于实时搜索
        mEtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts the search at page 1. A cancelled AsyncTask gets onCancelled
                // instead of onPostExecute, so with fast typing only the latest request that is
                // still running updates the list.
                mKeyword = s.toString();
                doSearch();
            }
        });
    }

    private void doSearch() {
        page = 1;
        initAsyncTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_close:
                finish();
                break;
            case R.id.app_header_right_text:
                // Cancel only closes the dialog. Confirm closes it, cancels any earlier clear-all
                // task and starts a new one.
                Button.OnClickListener report_close_dialog = v1 -> mDialogReportConfirm.dismiss();
                Button.OnClickListener report_confirm_dialog = v12 -> {
                    mDialogReportConfirm.dismiss();
                    if (mClearAllBrowseHistoryAsyncTask != null) {
                        mClearAllBrowseHistoryAsyncTask.cancel(true);
                    }
                    mClearAllBrowseHistoryAsyncTask = new ClearAllBrowseHistoryAsyncTask();
                    mClearAllBrowseHistoryAsyncTask.execute();
                };
                mDialogReportConfirm = DialogUtil.createConfirmDialog(mContext,
                        "提示", "确定要清空浏览历史吗", "",
                        "清空", "取消",
                        report_confirm_dialog, report_close_dialog);
                mDialogReportConfirm.show();
                break;
        }
    }


    /**
     * 加载浏览历史
     */
    private void initAsyncTask() {
        // cancel(true) may interrupt a fetch that has already started. The new task reads the page
        // and mKeyword fields when it runs, so they must be set before this call.
        if (mGetBrowseHistoryAsyncTask != null)
            mGetBrowseHistoryAsyncTask.cancel(true);
        mGetBrowseHistoryAsyncTask = new GetBrowseHistoryAsyncTask();
        mGetBrowseHistoryAsyncTask.execute(mKeyword);
    }


    /**
     * Opens the details screen for a tapped entry. Entries with is_search 1 pass the title again,
     * "0" and the filter date. The others pass the type and sub type.
     */
    private void initIntent(BookmarkBean.ItemsBean itemsBean) {
        if (itemsBean.getIs_search() == 1) {
            DetailsIntent.startDetails(mContext, itemsBean.getTitle(), itemsBean.getRes_id(),
                    itemsBean.getTitle(), "0", itemsBean.getFilter_date(), "history_detail_click");
        } else {
            DetailsIntent.startDetails(mContext, itemsBean.getTitle(), itemsBean.getRes_id(),
                    "", itemsBean.getType(), "", itemsBean.getSub_type(), "history_detail_click");
        }
    }

    /**
     * Merges entries into day groups and returns the same items list it was given, after changing
     * it. The day key is the text of created_at before the first space. Example: items holds group
     * "A", and the entries "A x", "B y", "A z" arrive; x and z join "A", and y starts a new group
     * "B" at the end.
     */
    private List<BrowseHistoryBean> initBrowseData(List<BookmarkBean.ItemsBean> item, List<BrowseHistoryBean> items) {
        // Marks whether the current entry found a matching group. It is reset after each match so
        // the next entry starts from false.
        boolean flag = false;
        for (int i = 0; i < item.size(); i++) {
            if (items.size() > 0) {
                for (int j = 0; j < items.size(); j++) {
                    String[] strs = item.get(i).getCreated_at().split(" ");
                    if (items.get(j).getTime().equals(strs[0])) {
                        List<BookmarkBean.ItemsBean> itemArrayList = items.get(j).getItemsData();
                        flag = true;
                        itemArrayList.add(item.get(i));
                        items.get(j).setItemsData(itemArrayList);
                        break;
                    }
                }
                if (!flag) {
                    BrowseHistoryBean browseHistoryBean = new BrowseHistoryBean();
                    String[] strs = item.get(i).getCreated_at().split(" ");
                    List<BookmarkBean.ItemsBean> itemsBeans = new ArrayList<>();
                    itemsBeans.add(item.get(i));
                    browseHistoryBean.setTime(strs[0]);
                    browseHistoryBean.setItemsData(itemsBeans);
                    items.add(browseHistoryBean);
                } else {
                    flag = false;
                }
            } else {
                // An empty list has no group to match, so the first entry always opens a new
                // group.
                BrowseHistoryBean browseHistoryBean = new BrowseHistoryBean();
                String[] strs = item.get(i).getCreated_at().split(" ");
                List<BookmarkBean.ItemsBean> itemsBeans = new ArrayList<>();
                itemsBeans.add(item.get(i));
                browseHistoryBean.setTime(strs[0]);
                browseHistoryBean.setItemsData(itemsBeans);
                items.add(browseHistoryBean);
            }
        }
        return items;
    }

    /**
     * Fetches one page of history and either rebuilds or extends the list, depending on page.
     */
    private class GetBrowseHistoryAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Set on the UI thread before the request. When it is false, onPostExecute shows the
         * no-network layout and does not read the response.
         */
        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (!hasNetwork) return;
            // Before each load with network, the no-network and empty layouts are hidden and the
            // clear button is enabled again, so the result below decides their state afresh.
            layout_no_net.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.GONE);
            mTextClearAll.setTextColor(getResources().getColor(R.color.color_509CFF));
            mTextClearAll.setClickable(true);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String response = null;
            try {
                response = DorvebexSearchApi.getBrowseHistory(DeviceUtil.getAndroidID(mContext),
                        page, pageSize, mKeyword);
            } catch (Exception e) {
                // The error is kept and reported in onPostExecute, because views may only be
                // touched on the UI thread.
                mException = e;
            }
            return response;
        }

        /**
         * Undoes the load-more increment so the next try asks for the same page. For example, a
         * failed load of page 3 sets page back to 2, and the next load-more requests 3 again. A
         * page-1 failure ends the refresh instead.
         */
        private void onLoadFailed() {
            if (page > 1) {
                page--;
                mRefreshLayout.finishLoadMore(false);
            } else {
                mRefreshLayout.finishRefresh(false);
            }
        }

        @Override
        protected void onPostExecute(String response) {
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                onLoadFailed();
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                onLoadFailed();
                return;
            }
            try {
                JSONObject obj = new JSONObject(response);

                // The response code is compared as a string, so a numeric 200 and a string "200"
                // both pass through optString. Any other code leaves the list as it is, with no
                // message, and ends the loading indicator.
                if (obj.optString("code").equals("200")) {
                    Gson gson = new Gson();
                    BookmarkBean bookmarkEntity = gson.fromJson(obj.getString("data"), BookmarkBean.class);
                    // Load-more appends into the existing groups and adapter. Page 1 clears items
                    // and builds a fresh adapter with its click callbacks.
                    if (page > 1) {
                        items = initBrowseData(bookmarkEntity.getItems(), items);
                        browseHistoryAdapter.setData(items);
                        mRefreshLayout.finishLoadMore();
                    } else {
                        // Clearing first keeps groups from an earlier keyword or refresh out of
                        // the new list.
                        items.clear();
                        // The adapter is built from items itself, because initBrowseData returns
                        // the list it was given.
                        mRecycler.setLayoutManager(new LinearLayoutManager(mContext));
                        browseHistoryAdapter = new BrowseHistoryAdapter(mContext,
                                initBrowseData(bookmarkEntity.getItems(), items), mKeyword);
                        mRecycler.setAdapter(browseHistoryAdapter);
                        browseHistoryAdapter.setItemEnterOnClickInterface(new BrowseHistoryAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(BookmarkBean.ItemsBean itemsBean) {
                                initIntent(itemsBean);
                            }

                            @Override
                            public void onItemRemoveClick(int position, int ChildPosition) {
                                if (mClearBrowseHistoryAsyncTask != null)
                                    mClearBrowseHistoryAsyncTask.cancel(true);
                                mClearBrowseHistoryAsyncTask = new ClearBrowseHistoryAsyncTask(position, ChildPosition);
                                mClearBrowseHistoryAsyncTask.execute();
                            }
                        });
                        mRefreshLayout.finishRefresh();
                    }
                    // An empty result greys out and disables the clear button and shows the empty
                    // text.
                    if (items.size() <= 0) {
                        mTextClearAll.setTextColor(getResources().getColor(R.color.color_999999));
                        mTextClearAll.setClickable(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    onLoadFailed();
                }

            } catch (Exception ex) {
                SnackbarUtil.showSingletonShort(mContext, ex.getMessage());
            }
        }
    }

    /**
     * Deletes all history for the device's ID on the server, then empties the local list after a
     * "200" code.
     */
    private class ClearAllBrowseHistoryAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected void onPreExecute() {
            // The progress overlay stays visible until onPostExecute, whatever the outcome.
            mProgress.setVisibility(View.VISIBLE);
        }

        /**
         * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
         */
        @Override
        protected String doInBackground(String... arg0) {
            String response = null;
            try {
                response = DorvebexSearchApi.clearAllBrowseHistory(DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optString("code").equals("200")) {
                    SnackbarUtil.showSingletonShort(mContext, getResources().getString(R.string.remove_all_success));
                    // Local entries are removed only after the server reports success, so a failed
                    // request leaves the list unchanged.
                    items.clear();
                    browseHistoryAdapter.setData(items);
                    if (items.size() <= 0) {
                        mTextClearAll.setTextColor(getResources().getColor(R.color.color_999999));
                        mTextClearAll.setClickable(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                SnackbarUtil.showSingletonShort(mContext, ex.getMessage());
            }
        }
    }

    /**
     * Deletes one entry on the server, then removes it from its day group in items.
     */
    private class ClearBrowseHistoryAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private int index;
        private int position;
        private BookmarkBean.ItemsBean mItem;

        /**
         * The arguments are the group index, then the entry index; the adapter callback passes
         * them in that order.
         */
        public ClearBrowseHistoryAsyncTask(int position, int index) {
            this.index = index;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
            // The entry is resolved on the UI thread before the request.
            mItem = items.get(position).getItemsData().get(index);
        }

        /**
         * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
         */
        @Override
        protected String doInBackground(String... arg0) {
            String response = null;
            try {
                // The entry is taken from items on the UI thread in onPreExecute, using the group
                // and child indexes captured when the remove was tapped.
                response = DorvebexSearchApi.clearBrowseHistory(mItem.getId(),
                        DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optString("code").equals("200")) {
                    SnackbarUtil.showSingletonShort(mContext, getResources().getString(R.string.remove_history_success));
                    // A group with only this entry is removed entirely, so no empty day header
                    // remains; otherwise only the entry goes. For example, removing index 1 from a
                    // group of 3 leaves 2 entries.
                    if (items.get(position).getItemsData().size() <= 1) {
                        items.remove(position);
                    } else {
                        items.get(position).getItemsData().remove(index);
                    }
                    browseHistoryAdapter.setData(items);
                    if (items.size() <= 0) {
                        mTextClearAll.setTextColor(getResources().getColor(R.color.color_999999));
                        mTextClearAll.setClickable(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                SnackbarUtil.showSingletonShort(mContext, ex.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialogReportConfirm != null) {
            mDialogReportConfirm.cancel();
            mDialogReportConfirm = null;
        }
    }
}
