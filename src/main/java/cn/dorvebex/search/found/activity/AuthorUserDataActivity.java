/*
 * Shows one user's profile page, with a header of avatar, name, certified badge, counts and a
 * follow button, above three paged tabs that all load data for the same userId. onCreate reads
 * userId from the intent, builds the views and the pager, then starts GetStatisticDataAsyncTask.
 * That task's result becomes authorDataBean, which updateUser renders and uses to wire the follow
 * button. A click either opens login, whose successful return reloads the data, or runs
 * FocusUserAsyncTask, which flips the stored follow status when the server replies with code 200.
 */
package cn.dorvebex.search.found.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.fragment.TopicFragment;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.found.fragment.AnswerFragment;
import cn.dorvebex.search.found.fragment.QuestionFragment;
import cn.dorvebex.search.found.model.AuthorUserBean;
import cn.dorvebex.search.widget.HorizontalScrollTabView;

import com.bumptech.glide.Glide;
import com.chenenyu.router.annotation.Route;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Route("user")
public class AuthorUserDataActivity extends BaseActivity {
    /**
     * Read from the "userId" extra, or -1 when the extra is absent; the same value feeds the
     * statistics request and all three tab fragments.
     */
    private int userId;
    private View mProgress;

    /**
     * One running task of each kind is tracked, and starting a new one cancels the previous one
     * first.
     */
    private GetStatisticDataAsyncTask mGetStatisticDataAsyncTask;
    private FocusUserAsyncTask mFocusUserAsyncTask;

    private ImageView mImgAvatar;
    private TextView mTextName;
    private LinearLayout mLlCertified;
    private TextView mTextZanNum, mTextFollowMeNum, mTextFollowNum;
    private LinearLayout ll_follow;

    /**
     * Stays null until a statistics load returns code "200"; the follow click listener is only
     * attached in updateUser, so the follow task never runs before this is set.
     */
    private AuthorUserBean.DataBean authorDataBean;
    /**
     * Kept in a field so the confirm and cancel lambdas can dismiss the dialog that was shown.
     */
    private Dialog mDialogFocus;

    /**
     * Request code for the login screen, matched again in onActivityResult.
     */
    private static final int LOGIN_TATE = 100;


