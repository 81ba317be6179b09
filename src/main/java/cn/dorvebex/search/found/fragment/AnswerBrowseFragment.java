/*
 * Loads one page of answers to a question on a background task and shows them in a list. The
 * question id comes from the host activity's intent, while the list status and the page number go
 * with each request. refresh and loadMore set the page and restart the load, cancelling any task
 * still running, so only one request is in flight at a time. A first page builds a new adapter
 * over items, and later pages are appended to it. Every finished load notifies the host callback,
 * and a load that fails rolls the page back.
 */
package cn.dorvebex.search.found.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.BitmapUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseFragment;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.found.activity.AuthorUserDataActivity;
import cn.dorvebex.search.found.activity.QuestionAnswerDetailsActivity;
import cn.dorvebex.search.found.adapter.AnswerBrowseAdapter;
import cn.dorvebex.search.found.model.QuestionAnswerBean;
import cn.dorvebex.search.widget.FunctionPopupWindow;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 问答详情-浏览-Fragment
 */
public class AnswerBrowseFragment  extends BaseFragment {
    /**
     * Only this task is cancelled by initAsyncTask and onDestroy, so a task replaced earlier is
     * not tracked any further.
     */
    private  GetQuestionDetailAsyncTask mGetQuestionDetailAsyncTask;//获取问题详情
    private int questionId;
    private RecyclerView mRecycler;
    List<QuestionAnswerBean.DataBean.QuestionAnswersBean> list = new ArrayList<>();

    /**
     * One-based page number, read by the background request when it runs; pageSize fixes how many
     * answers each page asks for.
     */
    private int page=1;
    private int pageSize=10;
    private int status;//列表状态，随请求传给接口
    private LoadMoreOverInterface loadMoreOverInterface;
    /**
     * All answers loaded so far, in page order; click positions from the adapter index into this
     * list.
     */
    private List<QuestionAnswerBean.DataBean.QuestionAnswersBean> items = new ArrayList<>();
    private AnswerBrowseAdapter answerBrowseAdapter;
    private FunctionPopupWindow functionPopupWindow;

    /**
     * Used when the system recreates the fragment; status then comes back from the arguments and
     * the callback from the host activity.
     */
    public AnswerBrowseFragment() {
    }

    /**
     * Status is also stored in the arguments so that a recreated fragment can read it back in
     * onCreateView.
     */
    public AnswerBrowseFragment(int status,LoadMoreOverInterface loadMoreOverInterface) {
        this.status = status;
        this.loadMoreOverInterface = loadMoreOverInterface;
        Bundle args = new Bundle();
        args.putInt("status", status);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments win over the field, which matters after the no-argument constructor has
        // left status at zero.
        if (getArguments() != null) {
            status = getArguments().getInt("status");
        }
        // The callback stays null if the host activity does not implement the interface, and
        // onPostExecute then skips the notification.
        if (loadMoreOverInterface == null && getActivity() instanceof LoadMoreOverInterface) {
            loadMoreOverInterface = (LoadMoreOverInterface) getActivity();
        }
        View v = inflater.inflate(R.layout.fragment_browse_answer, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        // A missing extra gives -1, which is still sent to the API as the question id.
        questionId =getActivity().getIntent().getIntExtra("questionId", -1);
        mRecycler=v.findViewById(R.id.recycler);
        initAsyncTask();
    }
    /**
     * The page is advanced before the request; a failed load puts it back in onPostExecute, so
     * the next loadMore asks for it again. Until a first page has built the adapter, it asks for
     * the first page.
     */
    public void loadMore(){
        page = answerBrowseAdapter == null ? 1 : page + 1;
        initAsyncTask();
    }

    public void refresh(){
        page=1;
        initAsyncTask();
    }

    public interface LoadMoreOverInterface {
        void onLoadMoreOver();
    }

    /**取消未完成的请求并重新加载问题详情*/
    private void initAsyncTask(){
        // A task cancelled here with cancel(true) does not reach onPostExecute, so its result
        // neither touches items nor moves the page back.
        if (mGetQuestionDetailAsyncTask != null) {
            mGetQuestionDetailAsyncTask.cancel(true);
        }
        mGetQuestionDetailAsyncTask = new GetQuestionDetailAsyncTask();
        mGetQuestionDetailAsyncTask.execute();
    }


    /**
     * 获取问题详情
     */
    private class GetQuestionDetailAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            String data = null;
            try {
                // Reads page at run time rather than at creation, so it sees the value set by
                // loadMore or refresh just before execute.
                data = DorvebexSearchApi.getQuestionDetail(questionId,page,pageSize,status,DeviceUtil.getAndroidID(getActivity()));
            } catch (Exception e) {
                // The exception is kept for onPostExecute, because a failure must be shown on the
                // main thread.
                mException = e;
            }
            return data;
        }

