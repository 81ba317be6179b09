/*
 * Shows this device's bookmarks as a searchable, paged list and lets the user remove one bookmark
 * or all of them, using the Android ID as the device key for every request. initView wires the
 * header, keyword box and pull-to-refresh control. Keyword edits, refresh and load-more each reset
 * or advance page and then call initAsyncTask, which cancels any running list request before
 * starting a new one. GetBookmarkListAsyncTask either replaces the shared items list and builds a
 * new adapter (page 1) or appends to the list (later pages), stepping page back when a later page
 * fails. The two removal tasks edit that same items list and push it back into the adapter.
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
import cn.dorvebex.search.account.adapter.BookmarkListAdapter;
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

public class BookmarkListActivity extends BaseActivity implements View.OnClickListener {

    //删除所有书签的对象
    private RemoveAllBookmarkAsyncTask mRemoveAllBookmarkAsyncTask;

    /**
     * A new dialog is built on each tap of the clear-all text; both of its buttons and onDestroy
     * close it.
     */
    private Dialog mDialogReportConfirm;

    private View mProgress;//搜索过程中的旋转等待图标
    private RecyclerView mRecycler;//列表

    private ClearableEditText mEtKeyword;

    private TextView mTextClose;

    /**
     * Backing list shared with the adapter and both removal tasks. Page 1 replaces its contents,
     * later pages append to it, and removals delete from it by position.
     */
    private List<BookmarkBean.ItemsBean> items = new ArrayList<>();
    /**
     * Latest list request, kept so a new request can cancel it. A cancelled AsyncTask skips
     * onPostExecute, so only the newest result reaches the screen.
     */
    private GetBookmarkListAsyncTask getBookmarkListAsyncTask;
    /**
     * Created only when a first page succeeds; later pages and removals reuse it.
     */
    private BookmarkListAdapter bookmarkListAdapter;


    //下拉刷新和上拉加载控件
    public SmartRefreshLayout mRefreshLayout;

    //无网络状态布局
    protected LinearLayout layout_no_net;
    protected TextView layout_no_data;
    private TextView mTextClearAll;

    /**
     * Current filter, sent as the list request's only parameter; it starts empty, so the first
     * request sends an empty keyword.
     */
    private String mKeyword = "";
    /**
     * Page number of the latest list request, starting at 1. Load-more advances it, and a failed
     * later page steps it back; it never drops below 1.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);

        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // The header title also builds the search hint and the empty message; a title of 书签 gives
        // the hint 搜索书签.
        String mTitle = getIntent().getStringExtra("title");
        setHeaderTitle(mTitle);
        setHeaderBack();
        setWin4TransparentStatusBar();

        mProgress = findViewById(R.id.progress);
        mRecycler = findViewById(R.id.recycler);
        mEtKeyword = (ClearableEditText) findViewById(R.id.et_keyword);
        mTextClose = (TextView) findViewById(R.id.text_close);
        mRefreshLayout = findViewById(R.id.layout_refresh);
        layout_no_net = (LinearLayout) findViewById(R.id.layout_no_net);
        layout_no_data = (TextView) findViewById(R.id.text_empty);
        mTextClearAll = (TextView) findViewById(R.id.app_header_right_text);

        mEtKeyword.setHint("搜索" + mTitle);
        layout_no_data.setText("暂无" + mTitle);

        mTextClose.setOnClickListener(this);
        // The header's right text serves as the clear-all action. It starts enabled and blue, and
        // is greyed and made unclickable whenever the list ends up empty.
        mTextClearAll.setVisibility(View.VISIBLE);
        mTextClearAll.setText("清空");
        mTextClearAll.setTextColor(getResources().getColor(R.color.color_509CFF));
        mTextClearAll.setOnClickListener(this);
        initEditText();
        // Loads the first page right away with the empty keyword.
        initAsyncTask();

        //下拉刷新和上拉加载
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts from the first page with the current keyword, so the
                // result replaces the list.
                page = 1;
                initAsyncTask();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request. With pageSize 10, the second load asks
                // for page 2, items 11 to 20. Until a first page has built the adapter, it asks for
                // the first page.
                page = bookmarkListAdapter == null ? 1 : page + 1;
                initAsyncTask();
            }
        });

    }

    /**
     * 编辑框
     */
    private void initEditText() {
        // 点击键盘搜索
        mEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action with non-empty text is consumed; anything else
                // returns false and is left to the system. The watcher below already searches on
                // each edit, so this repeats the search for the current text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mKeyword = mEtKeyword.getText().toString();
                    if (mKeyword.length() > 0) {
                        doSearch();
                        return true;
                    }
                }
                return false;
            }
        });

        // 文字监听器
        mEtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, restarts at page 1 with the new text.
                // Each keystroke cancels the previous request through initAsyncTask.
                mKeyword = s.toString();
                doSearch();
            }
        });
    }

    /**
     * 搜索的通用方法
     */
    private void doSearch() {
        // A new keyword always starts over at page 1, so its result replaces the old list instead
        // of being appended to it.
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
                // Confirm dismisses the dialog, cancels any earlier clear-all request and starts a
                // fresh one.
                View.OnClickListener reportAuth = (View mView) -> {
                    mDialogReportConfirm.dismiss();
                    if (mRemoveAllBookmarkAsyncTask != null) {
                        mRemoveAllBookmarkAsyncTask.cancel(true);
                    }
                    mRemoveAllBookmarkAsyncTask = new RemoveAllBookmarkAsyncTask();
                    mRemoveAllBookmarkAsyncTask.execute();
                };
                View.OnClickListener cancelListener = (View mView) -> {
                    mDialogReportConfirm.dismiss();
                };
                mDialogReportConfirm = DialogUtil.createConfirmDialog(mContext, "提示",
                        "确定要清空书签历史吗",
                        "",
                        "清空", "取消",
                        reportAuth,
                        cancelListener);
                mDialogReportConfirm.show();
                break;
            default:
                break;
        }
    }

    /**
     * 发送 获取书签列表 请求
     */
    private void initAsyncTask() {
        // Cancelling first stops an older, slower response from overwriting the list built from
        // the newer request.
        if (getBookmarkListAsyncTask != null) {
            getBookmarkListAsyncTask.cancel(true);
        }
        getBookmarkListAsyncTask = new GetBookmarkListAsyncTask();
        // Only the keyword travels as a parameter. page and pageSize are read from the fields
        // inside doInBackground, so the request uses their values at that moment.
        getBookmarkListAsyncTask.execute(new String[]{mKeyword});
    }

    /**
     * Fetches one page of bookmarks on a worker thread and applies it to the list on the UI
     * thread.
     */
    private class GetBookmarkListAsyncTask extends AsyncTask<String, Integer, String> {
        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            // Any non-zero network state counts as connected. Only then are the no-network and
            // empty views hidden and the clear-all action re-enabled before the request.
            if (DeviceUtil.getNetworkState(mContext) != 0) hasNetwork = true;


            if (hasNetwork) {
                layout_no_net.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
                mTextClearAll.setTextColor(getResources().getColor(R.color.color_509CFF));
                mTextClearAll.setClickable(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Errors are stored in mException instead of being thrown, so onPostExecute can
                // report them on the UI thread.
                result = DorvebexSearchApi.getBookmarkList(params[0], page, pageSize, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both indicators are stopped first, so neither spinner stays on after any of the
            // returns below.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();

            // Without a network the response is discarded. Stepping page back makes the next
            // load-more ask for the same page again: if page 3 fails, page returns to 2 and the
            // next load-more asks for 3 again.
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                if (page > 1) {
                    page--;
                }
                return;
            }

            // A request exception is rolled back the same way, and its message is shown with the
            // network icon.
            if (mException != null) {
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(BookmarkListActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                // Only code "200" is applied. Any other code leaves the list unchanged and, for a
                // later page, steps page back.
                if (code.equals("200")) {
                    // The data field is a JSON string that Gson parses into BookmarkBean. If the
                    // data key is missing, getString throws and the catch below handles it.
                    List<BookmarkBean.ItemsBean> itemList = new Gson().fromJson(jsonObject.getString("data"), BookmarkBean.class).getItems();

                    // A later page is appended to the shared list, which is handed back to the
                    // existing adapter.
                    if (page > 1) {
                        items.addAll(itemList);
                        bookmarkListAdapter.setData(items);
                        mRefreshLayout.finishLoadMore();
                    } else {
                        // Page 1 replaces the contents in place, so the removal tasks keep working
                        // on the same list object. The adapter is rebuilt with the current
                        // keyword.
                        items.clear();
                        items.addAll(itemList);
                        mRecycler.setLayoutManager(new LinearLayoutManager(mContext));
                        bookmarkListAdapter = new BookmarkListAdapter(mContext, items, mKeyword);
                        mRecycler.setAdapter(bookmarkListAdapter);
                        bookmarkListAdapter.setItemEnterOnClickInterface(new BookmarkListAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                                // Position indexes into items, the list the adapter was given.
                                initIntent(items.get(position));
                            }

                            @Override
                            public void onItemRemoveClick(int position) {
                                if (mRemoveBookmarkAsyncTask != null) {
                                    mRemoveBookmarkAsyncTask.cancel(true);
                                }
                                // The id is sent as a string. The position is kept so the same row
                                // can be removed locally once the server confirms.
                                mRemoveBookmarkAsyncTask = new RemoveBookmarkAsyncTask(items.get(position).getId() + "", position);
                                mRemoveBookmarkAsyncTask.execute();
                            }
                        });
                        mRefreshLayout.finishRefresh();
                    }
                    // Only an empty list changes state here; a non-empty result leaves the views
                    // as onPreExecute set them.
                    if (items.size() <= 0) {
                        mTextClearAll.setTextColor(getResources().getColor(R.color.color_999999));
                        mTextClearAll.setClickable(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                } else if (page > 1) {
                    page--;
                }
            } catch (Exception e) {
                // Parse failures roll back like request failures and show the exception message.
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(BookmarkListActivity.this, e.getMessage());
            }
        }
    }

    /**
     * 跳转
     */
    private void initIntent(BookmarkBean.ItemsBean bookmarkBean) {
        // An is_search value of 1 opens details with the title as the search text, plus the filter
        // date. Any other value opens details by type, URL and sub type.
        if (bookmarkBean.getIs_search() == 1) {//是搜索类型
            DetailsIntent.startDetails(mContext, bookmarkBean.getTitle(), bookmarkBean.getRes_id(),
                    bookmarkBean.getTitle(), "0", bookmarkBean.getFilter_date(), "collectlist_detail_click");
        } else {
            DetailsIntent.startDetails(mContext, bookmarkBean.getTitle(), bookmarkBean.getRes_id(), "",
                    bookmarkBean.getType(), bookmarkBean.getRes_url(), bookmarkBean.getSub_type(), "collectlist_detail_click");
        }
    }

    /**
     * 删除书签
     */
    private RemoveBookmarkAsyncTask mRemoveBookmarkAsyncTask;

    /**
     * Removes one bookmark by id on the server, then drops the row at the remembered position from
     * items.
     */
    private class RemoveBookmarkAsyncTask extends AsyncTask<String, Integer, String> {
        private String id;
        private int position;
        private Exception mException;

        public RemoveBookmarkAsyncTask(String id, int position) {
            this.id = id;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // 显示进度条
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // The bookmark id is sent together with the Android ID, the same device key the
                // list request uses.
                result = DorvebexSearchApi.removeBookmark(id, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);

            if (mException != null) {
                SnackbarUtil.showSingletonShort(BookmarkListActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                String resultCode = object.optString("code");
                if (resultCode.equals("200")) {
                    SnackbarUtil.showSingletonShort(BookmarkListActivity.this, getResources().getString(R.string.remove_bookmark_success));
                    // The row is removed locally only after code 200. Any other code shows nothing
                    // and leaves the row in place.
                    items.remove(position);
                    bookmarkListAdapter.setData(items);
                    if (items.size() <= 0) {
                        mTextClearAll.setTextColor(getResources().getColor(R.color.color_999999));
                        mTextClearAll.setClickable(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(BookmarkListActivity.this, e.getMessage());
            }
        }
    }


    /**
     * 删除全部书签
     */
    private class RemoveAllBookmarkAsyncTask extends AsyncTask<String, Integer, String> {

        private Exception mException;

        @Override
        protected void onPreExecute() {
            // 显示进度条
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Clears every bookmark tied to this device's Android ID.
                result = DorvebexSearchApi.removeAllBookmark(DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);

            if (mException != null) {
                SnackbarUtil.showSingletonShort(BookmarkListActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                String resultCode = object.optString("code");
                if (resultCode.equals("200")) {
                    SnackbarUtil.showSingletonShort(BookmarkListActivity.this, getResources().getString(R.string.remove_all_success));
                    // The list is emptied in place, so the size check below greys the clear-all
                    // action and shows the empty message.
                    items.clear();
                    bookmarkListAdapter.setData(items);
                    if (items.size() <= 0) {
                        mTextClearAll.setTextColor(getResources().getColor(R.color.color_999999));
                        mTextClearAll.setClickable(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(BookmarkListActivity.this, e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a confirmation dialog that is still showing when the activity is destroyed.
        if (mDialogReportConfirm != null) {
            mDialogReportConfirm.cancel();
            mDialogReportConfirm = null;
        }
    }
}
