/*
 * Shows paged search results for a keyword fetched through DorvebexSearchApi, with a bottom-sheet
 * filter for time and type, related-search suggestions, bookmarking, sharing, reporting and
 * in-page find. The query lives in mKeyword, mType, mSearchTime and page: initAsyncTask resets
 * page to 1 and starts a fresh results fetch plus a bookmark-status lookup, while loading more
 * increments page and appends into dataAllList. Each network call is a private AsyncTask that
 * reads these fields in the background and updates views in onPostExecute, and starting a task
 * cancels the earlier task of the same kind. A successful results page then starts the
 * recommendation fetch, and the filter options fetched once at start fill timeDataList and
 * typeDataList, which the filter dialog edits in place. In-page find passes the typed text to the
 * results adapter, and matching positions come back through onRefreshFindData for stepping with
 * the previous and next buttons.
 */
package cn.dorvebex.search.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.BitmapUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.share.ShareBean;
import cn.dorvebex.android.widget.ClearableEditText;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.activity.BookmarkListActivity;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.adapter.SearchOptionsAdapter;
import cn.dorvebex.search.home.adapter.SearchResultsAdapter;
import cn.dorvebex.search.home.model.SearchOptionsBean;
import cn.dorvebex.search.widget.FeedbackDialog;
import cn.dorvebex.search.widget.SearchSettingDialog;
import cn.dorvebex.search.widget.ShareDialog;
import cn.sharesdk.framework.Platform;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 搜索结果页
 */
public class SearchResultsActivity extends BaseActivity implements SearchResultsAdapter.ItemOnClickInterface, View.OnClickListener, SearchSettingDialog.DialogCallback {

    private TextView mTextTitle, mTextEmpty, mTextKeyword, mTextFilterName, mTextFindIndex, mTextFindSize;
    private ImageView mImgBack, mImgFilter, mImgSetting, mImgShare, mImgAddBookmarks,mImgClose,mImgOn,mImgNext;
    private LinearLayout mLlAddBookmarks,layout_no_net;
    private RecyclerView mRecyclerResults;
    private View mProgress;
    private Dialog mDialogReportConfirm;
    /**
     * The filter bottom sheet, built on first open and reused afterwards, so its option grids keep
     * their selection state between openings.
     */
    private BottomSheetDialog dialog;
    //添加书签AsyncTask
    private AddBookmarksAsyncTask mAddBookmarksAsyncTask;
    /**
     * Restarted in onResume and with every new query, because the bookmark id it yields depends on
     * mKeyword and mType.
     */
    private GetBookmarkStatusAsyncTask mGetBookmarkStatusAsyncTask;
    //搜索结果AsyncTask
    private SearchResultsAsyncTask mSearchResultsTask;
    //搜索推荐AsyncTask
    private SearchRecommendAsyncTask mSearchRecommendTask;
    //搜索选项筛选AsyncTask
    private SearchOptionsAsyncTask mSearchOptionsTask;
    //移除书签AsyncTask
    private RemoveBookmarkAsyncTask mRemoveBookmarkAsyncTask;
    //举报
    private AccusationAsyncTask mAccusationAsyncTask;
    /**
     * Created only when a first page of results arrives and replaced on every later first page;
     * until then it is null, which doSearch checks for.
     */
    private SearchResultsAdapter searchResultsAdapter;
    /**
     * Find bar, made visible by pageFindClick and hidden again by the close button.
     */
    private View mSearchResultsFindFooter;

    /**
     * Input of the in-page find bar, separate from the search keyword shown in mTextKeyword.
     */
    private ClearableEditText mEtKeyword;

    //下拉筛选数据
    List<SearchOptionsBean> timeDataList = new ArrayList<>();
    /**
     * Entry 0 of typeDataList acts as the "all" entry: tapping it clears every other type, and the
     * type-click handler turns it on whenever no other entry stays selected.
     */
    List<SearchOptionsBean> typeDataList = new ArrayList<>();
    //搜索类型
    private String mKeyword, mType = "", mSearchTime = "all";
    //分页数据
    private int pageSize = 10, page = 1,findCurrentIndex = 0;
    //搜索结果集合
    private JSONArray dataAllList = new JSONArray();
    //收藏id
    private int mBookmarkId = 0;
    //分享Dialog
    private ShareDialog shareDialog;
    private FeedbackDialog feedbackDialog;
    /**
     * Created lazily and reused; setBookmarkId is called before each show so the dialog reflects
     * the current mBookmarkId.
     */
    private SearchSettingDialog searchSettingDialog;