        @Override
        protected void onPostExecute(String results) {
            // Runs before any error check, so the host hears of every completed load, whether it
            // succeeded or failed.
            if(loadMoreOverInterface!=null){
                loadMoreOverInterface.onLoadMoreOver();
            }
            if(mException != null ) {
                // Page one is never rolled back, so the page number cannot drop below one.
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(getActivity(),mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try{
                byte[] bytes = results.getBytes("UTF-8");
                results = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(results);
                // Only a code of "200" in the body counts as success, and the whole object is then
                // mapped by Gson.
                if(jsonObject.optString("code").equals("200")){
                    String jsonStr =jsonObject.toString();
                    QuestionAnswerBean questionAnswerBean = new Gson().fromJson(jsonStr, QuestionAnswerBean.class);
                    List<QuestionAnswerBean.DataBean.QuestionAnswersBean> questionAnswerList = questionAnswerBean.getData().getQuestion_answer();
                    // Later pages append to items and reuse the adapter, which a first page has
                    // built, since load-more asks for the first page until then.
                    if (page>1){
                        items.addAll(questionAnswerList);
                        if(answerBrowseAdapter!=null){
                            answerBrowseAdapter.setData(items);//有数据就显示
                        }
                    }else{
                        // A first-page load replaces everything, so refresh drops answers appended
                        // from later pages.
                        items.clear();
                        items.addAll(questionAnswerList);
                        // A new layout manager and adapter are set on each first-page load, so
                        // scroll state is reset.
                        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                        answerBrowseAdapter = new AnswerBrowseAdapter(getContext());
                        answerBrowseAdapter.setItemEnterOnClickInterface(new AnswerBrowseAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                                //点击统计
                                StatServiceUtil.statService(AppApplication.app,"msdQA_list_detail_click", "问答详情-浏览-详情点击");
                                Intent intent = new Intent(getActivity(), QuestionAnswerDetailsActivity.class);
                                intent.putExtra("questionId", questionId);
                                // The answer id is taken at click time from items, so it follows
                                // whatever the list holds after appends.
                                intent.putExtra("answerId", items.get(position).getAnswer_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onItemMoreClick(int position, View view) {
                               // The popup is created lazily on the first click and reused for
                               // later clicks, each of which refreshes its data first.
                               if(functionPopupWindow==null){
                                   functionPopupWindow = new FunctionPopupWindow(getActivity());
                               }
                                // A snapshot of the whole list view is passed with the question
                                // and answer ids; 2 is a mode value that the popup interprets.
                                functionPopupWindow.updateData("","" + questionId, "" + items.get(position).getAnswer_id(), 2, BitmapUtil.viewTOBitmap(getActivity(),mRecycler));
                                functionPopupWindow.showAsDropDown(view);

                            }

                            @Override
                            public void onItemUserDataClick(int userId) {
                                Intent intent = new Intent(getActivity(), AuthorUserDataActivity.class);
                                intent.putExtra("userId", userId);
                                startActivity(intent);

                            }

                        });
                        //设置adapter
                        answerBrowseAdapter.setData(items);
                        mRecycler.setAdapter(answerBrowseAdapter);
                    }

                } else if (page > 1) {
                    page--;
                }
            }catch (Exception e){
                // This also catches a null result or a malformed body, with the same rollback as a
                // network error.
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(getActivity(),e.getMessage());
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onPostExecute from touching views and the activity after the
        // fragment is destroyed.
        if (mGetQuestionDetailAsyncTask!= null) {
            mGetQuestionDetailAsyncTask.cancel(true);
        }
    }
}
