/*
 * Lists the user's collected question and answer entries, fetched from getMyCollect in pages of
 * pageSize. Pull-to-refresh resets page to 1, and load-more moves it forward. A page-1 result
 * replaces items and builds a new adapter, while later pages are added to the end. Tapping an
 * entry opens a question or answer detail screen, the more button opens a popup, and a confirmed
 * long press calls answerCollection and then removes the row when the reply code is 200. Both
 * AsyncTask types read and change items, page and answerBrowseAdapter. A new task of either type
 * cancels the previous one of that type.
 */
package cn.dorvebex.search.account.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.BitmapUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseFragment;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.found.activity.ProblemDetailsActivity;
import cn.dorvebex.search.found.activity.QuestionAnswerDetailsActivity;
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
 * 我的-收藏问答列表界面
 */
public class FocusAnswerFragment extends BaseFragment {

    private RecyclerView mRecycler;
    protected LinearLayout layout_no_net;
    protected TextView layout_no_data;
    private View mProgress;
    public SmartRefreshLayout mRefreshLayout;
    private QuestionAnswerAdapter answerBrowseAdapter;
    /**
     * 1-based number of the page the next fetch asks for; failed or offline fetches lower it again
     * but never below 1.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Shared list that the adapter shows; positions passed back by adapter callbacks are indexes
     * into this list.
     */
    List<QuestionListBean.DataBeanX> items=new ArrayList<>();
    private GetMyAttentionAsyncTask mGetMyAttentionAsyncTask;
    private AnswerCollectionAsyncTask mAnswerCollectionAsyncTask;
    private Dialog mDialogReportConfirm;
    private FunctionPopupWindow functionPopupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mProgress = view.findViewById(R.id.progress);
        layout_no_net = (LinearLayout) view.findViewById(R.id.layout_no_net);
        layout_no_data = (TextView) view.findViewById(R.id.text_empty);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.layout_refresh);
        // 刷新与加载更多
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // With page back at 1, the result replaces items and rebuilds the adapter instead
                // of adding to the list.
                page = 1;
                initAsyncTask();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is raised before the request and is lowered again when the request fails,
                // so a failed load-more asks for that page again on the next attempt. Until a first
                // page has built the adapter, it asks for the first page.
                page = answerBrowseAdapter == null ? 1 : page + 1;
                initAsyncTask();
            }
        });

        // The first fetch starts as soon as the view is built, without waiting for a refresh
        // gesture.
        initAsyncTask();
    }

    /**
     * cancel(true) stops the earlier fetch; a cancelled AsyncTask skips onPostExecute, so an old
     * page never overwrites a newer result.
     */
    private void initAsyncTask() {
        if (mGetMyAttentionAsyncTask != null) {
            mGetMyAttentionAsyncTask.cancel(true);
        }
        mGetMyAttentionAsyncTask = new GetMyAttentionAsyncTask();
        mGetMyAttentionAsyncTask.execute();
    }

    private void initAnswerCollectionAsyncTask(int position) {
        if (mAnswerCollectionAsyncTask != null) {
            mAnswerCollectionAsyncTask.cancel(true);
        }
        mAnswerCollectionAsyncTask = new AnswerCollectionAsyncTask(position);
        mAnswerCollectionAsyncTask.execute();
    }

    /**
     * Removes one collected answer, chosen by its index in items when the delete was confirmed.
     */
    private class AnswerCollectionAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private int position;
        private QuestionListBean.DataBeanX mItem;


        public AnswerCollectionAsyncTask(int position) {
            this.position=position;
        }
        @Override
        protected void onPreExecute() {
            // The bounds check runs on the UI thread; an index at or past the end leaves mItem
            // null.
            if (position < items.size()) {
                mItem = items.get(position);
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            String res = null;
            try {
                // The item is taken from items on the UI thread in onPreExecute, using the index at
                // the time the dialog was confirmed. If items changed since then, this may target
                // another item; an index past the end leaves mItem null, and that exception is
                // reported through mException.
                int id = mItem.getAnswer().getData().getAnswer_id();
                // Sends the question id, the answer id and the device's Android ID.
                res = DorvebexSearchApi.answerCollection(mItem.getQ_id(),id, DeviceUtil.getAndroidID(getActivity()));
            } catch (Exception e) {
                mException = e;
            }
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            // On a request failure the exception message appears in a snackbar and items stay
            // unchanged.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(getActivity(), mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(res);
                String code = jsonObject.optString("code");
                // Only the string code 200 removes the row; any other code leaves the list as it
                // is.
                if (code.equals("200")) {

                    items.remove(position);
                    answerBrowseAdapter.setData(items);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(getActivity(), e.getMessage());
            }
        }
    }

    /**
     * 请求收藏列表数据
     */
    private class GetMyAttentionAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private boolean hasNetwork =false;

        @Override
        protected void onPreExecute() {
            // A network state of 0 counts as offline. The request still runs, but onPostExecute
            // discards its result.
            hasNetwork = DeviceUtil.getNetworkState(getActivity()) != 0;
            if (hasNetwork){
                layout_no_net.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String res = null;
            try {
                res = DorvebexSearchApi.getMyCollect(page, pageSize, DeviceUtil.getAndroidID(getActivity()));
            } catch (Exception e) {
                mException = e;
            }
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            // Both finish calls run because either the refresh or the load-more gesture may have
            // started the spinner.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            // Offline result: the no-network view appears and page goes back one step, so a
            // load-more from 2 to 3 leaves page at 2. This return also skips the empty-view check
            // at the end.
            if (!hasNetwork){
                layout_no_net.setVisibility(View.VISIBLE);
                if (page > 1) {
                    page--;
                }
                return;
            }
            if (mException != null) {
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(getActivity(), mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                // optString reads a numeric code as text as well, so either 200 or "200" in the
                // reply passes the check below.
                JSONObject jsonObject = new JSONObject(res);
                String code = jsonObject.optString("code");
                if (code.equals("200")) {

                    Gson gson = new Gson();
                    // Gson maps the whole reply to QuestionListBean and keeps its data list; if
                    // that list is null, addAll throws and the catch below lowers page.
                    List<QuestionListBean.DataBeanX> mListData = gson.fromJson(jsonObject.toString(),QuestionListBean.class).getData();
                    // A later page is added after the existing items; page 1 clears items and
                    // builds a new adapter around them.
                    if (page>1){

                        items.addAll(mListData);
                        answerBrowseAdapter.setData(items);
                    }else{

                        items.clear();
                        items.addAll(mListData);
                        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                        // The new adapter's callbacks read items at click time, so they always see
                        // the current list.
                        answerBrowseAdapter = new QuestionAnswerAdapter(getActivity());
                        answerBrowseAdapter.setItemEnterOnClickInterface(new QuestionAnswerAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {

                                StatServiceUtil.statService(AppApplication.app,
                                        "account_topic_detail_click", "我的-话题-收藏话题详情点击");
                                Intent intent;
                                // An entry with no answer data opens the question screen;
                                // otherwise the answer screen also receives answerId. Both screens
                                // receive questionId.
                                QuestionListBean.DataBeanX item = items.get(position);
                                if (item.getAnswer() == null || item.getAnswer().getData() == null) {
                                    //问题
                                    intent = new Intent(getActivity(), ProblemDetailsActivity.class);
                                } else {
                                    //回答
                                    intent = new Intent(getActivity(), QuestionAnswerDetailsActivity.class);
                                    intent.putExtra("answerId", item.getAnswer().getData().getAnswer_id());
                                }
                                intent.putExtra("questionId", item.getQ_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onItemMoreClick(int position, View view) {

                                if (functionPopupWindow == null) {
                                    functionPopupWindow = new FunctionPopupWindow(getActivity());
                                }
                                // Passes the title, the question and answer ids as strings, the
                                // type 2 and a bitmap of the recycler. This expects the entry to
                                // carry answer data.
                                functionPopupWindow.updateData(items.get(position).getTitle(), items.get(position).getQ_id() + "", items.get(position).getAnswer().getData().getAnswer_id() + "", 2, BitmapUtil.viewTOBitmap(getActivity(),mRecycler));
                                // With 10 items, only position 9 (greater than 8) opens the popup
                                // above the button; with 3 or fewer items it always opens below.
                                if (items.size() > 3 && position > items.size() - 2) {
                                    functionPopupWindow.showAsDropTop(view);
                                } else {
                                    functionPopupWindow.showAsDropDown(view);
                                }

                            }
                        });
                        answerBrowseAdapter.setItemLongOnClickInterface(new QuestionAnswerAdapter.ItemLongOnClickInterface() {
                            @Override
                            public void onItemLongDeleteClick(int position) {
                                deleteQuestionDialog(position);
                            }
                        });
                        answerBrowseAdapter.setData(items);
                        mRecycler.setAdapter(answerBrowseAdapter);
                        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                    }
                } else if (page > 1) {
                    page--;
                }

            } catch (Exception e) {
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(getActivity(), e.getMessage());
            }
            // This check runs after success, after a non-200 code and after a parse error. It is
            // skipped after the offline return and after a request exception.
            if (items.size() <= 0) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 问答删除确认框
     */
    private void deleteQuestionDialog(int position) {
        // The dialog is built anew on each long press. Delete closes it and then starts the
        // removal with the position captured at the long press.
        View.OnClickListener deleteListener = view -> {
            mDialogReportConfirm.dismiss();
            initAnswerCollectionAsyncTask(position);
        };
        View.OnClickListener cancelListener = view -> {
            mDialogReportConfirm.dismiss();
        };
        mDialogReportConfirm = DialogUtil.createConfirmDialog(getActivity()
                , "提示", "确定要删除此回答吗", "", "删除", "取消"
                , deleteListener, cancelListener);
        mDialogReportConfirm.show();
    }
}