    //查找相关
    private List<Integer> findIndex = new ArrayList<>();

    /**
     * initView must run before initData, because initData writes the keyword into mTextKeyword and
     * mTextTitle, which initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color_5));
        initView();
        initData();
    }

    /**
     * Looks up every view, sends their clicks to onClick, and shows the one-time hint popup.
     */
    private void initView() {
        mTextTitle = findViewById(R.id.text_title);
        mTextEmpty = findViewById(R.id.text_empty);
        mTextKeyword = findViewById(R.id.text_keyword);
        mTextFilterName = findViewById(R.id.text_filter_name);
        mImgBack = findViewById(R.id.img_back);
        mImgFilter = findViewById(R.id.img_filter);
        mRecyclerResults = findViewById(R.id.recycler_results);
        mProgress = findViewById(R.id.progress);
        layout_no_net = findViewById(R.id.layout_no_net);
        mImgSetting = findViewById(R.id.img_setting);
        mImgShare = findViewById(R.id.img_share);

        //查找框View
        mSearchResultsFindFooter = findViewById(R.id.search_results_find_footer);
        mImgAddBookmarks = findViewById(R.id.img_add_bookmarks);
        mLlAddBookmarks = findViewById(R.id.ll_add_bookmarks);
        mImgClose = findViewById(R.id.img_close);
        mImgOn = findViewById(R.id.img_on);
        mImgNext = findViewById(R.id.img_next);
        mEtKeyword = findViewById(R.id.et_keyword);
        mTextFindIndex = findViewById(R.id.text_find_current_index);
        mTextFindSize = findViewById(R.id.text_find_all_size);

        mImgFilter.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        layout_no_net.setOnClickListener(this);
        mTextKeyword.setOnClickListener(this);
        mImgSetting.setOnClickListener(this);
        mImgShare.setOnClickListener(this);
        mLlAddBookmarks.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        mImgOn.setOnClickListener(this);
        mImgNext.setOnClickListener(this);
        // The flag defaults to true and initSearchPopupWindow stores false, so the hint appears
        // only on the first visit to this screen.
        if (SharedManager.firstOpenApp.getBoolean("is_first_open_app_search", true)) {
            initSearchPopupWindow();
        }
    }

    /**
     * Re-reads the bookmark status each time the activity comes to the front, so mBookmarkId and
     * the bookmark icon follow changes made while another screen was showing; on first start this
     * cancels and replaces the lookup already begun by initAsyncTask.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mGetBookmarkStatusAsyncTask != null)
            mGetBookmarkStatusAsyncTask.cancel(true);
        mGetBookmarkStatusAsyncTask = new GetBookmarkStatusAsyncTask();
        mGetBookmarkStatusAsyncTask.execute();
    }

    private void initData() {
        Intent intent = getIntent();
        // Takes the "keyword" extra when it is non-empty and otherwise the "title" extra; for
        // example an intent with no keyword and title "x" sets mKeyword to "x".
        mKeyword = intent.getStringExtra(TextUtils.isEmpty(intent.getStringExtra("keyword")) ? "title" : "keyword");
        // mType is seeded from the "filter_date" extra and may be null; SearchOptionsAsyncTask
        // later splits it on commas to preselect matching type options.
        mType = intent.getStringExtra("filter_date");
        // Results begin loading before the filter options request is started, so the two run
        // independently.
        initAsyncTask();
        if (mSearchOptionsTask != null)
            mSearchOptionsTask.cancel(true);
        mSearchOptionsTask = new SearchOptionsAsyncTask();
        mSearchOptionsTask.execute();
    }

    /**
     * 执行AsyncTask
     */
    private void initAsyncTask() {
        mTextKeyword.setText(mKeyword);
        mTextTitle.setText(mKeyword);
        // Resetting page to 1 makes SearchResultsAsyncTask replace dataAllList and build a new
        // adapter instead of appending.
        page = 1;
        if (mSearchResultsTask != null)
            mSearchResultsTask.cancel(true);
        mSearchResultsTask = new SearchResultsAsyncTask();
        mSearchResultsTask.execute();
        // The bookmark lookup uses mKeyword and mType, so a new query needs a new lookup.
        if (mGetBookmarkStatusAsyncTask != null)
            mGetBookmarkStatusAsyncTask.cancel(true);
        mGetBookmarkStatusAsyncTask = new GetBookmarkStatusAsyncTask();
        mGetBookmarkStatusAsyncTask.execute();
    }

