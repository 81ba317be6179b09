/*
 * Shows the hot-search list. onCreate sets up the header and a vertical RecyclerView, then starts
 * one AsyncTask that calls getHotSearchList(1, 20). When the reply has code 200, its data is
 * mapped to BookmarkBean items and shown through HotSearchListAdapter, and tapping a row opens
 * that item through DetailsIntent. onDestroy cancels the task, and errors surface as snackbars
 * with the list left empty.
 */
package cn.dorvebex.search.home.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.adapter.HotSearchListAdapter;
import cn.dorvebex.search.home.model.BookmarkBean;
import cn.dorvebex.search.widget.DetailsIntent;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * 热搜榜：点击一条即搜索
 */
public class HotSearchActivity extends BaseActivity {

    private View mProgress;
    private RecyclerView mRecycler;
    /**
     * Kept so onDestroy can cancel it; it is created once and never restarted.
     */
    private HotSearchListTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_search);
        setHeaderBack();
        setHeaderTitle("热搜榜");
        mProgress = findViewById(R.id.progress);
        mRecycler = findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        // An AsyncTask instance can execute only once, so any reload would need a new instance.
        mTask = new HotSearchListTask();
        mTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            // After cancel, onPostExecute is skipped, so the views of a destroyed activity are not
            // touched.
            mTask.cancel(true);
        }
    }

    private class HotSearchListTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return DorvebexSearchApi.getHotSearchList(1, 20);
            } catch (Exception e) {
                mException = e;
                // This null result is never parsed, because onPostExecute returns early whenever
                // mException is set.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String body) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(body);
                // A non-200 code leaves the recycler without an adapter and shows no message.
                if (json.optString("code").equals("200")) {
                    // Declared final so the click listener can read it; positions passed to the
                    // click callback index this same list that was handed to the adapter.
                    final List<BookmarkBean.ItemsBean> items = new Gson().fromJson(json.getString("data"), BookmarkBean.class).getItems();
                    HotSearchListAdapter adapter = new HotSearchListAdapter(mContext, items);
                    adapter.setItemEnterOnClickInterface(new HotSearchListAdapter.ItemEnterOnClickInterface() {
                        @Override
                        public void onItemSelectClick(int position) {
                            BookmarkBean.ItemsBean item = items.get(position);
                            // item.getTitle() is passed twice, in the first and third arguments,
                            // along with the res id, "0", the filter date and a fixed source tag.
                            DetailsIntent.startDetails(mContext, item.getTitle(), item.getRes_id(), item.getTitle(), "0", item.getFilter_date(), "home_detail_click");
                        }
                    });
                    // The adapter is set only on success, so a failed load leaves the recycler
                    // empty.
                    mRecycler.setAdapter(adapter);
                }
            } catch (Exception e) {
                // Covers JSON or Gson failures, shown with the default icon rather than the
                // network one.
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }
}