    private HorizontalScrollTabView scroll_view;
    private ViewPager view_pager_content;
    private ArrayList<String> title_list;
    private MyFragmentPageAdapter mAdapter;
    private List<Fragment> fragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_user_data);

        setWin4TransparentStatusBar();
        setHeaderTitle("主页");
        setHeaderBack();

        userId = getIntent().getIntExtra("userId", -1);
        // initView must run before initAsyncTask, because the task's onPreExecute shows mProgress,
        // which is looked up here.
        initView();
        initFragment();
        initAsyncTask();
    }

    private void initView() {
        this.mProgress = findViewById(R.id.progress);
        mImgAvatar = findViewById(R.id.img_avatar);


        mTextZanNum = findViewById(R.id.text_zan_num);
        mTextFollowMeNum = findViewById(R.id.text_follow_me_num);
        mTextFollowNum = findViewById(R.id.text_follow_num);

        mTextName = findViewById(R.id.text_name);
        mLlCertified = findViewById(R.id.ll_certified);
        ll_follow = findViewById(R.id.ll_follow);


    }


    /**
     * 初始化异步任务
     */
    private void initAsyncTask() {
        if (mGetStatisticDataAsyncTask != null) {
            // A cancelled AsyncTask does not get onPostExecute, so a stale earlier response cannot
            // overwrite the newer one.
            mGetStatisticDataAsyncTask.cancel(true);
        }
        mGetStatisticDataAsyncTask = new GetStatisticDataAsyncTask();
        mGetStatisticDataAsyncTask.execute();
    }

    private void initFocusUserAsyncTask(int followId) {
        if (mFocusUserAsyncTask != null) {
            mFocusUserAsyncTask.cancel(true);
        }
        mFocusUserAsyncTask = new FocusUserAsyncTask(followId);
        mFocusUserAsyncTask.execute();
    }

    private void initFragment() {
        title_list = new ArrayList<>();
        title_list.add("回答");
        title_list.add("问题");
        title_list.add("关注");
        view_pager_content = findViewById(R.id.view_pager);
        scroll_view = findViewById(R.id.scroll_view);
        // Binds the tab strip to the pager so tab titles and pages stay in step.
        scroll_view.setViewPager(view_pager_content);
        scroll_view.setAnim(true);
        scroll_view.setAllTitle(title_list);
        // Fragment order must match title_list order: index 0 is answers, 1 questions, 2 topics.
        fragments.add(new AnswerFragment(userId));
        fragments.add(new QuestionFragment(userId));
        fragments.add(new TopicFragment(userId));
        mAdapter = new MyFragmentPageAdapter(this.getSupportFragmentManager());
        view_pager_content.setAdapter(mAdapter);


    }

    /**
     * Serves pages straight from the outer fragments list, so its count is always that list's
     * size, three here.
     */
    public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        //获取每个Item View
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        //获取Item View的数量
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager drop and rebuild every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

    }


    private void updateUser() {

        // The badge shows only for the exact value "Y"; null or any other value hides it.
        mLlCertified.setVisibility(authorDataBean.getUser().getCertified() != null && authorDataBean.getUser().getCertified().equals("Y") ? View.VISIBLE : View.GONE);
        Glide.with(mContext).load(authorDataBean.getUser().getThumb()).into(mImgAvatar);
        mTextName.setText(authorDataBean.getUser().getNick());

        // Concatenating with an empty string hands setText text rather than a bare number.
        mTextFollowMeNum.setText("" + authorDataBean.getStatistic_num().getFollow_me_num());
        mTextFollowNum.setText("" + authorDataBean.getStatistic_num().getI_follow_num());
        mTextZanNum.setText("" + authorDataBean.getStatistic_num().getZan_num());

        // Selected means "not yet following": a status of "no" selects the button, and "yes"
        // clears it.
        ll_follow.setSelected(authorDataBean.getFollow_status().equals("no"));
        // The follow button is hidden on the viewer's own profile, when the status is "myself".
        ll_follow.setVisibility(!(authorDataBean.getFollow_status().equals("myself")) ? View.VISIBLE : View.GONE);
        ll_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty token is treated as logged out, so the click opens login instead of
                // sending a follow request.
                if (TextUtils.isEmpty(UserUtil.getUserToken())) {//未登录时
                    Intent i = AccountUtil.getLoginIntent(mContext, "AuthorUserDataActivity", "用户主页", null, null, false);
                    if (i != null) {
                        startActivityForResult(i, LOGIN_TATE);
                    }
                } else {
                    // Unfollowing asks for confirmation first, while following sends the request
                    // at once.
                    if (authorDataBean.getFollow_status().equals("yes")) {//已关注时，取消关注提示框
                        View.OnClickListener confirmListener = v -> {
                            // The dialog is dismissed before the request starts, so the progress
                            // view is not hidden behind it.
                            mDialogFocus.dismiss();
                            initFocusUserAsyncTask(authorDataBean.getUser().getUser_id());
                            StatServiceUtil.statService(AppApplication.app, "account_follow_myfocus_unfollow_click", "我的-关注-我关注的-取消关注点击");
                        };

                        View.OnClickListener cancelListener = v -> mDialogFocus.dismiss();

                        mDialogFocus = DialogUtil.createConfirmDialog(mContext,
                                "提示", "是否取消关注？", "", "是", "否",
                                confirmListener, cancelListener);
                        mDialogFocus.show();

                    } else {
                        StatServiceUtil.statService(AppApplication.app, "account_follow_myfan_unfollow_click", "我的-关注-关注我的-取消关注点击");
                        initFocusUserAsyncTask(authorDataBean.getUser().getUser_id());
                    }
                }
            }
        });



    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login reloads the profile, so the follow status is fetched again for
        // the logged-in viewer.
        if (requestCode == LOGIN_TATE && resultCode == RESULT_OK) {
            initAsyncTask();
        }
    }


    /**
     * 获取用户统计数据异步任务
     */
    private class GetStatisticDataAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Set on the background thread and read in onPostExecute on the UI thread, where errors
         * can be shown.
         */
        private Exception mException;

        public GetStatisticDataAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                // On failure, result stays null and mException carries the cause instead.
                result = DorvebexSearchApi.getStatisticData(userId);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);
            // A request failure shows a network snackbar and returns early, so no parsing is
            // tried.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                // Any JSON or parse error below falls through to the catch and shows its message.
                JSONObject json = new JSONObject(new String(result.getBytes("UTF-8"), "UTF-8"));
                String code = json.optString("code");
                // optString turns a numeric 200 into "200", so the check passes whether the server
                // sends the code as a number or as a string.
                if (code.equals("200")) {
                    AuthorUserBean bean = new Gson().fromJson(json.toString(), AuthorUserBean.class);
                    // Each successful load replaces the whole bean, and updateUser then re-renders
                    // every header field from it.
                    authorDataBean = bean.getData();
                    updateUser();
                } else {
                    SnackbarUtil.showSingletonShort(mContext, json.optString("info"));
                }

            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    private class FocusUserAsyncTask extends AsyncTask<String, Integer, String> {

        private Exception mException;
        private int followId;

        public FocusUserAsyncTask(int followId) {
            this.followId = followId;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                // Sends the target user id together with the device's Android ID.
                result = DorvebexSearchApi.focusUser(followId, DeviceUtil.getAndroidID(mContext));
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
                // Parsed directly, without the UTF-8 round trip used by the statistics task.
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                // A reply with any code other than 200 leaves the status unchanged and shows no
                // message.
                if (code.equals("200")) {
                    // The status is flipped locally without reloading, so "no" becomes "yes" and
                    // any other value becomes "no"; the follower counts are not refreshed.
                    authorDataBean.setFollow_status(authorDataBean.getFollow_status().equals("no") ? "yes" : "no");
                    ll_follow.setSelected(authorDataBean.getFollow_status().equals("no"));
                }

            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }
}
