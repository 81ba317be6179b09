/*
 * Shows search suggestions for a typed keyword in a vertical list and passes taps back to a host
 * listener. Each searchKeyword call cancels the previous request and starts a background fetch; on
 * success the shared dataList is refilled from the reply's "data" array, reversed, and handed to
 * the adapter with the keyword. The adapter gets the same dataList instance, so item positions
 * from its click callbacks index straight into it. The host must call setItemEnterOnClickInterface
 * before any item is tapped, since the click relay calls the listener with no null check.
 */
package cn.dorvebex.search.home.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseFragment;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.adapter.SearchBriefAdapter;
import cn.dorvebex.search.home.model.SearchTipsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBriefFragment extends BaseFragment {
    private ItemEnterOnClickInterface itemEnterOnClickInterface;
    private RecyclerView recyclerView;

    private SearchBriefAdapter searchBriefAdapter;
    /**
     * Owned here and passed by reference to the adapter in initView; only onPostExecute clears and
     * refills it.
     */
    private List<SearchTipsBean> dataList = new ArrayList<>();
    /**
     * Latest suggestion request, kept so a newer keyword can cancel it.
     */
    private SearchTipsAsyncTask mSearchTipsTask;

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface){
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_brief,container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        recyclerView = view.findViewById(R.id.recycler_brief);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchBriefAdapter = new SearchBriefAdapter(getActivity(),dataList);
        recyclerView.setAdapter(searchBriefAdapter);
        // Both callbacks turn the adapter position into that row's question text before calling
        // the host listener.
        searchBriefAdapter.setItemEnterOnClickInterface(new SearchBriefAdapter.ItemEnterOnClickInterface() {
            @Override
            public void onItemEnterClick(int position) {
                itemEnterOnClickInterface.onItemEnterClick(dataList.get(position).getQuestion());
            }

            @Override
            public void onItemSelectClick(int position) {
                itemEnterOnClickInterface.onItemSelectClick(dataList.get(position).getQuestion());
            }
        });
    }

    public interface ItemEnterOnClickInterface {
         void onItemEnterClick(String keyword);

        void onItemSelectClick(String keyword);
    }

    /**
     * Null until onCreateView has run.
     */
    public View getRecyclerView(){
        return recyclerView;
    }

    public void searchKeyword(String keyword) {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a slow reply for an
        // older keyword cannot overwrite suggestions for the newer one.
        if (mSearchTipsTask != null) {
            mSearchTipsTask.cancel(true);
        }
        mSearchTipsTask = new SearchTipsAsyncTask(keyword);
        mSearchTipsTask.execute();
    }

    private class SearchTipsAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Set on the worker thread and read in onPostExecute; when non-null, the list is left
         * unchanged.
         */
        private Exception mException;
        private String mKeyword;

        SearchTipsAsyncTask(String keyword){
            this.mKeyword = keyword;
        }

        @Override
        protected String doInBackground(String... params) {
            String mResponseDesc = null;
            try {
                mResponseDesc = DorvebexSearchApi.getSearchTips(mKeyword);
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
                // optString gives "" for a missing code, so any reply without code "200" keeps the
                // previous suggestions on screen.
                if (object.optString("code").equals("200")) {
                    dataList.clear();
                    JSONArray jArray = object.getJSONArray("data");

                    for (int i = 0; i < jArray.length(); ++i) {
                        JSONObject jObj = (JSONObject) jArray.get(i);
                        SearchTipsBean searchTips = new SearchTipsBean(jObj.getString("question"), jObj.getString("id"));
                        dataList.add(searchTips);
                    }
                    // Server order is flipped for display, e.g. a, b, c is shown as c, b, a.
                    Collections.reverse(dataList);
                    searchBriefAdapter.setData(dataList,mKeyword);
                }
            } catch (Exception e) {
                // A missing "data", "question" or "id" lands here after dataList may already be
                // cleared or partly filled, without the adapter being given the new data.
                SnackbarUtil.showSingletonShort(getActivity(), e.getMessage());
            }
        }
    }
}