    /**
     * 初始化下拉筛选Dialog
     */
    private void initFilterDialog() {
        // Built only once; later calls skip straight to show, so the adapters keep editing the
        // same option lists.
        if (dialog == null) {
            dialog = new BottomSheetDialog(mContext, R.style.dialog_translucent);
            Window dialog_window = dialog.getWindow();
            dialog_window.setGravity(Gravity.BOTTOM);
            dialog_window.setWindowAnimations(R.style.dialog_bottom_animation);
            dialog_window.getDecorView().setPadding(0, 0, 0, 0);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_options, null);
            dialog.setContentView(view);
            WindowManager.LayoutParams lp = dialog_window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog_window.setAttributes(lp);
            // design_bottom_sheet is the Material container view inside BottomSheetDialog, whose
            // behavior controls peek height and state.
            BottomSheetBehavior behavior = BottomSheetBehavior.from(dialog.findViewById(R.id.design_bottom_sheet));
            behavior.setPeekHeight(3000); // 设定高度使其大于屏幕高度使其全屏
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED); //禁止拖动 展开
            behavior.setSkipCollapsed(true); //设定为true则不显示在折叠状态
            ImageView img_back = view.findViewById(R.id.img_back);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView text_confirm = view.findViewById(R.id.text_confirm);
            // Turns the selections into mSearchTime, mType and the filter label, then restarts the
            // search from page 1.
            text_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filterName = "";
                    // Only one time entry can be selected; entry 0 adds no label text. For
                    // example, selecting entry 2 with value "A" leaves filterName as "-A".
                    for (int i = 0; i < timeDataList.size(); i++) {
                        if (timeDataList.get(i).isSelected()) {
                            mSearchTime = timeDataList.get(i).getKey();
                            if (i != 0)
                                filterName += "-" + timeDataList.get(i).getValue();
                            else
                                filterName = "";
                        }
                    }
                    mType = "";
                    // Keys are prepended, so selecting entries with keys k1 and k3 builds
                    // "k3,k1,"; each selected entry other than entry 0 adds "-" plus its value to
                    // the label, while entry 0 still puts its key into mType.
                    for (int i = 0; i < typeDataList.size(); i++) {
                        if (typeDataList.get(i).isSelected()) {
                            mType = typeDataList.get(i).getKey() + "," + mType;
                            if (i != 0)
                                filterName += "-" + typeDataList.get(i).getValue();
                        }
                    }
                    if (mType.length() > 0) {
                        // Drops the trailing comma, turning "k3,k1," into "k3,k1".
                        mType = mType.substring(0, mType.length() - 1);
                    }
                    /**
                     * 获取筛选文字下标
                     */
                    if (filterName.length() > 0) {
                        // Drops the leading dash, so "-A-B" becomes "A-B"; with nothing collected
                        // the label falls back to the fixed all-label.
                        filterName = filterName.substring(1, filterName.length());
                    } else {
                        filterName = "全部";
                    }
                    mTextFilterName.setText(filterName);
                    initAsyncTask();
                    dialog.dismiss();
                }
            });
            RecyclerView recycler_options_time = view.findViewById(R.id.recycler_options_time);
            recycler_options_time.setLayoutManager(new GridLayoutManager(this, 3));
            SearchOptionsAdapter timeAdapter = new SearchOptionsAdapter(mContext, timeDataList, 0);
            timeAdapter.setItemEnterOnClickInterface(new SearchOptionsAdapter.ItemEnterOnClickInterface() {
                @Override
                public void onItemSelectClick(int position, int listType) {
                    // Time options behave as a single choice: the tapped entry is selected and
                    // every other is cleared.
                    for (int i = 0; i < timeDataList.size(); i++) {
                        timeDataList.get(i).setSelected((position == i ? true : false));
                    }
                    timeAdapter.setData(timeDataList);
                }
            });
            recycler_options_time.setAdapter(timeAdapter);

            RecyclerView recycler_options_type = view.findViewById(R.id.recycler_options_type);
            recycler_options_type.setLayoutManager(new GridLayoutManager(this, 3));
            SearchOptionsAdapter typeAdapter = new SearchOptionsAdapter(mContext, typeDataList, 1);
            typeAdapter.setItemEnterOnClickInterface(new SearchOptionsAdapter.ItemEnterOnClickInterface() {
                @Override
                public void onItemSelectClick(int position, int listType) {
                    // isLitKey stays true unless a selected type has search_time false; in that
                    // case the time options are reset to entry 0 and the time grid is disabled.
                    boolean isLitKey = true;
                    if (position != 0) {
                        // Tapping a type other than entry 0 toggles it, so several types can be
                        // selected together.
                        typeDataList.get(position).setSelected(!typeDataList.get(position).isSelected());
                        boolean isAllSelected = false;
                        // isAllSelected ends true if any entry is selected, counting entry 0 as it
                        // stood before this tap; the loop stops at the first selected entry whose
                        // search_time is false.
                        for (int i = 0; i < typeDataList.size(); i++) {
                            if (typeDataList.get(i).isSelected()) {
                                if(!typeDataList.get(i).isSearch_time()) {
                                    //全部不选中
                                    isAllSelected = true;
                                    isLitKey = false;
                                    break;
                                }
                                isAllSelected = true;
                            }
                        }
                        // Entry 0 takes the opposite value, so it turns off once another type is
                        // chosen and back on when the last chosen type is cleared.
                        typeDataList.get(0).setSelected(!isAllSelected);
                    } else {
                        // Tapping entry 0 selects only it and leaves the time grid enabled.
                        for (int i = 0; i < typeDataList.size(); i++) {
                            typeDataList.get(i).setSelected((position == i ? true : false));
                        }
                        isLitKey = true;
                    }
                    if(!isLitKey){
                        // A selected type without search_time forces the time choice back to entry
                        // 0.
                        for (int i = 0; i < timeDataList.size(); i++) {
                            timeDataList.get(i).setSelected((0 == i ? true : false));
                        }
                    }
                    if (timeAdapter != null) {
                        timeAdapter.setEnabled(isLitKey);
                        timeAdapter.setData(timeDataList);
                    }
                    typeAdapter.setData(typeDataList);
                }
            });
            recycler_options_type.setAdapter(typeAdapter);
        }
        dialog.show();
    }

    @Override
    public void onRecommendItemClick(String content) {
        // Logs a statistics event, then searches the tapped suggestion as the new keyword from
        // page 1.
        StatServiceUtil.statService(AppApplication.app,"search_list_relatedsearch_click","搜索结果-相关搜索点击");
        mKeyword = content;
        initAsyncTask();
    }

    @Override
    public void onLoadingMoreItemClick() {
        // page is advanced before the fetch; SearchResultsAsyncTask steps it back on failure, so a
        // failed page 2 leaves page at 1 and the next tap asks for page 2 again.
        page++;
        if (mSearchResultsTask != null)
            mSearchResultsTask.cancel(true);
        mSearchResultsTask = new SearchResultsAsyncTask();
        mSearchResultsTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the views registered in initView.
        switch (v.getId()) {
            case R.id.img_filter://下拉
                initFilterDialog();
                break;
            case R.id.img_back://返回
                finish();
                break;
            case R.id.layout_no_net:
                //重试
                initAsyncTask();
                break;
            case R.id.text_keyword:
                // Returns to SearchActivity prefilled with the current keyword and closes this
                // screen.
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("keyword", mKeyword);
                startActivity(intent);
                finish();
                break;
            case R.id.img_setting://设置
                if (searchSettingDialog == null) {
                    searchSettingDialog = new SearchSettingDialog(mContext,"menu_collect_searchlist_click");
                    searchSettingDialog.setDialogCallback(this);
                }
                searchSettingDialog.setBookmarkId(mBookmarkId);
                searchSettingDialog.show();
                break;
            case R.id.img_share://分享
                shareClick();
                break;
            case R.id.ll_add_bookmarks:
                editorBookmark();
                break;
            case R.id.img_close://关闭查找
                // Once the find watcher is attached, clearing the text triggers it, so doSearch
                // also runs with an empty string.
                mSearchResultsFindFooter.setVisibility(View.GONE);
                mEtKeyword.setText("");
                DeviceUtil.hideInput(SearchResultsActivity.this);
                break;
            case R.id.img_on:
                // Stops at the first match; with no matches findCurrentIndex is 0, so the tap does
                // nothing.
                if(findCurrentIndex <= 0)
                    return;
                findCurrentIndex--;
                // The counter shows a 1-based position, so index 0 displays as "1".
                mTextFindIndex.setText(findCurrentIndex + 1 + "");
                smoothMoveToPosition(mRecyclerResults,findIndex.get(findCurrentIndex));
                break;
            case R.id.img_next:
                // With an empty findIndex the bound is -1 and 0 >= -1 returns, so the list is
                // never read; with three matches stepping stops at index 2.
                if(findCurrentIndex >= findIndex.size() - 1)
                    return;
                findCurrentIndex++;
                mTextFindIndex.setText(findCurrentIndex + 1 + "");
                smoothMoveToPosition(mRecyclerResults,findIndex.get(findCurrentIndex));
                break;
        }
    }

    @Override
    public void refreshClick() {
        // Called back by the settings dialog to rerun the query from page 1.
        initAsyncTask();
    }

    @Override
    public void shareClick() {
        // The share dialog is rebuilt on every tap, so its title, screenshot and mini-program
        // scene reflect the current search.
        if (shareDialog != null) {
            shareDialog.cancel();
            shareDialog = null;
        }
        if (shareDialog == null) {
            ShareBean shareBean = new ShareBean();
            shareBean.title = mKeyword;
            shareBean.url = getString(R.string.app_site_url);
            //截图分享
            shareBean.imageData = BitmapUtil.viewTOBitmap(mContext,mRecyclerResults);
            shareBean.shareType = Platform.SHARE_WXMINIPROGRAM;
            //微信路径
            shareBean.wxUserName = getString(R.string.mini_medsearch_user_name);
            shareBean.wxPath = "pages/search/result/result";
            // For keyword "x", empty mType and mSearchTime "all" this gives
            // "q=x&type=all&time=all", and wxPathScene becomes
            // "pages/search/result/result?q=x&type=all&time=all".
            shareBean.wxScene = "q="+mKeyword+"&type="+(TextUtils.isEmpty(mType) ? "all" : mType)+"&time="+mSearchTime;
            shareBean.wxPathScene = shareBean.wxPath + "?" + shareBean.wxScene;
            shareDialog = new ShareDialog(mContext, shareBean,mKeyword,"搜索结果页点击");
        }
        shareDialog.show();
    }

    @Override
    public void feedbackClick() {
        // Created once and reused for later taps.
        if(feedbackDialog == null){
            feedbackDialog = new FeedbackDialog(mContext);
        }
        feedbackDialog.show();
    }

    @Override
    public void BookmarksHistoryClick() {
        // Opens the bookmark list with the search-results bookmark history title.
        Intent intent = new Intent(mContext,BookmarkListActivity.class);
        intent.putExtra("title",getResources().getString(R.string.search_results_bookmarks_history));
        mContext.startActivity(intent);
    }

    @Override
    public void bookmarkClick() {
        // Same add-or-remove toggle as the footer bookmark button.
        editorBookmark();
    }

    @Override
    public void reportClick() {
        // Confirming closes both the confirmation and the settings dialog, then sends the report,
        // cancelling any report still in flight.
        View.OnClickListener okListener = v -> {
            mDialogReportConfirm.dismiss();
            searchSettingDialog.dismiss();
            if (mAccusationAsyncTask != null) {
                mAccusationAsyncTask.cancel(true);
            }
            mAccusationAsyncTask = new AccusationAsyncTask();
            mAccusationAsyncTask.execute();
        };
        View.OnClickListener cancelListener = v -> {
            mDialogReportConfirm.dismiss();
        };

        // A new confirmation dialog is built on each call and kept in mDialogReportConfirm so the
        // listeners and onDestroy can reach it.
        mDialogReportConfirm =  DialogUtil.createConfirmDialog(mContext,
                "提示", "确认要举报当前内容", "","确定","取消",okListener, cancelListener);

        mDialogReportConfirm.show();
    }

    @Override
    public void pageFindClick() {
        // Shows the find bar, then opens the keyboard and attaches the input listeners.
        mSearchResultsFindFooter.setVisibility(View.VISIBLE);
        initFindEditText();
    }

    //初始化查找输入框
    private void initFindEditText(){
        DeviceUtil.showInputKeyboard(mEtKeyword,mContext);
        // Replaces any earlier filters with the single filter supplied by DeviceUtil.
        mEtKeyword.setFilters(new InputFilter[]{DeviceUtil.getInputFilter()});
        mEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text runs the find and consumes the event;
                // anything else returns false and falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWordSearch = mEtKeyword.getText().toString();
                    if (keyWordSearch.length() > 0) {
                        doSearch(keyWordSearch);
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
                // Every edit, including deletions down to empty, reruns the find at once.
                doSearch(mEtKeyword.getText().toString());
            }
        });
    }

    //查找结果
    private void doSearch(String search){
        // The statistics event is sent with the typed text even when there are no results to
        // search.
        HashMap<String,String> param = new HashMap<>();
        param.put("detail",search);
        StatServiceUtil.statService(AppApplication.app,"menu_searchinpage_click","功能页-页内查找点击",param);
        // No results have loaded yet, so there is nothing to search in.
        if (searchResultsAdapter == null)
            return;
        // The adapter receives the keyword before filterFindKeyword runs.
        searchResultsAdapter.setFindKeyword(search);
        searchResultsAdapter.filterFindKeyword(search);
    }

    @Override
    public void onRefreshFindData(List<Integer> findIndex) {
        this.findIndex = findIndex;
        if(findIndex.size() > 0) {
            findCurrentIndex = 0;
            // For matches at positions [3, 7] the footer shows total "2" and current "1" and
            // scrolls to position 3; with no matches both counters show "0".
            mTextFindSize.setText(findIndex.size() + "");
            mTextFindIndex.setText(findCurrentIndex + 1 + "");
            smoothMoveToPosition(mRecyclerResults, this.findIndex.get(findCurrentIndex));
        } else {
            //未查找到数据
            findCurrentIndex = 0;
            mTextFindSize.setText(findCurrentIndex + "");
            mTextFindIndex.setText(findCurrentIndex + "");
        }
    }

    /**
     * 添加书签或者删除书签
     */
    private void editorBookmark(){
        HashMap<String,String> param = new HashMap<>();
        param.put("detail_from","menu_collect_detail_click");
        // An id of 0 means the current query has no bookmark; any other value is the server id
        // that RemoveBookmarkAsyncTask deletes.
        if (mBookmarkId == 0) {//添加书签
            StatServiceUtil.statService(AppApplication.app,"menu_collect_click","功能页-加入书签点击",param);
            if (mAddBookmarksAsyncTask != null) {
                mAddBookmarksAsyncTask.cancel(true);
            }
            mAddBookmarksAsyncTask = new AddBookmarksAsyncTask();
            mAddBookmarksAsyncTask.execute();
        } else {//删除书签
            StatServiceUtil.statService(AppApplication.app,"menu_collect_delete_click","功能页-移除书签点击",param);
            if (mRemoveBookmarkAsyncTask != null) {
                mRemoveBookmarkAsyncTask.cancel(true);
            }
            mRemoveBookmarkAsyncTask = new RemoveBookmarkAsyncTask();
            mRemoveBookmarkAsyncTask.execute();
        }
    }

    /**
     * 将指定position显示到recyclerView中的位置(即可视窗口位置)
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // A target above the visible range is scrolled into view by the RecyclerView.
        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // For a visible target, scrolling by its child's top moves it to the top edge; with
            // firstItem 5 and position 7 the child at index 2 is used.
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // A target below the visible range is scrolled into view the same way as one above it.
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    private void initSearchPopupWindow() {
        // The flag is cleared before the popup is shown, so it never appears again even if it is
        // closed without a tap.
        SharedManager.firstOpenApp.edit().putBoolean("is_first_open_app_search", false).apply();
        //创建Dialog
        final Dialog mDialog = new Dialog(mContext,R.style.dialog_translucent);
        //layout
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.popup_search_keyword, null);
        // Tapping the popup content dismisses it; touches outside it also cancel it.
        rootView.findViewById(R.id.ll_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        //获取屏幕宽高
        Display display = mDialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // Sizes the window to the full display width and height.
        lp.width = (int)(display.getWidth() * 1.0);
        lp.height = (int)(display.getHeight() * 1.0);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);//底部
        mDialog.getWindow().setAttributes(lp);
        // No dim is applied, so the results stay fully visible behind the hint.
        mDialog.getWindow().setDimAmount(0.0f);
        mDialog.setContentView(rootView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * 搜索结果list
     */
    private class SearchResultsAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Holds a failure from the background thread so onPostExecute can report it on the UI
         * thread.
         */
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            // A network state of 0 counts as offline; the spinner is shown and the retry layout
            // hidden only when online.
            int networkState = DeviceUtil.getNetworkState(mContext);
            hasNetwork = networkState != 0;
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The query fields are read when the background work runs, together with the
                // device Android ID.
                return DorvebexSearchApi.getSearchResults(mKeyword, mType, page, pageSize,mSearchTime, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            mProgress.setVisibility(View.GONE);
            // When offline at start the retry layout is shown, whatever the request returned.
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
            } else {
                if (mException != null) {
                    // Steps page back on failure so the next load-more asks for the same page
                    // again.
                    if (page > 1) {
                        page--;
                    }
                    SnackbarUtil.showSingletonShort(SearchResultsActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                    return;
                }
                try {
                    byte[] bytes = jsonStr.getBytes("UTF-8");
                    jsonStr = new String(bytes, "UTF-8");
                    JSONObject json = new JSONObject(jsonStr);
                    // optString turns a numeric code into text as well, so both 200 and "200"
                    // count as success.
                    if (json.optString("code").equals("200")) {
                        JSONObject dataJson = json.getJSONObject("data");
                        JSONArray dataList = dataJson.getJSONArray("data_list");
                        boolean isHasMore = dataJson.getBoolean("has_more");
                        // Later pages are appended into the shared array; ten results on page 1
                        // plus ten on page 2 leave dataAllList with twenty items.
                        if (page > 1) {
                            for (int i = 0; i < dataList.length(); i++) {
                                dataAllList.put(dataList.get(i));
                            }
                            searchResultsAdapter.setData(dataAllList,isHasMore);
                        } else {
                            // A first page toggles the empty message, replaces the list and
                            // installs a new layout manager and adapter, which resets scroll
                            // position and any find state held by the old adapter.
                            mTextEmpty.setVisibility(dataList.length() > 0 ? View.GONE : View.VISIBLE);
                            dataAllList = dataList;

                            mRecyclerResults.setLayoutManager(new LinearLayoutManager(SearchResultsActivity.this));
                            searchResultsAdapter = new SearchResultsAdapter(mContext,dataAllList,mKeyword,SearchResultsActivity.this,isHasMore);
                            mRecyclerResults.setAdapter(searchResultsAdapter);
                        }

                        //执行搜索推荐
                        if (mSearchRecommendTask != null)
                            mSearchRecommendTask.cancel(true);
                        // Suggestions are fetched after every successful page, once the adapter
                        // exists to receive them.
                        mSearchRecommendTask = new SearchRecommendAsyncTask();
                        mSearchRecommendTask.execute();

                    } else if (page > 1) {
                        // A non-success code on a later page rolls page back; on page 1 nothing on
                        // screen changes.
                        page--;
                    }
                } catch (Exception e) {
                    // A parse failure also rolls page back before showing the message.
                    if (page > 1) {
                        page--;
                    }
                    SnackbarUtil.showSingletonShort(SearchResultsActivity.this, e.getMessage());
                }
            }
        }
    }

    /**
     * 搜索推荐
     */
    private class SearchRecommendAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected String doInBackground(String... strings) {
            try {
                return DorvebexSearchApi.getSearchRecommend(mKeyword);
            } catch (Exception e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // doInBackground returns null whenever the request throws, and such a result ends here
            // without a message.
            if (jsonStr == null)
                return;
            if (mException != null) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.optString("code").equals("200")) {
                    List<String> recommendList = new ArrayList<>();
                    JSONArray jsonArray = json.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element's string form becomes one suggestion.
                        String str = jsonArray.get(i).toString();
                        recommendList.add(str);
                    }
                    // The adapter is set because this task is only started after a results page
                    // has installed it.
                    searchResultsAdapter.setRecommendData(recommendList);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, e.getMessage());
            }
        }
    }

    /**
     * 搜索选项筛选
     */
    private class SearchOptionsAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected String doInBackground(String... strings) {
            try {
                return DorvebexSearchApi.getSearchOptions();
            } catch (Exception e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // On failure both option lists stay empty and the filter dialog shows no choices.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.optString("code").equals("200")) {
                    JSONObject jsonData = json.getJSONObject("data");
                    JSONArray timeData = jsonData.getJSONArray("time");
                    JSONArray typeData = jsonData.getJSONArray("type");
                    for (int i = 0; i < timeData.length(); i++) {
                        JSONObject time = (JSONObject) timeData.get(i);
                        SearchOptionsBean bean = new SearchOptionsBean();
                        bean.setKey(time.getString("key"));
                        bean.setValue(time.getString("value"));
                        // The first time option starts selected by default.
                        bean.setSelected((i == 0 ? true : false));
                        timeDataList.add(bean);
                    }
                    String filterName = "";
                    for (int i = 0; i < typeData.length(); i++) {
                        JSONObject object = (JSONObject) typeData.get(i);
                        SearchOptionsBean bean = new SearchOptionsBean();
                        bean.setKey(object.getString("key"));
                        bean.setValue(object.getString("value"));
                        // search_time on a type decides whether the filter dialog keeps time
                        // choices enabled while that type is selected.
                        bean.setSearch_time(object.getBoolean("search_time"));
                        // Entry 0 starts selected, and every entry whose key appears in the
                        // comma-separated mType is selected too; for mType "a,b" the entries with
                        // keys a and b are marked and the label gathers "-A-B".
                        bean.setSelected((i == 0 ? true : false));
                        if(mType != null && mType.length() > 0 ) {
                            String[] typeArray = mType.split(",");
                            for (int j = 0; j < typeArray.length; j++) {
                                if (typeArray[j].equals(bean.getKey())) {
                                    bean.setSelected(true);
                                    filterName += "-" + bean.getValue();
                                }
                            }
                        }
                        typeDataList.add(bean);
                    }
                    /**
                     * 获取筛选文字下标
                     */
                    if (filterName.length() > 0) {
                        filterName = filterName.substring(1, filterName.length());
                    } else {
                        filterName = "全部";
                    }
                    // Empty or null mType shows the all-label whatever filterName holds.
                    mTextFilterName.setText(!TextUtils.isEmpty(mType) ? filterName : "全部");
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, e.getMessage());
            }
        }
    }

    /**
     * 移除书签AsyncTask
     */
    private class RemoveBookmarkAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected void onPreExecute() {
            // The spinner covers the request and is hidden again in onPostExecute.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The bookmark id is sent as a decimal string together with the device Android ID.
                return DorvebexSearchApi.removeBookmark(mBookmarkId + "", DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.optString("code").equals("200")) {
                    // Resetting the id to 0 makes the next bookmark tap add instead of remove and
                    // switches the icon back to the plain bookmark.
                    mBookmarkId = 0;
                    mImgAddBookmarks.setBackground(mBookmarkId != 0 ? getResources().getDrawable(R.drawable.ic_footer_bookmarks_success) : getResources().getDrawable(R.drawable.ic_footer_bookmarks));
                    SnackbarUtil.showSingletonShort(SearchResultsActivity.this,getResources().getString(R.string.remove_bookmark_success));
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, e.getMessage());
            }
        }
    }

    /**
     * 获取书签id
     */
    private class GetBookmarkStatusAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Uses the same arguments as addBookmarks, so the lookup matches bookmarks saved
                // from this screen for the same keyword and type.
                return DorvebexSearchApi.getBookmarkStatus(mKeyword,"",0,mKeyword,1, 0,mType, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (mException != null) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.optString("code").equals("200")) {
                    JSONObject jsonData = json.getJSONObject("data");
                    // An id of 0 shows the plain icon; any other id marks the query as bookmarked
                    // and is what a later removal deletes.
                    mBookmarkId = jsonData.getInt("id");
                    mImgAddBookmarks.setBackground(mBookmarkId != 0 ? getResources().getDrawable(R.drawable.ic_footer_bookmarks_success) : getResources().getDrawable(R.drawable.ic_footer_bookmarks));
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, e.getMessage());
            }
        }
    }

    /**
     * 添加书签
     */
    private class AddBookmarksAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Saves the current keyword and type as a bookmark, with the same fixed arguments
                // the status lookup uses.
                return DorvebexSearchApi.addBookmarks(mKeyword,"",0,mKeyword,1, 0,mType, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.optString("code").equals("200")) {
                    JSONObject jsonData = json.getJSONObject("data");
                    // Storing the returned id makes the next bookmark tap remove this bookmark.
                    mBookmarkId = jsonData.getInt("id");
                    mImgAddBookmarks.setBackground(mBookmarkId != 0 ? getResources().getDrawable(R.drawable.ic_footer_bookmarks_success) : getResources().getDrawable(R.drawable.ic_footer_bookmarks));
                    SnackbarUtil.showSingletonShort(SearchResultsActivity.this,getResources().getString(R.string.add_bookmark_success));
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, e.getMessage());
            }
        }
    }

    /**
     * 举报
     */
    private class AccusationAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The report carries the keyword and a query string for the current search;
                // keyword "x", empty mType, time "all", page 1 and size 10 give
                // "q=x&type=&search_time=all&page=1&pageSize=10".
                return DorvebexSearchApi.accusation(mKeyword,"q=" + mKeyword + "&type=" + mType + "&search_time=" + mSearchTime + "&page=" + page + "&pageSize=" + pageSize,0,0, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.optString("code").equals("200")) {
                    // A success message is shown only for the success code; other codes end
                    // silently.
                    SnackbarUtil.showSingletonShort(SearchResultsActivity.this,getResources().getString(R.string.search_results_report_success));
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(SearchResultsActivity.this, e.getMessage());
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
        if (shareDialog != null) {
            shareDialog.cancel();
            shareDialog = null;
        }
        if (feedbackDialog!= null) {
            feedbackDialog.cancel();
            feedbackDialog = null;
        }
        if (searchSettingDialog != null) {
            searchSettingDialog.cancel();
            searchSettingDialog = null;
        }
    }
}
