/*
 * Shows the answers to one question as swipeable pages in a ViewPager2 inside a
 * SmartRefreshLayout, and fetches them from the server page by page with AsyncTasks.
 * questionAnswerList holds every loaded answer and is shared by the adapter, the menu, the click
 * handlers and all tasks. Pulling down resets page to 1 and replaces the list; pulling up on the
 * last answer advances page and appends. Adapter callbacks for follow, praise, collection and
 * navigation each start a task that first cancels its own earlier instance. Praise and collection
 * patch the list in place and push it to the adapter, while both follow actions refetch every
 * loaded answer in one request.
 */
package cn.dorvebex.search.found.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.BitmapUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.found.adapter.AnswerItemHolder;
import cn.dorvebex.search.found.adapter.ViewPagerAdapter;
import cn.dorvebex.search.found.model.QuestionAnswerBean;
import cn.dorvebex.search.widget.FunctionPopupWindow;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Gets the adapter's per-item callbacks through ViewPagerAdapter.ItemOnClickInterface. Callbacks
 * that carry an answer index pass it as text, so each handler runs Integer.parseInt on it before
 * indexing questionAnswerList; a non-numeric index throws before any request starts.
 */
public class QuestionAnswerDetailsActivity extends BaseActivity implements ViewPagerAdapter.ItemOnClickInterface {

    //分页参数
    private int page = 1;
    /**
     * Answers per request. A reload instead asks for page * pageSize answers as a single first
     * page.
     */
    private int pageSize = 10;

    /**
     * Read from the intent in initView, or -1 when the extra is absent, and sent unchanged with
     * every request; answerId is only sent with the detail request.
     */
    private int questionId;//问题id
    private int answerId;//回答id

    /**
     * Null until the first successful load. A first page or a reload replaces it wholesale, later
     * pages are appended to its answer list in place, and the praise, collection and topic tasks
     * mutate its entries directly.
     */
    private QuestionAnswerBean questionAnswerList;
    private View mProgress;
    private TextView mTextHeaderTitle;
    /**
     * Kept so that the next initAsyncTask or reloadLoadedAnswers can cancel a load that is still
     * running before it starts its own.
     */
    private GetAnswerDetailAsyncTask mGetAnswerDetailAsyncTask;
    private SmartRefreshLayout mRefreshLayout;
    private ViewPager2 viewPager2;
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * One field per action type, so a repeated tap cancels the unfinished task of the same type
     * before starting a new one.
     */
    private FocusQuestionAsyncTask mFocusQuestionAsyncTask;
    private FocusUserAsyncTask mFocusUserAsyncTask;
    private PraiseORStepAsyncTask mPraiseORStepAsyncTask;
    private AnswerCollectionAsyncTask mAnswerCollectionAsyncTask;
    private FunctionPopupWindow functionPopupWindow;

    /**
     * The latest unfollow confirmation dialog, kept so its buttons can dismiss it and onDestroy
     * can cancel it.
     */
    private Dialog mDialogFocus;

