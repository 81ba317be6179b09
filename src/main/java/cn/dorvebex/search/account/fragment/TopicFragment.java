/*
 * Lists the questions a user follows, page by page, and opens a question's detail screen on tap.
 * On the signed-in user's own list, a long press unfollows a question after confirmation. Refresh,
 * load-more and the first view creation all start GetMyAttentionAsyncTask for the current page.
 * That task shows the no-network or empty views, replaces or extends the shared items list, and
 * rebuilds or updates the adapter. A confirmed unfollow runs FocusQuestionAsyncTask, which removes
 * the row locally on success instead of reloading.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.adapter.TopicListAdapter;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseFragment;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.found.activity.ProblemDetailsActivity;
import cn.dorvebex.search.found.model.QuestionListBean;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 关注的话题
 */
public class TopicFragment extends BaseFragment {
    /**
     * Whose followed topics are fetched; it is compared with UserUtil.getUserid() to decide
     * whether a long press may unfollow.
     */
    private int user_id;
    private GetMyAttentionAsyncTask mGetMyAttentionAsyncTask;
    private FocusQuestionAsyncTask mFocusQuestionAsyncTask;
    private TopicListAdapter topicListAdapter;
    /**
     * One-based page counter shared by the listeners and the fetch task; it is stepped back when a
     * later page fails or no network is found.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * All loaded rows in display order; click handlers and the unfollow task index it by adapter
     * position, and its size decides whether the empty view shows.
     */
    List<QuestionListBean.DataBeanX> items = new ArrayList<>();
    private Dialog mDialogReportConfirm;
    /**
     * 控件
     */
    protected LinearLayout layout_no_net;
    protected TextView layout_no_data;
    private RecyclerView mRecycler;
    /**
     * Shown only while an unfollow request is running.
     */
    private View mProgress;
    public SmartRefreshLayout mRefreshLayout;

    /**
     * Used when the system recreates the fragment; user_id then comes back from the arguments.
     */
    public TopicFragment() {
    }

