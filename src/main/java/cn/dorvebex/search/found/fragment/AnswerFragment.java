/*
 * Shows a paged list fetched by getMyQuestion with type "answer" for user_id, ten rows per
 * request, with pull-to-refresh, load-more and deletion on long press. initView hooks up the
 * refresh layout and starts the first load. Every load goes through initAsyncTask, which cancels
 * the running list task before starting a new one. The shared page field drives both the request
 * and how onPostExecute merges the reply: page 1 rebuilds items and the adapter, later pages
 * append to items, and each failure steps page back. Deletion goes through a confirm dialog and a
 * second task, which removes the row by its list position after a code 200 reply.
 */
package cn.dorvebex.search.found.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.account.util.UserUtil;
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

public class AnswerFragment extends BaseFragment {

    private View mProgress;

    /**
     * Next page to request, counting from 1. onRefresh resets it, onLoadMore advances it, and
     * onPostExecute steps it back on failure, but only while it is above 1, so it never drops
     * below 1.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * list recyclerview
     */
    private RecyclerView mRecycler;
    /**
     * 增加上拉加载更多  下拉刷新组件
     */
    public SmartRefreshLayout mRefreshLayout;

    /**
     * Every row loaded so far, across pages. The adapter is given this same list through setData,
     * and the click handlers index into it by position, so it must match what is on screen.
     */
    List<QuestionListBean.DataBeanX> items = new ArrayList<>();
    /**
     * Only the newest list task is kept here, because initAsyncTask cancels the previous one
     * before replacing it.
     */
    private GetMyAnswerAsyncTask mGetMyAnswerAsyncTask;
    private DeleteQuestionAsyncTask mDeleteQuestionAsyncTask;
    private QuestionAnswerAdapter answerBrowseAdapter;
    /**
     * Created on the first more-click and reused for every later row.
     */
    private FunctionPopupWindow functionPopupWindow;

    /**
     * 无任何网络
     */
    protected LinearLayout layout_no_net;
    private Dialog mDialogReportConfirm;

    /**
     * 没有数据
     */
    protected TextView layout_no_data;

    /**
     * Stays 0 when no id was given; the long-press delete check treats 0 like the signed-in user's
     * own id.
     */
    private int user_id;

    /**
     * Used when the system recreates the fragment; user_id then comes back from the arguments.
     */
    public AnswerFragment() {
    }