    /**
     * Index of the selected page, updated in onPageSelected. The menu, the scroll boundary decider
     * and the next-answer action all use it as an index into the loaded answer list.
     */
    private int viewPagerPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_answer_details);
        setWin4TransparentStatusBar();

        // Runs after setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    private void initView() {
        //获取传递的值
        Intent intent = getIntent();
        // getIntExtra falls back to -1 when the caller did not put the extra.
        questionId = intent.getIntExtra("questionId",-1);
        answerId = intent.getIntExtra("answerId",-1);

        mProgress = findViewById(R.id.progress);
        mTextHeaderTitle = findViewById(R.id.text_header_title);
        viewPager2 = findViewById(R.id.viewPager2);
        mRefreshLayout = findViewById(R.id.layout_refresh);

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                viewPagerPosition = position;
                // ViewPager2 keeps its pages in an internal RecyclerView that is its first child.
                // The holder lookup by adapter position returns null while that page is not laid
                // out, so webViewScrollTo only runs on a bound page.
                RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    final AnswerItemHolder answerItemHolder = (AnswerItemHolder) viewHolder;
                    answerItemHolder.webViewScrollTo();
                }
            }
        });

        //菜单
        findViewById(R.id.img_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu needs the loaded title and answer ids, so taps before the first
                // successful load do nothing.
                if (questionAnswerList == null) {
                    return;
                }
                StatServiceUtil.statService(AppApplication.app,"msdQA_detail_menu_click","问答详情-功能键点击");
                if (functionPopupWindow == null) {
                    functionPopupWindow = new FunctionPopupWindow(mContext);
                }
                // Passes the title, the question id, the id of the answer on the selected page,
                // the constant 2, and a bitmap snapshot of the pager taken at the moment of the
                // tap.
                functionPopupWindow.updateData(
                        questionAnswerList.getData().getTitle(),
                        questionAnswerList.getData().getQ_id() + "",
                        questionAnswerList.getData().getQuestion_answer().get(viewPagerPosition).getAnswer_id() + "",
                        2,
                        BitmapUtil.viewTOBitmap(mContext,viewPager2));
                functionPopupWindow.showAsDropDown(v);
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatServiceUtil.statService(AppApplication.app,"msdQA_detail_back_click","问答详情-返回点击");
                finish();
            }
        });
        // Pull-to-refresh goes back to the first page, so the response replaces the whole list
        // instead of being appended.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page =1;
                initAsyncTask(true);
            }
        });
        // Gates the refresh layout's gestures on the pager. Refresh is allowed only on the first
        // answer, and load-more only on the last one, and in both cases only when the adapter
        // reports that the web view has reached that edge.
        mRefreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                if (viewPagerAdapter != null && viewPagerPosition == 0) {
                    return viewPagerAdapter.webViewScrollToTop();
                } else {
                    return false;
                }
            }

            @Override
            public boolean canLoadMore(View content) {
                // The adapter check comes first and short-circuits. The adapter exists only after
                // questionAnswerList is set, so the list is never read while null. Example: with
                // 10 answers loaded, load-more is possible only while position 9 is selected.
                if (viewPagerAdapter != null && viewPagerPosition == questionAnswerList.getData().getQuestion_answer().size() - 1) {
                    return viewPagerAdapter.webViewScrollToBottom();
                } else {
                    return false;
                }
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // page is advanced before the request; the task puts it back when the new page
                // comes back empty or the request fails.
                page++;
                initAsyncTask(true);
            }
        });

        // First load, with page still at its initial 1.
        initAsyncTask(true);
    }

    //获取数据
    private void initAsyncTask(boolean isNotifyWebView) {
        // A cancelled AsyncTask does not get onPostExecute, so a superseded response never changes
        // page or the list.
        if (mGetAnswerDetailAsyncTask != null) {
            mGetAnswerDetailAsyncTask.cancel(true);
        }
        mGetAnswerDetailAsyncTask = new GetAnswerDetailAsyncTask(isNotifyWebView);
        mGetAnswerDetailAsyncTask.execute();
    }

    // Asks again for every answer loaded so far as one first page, which replaces the list: the
    // answers show their fresh state and none is appended twice; page stays for load-more.
    private void reloadLoadedAnswers() {
        if (mGetAnswerDetailAsyncTask != null) {
            mGetAnswerDetailAsyncTask.cancel(true);
        }
        // Example: after two load-mores page is 3, so this sends page 1 with size 30, and the
        // response replaces the list through the first-page branch.
        mGetAnswerDetailAsyncTask = new GetAnswerDetailAsyncTask(true);
        mGetAnswerDetailAsyncTask.reload = true;
        mGetAnswerDetailAsyncTask.execute();
    }

    private void initFocusQuestionAsyncTask() {
        if (mFocusQuestionAsyncTask != null) {
            mFocusQuestionAsyncTask.cancel(true);
        }
        mFocusQuestionAsyncTask = new FocusQuestionAsyncTask();
        mFocusQuestionAsyncTask.execute();
    }

    private void initFocusUserAsyncTask(int followUserId,int answerIndex) {
        if (mFocusUserAsyncTask != null) {
            mFocusUserAsyncTask.cancel(true);
        }
        mFocusUserAsyncTask = new FocusUserAsyncTask(followUserId,answerIndex);
        mFocusUserAsyncTask.execute();
    }

    /**
     * The viewPagerPosition parameter shadows the field of that name. The task receives the index
     * the adapter reported, not the currently selected page.
     */
    private void initPraiseORStepAsyncTask(int status,int viewPagerPosition,int cancel_status) {
        if (mPraiseORStepAsyncTask != null) {
            mPraiseORStepAsyncTask.cancel(true);
        }
        mPraiseORStepAsyncTask = new PraiseORStepAsyncTask(status,viewPagerPosition,cancel_status);
        mPraiseORStepAsyncTask.execute();
    }

    private void initAnswerCollectionAsyncTask(int viewPagerPosition) {
        if (mAnswerCollectionAsyncTask != null) {
            mAnswerCollectionAsyncTask.cancel(true);
        }
        mAnswerCollectionAsyncTask = new AnswerCollectionAsyncTask(viewPagerPosition);
        mAnswerCollectionAsyncTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes only from the write-answer launch. autoRefresh drives onRefresh,
        // which reloads from page 1; login results, launched with request code 1, are not acted on
        // here.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            //回答提交
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * 全部回答
     */
    @Override
    public void onShowAllAnswersClick() {
        // Like the other adapter callbacks, this can only fire once the adapter exists, which
        // implies questionAnswerList is already set.
        StatServiceUtil.statService(AppApplication.app,"msdQA_detail_allA_click","问答详情-全部回答点击");
        Intent intent = new Intent(mContext, ProblemDetailsActivity.class);
        intent.putExtra("questionId",questionAnswerList.getData().getQ_id());
        startActivity(intent);
    }

    /**
     * 写回答
     */
    @Override
    public void onWriteAnswerClick() {
        StatServiceUtil.statService(AppApplication.app,"msdQA_detail_writeA_click","问答详情-写回答点击");
        //判断登录
        if (TextUtils.isEmpty(UserUtil.getUserToken())) {
            // When the helper returns null, no login screen is started and the tap has no effect.
            Intent intent = AccountUtil.getLoginIntent(mContext,"QuestionAnswerDetailsActivity","回答详情-写回答",null,null,false);
            if (intent != null) {
                ((Activity)mContext).startActivityForResult(intent, 1);
            }
        } else {
            // The editor opens with status 2 and the question id, and its result returns to
            // onActivityResult with request code 0.
            Intent intent = new Intent(mContext, QuestionsRichTextActivity.class);
            intent.putExtra("status", 2);
            intent.putExtra("q_id", questionAnswerList.getData().getQ_id());
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 关注话题
     */
    @Override
    public void onFocusQuestionClick() {
        HashMap<String, String> map = new HashMap<>();
        // detail records the state before the tap: "1" if the topic was already followed.
        map.put("detail",questionAnswerList.getData().isAttention_question_status() ? "1" : "0");
        StatServiceUtil.statService(AppApplication.app,"msdQA_detail_follow_topic_click","问答详情-关注话题点击",map);
        //判断登录
        if (TextUtils.isEmpty(UserUtil.getUserToken())) {
            Intent intent = AccountUtil.getLoginIntent(mContext,"QuestionAnswerDetailsActivity","回答详情-关注话题",null,null,false);
            if (intent != null) {
                ((Activity)mContext).startActivityForResult(intent, 1);
            }
        } else {
            // runOnUiThread runs the Runnable immediately when already on the main thread, and
            // otherwise posts it there; AsyncTask.execute must be called from the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initFocusQuestionAsyncTask();
                }
            });
        }
    }

    /**
     * 关注用户
     * @param userId 用户id
     * @param answerIndex 问题对应的回答下标
     */
    @Override
    public void onFocusUserClick(String userId, String answerIndex) {
        //判断登录
        if (TextUtils.isEmpty(UserUtil.getUserToken())) {
            Intent intent = AccountUtil.getLoginIntent(mContext,"QuestionAnswerDetailsActivity","回答详情-关注用户",null,null,false);
            if (intent != null) {
                ((Activity)mContext).startActivityForResult(intent, 1);
            }
            return;
        }
        // The answer index comes as text; a non-numeric value throws
        // NumberFormatException here.
        final int index = Integer.parseInt(answerIndex);
        //判断是否已关注
        if (questionAnswerList.getData().getQuestion_answer().get(index).isFollow_status()) {
            View.OnClickListener yesClick = (v) -> {
                mDialogFocus.dismiss();
                StatServiceUtil.statService(AppApplication.app,"msdQA_detail_unfollow_user_yes_click","问答详情-取消关注用户-是点击");
                // The parsed user id is passed on to focusUser; the answer index is stored but
                // not used by the task.
                initFocusUserAsyncTask(Integer.parseInt(userId),index);
            };
            // The "no" button only closes the dialog, and no request is made.
            View.OnClickListener noClick = (v) -> {
                mDialogFocus.dismiss();
            };
            mDialogFocus = DialogUtil.createConfirmDialog(mContext, "提示","是否取消关注？", "", "是", "否", yesClick, noClick);
            mDialogFocus.show();
        } else {
            StatServiceUtil.statService(AppApplication.app,"msdQA_detail_follow_user_click","问答详情-关注用户点击");
            // Both branches send the same focusUser request; they differ only in whether the user
            // confirms first.
            initFocusUserAsyncTask(Integer.parseInt(userId),index);
        }
    }

    /**
     * 下一个回答
     */
    @Override
    public void nextViewClick(String nextType) {
        StatServiceUtil.statService(AppApplication.app,"msdQA_detail_nextA_click","问答详情-下一个回答点击");
        // "answer" moves one page forward, "top" goes back to the first page, and any other value
        // opens the next item. A null nextType throws here.
        if (nextType.equals("answer")) {
            viewPager2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page change runs 100 ms later and reads viewPagerPosition at that
                    // moment, not at the time of the tap.
                    viewPager2.setCurrentItem(viewPagerPosition + 1, true);
                }
            }, 100);
        } else if (nextType.equals("top")) {
            viewPager2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager2.setCurrentItem(0, true);
                }
            }, 100);
        } else {
            // Opens the next item as a new instance of this activity and finishes this one, which
            // through the finish override returns RESULT_OK to the caller.
            Intent intent = new Intent(this,QuestionAnswerDetailsActivity.class);
            intent.putExtra("answerId",questionAnswerList.getData().getNext_item().getAnswer_id());
            intent.putExtra("questionId",questionAnswerList.getData().getNext_item().getQ_id());
            startActivity(intent);
            finish();
        }
    }

    /**
     * 作者信息
     * @param answerIndex 位置
     */
    @Override
    public void userDataClick(String answerIndex) {
        Intent intent = new Intent(this, AuthorUserDataActivity.class);
        // The index text is parsed and used to pick that answer's user id.
        intent.putExtra("userId",questionAnswerList.getData().getQuestion_answer().get(Integer.parseInt(answerIndex)).getUser().getUser_id());
        startActivity(intent);
    }

    /**
     * 赞同
     */
    @Override
    public void onPraiseORStepClick(String status, String answerIndex,int cancel_status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("detail",status);
        StatServiceUtil.statService(AppApplication.app,"msdQA_detail_approval_click","问答详情-赞同/不赞同点击",map);
        // Both strings are parsed here, so a bad value throws before the task is created;
        // cancel_status is passed through unchanged.
        initPraiseORStepAsyncTask(Integer.parseInt(status),Integer.parseInt(answerIndex),cancel_status);
    }

    /**
     *@功能：回答列表的收藏
     *@参数：index 回答下标
     */
    @Override
    public void onAnswerCollectionClick(String index) {
        HashMap<String, String> map = new HashMap<>();
        // detail records the state the tap will produce: "1" when the answer is not yet collected.
        map.put("detail",questionAnswerList.getData().getQuestion_answer().get(Integer.parseInt(index)).isIs_collect() ? "0" : "1");
        StatServiceUtil.statService(AppApplication.app,"msdQA_detail_collect_click","问答详情-收藏点击",map);
        initAnswerCollectionAsyncTask(Integer.parseInt(index));
    }

    /**
     * 获取问答详情
     */
    private class GetAnswerDetailAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * mException is written in doInBackground and read in onPostExecute. reload is set by
         * reloadLoadedAnswers before execute, and switches both the request arguments and the
         * handling of the response.
         */
        private Exception mException;
        private boolean notifyWebView;
        private boolean reload;

        GetAnswerDetailAsyncTask(boolean isNotifyWebView) {
            notifyWebView = isNotifyWebView;
        }

        @Override
        protected void onPreExecute() {
            // The progress view is hidden again at the start of onPostExecute on every path.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String deviceId = DeviceUtil.getAndroidID(mContext);
                // Example: a normal load with page 2 asks for page 2 with size 10; a reload with
                // page 2 asks for page 1 with size 20.
                result = DorvebexSearchApi.getAnswerDetail(questionId,answerId,reload ? 1 : page, reload ? page * pageSize : pageSize,deviceId);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both finish calls are made whichever gesture started the load, which also stops a
            // refresh or load-more that was started through autoRefresh.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                // A failed load-more takes page back, so the next pull asks for the same page
                // again; a reload never changed page, so it is left alone.
                if (page > 1 && !reload) {
                    page--;
                }
                return;
            }
            try {
                // A null body throws here and ends in the catch below, which shows the exception
                // message.
                byte[] bytes = result.getBytes("UTF-8");
                String jsonString = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                // optString turns the code into text, so both a numeric and a string 200 count as
                // success.
                if (jsonObject.optString("code").equals("200")) {
                    Gson gson = new Gson();
                    QuestionAnswerBean questionAnswerBean = gson.fromJson(jsonObject.toString(),QuestionAnswerBean.class);
                    //改变标题
                    mTextHeaderTitle.setText(questionAnswerBean.getData().getTitle());
                    List<QuestionAnswerBean.DataBean.QuestionAnswersBean> question_answer = questionAnswerBean.getData().getQuestion_answer();
                    // A page past the first is appended to the answers already held; an empty page
                    // takes page back by one, so the next load-more asks for that page again
                    // instead of appending an earlier one twice. The first page always replaces
                    // questionAnswerList wholesale.
                    if (page > 1 && !reload) {
                        if (question_answer.size() > 0) {
                            questionAnswerList.getData().getQuestion_answer().addAll(question_answer);
                            viewPagerAdapter.setData(questionAnswerList,notifyWebView);
                        } else {
                            page--;
                        }
                    } else {
                        // The adapter is created only once, on the first successful response;
                        // later first pages and reloads just hand it the new list.
                        questionAnswerList = questionAnswerBean;
                        //问题问答列表
                        if (viewPagerAdapter == null) {
                            viewPagerAdapter = new ViewPagerAdapter(mContext, QuestionAnswerDetailsActivity.this);
                            viewPagerAdapter.setData(questionAnswerList,notifyWebView);
                            // Must come before setAdapter: RecyclerView refuses to change
                            // stable-id mode once the adapter has registered observers.
                            viewPagerAdapter.setHasStableIds(true);//设置固定ID有明显的效果，在Item刷新后，会找到原来的Item位置。
                            viewPager2.setAdapter(viewPagerAdapter);
                        } else {
                            viewPagerAdapter.setData(questionAnswerList,notifyWebView);
                        }
                    }
                } else {
                    // A non-success code on a load-more also takes page back, and then the
                    // server's info text is shown.
                    if (page > 1 && !reload) {
                        page--;
                    }
                    SnackbarUtil.showSingletonShort(mContext, jsonObject.optString("info"));
                }
            } catch (Exception e) {
                // Malformed JSON, Gson mapping errors and a null body all end here as a short
                // snackbar with the exception message.
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * 关注用户
     */
    private class FocusUserAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * answerIndex is stored but not read by this task.
         */
        private Exception mException;
        private int followUserId;
        private int answerIndex;

        public FocusUserAsyncTask(int followUserId,int answerIndex) {
            this.followUserId = followUserId;
            this.answerIndex = answerIndex;
        }

        /**
         * Unlike the other tasks, this one shows no progress view.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String deviceId = DeviceUtil.getAndroidID(mContext);
                result = DorvebexSearchApi.focusUser(followUserId,deviceId);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                // Only a success code does anything: it triggers a reload. Any other code is
                // ignored without a message.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("code").equals("200")) {
                    // On success the loaded answers are reloaded rather than the follow flag
                    // patched locally.
                    reloadLoadedAnswers();
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * 关注话题
     */
    private class FocusQuestionAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String deviceId = DeviceUtil.getAndroidID(mContext);
                // Follows or unfollows the question held in questionId; the server response
                // decides which one happened.
                result = DorvebexSearchApi.focusQuestion(questionId,deviceId);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte[] bytes = result.getBytes("UTF-8");
                String jsonString = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.optString("code").equals("200")) {
                    // The flag is set true only when the info text equals the success message; any
                    // other info under code 200 sets it false.
                    if (jsonObject.optString("info").equals("关注成功")) {
                        questionAnswerList.getData().setAttention_question_status(true);
                    } else {
                        questionAnswerList.getData().setAttention_question_status(false);
                    }
                    // The flag set above is replaced by the reload's fresh data.
                    reloadLoadedAnswers();
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     *@功能：赞同/不赞同
     */
    private class PraiseORStepAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        /**
         * position indexes the loaded answer list, status is both sent to the server and stored as
         * zan_status, and cancel_status only matters when status is neither 1 nor 2.
         */
        private int position;
        private int status;
        private int cancel_status;


        public PraiseORStepAsyncTask(int status,int position,int cancel_status) {
            this.status = status;
            this.position = position;
            this.cancel_status = cancel_status;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // The answer id is looked up by position when the task runs, in the list as it
                // stands at that moment.
                int answerId = questionAnswerList.getData().getQuestion_answer().get(position).getAnswer_id();
                String deviceId = DeviceUtil.getAndroidID(mContext);
                result = DorvebexSearchApi.praiseORStep(questionId,answerId,status,deviceId);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("code").equals("200")) {
                    // Example: with zan_count 5, status 1 makes it 6. A later call with another
                    // status and cancel_status 1 takes it back to 5. Status 2 leaves the count
                    // unchanged.
                    if (status == 1) {
                        questionAnswerList.getData().getQuestion_answer().get(position).setZan_count(questionAnswerList.getData().getQuestion_answer().get(position).getZan_count()+1);
                        SnackbarUtil.showSingletonShort(mContext, "已赞同");
                    } else if (status == 2) {
                        SnackbarUtil.showSingletonShort(mContext, "已反对");
                    } else {
                        if (cancel_status == 1) {
                            questionAnswerList.getData().getQuestion_answer().get(position).setZan_count(questionAnswerList.getData().getQuestion_answer().get(position).getZan_count()-1);
                        }
                        SnackbarUtil.showSingletonShort(mContext, "已取消");
                    }
                    // zan_status takes the sent status on every success, whichever branch ran
                    // above.
                    questionAnswerList.getData().getQuestion_answer().get(position).setZan_status(status);
                    // Pushes the patched list with false as the adapter's second argument; the
                    // detail loads always pass true.
                    viewPagerAdapter.setData(questionAnswerList,false);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * 收藏
     */
    private class AnswerCollectionAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        /**
         * Index into the loaded answer list, used both to find the answer id for the request and
         * to flip that answer's flag afterwards.
         */
        private int position;

        public AnswerCollectionAsyncTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                int answerId = questionAnswerList.getData().getQuestion_answer().get(position).getAnswer_id();
                String deviceId = DeviceUtil.getAndroidID(mContext);
                result = DorvebexSearchApi.answerCollection(questionId,answerId,deviceId);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("code").equals("200")) {
                    // The server reply is not read for the new state: the local flag is simply
                    // inverted, so it stays correct only if each success toggles on the server as
                    // well.
                    questionAnswerList.getData().getQuestion_answer().get(position).setIs_collect(!questionAnswerList.getData().getQuestion_answer().get(position).isIs_collect());
                    viewPagerAdapter.setData(questionAnswerList,false);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK, including the back button and the switch to the next item.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the detail, topic, praise and collection tasks still held, so their
        // onPostExecute does not run against this destroyed activity, and then cancels any open
        // confirmation dialog.
        super.onDestroy();

        if (mGetAnswerDetailAsyncTask != null) {
            mGetAnswerDetailAsyncTask.cancel(true);
        }
        if (mFocusQuestionAsyncTask != null) {
            mFocusQuestionAsyncTask.cancel(true);
        }
        if (mPraiseORStepAsyncTask != null) {
            mPraiseORStepAsyncTask.cancel(true);
        }
        if (mAnswerCollectionAsyncTask != null) {
            mAnswerCollectionAsyncTask.cancel(true);
        }
        if (mDialogFocus != null) mDialogFocus.cancel();
    }
}