    /**
     * Stores user_id in the arguments as well, so an instance recreated by the system gets it back
     * in onCreateView.
     */
    public TopicFragment(int user_id) {
        this.user_id = user_id;
        Bundle args = new Bundle();
        args.putInt("user_id", user_id);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // With no arguments user_id stays 0, which the long-press check treats like the
            // current user.
            user_id = getArguments().getInt("user_id");
        }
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
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Refresh restarts at page 1, so the reply clears items and builds a new adapter.
                page = 1;
                initAsyncTask();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Until a first page has built the adapter, load-more asks for the first page.
                page = topicListAdapter == null ? 1 : page + 1;
                initAsyncTask();
            }
        });
        initAsyncTask();
    }

    /**
     * 初始化异步任务
     */
    private void initAsyncTask() {
        // Only the latest fetch may touch the list, because a cancelled AsyncTask gets onCancelled
        // rather than onPostExecute.
        if (mGetMyAttentionAsyncTask != null) {
            mGetMyAttentionAsyncTask.cancel(true);
        }
        mGetMyAttentionAsyncTask = new GetMyAttentionAsyncTask();
        mGetMyAttentionAsyncTask.execute();
    }

    /**
     * 取消关注
     */
    private void initFocusQuestionAsyncTask(int questionId, int position) {
        if (mFocusQuestionAsyncTask != null) {
            mFocusQuestionAsyncTask.cancel(true);
        }
        mFocusQuestionAsyncTask = new FocusQuestionAsyncTask(questionId, position);
        mFocusQuestionAsyncTask.execute();
    }

    /**
     * 获取关注的话题列表
     */
    private class GetMyAttentionAsyncTask extends AsyncTask<String, Integer, String> {

        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            // Network state 0 counts as offline; the check runs on the UI thread before the
            // request, and doInBackground still sends the request either way.
            if (DeviceUtil.getNetworkState(getActivity()) == 0) {
                // 断网
                hasNetwork = false;
            } else {
                hasNetwork = true;
            }

            // The error and empty views are hidden only when online, so an offline retry keeps
            // showing the no-network view.
            if (hasNetwork) {
                layout_no_net.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                result = DorvebexSearchApi.getMyAttention(page, pageSize, user_id);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            // Offline results are ignored whatever the request returned: the no-network view shows
            // and a later page is rolled back, for example from 2 to 1. This return, like the
            // exception return below, skips the empty-list check at the end.
            if (!hasNetwork) {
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
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("code").equals("200")) {
                    QuestionListBean hotBean = new Gson().fromJson(jsonObject.toString(), QuestionListBean.class);
                    List<QuestionListBean.DataBeanX> data = hotBean.getData();
                    // Later pages are appended, and the whole list goes to the existing adapter;
                    // page 1 clears items, then builds a new layout manager and adapter over it.
                    if (page > 1) {
                        items.addAll(data);
                        topicListAdapter.setListAll(items);
                        mRefreshLayout.finishLoadMore();
                    } else {
                        items.clear();
                        items.addAll(data);
                        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                        topicListAdapter = new TopicListAdapter(getActivity());
                        topicListAdapter.setListAll(items);
                        topicListAdapter.setItemEnterOnClickInterface(new TopicListAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                                StatServiceUtil.statService(AppApplication.app, "account_topic_detail_click", "我的-话题-关注话题详情点击");
                                Intent intent = new Intent(getActivity(), ProblemDetailsActivity.class);
                                intent.putExtra("questionId", items.get(position).getQ_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onItemLongClick(int position) {
                                // A long press offers unfollow only on the signed-in user's own
                                // list, or when no user_id was given (0).
                                if (user_id == UserUtil.getUserid() || user_id == 0) {
                                    reportClick(items.get(position).getQ_id(), position);
                                }
                            }
                        });
                        mRecycler.setAdapter(topicListAdapter);
                        mRefreshLayout.finishRefresh();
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
            // Reached after a success, a non-200 reply or a parse error; the empty view shows only
            // when nothing is loaded and stays hidden while earlier pages remain in items.
            if (items.size() <= 0) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 确认取消关注话题
     *
     * @param questionId 问题id
     */
    private void reportClick(int questionId, int position) {
        // The lambdas read mDialogReportConfirm only when clicked, after the assignment below, so
        // they dismiss this dialog; questionId and position are captured for the unfollow task.
        View.OnClickListener onOkClick = view -> {
            mDialogReportConfirm.dismiss();
            initFocusQuestionAsyncTask(questionId, position);
        };
        View.OnClickListener onCancelClick = view -> {
            mDialogReportConfirm.dismiss();
        };
        mDialogReportConfirm = DialogUtil.createConfirmDialog(
                getActivity(), "提示", "确认要取消关注此话题", "",
                "确定", "取消", onOkClick, onCancelClick);
        mDialogReportConfirm.show();
    }

    /**
     * 取消关注问题
     */
    private class FocusQuestionAsyncTask extends AsyncTask<String, Integer, String> {

        private Exception mException;
        private int questionId;

        private int position;

        FocusQuestionAsyncTask(int questionId, int position) {
            this.questionId = questionId;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // Progress covers the whole unfollow round trip, and onPostExecute hides it first on
            // every path.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // Failures are stored for onPostExecute instead of being thrown on the worker
                // thread.
                result = DorvebexSearchApi.focusQuestion(questionId, DeviceUtil.getAndroidID(getActivity()));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(getActivity(), mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte[] bytes = result.getBytes("UTF-8");
                String str = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(str);
                // On success the row at the position captured when the dialog opened is removed
                // locally, and the adapter gets the shortened list; page is unchanged and nothing
                // is fetched again. A non-200 reply shows nothing.
                if (jsonObject.optString("code").equals("200")) {
                    SnackbarUtil.showSingletonShort(getActivity(), "删除成功");
                    items.remove(position);
                    topicListAdapter.setListAll(items);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(getActivity(), e.getMessage());
            }
        }
    }

}
