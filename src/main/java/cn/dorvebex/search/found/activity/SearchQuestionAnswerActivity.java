/*
 * Searches questions by keyword and shows the results as a paged list. Typing updates mKeyword and
 * recolours the search button. The keyboard's search action or a tap on the button resets page to
 * 1 and starts a fresh GetQuestionListAsyncTask, cancelling any earlier one. The task checks the
 * network on the UI thread, fetches one JSON page in the background, and in onPostExecute either
 * builds a new adapter or appends to items. The load-more listener, the task and the item click
 * handlers all share page, items and the adapter, and the click handlers look up rows in items by
 * adapter position.
 */
package cn.dorvebex.search.found.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.BitmapUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.widget.ClearableEditText;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.found.adapter.QuestionAnswerAdapter;
import cn.dorvebex.search.found.model.QuestionListBean;
import cn.dorvebex.search.widget.FunctionPopupWindow;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索问答
 */
public class SearchQuestionAnswerActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mImgBack;
    private ClearableEditText mEtKeyword;
    private TextView mTextSearch;
    protected LinearLayout layout_no_net;
    public SmartRefreshLayout mRefreshLayout;
    protected TextView layout_no_data;
    /**
     * Updated on every text change and read by doInBackground on a worker thread, so a request
     * searches whatever the box held when the task ran.
     */
    private String mKeyword = "";
    private GetQuestionListAsyncTask mGetQuestionListAsyncTask;
    /**
     * One-based page number: set to 1 by a new search and by refresh, raised by load-more, and
     * lowered again on any failed load, but never below 1.
     */
    private int page = 1 ;
    private int pageSize = 10;
    private QuestionAnswerAdapter answerBrowseAdapter;
    private FunctionPopupWindow functionPopupWindow;

    private RecyclerView mRecycler;

    /**
     * All rows loaded so far for the current search; the click handlers index it by adapter
     * position, so it must stay in step with what the adapter shows.
     */
    private List<QuestionListBean.DataBeanX> items = new ArrayList<>();
    private View mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_question_answer);
        initView();
    }

    private void initView() {
        setWin4TransparentStatusBar();
        mRefreshLayout = findViewById(R.id.layout_refresh);
        mProgress = findViewById(R.id.progress);
        mRecycler = findViewById(R.id.recycler);
        mEtKeyword = findViewById(R.id.et_keyword);
        mTextSearch = findViewById(R.id.text_search);
        mImgBack = findViewById(R.id.img_back);
        layout_no_net = findViewById(R.id.layout_no_net);
        layout_no_data = findViewById(R.id.text_empty);

        mEtKeyword.setHint("搜索问答");
        mImgBack.setOnClickListener(this);
        mTextSearch.setOnClickListener(this);

        DeviceUtil.showInputKeyboard(mEtKeyword,mContext);
        // setFilters replaces the whole filter array, so the filter from DeviceUtil is the only
        // one on this field.
        mEtKeyword.setFilters(new InputFilter[]{DeviceUtil.getInputFilter()});
        initEditText();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                initAsyncTask();
            }
        });
        // Pull-to-refresh is switched off here and is not switched on anywhere in this class;
        // load-more is switched on only in onPostExecute, so paging starts after the first search
        // returns.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more advances the page before requesting; a failed request puts it back in
                // onPostExecute, so the next load-more asks for that page again.
                page++;
                initAsyncTask();
            }
        });
    }

    private void initEditText() {
        // 软键盘搜索
        mEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mKeyword = mEtKeyword.getText().toString();
                    // An empty keyword is not searched, and returning false lets the keyboard
                    // handle the action itself.
                    if (mKeyword.length() > 0) {
                        doSearch();
                        return true;
                    }
                }
                return false;
            }
        });

        // 根据输入内容切换搜索按钮状态
        mEtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                mKeyword = editable.toString();
                mTextSearch.setTextColor(mKeyword.length() > 0 ? getResources().getColor(R.color.color_509CFF) :
                        getResources().getColor(R.color.color_999999));
                // The button is clickable only while the box has text, and its grey or blue colour
                // follows the same rule.
                mTextSearch.setClickable(mKeyword.length() > 0);
            }
        });
    }

    private void doSearch() {
        page = 1;
        initAsyncTask();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.text_search:
                doSearch();
                break;
            default:
                break;
        }
    }
    /**
     * 调用 GetQuestionListAsyncTask 类获取问题列表数据
     */
    private void initAsyncTask() {
        // cancel(true) interrupts the running request; a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so only the newest task updates the list and page.
        if (mGetQuestionListAsyncTask != null) {
            mGetQuestionListAsyncTask.cancel(true);
        }
        mGetQuestionListAsyncTask = new GetQuestionListAsyncTask();
        mGetQuestionListAsyncTask.execute();
    }
    /**
     * 获取问题列表数据task
     */
    private class GetQuestionListAsyncTask extends AsyncTask<String,Integer,String> {
        /**
         * Decided on the UI thread before the request; the request still runs without network, but
         * onPostExecute then discards its result.
         */
        private boolean hasNetwork = false;//网络是否可用
        private Exception mException;

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
            // A network state of 0 is treated as no network; any other value counts as connected.
            if (DeviceUtil.getNetworkState(mContext) == 0) {
                hasNetwork = false;
            }else {
                hasNetwork = true;
            }

            // Old no-network and empty views are hidden only when the network is up; otherwise
            // they stay as they were while the progress view shows.
            if (hasNetwork) {
                layout_no_net.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // Sends the current keyword, page and page size of 10, and gets back the raw JSON
                // text. If the call throws, the exception is kept for onPostExecute and result
                // stays null.
                result = DorvebexSearchApi.getQuestionList(mKeyword,page,pageSize, "all" , "all");
            }catch (Exception e){
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            mProgress.setVisibility(View.GONE);
            // The load-more footer is closed for every outcome, and load-more stays enabled even
            // after a failed first search.
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.setEnableLoadMore(true);
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                // Example: load-more moves page from 2 to 3 with no network, so page goes back to
                // 2 and the next load-more asks for page 3 again.
                if (page > 1) {
                    page--;
                }
                return;
            }
            if (mException != null) {
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(s);
                // Success only when code is the string "200"; optString gives "" for a missing
                // code, which counts as failure, and then the page is put back without a message.
                if(jsonObject.optString("code").equals("200")){
                    // The parsed object is turned back into text so Gson can map the whole
                    // response onto QuestionListBean.
                    QuestionListBean question = new Gson().fromJson(jsonObject.toString(), QuestionListBean.class);
                    List<QuestionListBean.DataBeanX> content = question.getData();
                    // Later pages are appended to items and the whole list is handed back to the
                    // adapter; page 1, or any page while no adapter exists yet, clears items and
                    // builds a new adapter.
                    if (page > 1 && answerBrowseAdapter != null) {    // 判断下一页
                        items.addAll(content);
                        answerBrowseAdapter.setData(items);
                    }else {
                        items.clear();
                        items.addAll(content);

                        // A new layout manager is attached each time a new adapter is built.
                        mRecycler.setLayoutManager(new LinearLayoutManager(mContext));
                        answerBrowseAdapter = new QuestionAnswerAdapter(mContext);
                        // The adapter gets the response list itself, while items holds its own
                        // copy of the same rows.
                        answerBrowseAdapter.setData(question.getData());
                        answerBrowseAdapter.setItemEnterOnClickInterface(new QuestionAnswerAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                                QuestionListBean.DataBeanX dataBean = items.get(position);
                                Intent intent;
                                // A row whose answer carries data opens answer details with
                                // answerId; any other row opens question details. Both targets
                                // also get questionId.
                                if (dataBean.getAnswer() != null && dataBean.getAnswer().getData() != null) {
                                    intent = new Intent(SearchQuestionAnswerActivity.this, QuestionAnswerDetailsActivity.class);
                                    intent.putExtra("answerId", dataBean.getAnswer().getData().getAnswer_id());
                                }else {
                                    intent = new Intent(SearchQuestionAnswerActivity.this, ProblemDetailsActivity.class);
                                }

                                intent.putExtra("questionId", dataBean.getQ_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onItemMoreClick(int position, View view) {
                                // Created on the first tap and reused for later taps.
                                if (functionPopupWindow == null) {
                                    functionPopupWindow = new FunctionPopupWindow(mContext);
                                }

                                // The recycler is captured as a bitmap at tap time and passed
                                // along with the row's title and its question id as text.
                                functionPopupWindow.updateData(items.get(position).getTitle(), items.get(position).getQ_id() + "", "",1,
                                        BitmapUtil.viewTOBitmap(mContext, mRecycler));
                                // Example: with 10 items, positions 8 and 9 open the popup upward
                                // and the rest open it downward; with 3 or fewer items it always
                                // opens downward.
                                if (items.size() > 3 && position >= items.size()-2) {
                                    functionPopupWindow.showAsDropTop(view);
                                }else {
                                    functionPopupWindow.showAsDropDown(view);
                                }

                            }
                        });

                        mRecycler.setAdapter(answerBrowseAdapter);
                    }

                } else if (page > 1) {
                    page--;
                }
            }catch (Exception e){
                // JSON or mapping errors, including a null response string, put the page back
                // and show the exception message.
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
            // Reached after a response, a failure code or a parse error, but not after the early
            // no-network or exception returns; the empty view is only hidden again by the next
            // task's onPreExecute.
            if (items.size() <= 0) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }
}
