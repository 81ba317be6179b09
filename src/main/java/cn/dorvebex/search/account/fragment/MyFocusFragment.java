/*
 * Shows a paged list of followed users, or of followers, chosen by status, and lets the user
 * unfollow an entry or open a user's profile. Pull-to-refresh, load-more and the first view
 * creation all go through initAsyncTask, which runs a single fetch task for the current page. The
 * reply either replaces the list and builds a fresh adapter (page 1) or appends to the shared
 * items list (later pages). The page counter is shared by the listeners and the task, and it is
 * stepped back when a later page fails. A successful unfollow resets to page 1 and fetches the
 * list again.
 */
package cn.dorvebex.search.account.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.adapter.MyFocusListAdapter;
import cn.dorvebex.search.account.model.FocusBean;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseFragment;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.found.activity.AuthorUserDataActivity;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFocusFragment extends BaseFragment {
    /**
     * Decides which list is shown and how item clicks behave: 1 asks for confirmation before
     * unfollowing, and any other value unfollows at once; it is also sent to the server and to the
     * adapter.
     */
    private int status;
    private MyFocusListAdapter myFocusListAdapter;
    private FocusUserAsyncTask mFocusUserAsyncTask;
    private GetUserFollowAsyncTask mGetUserFollowAsyncTask;
    /**
     * One-based page being requested; load-more raises it, refresh and a successful unfollow reset
     * it to 1, and a failed later page lowers it again.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Rows of all loaded pages in display order; click handlers index into it by adapter position.
     */
    private List<FocusBean.DataBean> items = new ArrayList<>();
    private Dialog mDialogFocus;

    /**
     * 控件
     */
    private RecyclerView mRecycler;
    public SmartRefreshLayout mRefreshLayout;

    /**
     * Used when the system recreates the fragment; status then comes back from the arguments.
     */
    public MyFocusFragment() {
    }

    /**
     * Keeps status in the arguments bundle as well as the field, so an instance restored through
     * the empty constructor can read it back in onCreateView.
     */
    public MyFocusFragment(int status) {
        this.status = status;
        Bundle args = new Bundle();
        args.putInt("status", status);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments take precedence over the field; with the empty constructor and no arguments,
        // status stays 0.
        if (getArguments() != null) {
            status = getArguments().getInt("status");
        }
        View view = inflater.inflate(R.layout.fragment_focus, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        mRefreshLayout = view.findViewById(R.id.layout_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Refresh always restarts from the first page, which makes onPostExecute clear
                // items and rebuild the adapter.
                page=1;
                initAsyncTask();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Until a first page has built the adapter, load-more asks for the first page.
                page = myFocusListAdapter == null ? 1 : page + 1;
                initAsyncTask();
            }
        });
        // Loads page 1 as soon as the views exist.
        initAsyncTask();
    }

    /**
     * 初始化异步任务
     */
    private void initAsyncTask() {
        // Cancelling the running fetch means only the newest request reaches the list, because a
        // cancelled AsyncTask gets onCancelled instead of onPostExecute.
        if (mGetUserFollowAsyncTask != null) {
            mGetUserFollowAsyncTask.cancel(true);
        }
        mGetUserFollowAsyncTask = new GetUserFollowAsyncTask();
        mGetUserFollowAsyncTask.execute();
    }

    /**
     * 初始化异步任务
     */
    private void initFocusUserAsyncTask(int FollowId) {
        // Only one unfollow request runs at a time; a pending earlier one is cancelled and its
        // reply dropped.
        if (mFocusUserAsyncTask != null) {
            mFocusUserAsyncTask.cancel(true);
        }
        mFocusUserAsyncTask = new FocusUserAsyncTask(FollowId);
        mFocusUserAsyncTask.execute();
    }

    /**
     * 获取列表
     */
    private class GetUserFollowAsyncTask extends AsyncTask<String, Integer, String> {

        private Exception mException;

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // Runs off the main thread; failures are kept in mException rather than thrown, so
                // onPostExecute can report them on the UI thread.
                result = DorvebexSearchApi.getUserFollow(page, pageSize, status, DeviceUtil.getAndroidID(getActivity()));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both indicators are closed first so that neither spinner stays on, whichever path
            // follows.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            if (mException != null) {
                // Undoes the load-more step so the same page is asked for again: a failed request
                // for page 3 leaves page at 2, and the next load-more asks for 3 again.
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(getActivity(), mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("code").equals("200")) {
                    // 加入列表
                    FocusBean hotBean = new Gson().fromJson(jsonObject.toString(), FocusBean.class);
                    List<FocusBean.DataBean> data = hotBean.getData();
                    // Later pages are appended to items, and the whole list goes back to the
                    // existing adapter; page 1 starts over with a new layout manager and a new
                    // adapter.
                    if (page > 1) {
                        items.addAll(data);
                        myFocusListAdapter.setData(items);
                        mRefreshLayout.finishLoadMore();
                    } else {
                        items.clear();
                        items.addAll(data);
                        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                        myFocusListAdapter = new MyFocusListAdapter(getContext(), status);
                        myFocusListAdapter.setItemEnterOnClickInterface(new MyFocusListAdapter.ItemEnterOnClickInterface() {

                            @Override
                            public void onItemFocusClick(int position) {
                                // With status 1 a dialog asks first; its OK handler dismisses it,
                                // starts the unfollow for that row's follow_id and logs the event.
                                if (status == 1) {
                                    View.OnClickListener onOkClick = view -> {
                                        mDialogFocus.dismiss();
                                        initFocusUserAsyncTask(items.get(position).getFollow_id());
                                        StatServiceUtil.statService(AppApplication.app, "account_follow_myfocus_unfollow_click", "我的-关注-我关注的-取消关注点击");
                                    };
                                    View.OnClickListener onCancelClick = view -> mDialogFocus.dismiss();
                                    mDialogFocus = DialogUtil.createConfirmDialog(getActivity(), "提示", "是否取消关注？", "", "是", "否", onOkClick, onCancelClick);
                                    mDialogFocus.show();
                                } else {
                                    StatServiceUtil.statService(AppApplication.app, "account_follow_myfan_unfollow_click", "我的-关注-关注我的-取消关注点击");
                                    initFocusUserAsyncTask(items.get(position).getFollow_id());
                                }
                            }

                            @Override
                            public void onItemUserDataClick(int position) {
                                Intent intent = new Intent(getActivity(), AuthorUserDataActivity.class);
                                // The row's follow_id is passed as the profile's user id.
                                intent.putExtra("userId", items.get(position).getFollow_id());
                                startActivity(intent);
                            }
                        });
                        myFocusListAdapter.setData(data);
                        mRecycler.setAdapter(myFocusListAdapter);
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
        }
    }

    /**
     * 取消关注
     */
    private class FocusUserAsyncTask extends AsyncTask<String, Integer, String> {

        private Exception mException;
        private int followId;

        public FocusUserAsyncTask(int followId) {
            this.followId = followId;
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // The result is checked only in onPostExecute. A successful reply reloads page 1.
                result = DorvebexSearchApi.focusUser(followId, DeviceUtil.getAndroidID(getActivity()));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mException != null) {
                SnackbarUtil.showSingletonShort(getActivity(), mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("code").equals("200")) {
                    // On success the whole list is reloaded from page 1 rather than the row being
                    // removed locally.
                    page = 1;
                    initAsyncTask();
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(getActivity(), e.getMessage());
            }
        }
    }
}
