/*
 * Shows a paged list of a doctor's news, articles or videos, chosen by the detailType extra, and
 * opens the detail screen of a tapped item. onCreate reads the extras into fields and configures
 * the inherited search screen. It then calls initAsyncTask, which starts the one task type
 * matching detailType; the same method runs again on refresh and on each load-more tap. Each task
 * fetches one page in the background using the shared page and pageSize, then on the main thread
 * either builds a new adapter for page 1 or appends to data_list for later pages. The page counter
 * is shared by all three tasks: it is raised before a load-more request and lowered again when
 * that request fails or returns a non-200 code.
 */
package cn.dorvebex.search.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.adapter.DoctorWorksAdapter;
import cn.dorvebex.search.home.model.SearchResultsBean;
import cn.dorvebex.search.widget.DetailsIntent;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DoctorWorksActivity extends SearchBaseActivity {

    private String mTitle;
    private String mKeyword;
    private String worksId;
    /**
     * One task reference is kept per type, so a new request can cancel the previous one of the
     * same type.
     */
    private GetDoctorWorksAsyncTask mGetDoctorWorksTask;
    private GetDoctorNewsAsyncTask mGetDoctorNewsTask;
    private GetDoctorVideosAsyncTask mGetDoctorVideosTask;
    private RecyclerView mRecyclerView;
    /**
     * Holds the items shown; it is replaced by the page-1 result, extended by later pages, and
     * handed back to the adapter each time.
     */
    List<SearchResultsBean.DataListBean> data_list = new ArrayList<>();
    private DoctorWorksAdapter doctorWorksAdapter;
    private String doctorName;
    /**
     * 0 selects news, 1 articles, 2 videos; any other value leaves contentType at 0 and makes
     * initAsyncTask start nothing.
     */
    private int detailType = 0;
    private int pageSize = 10;
    /**
     * 1-based page index sent with each request; page 1 rebuilds the list, while any higher page
     * appends to it.
     */
    private int page = 1;


    /**
     * initView must run before initAsyncTask, because the tasks read worksId, detailType and
     * mRecyclerView, which initView sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_works);
        initView();
        initAsyncTask();
    }

    /**
     * detailType defaults to 0 when the extra is absent, so a missing value loads the news list.
     */
    private void initView() {
        // 接收传递过来的数据
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        worksId = intent.getStringExtra("id");
        mKeyword = intent.getStringExtra("keyword");
        doctorName = intent.getStringExtra("doctorName");
        detailType = intent.getIntExtra("detailType",0);
        setWin4TransparentStatusBar();
        initFooterView();
        // The content type handed to initIntentData is 7, 21 or 20 by detailType.
        int contentType = 0;
        if (detailType == 0) {
             contentType = 7;
        }else if (detailType == 1){
             contentType = 21;
        }else if (detailType == 2){
             contentType = 20;
        }
        setDoctorName(doctorName);
        initIntentData(mTitle,mKeyword,worksId,contentType,0,"",0);
        setTopTitle(mTitle);
        setKeyword(mKeyword);
        // The layout manager and adapter are attached only when a page-1 response arrives, not
        // here.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Refresh reruns initAsyncTask with whatever value page holds at that moment.
        setClickCallback(new ClickCallback() {
            @Override
            public void refreshClick() {
                initAsyncTask();
            }
        });

    }
    
    /**
     * A fresh task is created each time because an AsyncTask instance can execute only once.
     * Cancelling the previous one means its onPostExecute does not run, so a stale response cannot
     * change page or the list.
     */
    private void initAsyncTask(){
        if (detailType == 0){
            if (mGetDoctorNewsTask != null) {
                mGetDoctorNewsTask.cancel(true);
            }
            mGetDoctorNewsTask = new GetDoctorNewsAsyncTask();
            mGetDoctorNewsTask.execute();
        }else if (detailType == 1) {
            if (mGetDoctorWorksTask != null) {
                mGetDoctorWorksTask.cancel(true);
            }
            mGetDoctorWorksTask = new GetDoctorWorksAsyncTask();
            mGetDoctorWorksTask.execute();
        }else if (detailType == 2) {
            if (mGetDoctorVideosTask != null) {
                mGetDoctorVideosTask.cancel(true);
            }
            mGetDoctorVideosTask = new GetDoctorVideosAsyncTask();
            mGetDoctorVideosTask.execute();
        }

    }

    /**
     * Loads the doctor's articles for detailType 1; tapped items open through DetailsIntent with
     * content type 21.
     */
    private class GetDoctorWorksAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Set on the background thread and read in onPostExecute, which the framework runs after
         * doInBackground completes.
         */
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            // A network state of 0 counts as offline; in that case the progress view stays hidden
            // and onPostExecute shows the no-network layout.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            // 如果网络可用，显示progress，反之，显示no network
            if(hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            try {
                // Reads page as it is when the task runs; an exception leaves json null and is
                // reported later on the main thread.
                json = DorvebexSearchApi.getDoctorArticles(worksId,page, pageSize, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            // The progress view is hidden before any early return, so every path ends with it
            // gone.
            mProgress.setVisibility(View.GONE);
            if(!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                // Every failure path lowers page when it is above 1, undoing the increment from
                // onLoadingMoreItemClick. For example, a failed tap from page 1 goes from 2 back
                // to 1, so the next tap asks for page 2 again.
                if (page > 1) {
                    page--;
                }
                return;
            }
            if (mException != null) {
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(),SnackbarIconEnum.NET);
                return;
            }
            try {
                // Encoding to UTF-8 and decoding back yields the same text; a null json throws
                // here and ends in the catch block.
                byte[] bytes = json.getBytes("UTF-8");
                String json2 = new String(bytes, "UTF-8");
                JSONObject jsonRootObj = new JSONObject(json2);
                String code = jsonRootObj.optString("code");
                // Any code other than the text 200, including a missing code, is treated as a
                // failure that only rolls back the page and shows no message.
                if (code.equals("200")) {
                    Gson gson = new Gson();
                    SearchResultsBean dataNews =  gson.fromJson(jsonRootObj.getString("data"),SearchResultsBean.class);

                    // Later pages append to the existing list and pass it back with the new
                    // has_more flag; page 1 instead creates the layout manager and a new adapter.
                    if (page > 1) {
                        data_list.addAll(dataNews.getData_list());
                        doctorWorksAdapter.setData(data_list,dataNews.isHas_more());
                    }else {
                        data_list = dataNews.getData_list();
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        doctorWorksAdapter = new DoctorWorksAdapter(mContext,data_list,detailType,dataNews.isHas_more());
                        doctorWorksAdapter.setItemEnterOnClickInterface(new DoctorWorksAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                                    DetailsIntent.startDetails(mContext,dataNews.getData_list().get(position).getTitle(),
                                            "",mKeyword,"21",
                                            dataNews.getData_list().get(position).getUrl(),"search_list_detail_click");
                            }

                            @Override
                            public void onLoadingMoreItemClick() {
                                // Raises page before the request so the task fetches the next
                                // page; the failure paths lower it again.
                                page++;
                                initAsyncTask();
                            }
                        });
                        mRecyclerView.setAdapter(doctorWorksAdapter);
                    }
                } else if (page > 1) {
                    page--;
                }

            } catch (Exception ee) {
                if (page > 1) {
                    page--;
                }
                // Parse and data errors show the exception message without the network icon used
                // for request exceptions.
                SnackbarUtil.showSingletonShort(mContext, ee.getMessage());
            }
        }
    }


    /**
     * Follows the same load and rollback flow as the articles task, but for videos with detailType
     * 2; opening an item requires a logged-in user.
     */
    private class GetDoctorVideosAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            // 如果网络可用，显示progress，反之，显示no network
            if(hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            try {
                json = DorvebexSearchApi.getDoctorVideos(worksId,page, pageSize, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            mProgress.setVisibility(View.GONE);
            if(!hasNetwork) {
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
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(),SnackbarIconEnum.NET);
                return;
            }
            try {
                byte[] bytes = json.getBytes("UTF-8");
                String json2 = new String(bytes, "UTF-8");
                JSONObject jsonRootObj = new JSONObject(json2);
                String code = jsonRootObj.optString("code");
                if (code.equals("200")) {
                    Gson gson = new Gson();
                    SearchResultsBean dataNews =  gson.fromJson(jsonRootObj.getString("data"),SearchResultsBean.class);

                    if (page > 1) {
                        data_list.addAll(dataNews.getData_list());
                        doctorWorksAdapter.setData(data_list,dataNews.isHas_more());
                    }else {
                        data_list = dataNews.getData_list();
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        doctorWorksAdapter = new DoctorWorksAdapter(mContext,data_list,detailType,dataNews.isHas_more());
                        doctorWorksAdapter.setItemEnterOnClickInterface(new DoctorWorksAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                                    // With a token present, the token is joined to the item URL
                                    // with an ampersand, so the URL is expected to already carry a
                                    // query string; the content type passed is 20.
                                    if (!TextUtils.isEmpty(UserUtil.getUserToken())){
                                        DetailsIntent.startDetails(mContext,dataNews.getData_list().get(position).getTitle(),
                                                "",mKeyword,"20",
                                                dataNews.getData_list().get(position).getUrl()+"&token="+ UserUtil.getUserToken(),"search_list_detail_click");
                                    }else {
                                        // 若未登录，跳转到登录页面
                                        Intent intent = AccountUtil.getLoginIntent(mContext,
                                                "DoctorWorksActivity", "专家详情-e脉播视频",
                                                null, null, false);
                                        // getLoginIntent may return null, in which case a tap does
                                        // nothing. Otherwise the login screen starts with request
                                        // code 1, and the cast requires mContext to be an Activity
                                        // or it throws ClassCastException.
                                        if (intent != null) {
                                            ((Activity) mContext).startActivityForResult(intent, 1);
                                        }
                                    }

                            }



                            @Override
                            public void onLoadingMoreItemClick() {
                                page++;
                                initAsyncTask();
                            }
                        });
                        mRecyclerView.setAdapter(doctorWorksAdapter);
                    }
                } else if (page > 1) {
                    page--;
                }

            } catch (Exception ee) {
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(mContext, ee.getMessage());
            }
        }
    }


    /**
     * Loads the doctor's news for detailType 0 and is the only task that also hides and shows the
     * no-data layout.
     */
    private class GetDoctorNewsAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            // 如果网络可用，显示progress，反之，显示no network
            if(hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
                // Clearing the no-data layout here means a later successful load does not leave an
                // earlier empty-state view showing.
                layout_no_data.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            try {
                json = DorvebexSearchApi.getDoctorNews(worksId,page, pageSize, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            mProgress.setVisibility(View.GONE);
            if(!hasNetwork) {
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
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(),SnackbarIconEnum.NET);
                return;
            }
            try {
                byte[] bytes = json.getBytes("UTF-8");
                String json2 = new String(bytes, "UTF-8");
                JSONObject jsonRootObj = new JSONObject(json2);
                String code = jsonRootObj.optString("code");
                if (code.equals("200")) {
                    // A 200 response without a data object shows the no-data layout and returns,
                    // leaving page and the current list unchanged.
                    if (jsonRootObj.optJSONObject("data") == null){
                        layout_no_data.setVisibility(View.VISIBLE);
                        return;
                    }
                    Gson gson = new Gson();
                    SearchResultsBean dataNews =  gson.fromJson(jsonRootObj.getString("data"),SearchResultsBean.class);

                    if (page > 1) {
                        data_list.addAll(dataNews.getData_list());
                        doctorWorksAdapter.setData(data_list,dataNews.isHas_more());
                    }else {
                        data_list = dataNews.getData_list();
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        doctorWorksAdapter = new DoctorWorksAdapter(mContext,data_list,detailType,dataNews.isHas_more());
                        doctorWorksAdapter.setItemEnterOnClickInterface(new DoctorWorksAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                                // News items open InformationDetailsActivity directly instead of
                                // DetailsIntent. The extras are the contentid as a string id, the
                                // screen title as keyword, type 7, and the item title.
                                Intent intent = new Intent(mContext, InformationDetailsActivity.class);
                                intent.putExtra("id", "" + dataNews.getData_list().get(position).getContentid());
                                intent.putExtra("keyword",mTitle);
                                intent.putExtra("type", "7");
                                intent.putExtra("title",dataNews.getData_list().get(position).getTitle());
                                mContext.startActivity(intent);
                            }

                            @Override
                            public void onLoadingMoreItemClick() {
                                // Same paging step as the other tasks: advance first, then reload
                                // through initAsyncTask, which picks this task again because
                                // detailType has not changed.
                                page++;
                                initAsyncTask();
                            }
                        });
                        mRecyclerView.setAdapter(doctorWorksAdapter);
                    }
                } else if (page > 1) {
                    page--;
                }

            } catch (Exception ee) {
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(mContext, ee.getMessage());
            }
        }
    }

}
