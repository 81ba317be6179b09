/*
 * Shows the device's search history in a pull-to-refresh list that can be filtered by keyword,
 * paged with load-more, opened into a details screen, and cleared one entry at a time or all at
 * once. Each keyword change, refresh and load-more goes through initAsyncTask, which cancels the
 * pending fetch and starts a new GetSearchHistoryAsyncTask that calls DorvebexSearchApi with the
 * Android ID, page, pageSize and keyword. The activity holds the shared state: page, mKeyword and
 * the items list the adapter is built over. The fetch task either replaces items and builds a new
 * adapter (page 1) or appends to it, and the two clear tasks remove from it. A response counts as
 * successful only when its JSON "code" is "200", and failed fetches roll page back so the next
 * load-more asks for the same page again.
 */
package cn.dorvebex.search.account.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.widget.ClearableEditText;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.adapter.HistoryListAdapter;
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

public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener {

    private ClearableEditText mEtKeyword;
    /**
     * The refresh and load-more indicators started here are stopped by the fetch task's result
     * handling.
     */
    public SmartRefreshLayout mRefreshLayout;

    private TextView mTextClose, mTextClearAll;
    private View mProgress;
    private RecyclerView mRecycler;
    protected LinearLayout layout_no_net;
    protected TextView layout_no_data;
    /**
     * mKeyword starts empty and is overwritten by every edit of the search box. Each fetch sends
     * it as the filter.
     */
    private String mKeyword = "", mTitle;
    /**
     * page is 1-based and moves back by one when a fetch fails. pageSize fixes every request at 10
     * rows.
     */
    private int page = 1, pageSize = 10;
    /**
     * A new dialog is created on each tap of the clear-all button. onDestroy cancels the latest
     * one.
     */
    private Dialog mDialogReportConfirm;
    /**
     * Stays null until a first-page result arrives. Each later first-page result replaces it with
     * a new adapter over the same items list.
     */
    private HistoryListAdapter bookmarkListAdapter;
    /**
     * The adapter is constructed with this same list instance, and every task changes it in place
     * before calling setData.
     */
    private List<BookmarkBean.ItemsBean> items = new ArrayList<>();
    /**
     * Each task field keeps the latest task of its kind so that the next request can cancel it
     * first.
     */
    private GetSearchHistoryAsyncTask mGetSearchHistoryAsyncTask;
    private ClearSearchHistoryAsyncTask mClearSearchHistoryAsyncTask;
    private ClearAllSearchHistoryAsyncTask mClearAllSearchHistoryAsyncTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views.
        setContentView(R.layout.activity_search_history);
        initView();
    }

    private void initView() {
        // The "title" extra supplies the header, the search hint and the empty-state text.
        mTitle = getIntent().getStringExtra("title");
        setHeaderTitle(mTitle);
        setHeaderBack();
        setWin4TransparentStatusBar();
        mRefreshLayout = findViewById(R.id.layout_refresh);
        mProgress = findViewById(R.id.progress);
        mRecycler = findViewById(R.id.recycler);
        mEtKeyword = findViewById(R.id.et_keyword);
        mTextClose = findViewById(R.id.text_close);
        layout_no_net = findViewById(R.id.layout_no_net);
        layout_no_data = findViewById(R.id.text_empty);
        // The header's right-side text is reused as the clear-all button.
        mTextClearAll = findViewById(R.id.app_header_right_text);
        //初始化界面
        mEtKeyword.setHint(mTitle);
        layout_no_data.setText("暂无" + mTitle);
        mTextClose.setOnClickListener(this);
        mTextClearAll.setVisibility(View.VISIBLE);
        mTextClearAll.setText("清空");
        mTextClearAll.setTextColor(getResources().getColor(R.color.color_509CFF));
        mTextClearAll.setOnClickListener(this);
        initEditText();
        // The first load runs with page 1 and the empty starting keyword.
        initAsyncTask();

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the result replace items and rebuild the adapter
                // instead of appending.
                page = 1;
                initAsyncTask();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load more asks for the next page of pageSize rows. The result is appended only
                // while page is above 1. Until a first page has built the adapter, it asks for the
                // first page.
                page = bookmarkListAdapter == null ? 1 : page + 1;
                initAsyncTask();
            }
        });
    }

    /**
     * The IME search action handles only non-empty text and returns false otherwise, so the
     * default editor handling goes on. afterTextChanged refetches on every edit, including when
     * the box is cleared, and relies on initAsyncTask cancelling the previous fetch.
     */
    private void initEditText() {
        mEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //键盘搜索事件
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //记录搜索内容
                    mKeyword = mEtKeyword.getText().toString();
                    if (mKeyword.length() > 0) {
                        //执行搜索事件
                        doSearch();
                        return true;
                    }
                }
                return false;
            }
        });
        mEtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //实时搜索
                mKeyword = s.toString();
                doSearch();
            }
        });
    }

    /**
     * Going back to page 1 makes results for a new keyword replace the list rather than append to
     * it.
     */
    private void doSearch(){
        page = 1;
        initAsyncTask();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //关闭界面
            case R.id.text_close:
                finish();
                break;
            //清空
            case R.id.app_header_right_text:
                // Any clear-all request still running is cancelled before a new one starts.
                View.OnClickListener okClick = v -> {
                    mDialogReportConfirm.dismiss();
                    if (mClearAllSearchHistoryAsyncTask != null) {
                        mClearAllSearchHistoryAsyncTask.cancel(true);
                    }
                    mClearAllSearchHistoryAsyncTask = new ClearAllSearchHistoryAsyncTask();
                    mClearAllSearchHistoryAsyncTask.execute();
                };
                View.OnClickListener cancelClick = v -> mDialogReportConfirm.dismiss();
                // Both lambdas read mDialogReportConfirm when they are clicked, so they dismiss
                // the dialog assigned here.
                mDialogReportConfirm = DialogUtil.createConfirmDialog(mContext, "提示", "确定要清空搜索历史吗", "",
                        "清空", "取消", okClick, cancelClick);
                mDialogReportConfirm.show();
                break;
        }
    }

    /**
     * 此接口获取搜索历史数据
     */
    private void initAsyncTask() {
        if (mGetSearchHistoryAsyncTask != null) {
            // With AsyncTask, a task cancelled before it finishes runs onCancelled instead of
            // onPostExecute, so only the newest fetch updates the list.
            mGetSearchHistoryAsyncTask.cancel(true);
        }
        mGetSearchHistoryAsyncTask = new GetSearchHistoryAsyncTask();
        // The background call reads the page and mKeyword fields when it runs, not this argument.
        mGetSearchHistoryAsyncTask.execute(mKeyword);
    }

    /**
     * Fetches one page of history on a background thread and applies it on the UI thread. The
     * network check, the exception and the page counter decide whether the page is appended,
     * replaces the list, or is rolled back.
     */
    private class GetSearchHistoryAsyncTask extends AsyncTask<String, Integer, String> {
        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            // The network state is read on the UI thread before the request. Any nonzero state
            // counts as online.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                layout_no_net.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
                // Turns clear-all back on, since an earlier empty result may have greyed it out
                // and disabled it.
                mTextClearAll.setTextColor(getResources().getColor(R.color.color_509CFF));
                mTextClearAll.setClickable(true);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // If the API call throws, result stays null and the exception is kept for
            // onPostExecute to report.
            String result = null;
            try {
                result = DorvebexSearchApi.getMoreSearchHistoryList(DeviceUtil.getAndroidID(mContext), page, pageSize, mKeyword);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // When offline the request result is ignored, and the refresh and load-more
            // indicators are finished.
            if (!hasNetwork){
                layout_no_net.setVisibility(View.VISIBLE);
                // The rollback keeps a failed load-more from skipping a page. For example, if a
                // request for page 3 fails, page goes back to 2, and the next load-more asks for 3
                // again.
                if (page > 1) {
                    page--;
                }
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                return;
            }

            if (mException != null) {
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                return;
            }
            try {
                JSONObject obj = new JSONObject(result);
                // optString returns an empty string when "code" is missing, so a response without
                // a code is handled as a failure.
                if (obj.optString("code").equals("200")) {
                    Gson gson = new Gson();
                    BookmarkBean searchHistoryBean = gson.fromJson(obj.getString("data"), BookmarkBean.class);
                    List<BookmarkBean.ItemsBean> tempList = searchHistoryBean.getItems();
                    // Pages after the first are appended. For example, 10 rows already shown plus
                    // a page 2 of 10 gives 20 items.
                    if (page > 1){
                        items.addAll(tempList);
                        bookmarkListAdapter.setData(items);
                        mRefreshLayout.finishLoadMore();
                    }else {
                        items.clear();
                        items.addAll(tempList);
                        // Each first-page result gets a new layout manager and adapter, and the
                        // adapter receives the keyword in effect for that result.
                        mRecycler.setLayoutManager(new LinearLayoutManager(mContext));
                        bookmarkListAdapter = new HistoryListAdapter(mContext, items, mKeyword);
                        mRecycler.setAdapter(bookmarkListAdapter);
                        bookmarkListAdapter.setItemEnterOnClickInterface(new HistoryListAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                                // Positions index the shared items list that the adapter displays.
                                initIntent(items.get(position));
                            }

                            @Override
                            public void onItemRemoveClick(int position) {
                                if (mClearSearchHistoryAsyncTask != null) {
                                    mClearSearchHistoryAsyncTask.cancel(true);
                                }
                                // The entry's word and position are captured at click time. The
                                // word identifies the entry on the server, and the position is
                                // used to remove the local row.
                                mClearSearchHistoryAsyncTask = new ClearSearchHistoryAsyncTask(items.get(position).getWord(), position);
                                mClearSearchHistoryAsyncTask.execute();
                            }
                        });
                        mRefreshLayout.finishRefresh();
                    }
                    // An empty result greys out and disables clear-all and shows the empty text.
                    // The next online fetch turns clear-all back on.
                    if (items.size() <= 0){
                        mTextClearAll.setTextColor(getResources().getColor(R.color.color_999999));
                        mTextClearAll.setClickable(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-200 code rolls page back and stops both indicators without showing a
                    // message.
                    if (page > 1) {
                        page--;
                    }
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                }
            } catch (Exception e) {
                // A JSON or parsing failure rolls page back and shows the exception message.
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * Opens the details screen for a history entry. It passes the entry's word, id and filter date
     * with a fixed source tag.
     */
    private void initIntent(BookmarkBean.ItemsBean data){
        DetailsIntent.startDetails(mContext, data.getWord(), data.getId(), data.getWord(),
                "0", data.getFilter_date(), "history_detail_click");
    }
    /**
     * Deletes a single history entry on the server. On success it removes the row at the captured
     * position from the local list instead of refetching.
     */
    private class ClearSearchHistoryAsyncTask extends AsyncTask<String, Integer, String> {
        private String title;
        private int position;
        private Exception mException;

        public ClearSearchHistoryAsyncTask(String title, int position) {
            this.title = title;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // The progress view stays visible until onPostExecute, whatever the outcome.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                result = DorvebexSearchApi.clearItemSearchHistoryList(title, DeviceUtil.getAndroidID(mContext));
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
                JSONObject obj = new JSONObject(result);
                if (obj.optString("code").equals("200")) {
                    SnackbarUtil.showSingletonShort(mContext, getResources().getString(R.string.remove_history_success));
                    items.remove(position);
                    bookmarkListAdapter.setData(items);
                    // When the last entry is removed, the screen switches to the same empty state
                    // as an empty fetch.
                    if (items.size() <= 0){
                        mTextClearAll.setTextColor(getResources().getColor(R.color.color_999999));
                        mTextClearAll.setClickable(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * Deletes all history for this device's Android ID. On success it empties the shared list in
     * place and passes it to the adapter.
     */
    private class ClearAllSearchHistoryAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                result = DorvebexSearchApi.clearAllSearchHistoryList(DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress view is hidden before any outcome is handled, including errors.
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.optString("code").equals("200")) {
                    SnackbarUtil.showSingletonShort(mContext, getResources().getString(R.string.remove_history_success));
                    items.clear();
                    bookmarkListAdapter.setData(items);
                    if (items.size() <= 0){
                        mTextClearAll.setTextColor(getResources().getColor(R.color.color_999999));
                        mTextClearAll.setClickable(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the last confirm dialog here keeps it from staying attached after the
        // activity is destroyed.
        if (mDialogReportConfirm != null) {
            mDialogReportConfirm.cancel();
            mDialogReportConfirm = null;
        }
    }
}
