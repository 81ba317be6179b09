/*
 * Shows one question: a background request fetches its detail, fills the title, follow button and
 * answer count, and puts the description into a WebView built from an HTML template asset. Two
 * AnswerBrowseFragment tabs in a ViewPager list the answers, and the fragment on screen receives
 * refresh and load-more. A pull-to-refresh reloads both the detail and that fragment, and two
 * shared flags make the refresh layout stop only after both sides report completion. Following and
 * writing an answer first check for a user token and otherwise open the login screen.
 */
package cn.dorvebex.search.found.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.BitmapUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.TextUtils;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.found.fragment.AnswerBrowseFragment;
import cn.dorvebex.search.found.model.QuestionAnswerBean;
import cn.dorvebex.search.widget.FunctionPopupWindow;
import cn.dorvebex.search.widget.HorizontalScrollTabView;

import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementing LoadMoreOverInterface lets each answer fragment call onLoadMoreOver when it
 * finishes a refresh or a page load.
 */
public class ProblemDetailsActivity extends BaseActivity implements AnswerBrowseFragment.LoadMoreOverInterface {
    private View mProgress;
    private TextView mTextTitle, mTextHeaderTitle, mTextShow, mTextAnswerCount, mTextFocusQuestion, mTextWriteAnswer;
    private WebView mWebView;
    private GetQuestionDetailAsyncTask mGetQuestionDetailAsyncTask;
    /**
     * Read from the "questionId" intent extra, defaulting to -1 when absent, and passed unchanged
     * to both API calls.
     */
    private int questionId;
    /**
     * Never changed here, so the detail request always asks for page 1 with pageSize entries.
     */
    private int page = 1;
    private int pageSize = 10;//每页多少条数据
    private QuestionAnswerBean questionAnswerBean;
    private FocusQuestionAsyncTask mFocusQuestionAsyncTask;
    private FunctionPopupWindow functionPopupWindow;
    private ConsecutiveScrollerLayout scroll;
    private HorizontalScrollTabView scroll_view;
    private ViewPager view_pager_content;
    private ArrayList<String> title_list;
    /**
     * Holds exactly two fragments, index 0 for tab "默认" (type 1) and index 1 for tab "最新" (type
     * 2). The adapter swaps in restored instances so these references match the pages shown.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private MyFragmentPageAdapter mAdapter;
    public SmartRefreshLayout mRefreshLayout;//刷新加载的布局
    /**
     * Set by the tab selection callback and starts at 0. It picks which fragment receives refresh
     * and loadMore.
     */
    private int fragmentPosition;//当前Fragment的索引0或1
    /**
     * Both flags start true, a pull-to-refresh sets both false, and each side sets only its own
     * flag back. The refresh layout is finished and re-enabled only when both are true.
     */
    private boolean activityRefreshOver = true;//Activity刷新或加载完毕的标记
    private boolean fragmentRefreshOver = true;//Fragment刷新或加载完毕的标记
    private static final String mimeType = "text/html";
    private static final String encoding = "utf-8";
    /**
     * Placeholder token in the template asset that initWebView replaces with the question
     * description.
     */
    private static final String detail_content = "${content}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_details);

        setWin4TransparentStatusBar();

