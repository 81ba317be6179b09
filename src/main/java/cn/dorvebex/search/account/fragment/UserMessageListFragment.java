/*
 * Shows the signed-in user's messages in a RecyclerView inside a SmartRefreshLayout, fetched ten
 * at a time by an AsyncTask. onCreateView wires up the adapter and listeners and starts a
 * "load_first" task. Pull-to-refresh starts "load_pull_refresh", and load-more starts "load_more".
 * Each new task first cancels the one held in mTask. The task resets page for first and refresh
 * loads, fetches from offset page*10, and parses the JSON into Message objects. It then replaces
 * or extends data_list and sets has_more_item from whether a full page came back, which also turns
 * load-more on or off. Tapping an item opens its out_url when that URL is valid.
 */
package cn.dorvebex.search.account.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.adapter.UserMessageListAdapter;
import cn.dorvebex.search.account.model.Message;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseFragment;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMessageListFragment extends BaseFragment {
    private Context mContext;
    /**
     * Read once in onCreate, so a later change of login is not picked up by this fragment.
     */
    private String token;
    private SmartRefreshLayout mRefreshLayout;
    private View mProgress;
    private LinearLayout layout_no_data;
    /**
     * Counts pages already appended. The next request starts at page*10.
     */
    private int page = 0;
    /**
     * True only when the last response held a full page of 10 items.
     */
    private boolean has_more_item;
    private UserMessageListAdapter mAdapter;
    /**
     * The list shared by the adapter and the click handler. It stays null until the first
     * successful response creates it.
     */
    private ArrayList<Message> data_list;
    /**
     * The newest load task. It is cancelled before a new one starts and in onDestroy.
     */
    private UserMessageListTask mTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        token = UserUtil.getUserToken();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_message_list_fm,container,false);
        // 刷新控件
        mRefreshLayout = view.findViewById(R.id.layout_refresh);
        // 不允许主动加载更多
        mRefreshLayout.setEnableLoadMore(false);
        mProgress = view.findViewById(R.id.progress);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        // recyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // data_list is still null here. The adapter receives the real list through setDataList
        // after the first load.
        mAdapter =  new UserMessageListAdapter(mContext, data_list, 1);
        recyclerView.setAdapter(mAdapter);
        initListeners();
        mTask = new UserMessageListTask("load_first");
        mTask.execute();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no view is touched
        // after the fragment is destroyed.
        if (mTask != null){
            mTask.cancel(true);
            mTask = null;
        }
    }

    private void initListeners(){
        // item点击事件
        mAdapter.setOnItemClickListener(new UserMessageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the same list the adapter was given, so both must be replaced
                // together.
                Message message = data_list.get(position);
                Intent in = null;
                // Items with a missing or invalid out_url do nothing. The null check also covers
                // getIntent4Url returning no intent.
                if(URLUtil.isValidUrl(message.out_url)){
                    in = IntentUtil.getIntent4Url(mContext, message.out_url, "");
                }
                if(in != null){
                    startActivity(in);
                }
            }
        });

        //刷新事件回调
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Cancels any running load so that two tasks never write data_list and page at
                // once.
                if (mTask != null){
                    mTask.cancel(true);
                }
                mTask = new UserMessageListTask("load_pull_refresh");
                mTask.execute();
            }
        });

        //上拉加载更多事件回调
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if(has_more_item){
                    if (mTask != null){
                        mTask.cancel(true);
                    }
                    mTask = new UserMessageListTask("load_more");
                    mTask.execute();
                    mRefreshLayout.finishRefresh(500);
                }else{
                    // With nothing more to load, it only ends the load-more indicator after 500
                    // ms.
                    mRefreshLayout.finishLoadMore(500);
                }
            }
        });
    }

    /**
     * 消息列表
     * @param json json字符串
     * @return ArrayList Message
     */

    public static ArrayList<Message> getMessageListFromJson(String json) throws Exception {
        // Returns null both for empty input and for a missing or empty "data_list", so callers
        // must handle null. A non-empty "err_msg" is thrown, and its text is shown to the user.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        JSONObject root = new JSONObject(json);
        // optString gives "" when the key is absent, which counts as no error.
        String err_msg = root.optString("err_msg");
        if(!TextUtils.isEmpty(err_msg)){
            throw new Exception(err_msg);
        }else{
            JSONArray data_array = root.optJSONArray("data_list");
            if(data_array == null || data_array.length() == 0){
                return null;
            }
            int arr_len = data_array.length();
            ArrayList<Message> dataList = new ArrayList<>();
            for (int i=0; i<arr_len; i++){
                // A non-object element makes getJSONObject throw, so the whole page fails rather
                // than being partly parsed.
                JSONObject data_obj = data_array.getJSONObject(i);
                dataList.add(new Message(data_obj));
            }
            return dataList;
        }
    }

    class UserMessageListTask extends AsyncTask<Object,Integer,String> {
        private boolean hasNetwork = false;
        private String mLoadType;
        private Exception mException;

        UserMessageListTask(String loadType){
            mLoadType = loadType;
        }

        @Override
        protected void onPreExecute() {
            int networkType = DeviceUtil.getNetworkState(mContext);
            // A network state of 0 is treated as offline, and the fetch in doInBackground is then
            // skipped.
            hasNetwork = networkType != 0;
            if(hasNetwork){
                layout_no_data.setVisibility(View.GONE);
                // "load_more" leaves page unchanged, so it continues from the last fetched offset.
                if ("load_first".equals(mLoadType)){
                    page = 0;
                }else if("load_pull_refresh".equals(mLoadType)){
                    page = 0;
                }
            }

        }

        @Override
        protected String doInBackground(Object... params) {
            String dataJson = null;
            try {
                if(hasNetwork){
                    // Requests 10 items at offset page*10. On page 2 the offset is 20.
                    dataJson = DorvebexUserApi.getMessageList(token, null,
                            null, page * 10, 10, 1);
                }
            } catch (Exception e) {
                // The error is kept and reported in onPostExecute on the main thread.
                mException = e;
            }
            return dataJson;
        }

        @Override
        protected void onPostExecute(String dataJson) {
            // The refresh and load-more indicators are stopped before any early return, so neither
            // is left spinning.
            if ("load_pull_refresh".equals(mLoadType)){
                mRefreshLayout.finishRefresh();
            }else if("load_more".equals(mLoadType)){
                mRefreshLayout.finishLoadMore();
            }
            if (!hasNetwork){
                // Being offline and a failed request both show this same message.
                SnackbarUtil.showSingletonShort(getActivity(), "\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", SnackbarIconEnum.NET);
                return;
            }
            if (mException != null){
                SnackbarUtil.showSingletonShort(getActivity(), "\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", SnackbarIconEnum.NET);
                return;
            }
            // An empty response returns without changing the list or the paging state.
            if(TextUtils.isEmpty(dataJson)){
                return;
            }
            ArrayList<Message> dataList;
            try {
                dataList = getMessageListFromJson(dataJson);
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(getActivity(), e.getMessage());
                return;
            }
            // The list is cleared only after a successful parse, so a refresh that fails keeps the
            // old messages.
            if("load_first".equals(mLoadType) ||
                    "load_pull_refresh".equals(mLoadType)){
                if(data_list == null){
                    data_list = new ArrayList<>();
                }else{
                    data_list.clear();
                }
            }

            if(dataList!=null && dataList.size() > 0){
                // A short page means the end of the list. 7 items set has_more_item to false. 10
                // items set it to true, and page++ then moves the next offset to 10.
                if(dataList.size()<10){
                    has_more_item = false;
                }else{
                    has_more_item = true;
                }
                data_list.addAll(dataList);
                // page advances only when items arrived, so an empty "load_more" repeats the same
                // offset next time.
                page++;
            }else{
                has_more_item = false;
            }
            mRefreshLayout.setEnableLoadMore(has_more_item);
            mAdapter.setDataList(data_list);
            mAdapter.notifyDataSetChanged();

            // The empty view was hidden in onPreExecute and is shown again only when nothing has
            // loaded.
            if(data_list == null || data_list.size() == 0){
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }
}