    /**
     * Puts id both in the field and in the arguments under "user_id", so onCreateView can read it
     * back after the fragment is recreated.
     */
    public AnswerFragment(int id) {
        this.user_id = id;
        Bundle args = new Bundle();
        args.putInt("user_id", id);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The argument overrides the field. With neither set, user_id keeps its default of 0.
        if (getArguments() != null) {
            user_id = getArguments().getInt("user_id");
        }
        View view = inflater.inflate(R.layout.fragment_question_answer, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mProgress = view.findViewById(R.id.progress);
        layout_no_net = (LinearLayout) view.findViewById(R.id.layout_no_net);
        layout_no_data = (TextView) view.findViewById(R.id.text_empty);
        mRecycler = view.findViewById(R.id.recycler);
        // 加载更多与刷新的控件
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.layout_refresh);
        mRecycler = view.findViewById(R.id.recycler);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh always returns to the first page, which makes onPostExecute clear items
                // and build a new adapter.
                page = 1;
                initAsyncTask();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page advances before the request; onPostExecute puts it back if the request
                // fails, so the next load-more asks for that page again. Until a first page has
                // built the adapter, it asks for the first page.
                page = answerBrowseAdapter == null ? 1 : page + 1;
                initAsyncTask();
            }
        });

        // First load runs with page = 1, which builds the adapter; load-more asks for page 1 until
        // then.
        initAsyncTask();
    }

    /**
     * 执行获取我的回答列表
     */
    private void initAsyncTask() {
        // If a task is cancelled before it finishes, AsyncTask calls onCancelled instead of
        // onPostExecute, so a replaced request does not change items or page.
        if (mGetMyAnswerAsyncTask != null) {
            mGetMyAnswerAsyncTask.cancel(true);
        }
        mGetMyAnswerAsyncTask = new GetMyAnswerAsyncTask();
        mGetMyAnswerAsyncTask.execute();
    }

    /**
     * 获取我的回答列表
     */
    private class GetMyAnswerAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Set on the worker thread when the request throws, then read on the main thread in
         * onPostExecute.
         */
        private Exception mException;

        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            // Checked once on the main thread before the request, and any state other than 0
            // counts as connected. The request still runs when this is false, but onPostExecute
            // ignores its result.
            hasNetwork = DeviceUtil.getNetworkState(getActivity()) != 0;
            if (hasNetwork) {
                layout_no_net.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String str = null;
            try {
                // page, pageSize and user_id are read from the fragment here, on the worker
                // thread, when the request is built.
                str = DorvebexSearchApi.getMyQuestion(page, pageSize, "answer", user_id);
            } catch (Exception e) {
                mException = e;
            }
            return str;
        }

        @Override
        protected void onPostExecute(String data) {
            // Both indicators are stopped before any early return, so every outcome ends the
            // spinner.
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.finishRefresh();
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                // Undoes the load-more step. For example, a failed request for page 3 leaves page
                // at 2, so the next load-more asks for page 3 again.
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
                JSONObject jsonObject = new JSONObject(data);
                // Only a code of "200" counts as success. Any other code leaves items unchanged
                // and steps page back.
                if (jsonObject.optString("code").equals("200")) {
                    // The parsed object is turned back into text so Gson can map the whole reply
                    // onto QuestionListBean.
                    String josnStr = jsonObject.toString();
                    Gson gson = new Gson();
                    QuestionListBean questionModels = gson.fromJson(josnStr, QuestionListBean.class);
                    List<QuestionListBean.DataBeanX> data_dp = questionModels.getData();
                    // Later pages append to items. Page 1 replaces the contents and builds a new
                    // adapter with fresh click handlers.
                    if (page > 1) {
                        items.addAll(data_dp);
                        answerBrowseAdapter.setData(items);
                    } else {
                        items.clear();
                        items.addAll(data_dp);
                        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

                        answerBrowseAdapter = new QuestionAnswerAdapter(getActivity());
                        answerBrowseAdapter.setItemEnterOnClickInterface(new QuestionAnswerAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int pos) {
                                StatServiceUtil.statService(AppApplication.app,"account_madQA_A_detail_click","我的-答-详情点击");
                                // A row with answer data opens the answer detail with its answer
                                // id; any other row opens the question detail. Both receive
                                // questionId.
                                Intent intent = null;
                                if (items.get(pos).getAnswer() != null && items.get(pos).getAnswer().getData() != null) {
                                    intent = new Intent(getActivity(), QuestionAnswerDetailsActivity.class);
                                    intent.putExtra("answerId", items.get(pos).getAnswer().getData().getAnswer_id());
                                } else {
                                    intent = new Intent(getActivity(), ProblemDetailsActivity.class);
                                }
                                intent.putExtra("questionId", items.get(pos).getQ_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onItemMoreClick(int pos, View view) {
                                if (functionPopupWindow == null) {
                                    functionPopupWindow = new FunctionPopupWindow(getActivity());
                                }
                                // The popup gets the title, ids as strings (an empty answer id for
                                // an item without one), a type of 1 and a snapshot of the recycler.
                                functionPopupWindow.updateData(items.get(pos).getTitle(), items.get(pos).getQ_id() + "",
                                        items.get(pos).getAnswer() != null && items.get(pos).getAnswer().getData() != null
                                                ? items.get(pos).getAnswer().getData().getAnswer_id() + "" : "",
                                        1, BitmapUtil.viewTOBitmap(getActivity(), mRecycler));
                                functionPopupWindow.showAsDropDown(view);
                            }
                        });
                        answerBrowseAdapter.setItemLongOnClickInterface(new QuestionAnswerAdapter.ItemLongOnClickInterface() {
                            @Override
                            public void onItemLongDeleteClick(int pos) {
                                // Deletion is offered only on the signed-in user's own list, or
                                // when user_id is 0, and only for an item that has an answer.
                                if ((user_id == UserUtil.getUserid() || user_id == 0)
                                        && items.get(pos).getAnswer() != null && items.get(pos).getAnswer().getData() != null) {
                                    deleteQuestionDialog(pos);
                                }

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
            // Reached after success, a non-200 code or a parse error, but not after the no-network
            // or exception returns. An empty first page therefore shows the empty-data view.
            if (items.size() <= 0) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Deletes one answer on the server. On code 200 it removes the row from items, using the
     * position captured when Delete was pressed.
     */
    private class DeleteQuestionAsyncTask extends AsyncTask<String, Integer, String> {


        private Exception mException;

        private boolean hasNetwork = false;
        private int id, position;

        /**
         * id is the server answer id sent with the delete; pos is the index into items that is
         * removed on success.
         */
        DeleteQuestionAsyncTask(int id, int pos) {
            this.id = id;
            this.position = pos;
        }

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(getActivity()) != 0;
            if (hasNetwork) {
                layout_no_net.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String str = null;
            try {
                // Sends the device's Android ID together with the answer id.
                str = DorvebexSearchApi.deleteQuestion("answer", id, (DeviceUtil.getAndroidID(getActivity())));
            } catch (Exception e) {
                mException = e;
            }
            return str;
        }

        @Override
        protected void onPostExecute(String data) {
            // Failures here change nothing in the list: they only show the no-network view or a
            // message.
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            }

            if (mException != null) {
                SnackbarUtil.showSingletonShort(getActivity(), mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.optString("code").equals("200")) {
                    SnackbarUtil.showSingletonShort(getActivity(), "删除成功");
                    // Removes the row by its stored index, then passes the same list to setData so
                    // the adapter shows the change.
                    items.remove(position);
                    answerBrowseAdapter.setData(items);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(getActivity(), e.getMessage());
            }
        }

    }

    /**
     * Builds a new confirm dialog on each call and keeps it in mDialogReportConfirm, so both
     * button handlers can dismiss it.
     */
    private void deleteQuestionDialog(int pos) {
        View.OnClickListener doDeleteClickListener = (View view) -> {

            // The dialog closes before the request starts, and any earlier delete task is
            // cancelled, so only one delete runs at a time.
            mDialogReportConfirm.dismiss();
            if (mDeleteQuestionAsyncTask != null) {
                mDeleteQuestionAsyncTask.cancel(true);
            }

            // The answer id is read from items at pos when Delete is pressed. The long-press check
            // has already required that this row has answer data.
            mDeleteQuestionAsyncTask = new DeleteQuestionAsyncTask(items.get(pos).getAnswer().getData().getAnswer_id(), pos);
            mDeleteQuestionAsyncTask.execute();
        };

        // 取消删除
        View.OnClickListener doCancelClickListener = view -> {

            // 隐藏
            mDialogReportConfirm.dismiss();
        };

        // 创建
        mDialogReportConfirm = DialogUtil.createConfirmDialog(getActivity(), "提示",
                "确定要删除此回答吗", "", "删除", "取消",
                doDeleteClickListener, doCancelClickListener);

        // 显示
        mDialogReportConfirm.show();
    }
}