        // initView already starts the detail request. Its onPostExecute uses scroll_view, which
        // initFragment assigns during this same main-thread pass, before any post-execute callback
        // can run.
        initView();
        initFragment();
    }

    private void initView() {
        mProgress = findViewById(R.id.progress);
        mTextTitle = findViewById(R.id.text_title);
        mTextHeaderTitle = findViewById(R.id.text_header_title);
        mWebView = findViewById(R.id.webView);
        mTextShow = findViewById(R.id.text);
        mTextAnswerCount = findViewById(R.id.text_answer_count);
        mTextFocusQuestion = findViewById(R.id.text_focus_question);
        mTextWriteAnswer = findViewById(R.id.text_write_answer);
        mRefreshLayout = findViewById(R.id.layout_refresh);

        scroll = findViewById(R.id.scroll);
        // Changes the header title only when its state is wrong. Example: the title scrolls off
        // screen while the header is INVISIBLE, so the second clause holds and the header becomes
        // VISIBLE. Further scrolling then skips setVisibility.
        scroll.setOnVerticalScrollChangeListener(new ConsecutiveScrollerLayout.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollY) {
                //标题不可见时显示顶部标题，标题可见时隐藏顶部标题
                if ((TextUtils.isVisibleLocal(mTextTitle) && mTextHeaderTitle.getVisibility() != View.INVISIBLE)
                        || (!TextUtils.isVisibleLocal(mTextTitle) && mTextHeaderTitle.getVisibility() != View.VISIBLE)) {
                    mTextHeaderTitle.setVisibility(TextUtils.isVisibleLocal(mTextTitle) ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
        // Needed so the "javascript:" call made after loading the template can run.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mTextFocusQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatServiceUtil.statService(AppApplication.app, "msdQA_list_follow_topic_click", "问答详情-浏览-关注问题点击");
                // An empty token means no signed-in user, so the login screen opens with request
                // code 1. onActivityResult reacts only to code 0, so coming back from login
                // changes nothing here.
                if (android.text.TextUtils.isEmpty(UserUtil.getUserToken())) {
                    Intent intent = AccountUtil.getLoginIntent(mContext, "ProblemDetailsActivity", "问题浏览-关注话题", null, null, false);
                    if (intent != null) {
                        ((Activity) mContext).startActivityForResult(intent, 1);
                    }
                } else {
                    // With a token, the follow request runs, and the server reply decides the new
                    // label.
                    initFocusQuestionAsyncTask();
                }
            }
        });
        mTextWriteAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatServiceUtil.statService(AppApplication.app, "msdQA_list_writeA_click", "问答详情-浏览-写回答点击");
                if (android.text.TextUtils.isEmpty(UserUtil.getUserToken())) {
                    Intent intent = AccountUtil.getLoginIntent(mContext, "ProblemDetailsActivity", "问题浏览-写回答", null, null, false);
                    if (intent != null) {
                        ((Activity) mContext).startActivityForResult(intent, 1);
                    }
                } else {
                    //问题详情尚未加载
                    if (questionAnswerBean == null) {
                        // questionAnswerBean stays null until the first detail response with code
                        // "200", so there is no question id to answer yet.
                        return;
                    }
                    //写回答
                    Intent intent = new Intent(ProblemDetailsActivity.this, QuestionsRichTextActivity.class);
                    // Request code 0 makes a RESULT_OK return from the editor trigger autoRefresh
                    // in onActivityResult.
                    intent.putExtra("status", 2);
                    intent.putExtra("q_id", questionAnswerBean.getData().getQ_id());
                    startActivityForResult(intent, 0);
                }
            }
        });
        //功能按钮
        findViewById(R.id.img_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu needs the loaded title and id, so clicks before the detail arrives are
                // ignored.
                if (questionAnswerBean == null) {
                    return;
                }
                StatServiceUtil.statService(AppApplication.app, "msdQA_detail_menu_click", "问答详情-功能键点击");
                //实例化功能菜单
                if (functionPopupWindow == null) {
                    // Created once on first click and then reused, with fresh data passed on every
                    // click.
                    functionPopupWindow = new FunctionPopupWindow(mContext);
                }
                // The bitmap is a snapshot of the scroll content taken at the moment of the click.
                functionPopupWindow.updateData(questionAnswerBean.getData().getTitle(), "" + questionAnswerBean.getData().getQ_id(), "", 1, BitmapUtil.viewTOBitmap(mContext, scroll));
                functionPopupWindow.showAsDropDown(v);
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatServiceUtil.statService(AppApplication.app, "msdQA_detail_back_click", "问答详情-返回点击");
                finish();
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Both flags are cleared before either request starts, so whichever side finishes
                // first cannot end the refresh alone.
                activityRefreshOver = false;
                fragmentRefreshOver = false;
                initAsyncTask();//刷新Activity
                ((AnswerBrowseFragment) fragments.get(fragmentPosition)).refresh();//刷新Fragment
            }
        });
        // Load-more involves only the fragment. activityRefreshOver is left as it is, so
        // onLoadMoreOver can finish at once when the detail is already loaded.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                ((AnswerBrowseFragment) fragments.get(fragmentPosition)).loadMore();
            }
        });

        // Both gestures stay off until the first load completes. Since both flags start true, the
        // first detail response alone turns them on.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableRefresh(false);

        // Must be read before initAsyncTask, because doInBackground uses it.
        questionId = getIntent().getIntExtra("questionId", -1);

        initAsyncTask();
    }

    private void initAsyncTask() {
        // A task cancelled with cancel(true) gets onCancelled instead of onPostExecute. Only the
        // newest response then updates the views and flags.
        if (mGetQuestionDetailAsyncTask != null) {
            mGetQuestionDetailAsyncTask.cancel(true);
        }
        mGetQuestionDetailAsyncTask = new GetQuestionDetailAsyncTask();
        mGetQuestionDetailAsyncTask.execute();
    }

    private void initFocusQuestionAsyncTask() {
        // Same replace-and-cancel pattern as initAsyncTask, so only the latest follow reply
        // updates the label.
        if (mFocusQuestionAsyncTask != null) {
            mFocusQuestionAsyncTask.cancel(true);
        }
        mFocusQuestionAsyncTask = new FocusQuestionAsyncTask();
        mFocusQuestionAsyncTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 0 (write answer) triggers a reload. autoRefresh runs the OnRefreshListener
        // above, which reloads both the detail and the current fragment.
        if (requestCode == 0) {
            if (Activity.RESULT_OK == resultCode) {
                mRefreshLayout.autoRefresh();
            }
        }
    }

    /**
     * 初始化标签页和Fragment
     */
    private void initFragment() {
        title_list = new ArrayList<>();
        // The title order must match the fragment order added below, because the tab index is used
        // as the list index.
        title_list.add("默认");
        title_list.add("最新");

        view_pager_content = findViewById(R.id.view_pager);
        scroll_view = findViewById(R.id.scroll_view);
        scroll_view.setViewPager(view_pager_content);
        scroll_view.setAnim(true);
        scroll_view.setAllTitle(title_list);

        // Each fragment gets its list type and this activity as the completion callback.
        fragments.add(new AnswerBrowseFragment(1, this));
        fragments.add(new AnswerBrowseFragment(2, this));

        mAdapter = new MyFragmentPageAdapter(getSupportFragmentManager());
        view_pager_content.setAdapter(mAdapter);
        scroll_view.setOnScrollTabPageSelected(new HorizontalScrollTabView.OnScrollTabPageSelected() {
            @Override
            public void onScrollTabPageSelected(int pos) {
                fragmentPosition = pos;//更新fragmentPosition的值
            }
        });
    }

    /**
     * Serves pages from the shared fragments list, which is why instantiateItem writes recreated
     * instances back into it.
     */
    public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the pager hands back the fragments it recreated; keeping those lets
            // refresh and load-more reach the pages on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at 2, matching the two titles and the two list entries.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            //必须要有这个方法，才能在adapter中调用notifyDataSetChanged刷新加载Fragment数据
            return POSITION_NONE;
        }
    }

    /**
     * 加载WebView
     *
     * @param questionAnswerBean 问题详情数据
     */
    private void initWebView(QuestionAnswerBean questionAnswerBean) {
        // Both a null description and the literal text "null" hide the WebView.
        if (questionAnswerBean.getData().getDescription() == null || questionAnswerBean.getData().getDescription().equals("null")) {
            mWebView.setVisibility(View.GONE);
        } else {
            mWebView.setVisibility(View.VISIBLE);
            InputStreamReader isr = null;
            BufferedReader reader = null;
            try {
                // Lines are joined with no separator, and any line holding the placeholder gets
                // the description inserted as raw HTML. Example: "<div>${content}</div>" with
                // description "<p>Hi</p>" becomes "<div><p>Hi</p></div>".
                isr = new InputStreamReader(getResources().getAssets().open("question_answer_detail.html"));
                reader = new BufferedReader(isr);
                String str = null;
                StringBuilder sb = new StringBuilder();
                while ((str = reader.readLine()) != null) {
                    if (str.contains(detail_content))
                        str = str.replace(detail_content, questionAnswerBean.getData().getDescription());
                    sb.append(str);
                }
                // A null base URL and utf-8 encoding are used, with the assembled string treated
                // as HTML.
                mWebView.loadDataWithBaseURL(null, sb.toString(), mimeType, encoding, null);
                //WebView里面的字体大小
                mWebView.loadUrl("javascript:RE.setBaseFontSize('16px');");
            } catch (Exception e) {
                // A failure while reading the asset is only printed, and the WebView stays
                // visible.
                e.printStackTrace();
            } finally {
                // Both readers are closed in finally, each guarded for null, so a failed open
                // still ends cleanly.
                try {
                    if (isr != null)
                        isr.close();
                    if (reader != null)
                        reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLoadMoreOver() {
        fragmentRefreshOver = true;//标记为true
        if (activityRefreshOver) {//Activity完成了加载或刷新
            //刷新加载动画走完后才可以拉动
            mRefreshLayout.setEnableLoadMore(true);
            mRefreshLayout.setEnableRefresh(true);
            mProgress.setVisibility(View.GONE);//隐藏进度条
            mRefreshLayout.finishLoadMore();//停止加载动画
            mRefreshLayout.finishRefresh();//停止刷新动画
        }
    }

    private class GetQuestionDetailAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Carries a failure from the background thread to onPostExecute, which runs on the main
         * thread.
         */
        private Exception mException;

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Always asks for page 1 with pageSize entries and the device id.
                result = DorvebexSearchApi.getQuestionDetail(questionId, page, pageSize, 1, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The flag is set before the error check, so a failed request still lets the refresh
            // animation end.
            activityRefreshOver = true;//标记为true
            if (activityRefreshOver && fragmentRefreshOver) {//Activity与Fragment都完成了加载或刷新
                //刷新加载动画走完后才可以拉动
                mRefreshLayout.setEnableLoadMore(true);
                mRefreshLayout.setEnableRefresh(true);
                mProgress.setVisibility(View.GONE);//隐藏进度条
                mRefreshLayout.finishLoadMore();//停止加载动画
                mRefreshLayout.finishRefresh();//停止刷新动画
            }

            // On a network failure only a message is shown, and previously loaded content stays in
            // place.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }

            try {
                String utfStr = new String(result.getBytes("UTF-8"), "UTF-8");
                JSONObject json = new JSONObject(utfStr);
                String code = json.optString("code");
                // Any code other than "200" leaves the views unchanged without a message.
                if (code.equals("200")) {
                    questionAnswerBean = new Gson().fromJson(json.toString(), QuestionAnswerBean.class);
                    mTextTitle.setText(questionAnswerBean.getData().getTitle());
                    mTextHeaderTitle.setText(questionAnswerBean.getData().getTitle());
                    // The follow button is hidden when isUser_status is true. Otherwise its label
                    // follows isAttention_question_status.
                    mTextFocusQuestion.setVisibility(questionAnswerBean.getData().isUser_status() ? View.GONE : View.VISIBLE);
                    if (questionAnswerBean.getData().isAttention_question_status()) {
                        mTextFocusQuestion.setText("已关注");
                    } else {
                        mTextFocusQuestion.setText("关注话题");
                    }
                    mTextAnswerCount.setText("回答 " + questionAnswerBean.getData().getAnswer_count());
                    initWebView(questionAnswerBean);
                    // The tab strip turns INVISIBLE, not GONE, when the question_answer list is
                    // empty, so it keeps its space.
                    scroll_view.setVisibility(questionAnswerBean.getData().getQuestion_answer().size() <= 0 ? View.INVISIBLE : View.VISIBLE);
                }
            } catch (Exception e) {
                // Parse errors show the exception message without the network icon.
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * 关注问题
     */
    private class FocusQuestionAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Carries a failure from doInBackground to onPostExecute.
         */
        private Exception mException;

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = DorvebexSearchApi.focusQuestion(questionId, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress view is hidden at once, since this task takes no part in the refresh
            // flags.
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                String utfStr = new String(result.getBytes("UTF-8"), "UTF-8");
                JSONObject json = new JSONObject(utfStr);
                String code = json.optString("code");
                if (code.equals("200")) {
                    // Only an info text equal to "关注成功" sets the followed label. Any other info
                    // with code "200" restores the follow label.
                    if (json.optString("info").equals("关注成功")) {
                        mTextFocusQuestion.setText("已关注");
                    } else {
                        //取消关注
                        mTextFocusQuestion.setText("关注话题");
                    }
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    @Override
    public void finish() {
        // Every finish call reports RESULT_OK to the caller, including the back button handler
        // above.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with cancel(true) prevents onPostExecute, so pending replies do not touch the
        // views of a destroyed activity.
        if (mGetQuestionDetailAsyncTask != null) {
            mGetQuestionDetailAsyncTask.cancel(true);
        }
        if (mFocusQuestionAsyncTask != null) {
            mFocusQuestionAsyncTask.cancel(true);
        }
    }
}
