/*
 * Lists the questions fetched by getMyQuestion with type "question" for user_id, ten rows per
 * request, with pull-to-refresh, load-more and deletion on long press. initView hooks up the
 * refresh layout and starts the first load. initAsyncTask keeps only the newest list task running,
 * and onPostExecute uses the shared page value to decide whether to rebuild the list or append to
 * it. Every row opens the question detail. Deletion sends the question id and removes the row by
 * position after a code 200 reply.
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
import cn.dorvebex.search.found.adapter.QuestionListAdapter;
import cn.dorvebex.search.found.model.QuestionListBean;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionFragment extends BaseFragment {

    private View mProgress;

    /**
     * Next page to request, counting from 1. onRefresh resets it, onLoadMore advances it, and
     * failures step it back, but only while it is above 1.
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
     * All rows loaded across pages. The adapter receives this same list, and click handlers look
     * up rows by position in it.
     */
    List<QuestionListBean.DataBeanX> items = new ArrayList<>();
    /**
     * Replaced on each load; initAsyncTask cancels the previous task first.
     */
    private GetMyQuestionAsyncTask mGetMyQuestionAsyncTask;
    private DeleteQuestionAsyncTask mDeleteQuestionAsyncTask;
    private QuestionListAdapter questionListAdapter;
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
     * 0 when no id was given, which the delete check treats as the user's own list.
     */
    private int user_id;

    /**
     * Used when the system recreates the fragment; user_id then comes back from the arguments.
     */
    public QuestionFragment() {
    }

    /**
     * Keeps id in the arguments under "user_id" as well, so a recreated fragment gets it back in
     * onCreateView.
     */
    public QuestionFragment(int id) {
        this.user_id = id;
        Bundle args = new Bundle();
        args.putInt("user_id", id);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The argument overrides the field; without it, user_id stays at its default.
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

        mRecycler = view.findViewById(R.id.recycler);
        // 加载更多与刷新的控件
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.layout_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 makes onPostExecute clear items and build a new adapter.
                page = 1;
                initAsyncTask();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request; onPostExecute puts it back if the request fails,
                // so that page is asked for again on the next load-more. Until a first page has
                // built the adapter, it asks for the first page.
                page = questionListAdapter == null ? 1 : page + 1;
                initAsyncTask();
            }
        });

        initAsyncTask();
    }

    /**
     * 执行获取提问类型的数据
     */
    private void initAsyncTask() {
        // A task cancelled before finishing gets onCancelled instead of onPostExecute, so only the
        // newest request updates the list.
        if (mGetMyQuestionAsyncTask != null) {
            mGetMyQuestionAsyncTask.cancel(true);
        }
        mGetMyQuestionAsyncTask = new GetMyQuestionAsyncTask();
        mGetMyQuestionAsyncTask.execute();
    }

    /**
     * 获取提问类型的数据
     */
    private class GetMyQuestionAsyncTask extends AsyncTask<String, Integer, String> {

        private Exception mException;

        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            // Network state is sampled once before the request, and any value other than 0 counts
            // as connected. When it is false, the result is ignored later.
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
                // Reads page, pageSize and user_id on the worker thread when the request is built.
                str = DorvebexSearchApi.getMyQuestion(page, pageSize, "question", user_id);
            } catch (Exception e) {
                mException = e;
            }
            return str;
        }

        @Override
        protected void onPostExecute(String data) {
            // Both indicators stop before any early return, so no path leaves the spinner running.
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.finishRefresh();
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                // Steps back the load-more increment. For example, a failed page 2 leaves page at
                // 1, and the next load-more asks for page 2 again.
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
                // Success means code "200". A missing or different code leaves items alone and
                // steps page back.
                if (jsonObject.optString("code").equals("200")) {
                    String josnStr = jsonObject.toString();
                    Gson gson = new Gson();
                    QuestionListBean questionModels = gson.fromJson(josnStr, QuestionListBean.class);
                    List<QuestionListBean.DataBeanX> data_dp = questionModels.getData();
                    // Page 2 and later append to items. Page 1 clears it and creates a new adapter
                    // with its own handlers.
                    if (page > 1) {
                        items.addAll(data_dp);
                        questionListAdapter.setData(items);
                    } else {
                        items.clear();
                        items.addAll(data_dp);
                        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

                        questionListAdapter = new QuestionListAdapter(getActivity());
                        questionListAdapter.setItemEnterOnClickInterface(new QuestionListAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int pos) {
                                StatServiceUtil.statService(AppApplication.app,"account_madQA_Q_detail_click","我的-问-详情点击");
                                // Every question row opens the same detail screen, keyed by the
                                // row's question id.
                                Intent intent = new Intent(getActivity(), ProblemDetailsActivity.class);
                                intent.putExtra("questionId", items.get(pos).getQ_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onItemDeleteLongClick(int pos) {
                                // Delete is offered only on the signed-in user's own list or when
                                // user_id is 0. Unlike the answer list, any row qualifies here.
                                if (user_id == UserUtil.getUserid() || user_id == 0) {
                                    deleteQuestionDialog(pos);
                                }

                            }
                        });
                        questionListAdapter.setData(items);
                        mRecycler.setAdapter(questionListAdapter);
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
            // Runs after success, a non-200 code or a parse error, but not after the no-network or
            // exception returns. With no rows, it shows the empty-data view.
            if (items.size() <= 0) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Deletes one question on the server and, on code 200, removes its row from items by the
     * stored position.
     */
    private class DeleteQuestionAsyncTask extends AsyncTask<String, Integer, String> {


        private Exception mException;

        private boolean hasNetwork = false;
        private int id, position;

        /**
         * id is the question id sent to the server; pos is the index in items removed on success.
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
                // The device's Android ID goes along with the question id.
                str = DorvebexSearchApi.deleteQuestion("question", id, (DeviceUtil.getAndroidID(getActivity())));
            } catch (Exception e) {
                mException = e;
            }
            return str;
        }

        @Override
        protected void onPostExecute(String data) {
            // A failed delete leaves items untouched and only shows the no-network view or a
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
                    // Removes the row by its index, then passes the same list to setData so the
                    // adapter shows the change.
                    items.remove(position);
                    questionListAdapter.setData(items);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(getActivity(), e.getMessage());
            }
        }

    }

    /**
     * Creates a new confirm dialog per call and stores it, so both button handlers can dismiss it.
     */
    private void deleteQuestionDialog(int pos) {
        View.OnClickListener doDeleteClickListener = (View view) -> {

            mDialogReportConfirm.dismiss();
            if (mDeleteQuestionAsyncTask != null) {
                mDeleteQuestionAsyncTask.cancel(true);
            }

            // Any earlier delete task has just been cancelled. The question id is read from items
            // at pos when Delete is pressed.
            mDeleteQuestionAsyncTask = new DeleteQuestionAsyncTask(items.get(pos).getQ_id(), pos);
            mDeleteQuestionAsyncTask.execute();
        };

        // 取消删除
        View.OnClickListener doCancelClickListener = view -> {

            // 隐藏
            mDialogReportConfirm.dismiss();
        };

        // 创建
        mDialogReportConfirm = DialogUtil.createConfirmDialog(getActivity(), "提示",
                "确定要删除此问题吗", "", "删除", "取消",
                doDeleteClickListener, doCancelClickListener);

        // 显示
        mDialogReportConfirm.show();
    }
}
