/*
 * Shows this device's search history as a flow of tappable tags, with an edit mode for deleting
 * one entry or all of them. When the view is created, history is fetched from the server using the
 * Android ID; the reply fills list in reverse order and initData rebuilds every tag from list and
 * isEditor. Tapping a tag logs a stat event, opens the results screen for that keyword and
 * finishes the host activity. A long press on a tag, or a tap on the clear row, turns on edit
 * mode. In edit mode the clear row deletes all entries and a tag's remove icon deletes that entry;
 * either success refetches the whole history. list and isEditor are the state initData reads, so
 * changing either has no visible effect until initData runs again.
 */
package cn.dorvebex.search.home.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.widget.FlowLayout;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.SearchHistoryManager;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseFragment;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.activity.SearchResultsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHistoryFragment extends BaseFragment {
    /**
     * Root view kept only so getFlowLayout can return it.
     */
    private View view;
    private FlowLayout mFlowLayout; //搜索历史显示区域
    private LinearLayout mClearHistory;//清空全部搜索历史
    private TextView mTxtClearHistory;//清空文字
    /**
     * Controls whether remove icons and the clear text are shown; setIsEditor lets the host leave
     * edit mode.
     */
    private boolean isEditor = false;//是否编辑状态
    /**
     * History keywords in display order, filled only from the server reply.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Each task field holds the last task of its kind so a repeat action can cancel the earlier
     * one.
     */
    private SearchHistoryAsyncTask mSearchHistoryTask;
    private ClearItemSearchHistoryAsyncTask mClearItemSearchHistoryTask;
    private ClearAllSearchHistoryAsyncTask mClearAllSearchHistoryTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_history, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mFlowLayout = view.findViewById(R.id.flow_history);
        mClearHistory = view.findViewById(R.id.ll_clear_history);
        mTxtClearHistory = view.findViewById(R.id.text_clear_history);
        mClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on the clear row only enters edit mode; a second tap sends the
                // delete-all request.
                if(!isEditor){
                    isEditor = true;
                    initData();
                }else {
                    //请求接口去删除全部历史记录
                    if (mClearAllSearchHistoryTask != null) {
                        mClearAllSearchHistoryTask.cancel(true);
                    }
                    mClearAllSearchHistoryTask = new ClearAllSearchHistoryAsyncTask();
                    mClearAllSearchHistoryTask.execute();
                }
            }
        });
        // initData first runs when this reply arrives, so the clear row keeps its layout
        // visibility until then.
        getSearchHistory();
    }

    /**
     * Returns the whole fragment root, not only the flow layout, and null before onCreateView.
     */
    public View getFlowLayout(){
        return view;
    }
    private void initData() {
        // With three entries outside edit mode, the row shows but its text stays hidden; with
        // none, the whole row is hidden.
        mClearHistory.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        mTxtClearHistory.setVisibility(isEditor ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(mFlowLayout != null){
            // Each rebuild starts from an empty layout so tags are not duplicated.
            mFlowLayout.removeAllViews();
        }

        for (int i = 0; i < list.size(); i++) {
            // Inflated with no parent; the wrap-content params are applied when the tag is added
            // below.
            View subView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_history, null);
            TextView label = subView.findViewById(R.id.textView);
            ImageView imgRemove = subView.findViewById(R.id.img_remove);
            imgRemove.setVisibility(isEditor ? View.VISIBLE : View.GONE);
            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //请求接口去删除历史记录
                    if (mClearItemSearchHistoryTask != null) {
                        mClearItemSearchHistoryTask.cancel(true);
                    }
                    mClearItemSearchHistoryTask = new ClearItemSearchHistoryAsyncTask();
                    // The keyword is read from the label at click time, after setText below has
                    // run.
                    mClearItemSearchHistoryTask.execute(label.getText().toString());
                }
            });
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录自定义事件
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("detail", label.getText().toString());
                    StatServiceUtil.statService(AppApplication.app, "search_histroy_click", "搜索-搜索历史点击",map);
                    Intent intentProduct = new Intent(getActivity(), SearchResultsActivity.class);
                    intentProduct.putExtra("keyword", label.getText().toString());
                    startActivity(intentProduct);
                    // Finishing the host removes the history screen from the back stack once
                    // results open.
                    getActivity().finish();
                }
            });
            label.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Rebuilds every tag so each one shows its remove icon.
                    isEditor = true;
                    initData();
                    return false;
                }
            });
            label.setText(list.get(i));
            mFlowLayout.addView(subView, params);
        }
    }

    /**
     * Hands the keyword to SearchHistoryManager with a key name and
     * SharedManager.homeSearchHistory; list and the shown tags are not changed here.
     */
    public void setSearchHistory(String keyword) {
        SearchHistoryManager.setSearchHistoryArray(keyword, "home_search_history", SharedManager.homeSearchHistory);
    }

    public boolean getIsEditor(){
        return isEditor;
    }

    public void setIsEditor(boolean isEdit){
        isEditor = isEdit;
        // Rebuilds the tags at once so icons and the clear text follow the new mode.
        initData();
    }

    private void getSearchHistory() {
        // Cancelling leaves only the newest fetch able to reach onPostExecute and rebuild the
        // tags.
        if (mSearchHistoryTask != null) {
            mSearchHistoryTask.cancel(true);
        }
        mSearchHistoryTask = new SearchHistoryAsyncTask();
        mSearchHistoryTask.execute();
    }

    private class SearchHistoryAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected String doInBackground(String... params) {
            String mResponseDesc = null;
            try {
                mResponseDesc = DorvebexSearchApi.getSearchHistoryList(DeviceUtil.getAndroidID(getActivity()), 1);
            } catch (Exception e) {
                mException = e;
            }
            return mResponseDesc;
        }

        @Override
        protected void onPostExecute(String mResponseDesc) {
            if (null != mException) {
                SnackbarUtil.showSingletonShort(getActivity(), mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte mStringBytes[] = mResponseDesc.getBytes("UTF-8");

                String responseStr = new String(mStringBytes, "UTF-8");
                JSONObject object = new JSONObject(responseStr);
                // Expected shape is code "200" with data.history as an array of strings; server
                // order x, y, z is shown as z, y, x.
                if (object.optString("code").equals("200")) {
                    list.clear();
                    JSONArray jArray = object.getJSONObject("data").getJSONArray("history");

                    for (int i = 0; i < jArray.length(); ++i) {
                        String jObj = jArray.getString(i);
                        list.add(jObj);
                    }
                    Collections.reverse(list);
                    initData();
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(getActivity(), e.getMessage());
            }
        }
    }

    /**
     * Deletes the single keyword passed as the first execute argument.
     */
    private class ClearItemSearchHistoryAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected String doInBackground(String... params) {
            String mResponseDesc = null;
            try {
                mResponseDesc = DorvebexSearchApi.clearItemSearchHistoryList(params[0], DeviceUtil.getAndroidID(getActivity()));
            } catch (Exception e) {
                mException = e;
            }
            return mResponseDesc;
        }

        @Override
        protected void onPostExecute(String mResponseDesc) {
            if (null != mException) {
                SnackbarUtil.showSingletonShort(getActivity(), mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte mStringBytes[] = mResponseDesc.getBytes("UTF-8");

                String responseStr = new String(mStringBytes, "UTF-8");
                JSONObject object = new JSONObject(responseStr);
                // The tags are refreshed by a full refetch rather than by removing the entry from
                // list, so the display follows the server's history.
                if (object.optString("code").equals("200")) {
                    SnackbarUtil.showSingletonShort(getActivity(), getActivity().getResources().getString(R.string.delete_succeed));
                    getSearchHistory();
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(getActivity(), e.getMessage());
            }
        }
    }

    /**
     * Deletes every entry for this device; isEditor stays true afterwards.
     */
    private class ClearAllSearchHistoryAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected String doInBackground(String... params) {
            String mResponseDesc = null;
            try {
                mResponseDesc = DorvebexSearchApi.clearAllSearchHistoryList(DeviceUtil.getAndroidID(getActivity()));
            } catch (Exception e) {
                mException = e;
            }
            return mResponseDesc;
        }

        @Override
        protected void onPostExecute(String mResponseDesc) {
            if (null != mException) {
                SnackbarUtil.showSingletonShort(getActivity(), mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte mStringBytes[] = mResponseDesc.getBytes("UTF-8");

                String responseStr = new String(mStringBytes, "UTF-8");
                JSONObject object = new JSONObject(responseStr);
                // The refetch usually returns an empty history, and initData then hides the clear
                // row.
                if (object.optString("code").equals("200")) {
                    SnackbarUtil.showSingletonShort(getActivity(), getActivity().getResources().getString(R.string.delete_succeed));
                    getSearchHistory();
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(getActivity(), e.getMessage());
            }
        }
    }
}
