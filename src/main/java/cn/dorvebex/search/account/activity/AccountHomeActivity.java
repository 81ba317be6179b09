/*
 * Drives the account home screen, which shows either a logged-out prompt or the logged-in profile
 * and then fills counts, badges, gold totals and the certify state from several background
 * requests. Login state comes from the stored token, read in onCreate, on every onResume and after
 * a successful login result. Those points and pull-to-refresh start fresh tasks, cancelling an
 * earlier copy held in the matching field where there is one, and every task writes its result
 * straight into the views found by initViews. A result_code of "20002" seen by the info,
 * message-count or gold request goes to handleInvalidUser, which clears the stored user and
 * switches the screen back to its logged-out layout. Clicks go through one listener that records a
 * stat event, then opens a screen or, where the target needs a user, a login screen started for
 * REQUEST_CODE_LOGIN.
 */
package cn.dorvebex.search.account.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvebex.android.account.activity.UserInfoActivity;
import cn.dorvebex.android.account.model.CertifyEnum;
import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.account.task.GuideVipCheckTask;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.share.ShareBean;
import cn.dorvebex.android.task.OnTaskSuccessListener;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.GoldTask;
import cn.dorvebex.search.account.model.GoldTaskType;
import cn.dorvebex.search.account.task.UserMsgCountTask;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.widget.ShareDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的
 */

public class AccountHomeActivity extends BaseActivity {

    /**
     * Log tag built from the runtime class name, so a subclass would log under its own name.
     */
    protected String TAG = this.getClass().getName();
    /**
     * Mirrors whether the stored token is non-empty; recomputed on every resume and set to false
     * by resetAccountUserinfo.
     */
    private boolean is_login = false;
    /**
     * Taken from UserUtil while logged in and set to 0 when logged out or reset.
     */
    private long userid;
    /**
     * Sent with the user-info and gold-task requests; resetAccountUserinfo sets it to null.
     */
    private String token;
    /**
     * Only this request code is acted on in onActivityResult; a successful login reloads the whole
     * screen.
     */
    private static final int REQUEST_CODE_LOGIN = 1;
    private static final int REQUEST_CODE_CERTIFY = 2;
    private LinearLayout layout_nologin;
    private LinearLayout layout_logined;
    private ImageView iv_user_avatar;
    private LinearLayout layout_user_nick;
    private TextView tv_browse_history;
    private TextView tv_search_history;
    private LinearLayout ll_question_answer;
    private TextView tv_question_answer_number;
    private TextView tv_topic_number;
    private TextView tv_focus_number;
    private TextView tv_idea_number;

    private LinearLayout ll_idea;
    private LinearLayout ll_topic;
    private LinearLayout ll_focus;

    private TextView tv_note;
    private TextView tv_share;
    private TextView tv_collect;

    private TextView tv_user_nick;
    private ImageView iv_flg_doctor;
    private ImageView iv_flg_vip;
    /**
     * Built lazily on the first recommend click and reused afterwards, so the share content is
     * fixed after that first build; dismissed in onDestroy.
     */
    private ShareDialog shareDialog;

    /**
     * Unread-message dot, shown only when the message-count response reports new_notice_cnt above
     * 0 and hidden in the logged-out layout.
     */
    private View iv_header_msg_unread;
    private View layout_gift;
    private View layout_task;
    private View layout_certify;

    private TextView tv_user_gold;
    private TextView tv_task_gold;
    private TextView tv_certify_tip;
    private TextView tv_menu_gift;
    private TextView tv_menu_task;
    private TextView tv_menu_certify;
    /**
     * Null until a UserInfoTask succeeds; the settings click adds the mobile extras only once it
     * is set, and the certify click does nothing while it is null.
     */
    private DorvebexUser user_info;
    public SmartRefreshLayout mRefreshLayout;
    /**
     * Both dialogs are kept in fields so onDestroy can dismiss whatever is still showing.
     */
    private Dialog mConfirmDialog;
    private Dialog mAlertDialog;
    /**
     * The task fields hold the latest running instance so a restart can cancel the old one and
     * onDestroy can cancel all of them.
     */
    private UserInfoTask mUserInfoTask;
    private UserMsgCountTask mGetMsgCountTask;
    private GoldTaskListTask mGoldTaskListTask;
    private GuideVipCheckTask mGuideVipCheckTask;
    private GetUserMetasTask mGetUserMetasTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext is set here before initViews because the tasks, intents and dialogs below all
        // use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_home);
        mContext = this;
        // Only the login flag is settled here; onResume, which follows, recomputes the flag and
        // userid and sets the layout.
        token = UserUtil.getUserToken();
        if (!TextUtils.isEmpty(token)) {
            is_login = true;
        }
        // initViews must come first: initListeners registers listeners on the views it finds and
        // would hit null fields otherwise.
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token can change while this screen is paused, so login state is recomputed on every
        // resume rather than carried over from onCreate.
        token = UserUtil.getUserToken();
        if (!TextUtils.isEmpty(token)) {
            is_login = true;
            userid = UserUtil.getUserid();
        } else {
            is_login = false;
            userid = 0;
        }
        // The layout switches before any request starts, so the header shows cached nick and
        // avatar or the logged-out prompt while results are pending.
        setViewsAboutLogin(is_login);
        if (is_login) {
            // cancel(true) interrupts the older task; a cancelled AsyncTask does not reach
            // onPostExecute, so a stale response cannot overwrite newer views.
            if (mUserInfoTask != null) mUserInfoTask.cancel(true);
            mUserInfoTask = new UserInfoTask();
            // The thread pool executor lets the requests run in parallel instead of queuing one
            // after another on the default serial executor.
            mUserInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (mGetMsgCountTask != null) mGetMsgCountTask.cancel(true);
            mGetMsgCountTask = new UserMsgCountTask(userMsgCntTaskSuccessListener);
            mGetMsgCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (mGuideVipCheckTask != null) mGuideVipCheckTask.cancel(true);
            mGuideVipCheckTask = new GuideVipCheckTask(mContext, guideVipCheckTaskSuccessListener);
            mGuideVipCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (mGoldTaskListTask != null) mGoldTaskListTask.cancel(true);
            mGoldTaskListTask = new GoldTaskListTask();
            mGoldTaskListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // The metas request is keyed by the device's Android ID rather than the token, so it runs
        // whether or not the user is logged in.
        if (mGetUserMetasTask != null) mGetUserMetasTask.cancel(true);
        mGetUserMetasTask = new GetUserMetasTask();
        mGetUserMetasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps task callbacks from touching views of a destroyed activity.
        super.onDestroy();
        if (mUserInfoTask != null) {
            mUserInfoTask.cancel(true);
            mUserInfoTask = null;
        }
        if (mGetMsgCountTask != null) {
            mGetMsgCountTask.cancel(true);
            mGetMsgCountTask = null;
        }
        if (mGuideVipCheckTask != null) {
            mGuideVipCheckTask.cancel(true);
            mGuideVipCheckTask = null;
        }
        if (mGoldTaskListTask != null) {
            mGoldTaskListTask.cancel(true);
            mGoldTaskListTask = null;
        }
        if (mGetUserMetasTask != null) {
            mGetUserMetasTask.cancel(true);
            mGetUserMetasTask = null;
        }
        // Dialogs still showing when the activity goes away are dismissed so their windows are not
        // left attached.
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a non-OK result only reaches the superclass; the login screen
        // is expected to have saved the token and userid that are read next.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
            is_login = true;
            token = UserUtil.getUserToken();
            userid = UserUtil.getUserid();
            setViewsAboutLogin(is_login);
            mUserInfoTask = new UserInfoTask();
            mUserInfoTask.execute();

            if (mGetMsgCountTask != null) mGetMsgCountTask.cancel(true);
            mGetMsgCountTask = new UserMsgCountTask(userMsgCntTaskSuccessListener);
            mGetMsgCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (mGuideVipCheckTask != null) mGuideVipCheckTask.cancel(true);
            mGuideVipCheckTask = new GuideVipCheckTask(mContext, guideVipCheckTaskSuccessListener);
            mGuideVipCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (mGoldTaskListTask != null) mGoldTaskListTask.cancel(true);
            mGoldTaskListTask = new GoldTaskListTask();
            mGoldTaskListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (mGetUserMetasTask != null) mGetUserMetasTask.cancel(true);
            mGetUserMetasTask = new GetUserMetasTask();
            mGetUserMetasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Looks up every view the rest of the class writes to; it must run before initListeners or any
     * task.
     */
    private void initViews() {
        iv_header_msg_unread = findViewById(R.id.iv_header_msg_unread);
        mRefreshLayout = findViewById(R.id.layout_refresh);
        layout_nologin = findViewById(R.id.layout_nologin);
        layout_logined = findViewById(R.id.layout_logined);
        iv_user_avatar = findViewById(R.id.iv_user_avatar);
        layout_user_nick = findViewById(R.id.layout_user_nick);
        tv_browse_history = findViewById(R.id.tv_browse_history);
        tv_search_history = findViewById(R.id.tv_search_history);
        ll_question_answer = findViewById(R.id.ll_question_answer);
        tv_question_answer_number = findViewById(R.id.tv_question_answer_number);
        tv_topic_number = findViewById(R.id.tv_topic_number);
        tv_focus_number = findViewById(R.id.tv_focus_number);
        tv_idea_number = findViewById(R.id.tv_idea_number);

        ll_idea = findViewById(R.id.ll_idea);
        ll_topic = findViewById(R.id.ll_topic);
        ll_focus = findViewById(R.id.ll_focus);


        tv_note = findViewById(R.id.tv_note);
        tv_share = findViewById(R.id.tv_share);
        tv_collect = findViewById(R.id.tv_collect);
        tv_user_nick = findViewById(R.id.tv_user_nick);
        iv_flg_doctor = findViewById(R.id.iv_flg_doctor);
        iv_flg_vip = findViewById(R.id.iv_flg_vip);


        layout_gift = findViewById(R.id.layout_gift);
        layout_task = findViewById(R.id.layout_task);
        layout_certify = findViewById(R.id.layout_certify);
        tv_user_gold = findViewById(R.id.tv_user_gold);
        tv_task_gold = findViewById(R.id.tv_task_gold);
        tv_certify_tip = findViewById(R.id.tv_certify_tip);
        tv_menu_gift = findViewById(R.id.tv_menu_gift);
        tv_menu_task = findViewById(R.id.tv_menu_task);
        tv_menu_certify = findViewById(R.id.tv_menu_certify);
    }

    private void initListeners() {
        findViewById(R.id.layout_header_msg).setOnClickListener(item_on_click);
        findViewById(R.id.iv_header_setting).setOnClickListener(item_on_click);
        layout_nologin.setOnClickListener(item_on_click);
        layout_user_nick.setOnClickListener(item_on_click);
        tv_browse_history.setOnClickListener(item_on_click);
        tv_search_history.setOnClickListener(item_on_click);
        ll_question_answer.setOnClickListener(item_on_click);
        ll_idea.setOnClickListener(item_on_click);
        ll_topic.setOnClickListener(item_on_click);
        ll_focus.setOnClickListener(item_on_click);
        tv_collect.setOnClickListener(item_on_click);



        tv_note.setOnClickListener(item_on_click);
        tv_share.setOnClickListener(item_on_click);
        layout_gift.setOnClickListener(item_on_click);
        layout_task.setOnClickListener(item_on_click);
        layout_certify.setOnClickListener(item_on_click);
        findViewById(R.id.layout_recommend).setOnClickListener(item_on_click);

        // 下拉刷新监听
        mRefreshLayout.setOnRefreshListener(refreshlayout -> {
            if (is_login) {
                if (mUserInfoTask != null) mUserInfoTask.cancel(true);
                mUserInfoTask = new UserInfoTask();
                mUserInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                if (mGetMsgCountTask != null) mGetMsgCountTask.cancel(true);
                mGetMsgCountTask = new UserMsgCountTask(userMsgCntTaskSuccessListener);
                mGetMsgCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                if (mGoldTaskListTask != null) mGoldTaskListTask.cancel(true);
                mGoldTaskListTask = new GoldTaskListTask();
                mGoldTaskListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mRefreshLayout.finishRefresh();
                setViewsAboutLogin(is_login);
            }
            // The metas counts refresh on every pull, logged in or not, for the same device-keyed
            // reason as in onResume.
            if (mGetUserMetasTask != null) mGetUserMetasTask.cancel(true);
            mGetUserMetasTask = new GetUserMetasTask();
            mGetUserMetasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
    }

    /**
     * The parameter shadows the field of the same name; callers pass the field.
     */
    private void setViewsAboutLogin(boolean is_login) {
        if (is_login) {
            layout_nologin.setVisibility(View.GONE);
            layout_logined.setVisibility(View.VISIBLE);
            // Nick and avatar come from the cached user config, so the header is filled before
            // UserInfoTask returns; UserInfoTask refreshes the cached avatar.
            String tmpNick = SharedManager.userConfig.getString("user_nick", "");
            tv_user_nick.setText(tmpNick);
            String user_avatar = SharedManager.userConfig.getString("user_avatar", "");
            // An empty cached avatar falls back to the default image instead of asking Glide to
            // load an empty path.
            if (!TextUtils.isEmpty(user_avatar)) {
                Glide.with(this)
                        .load(user_avatar)
                        .into(iv_user_avatar);
            } else {
                iv_user_avatar.setImageResource(R.mipmap.account_home_ic_avatar_default);
            }
            tv_user_gold.setVisibility(View.VISIBLE);
            tv_task_gold.setVisibility(View.VISIBLE);
            tv_certify_tip.setVisibility(View.VISIBLE);
        } else {
            // The logged-out branch also puts the gift, task and certify menu icons back to their
            // plain variants, undoing any highlight set by earlier responses.
            layout_nologin.setVisibility(View.VISIBLE);
            layout_logined.setVisibility(View.GONE);

            iv_user_avatar.setImageResource(R.mipmap.account_home_ic_avatar_default);
            tv_user_nick.setText("");
            tv_user_gold.setVisibility(View.GONE);
            tv_task_gold.setVisibility(View.GONE);
            tv_certify_tip.setVisibility(View.GONE);
            tv_menu_gift.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_account_gift, 0, 0);
            tv_menu_task.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_account_task, 0, 0);
            tv_menu_certify.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_account_certify_no, 0, 0);

            // The unread dot is hidden here because the message-count task only runs while logged
            // in.
            iv_header_msg_unread.setVisibility(View.GONE);
        }
    }

    /**
     * One listener handles every clickable view, switching on the view id; each branch logs its
     * stat event before acting.
     */
    View.OnClickListener item_on_click = v -> {
        switch (v.getId()) {
            case R.id.layout_header_msg:
                StatServiceUtil.statService(AppApplication.app, "account_systemmsg_click", "我的-消息点击");
                if (is_login) {
                    Intent intent = new Intent(mContext, UserMessageActivity.class);
                    startActivity(intent);
                } else {
                    // getLoginIntent can return null, so the login screen is only started when an
                    // intent comes back.
                    Intent loginIntent = AccountUtil.getLoginIntent(mContext, "AccountHomeActivity", "我的-我的消息点击", null, null);
                    if (loginIntent != null)
                        startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
                }
                break;
            case R.id.iv_header_setting:
                StatServiceUtil.statService(AppApplication.app, "account_set_aboutus_click", "我的-设置-关于我们点击");
                // This local is declared in this case but is scoped to the whole switch block, so
                // later cases reuse it by plain assignment.
                Intent intent = new Intent(mContext, SettingActivity.class);
                if (user_info != null) {
                    // Mobile and binding flag are passed only once user info has loaded; before
                    // that the settings screen opens with no extras.
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile", user_info.mobile);
                    bundle.putInt("ismobilebind", user_info.ismobilebind);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                break;
            case R.id.layout_recommend:
                StatServiceUtil.statService(AppApplication.app, "account_home_invite_click", "我的-推荐医搜给好友点击");
                // The share bean is built only on the first click; later clicks show the same
                // dialog.
                if (shareDialog == null) {
                    ShareBean shareBean = new ShareBean();
                    shareBean.title = "医搜";
                    shareBean.url = getString(R.string.app_site_url);
                    shareBean.imageUrl = getString(R.string.app_icon_url);
                    shareBean.shareType = Platform.SHARE_WXMINIPROGRAM;//分享微信小程序类型
                    shareBean.wxUserName = getString(R.string.mini_medsearch_user_name);//需要跳转的小程序原始id
                    shareBean.wxPath = "pages/tabbar/index/index";//需要跳转的小程序页面路径
                    shareBean.wxScene = "index";
                    // The scene path joins the page path and scene with a question mark, giving
                    // "pages/tabbar/index/index?index" for the values above.
                    shareBean.wxPathScene = shareBean.wxPath + "?" + shareBean.wxScene;//需要跳转的小程序二维码scene场景值
                    shareDialog = new ShareDialog(mContext, shareBean, shareBean.title, "我的分享点击");
                }
                shareDialog.show();
                break;
            case R.id.ll_focus:
                StatServiceUtil.statService(AppApplication.app, "account_home_follow_click", "我的-关注点击");
                // Focus, Q&A, topic, note and task entries follow the same pattern: log, then
                // login screen when logged out or the target screen when logged in.
                if (!is_login) {
                    Intent loginIntent = AccountUtil.getLoginIntent(mContext, "AccountHomeActivity", "我的-关注", null, null);
                    if (loginIntent != null)
                        startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);

                } else {
                    intent = new Intent(mContext, FocusActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.tv_collect:
                StatServiceUtil.statService(AppApplication.app, "account_home_collection_click", "我的-我的收藏点击");
                // Bookmarks, browse history, search history, share list and idea entries open
                // without a login check.
                intent = new Intent(mContext, BookmarkListActivity.class);
                intent.putExtra("title", "书签历史");
                mContext.startActivity(intent);
                break;
            case R.id.tv_browse_history:
                StatServiceUtil.statService(AppApplication.app, "account_home_history_click", "我的-浏览历史点击");
                intent = new Intent(mContext, BrowseHistoryActivity.class);
                intent.putExtra("title", "浏览历史");
                mContext.startActivity(intent);
                break;
            case R.id.tv_search_history:
                StatServiceUtil.statService(AppApplication.app, "account_home_history_click", "我的-搜索历史点击");
                intent = new Intent(mContext, SearchHistoryActivity.class);
                intent.putExtra("title", "搜索历史");
                mContext.startActivity(intent);
                break;
            case R.id.tv_share:
                StatServiceUtil.statService(AppApplication.app, "account_home_share_click", "我的-我的分享点击");
                intent = new Intent(mContext, MyShareListActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.ll_question_answer:
                StatServiceUtil.statService(AppApplication.app, "account_home_madQA_click", "我的-问答点击");
                if (!is_login) {
                    Intent loginIntent = AccountUtil.getLoginIntent(mContext, "AccountHomeActivity", "我的-问答", null, null);
                    if (loginIntent != null)
                        startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);

                } else {
                    intent = new Intent(mContext, QuestionAnswerActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.ll_idea:    // 我的想法
                StatServiceUtil.statService(AppApplication.app, "account_home_thought_click", "我的-我的想法点击");
                intent = new Intent(mContext, MyNoteListActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.ll_topic:  //我的话题
                StatServiceUtil.statService(AppApplication.app, "account_home_topic_click", "我的-话题点击");
                if (!is_login) {
                    Intent loginIntent = AccountUtil.getLoginIntent(mContext, "AccountHomeActivity", "我的-话题", null, null);
                    if (loginIntent != null)
                        startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);

                } else {
                    intent = new Intent(mContext, TopicActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.tv_note://我的笔记
                StatServiceUtil.statService(AppApplication.app, "account_home_thought_click", "我的-我的想法点击");
                if (!is_login) {
                    Intent loginIntent = AccountUtil.getLoginIntent(mContext, "AccountHomeActivity", "我的-我的笔记", null, null);
                    if (loginIntent != null)
                        startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);

                } else {
                    intent = new Intent(mContext, MyNoteListActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.layout_nologin:  // 点击登录页面
                // The login click records a login-view event with a detail_from map before the
                // plain click event.
                HashMap<String, String> map = new HashMap<>();
                map.put("detail_from", "account_home_login_click");
                StatServiceUtil.statService(AppApplication.app, "login_view", "登录-登录页查阅", map);
                StatServiceUtil.statService(AppApplication.app, "account_home_login_click", "我的-用户登录点击");
                // Unlike the other login entries, this one uses the overload with an extra false
                // argument.
                Intent loginIntent = AccountUtil.getLoginIntent(
                        mContext, "AccountHomeActivity", "我的-登录点击", null, null, false
                );
                if (loginIntent != null) startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
                break;
            case R.id.layout_user_nick:    // 用户头像
                StatServiceUtil.statService(AppApplication.app, "account_home_avatar_click", "我的-个人信息点击");
                intent = new Intent(mContext, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_gift:
                StatServiceUtil.statService(AppApplication.app, "account_home_gift_click", "我的-麦粒商城点击");
                // The gift page is opened through IntentUtil and needs no login; the app name is
                // appended as a query parameter.
                String gift_url = "https://shop.example/app/?app_name=" + AppConst.APP_NAME;

                Intent intent4Url = IntentUtil.getIntent4Url(mContext, gift_url);
                if (intent4Url != null) {
                    startActivity(intent4Url);
                }

                break;
            case R.id.layout_task:
                StatServiceUtil.statService(AppApplication.app, "account_home_task_click", "我的-麦粒任务点击");
                if (!is_login) {
                    Intent loginIntent1 = AccountUtil.getLoginIntent(mContext, "AccountHomeActivity", "我的-麦粒任务", null, null);
                    if (loginIntent1 != null)
                        startActivityForResult(loginIntent1, REQUEST_CODE_LOGIN);
                } else {
                    Intent intent1 = new Intent(mContext, GoldTaskListActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.layout_certify:
                StatServiceUtil.statService(AppApplication.app, "account_home_certify_click", "我的-认证点击");
                if (!is_login) {
                    Intent loginIntent1 = AccountUtil.getLoginIntent(mContext, "AccountHomeActivity", "我的-成为认证用户点击", null, null);
                    if (loginIntent1 != null)
                        startActivityForResult(loginIntent1, REQUEST_CODE_LOGIN);
                    // Returning ends the lambda, with the same effect as the break used elsewhere.
                    return;
                }

                // Until UserInfoTask has filled user_info the certify click does nothing.
                if (user_info == null) return;
                // Uncertified users go straight to certification; certified users not currently
                // certifying are asked to confirm re-certification; users marked is_certifing "Y"
                // get an alert; any state matching none of these does nothing.
                if (user_info.certifyEnum == CertifyEnum.UN_CERTIFY) {
                    Intent certifyIntent = IntentUtil.goUserCertify(mContext, user_info, "my_button");
                    if (certifyIntent != null)
                        startActivityForResult(certifyIntent, REQUEST_CODE_CERTIFY);
                } else if (user_info.certifyEnum == CertifyEnum.CERTIFIED && !TextUtils.equals(user_info.is_certifing, "Y")) {
                    mConfirmDialog = DialogUtil.createConfirmDialog(
                            mContext,
                            "是否重新认证？",
                            null,
                            null,
                            "确定", "取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is dismissed before the certify screen starts,
                                    // and the same null check on the intent applies.
                                    mConfirmDialog.dismiss();
                                    Intent certifyIntent = IntentUtil.goUserCertify(mContext, user_info, "my_button");
                                    if (certifyIntent != null)
                                        startActivityForResult(certifyIntent, REQUEST_CODE_CERTIFY);
                                }
                            },
                            null
                    );
                    // A new dialog replaces the field on every click, so onDestroy only dismisses
                    // the latest one.
                    mConfirmDialog.show();
                } else if (TextUtils.equals(user_info.is_certifing, "Y")) {
                    mAlertDialog = DialogUtil.createAlertDialog(mContext, "认证中");
                    mAlertDialog.show();
                }
                break;
            default:
                break;
        }
    };

    /**
     * 获取是否是Vip标识
     */
    private final OnTaskSuccessListener guideVipCheckTaskSuccessListener = response -> {
        // A null response leaves the badge unchanged; an empty error_msg shows the VIP badge and
        // any error text hides it.
        if (response != null) {
            if (TextUtils.isEmpty(response.optString("error_msg"))) {
                // 会员
                iv_flg_vip.setVisibility(View.VISIBLE);
            } else {
                // 非会员
                iv_flg_vip.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Task：获取用户消息未读数量
     */
    private final OnTaskSuccessListener userMsgCntTaskSuccessListener = response -> {
        if (response != null) {
            // With a non-empty err_msg only result code "20002" is acted on; other errors leave
            // the dot as it was.
            String err_msg = response.optString("err_msg");
            if (!TextUtils.isEmpty(err_msg)) {//设置消息错误
                String result_code = response.optString("result_code");
                if ("20002".equals(result_code)) {//被挤下线
                    handleInvalidUser(result_code);
                }
            } else {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    // optInt returns 0 for a missing count, which hides the dot.
                    int new_notice_cnt = data.optInt("new_notice_cnt");
                    if (new_notice_cnt > 0) {//消息未读
                        iv_header_msg_unread.setVisibility(View.VISIBLE);
                    } else {//消息已全部阅读
                        iv_header_msg_unread.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Fetches the user's profile with the current token and applies certify state, gold total and
     * avatar to the header.
     */
    class UserInfoTask extends AsyncTask<Object, Integer, String> {
        private Exception mException;

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            try {
                result = DorvebexUserApi.getUserInfo(token, null);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The refresh spinner is finished before any early return, so every outcome ends a
            // pull-to-refresh.
            if (mRefreshLayout != null) mRefreshLayout.finishRefresh();
            if (mException != null) {
                SnackbarUtil.showSingletonShort(AccountHomeActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            // An empty response with no exception is ignored silently, leaving the views as they
            // were.
            if (TextUtils.isEmpty(result)) return;

            try {
                JSONObject json = new JSONObject(result);
                String err_msg = json.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    //获取错误信息
                    String err_code = json.optString("result_code");
                    if ("20002".equals(err_code)) {//被挤下线
                        handleInvalidUser(err_code);
                    } else {//其他错误
                        SnackbarUtil.showSingletonShort(AccountHomeActivity.this, err_msg);
                    }
                } else {
                    // The user model is built from the data object and kept in user_info for the
                    // click handlers and the settings extras.
                    user_info = new DorvebexUser(json.optJSONObject("data"));
                    // Certify display uses the same three-way split as the click handler:
                    // uncertified highlights the menu, certified and not certifying shows the
                    // doctor flag, anything else is shown as in progress.
                    if (user_info.certifyEnum == CertifyEnum.UN_CERTIFY) {
                        iv_flg_doctor.setVisibility(View.GONE);
                        tv_menu_certify.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_account_certify_highlight, 0, 0);
                        tv_certify_tip.setText("未认证");
                    } else if (user_info.certifyEnum == CertifyEnum.CERTIFIED && !TextUtils.equals(user_info.is_certifing, "Y")) {
                        iv_flg_doctor.setVisibility(View.VISIBLE);
                        tv_menu_certify.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_account_certify_no, 0, 0);
                        tv_certify_tip.setText("已认证");
                    } else {
                        iv_flg_doctor.setVisibility(View.GONE);
                        tv_menu_certify.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_account_certify_highlight, 0, 0);
                        tv_certify_tip.setText("认证中");
                    }

                    // Current and last-year gold are summed when either is positive, for example
                    // 30 and 20 show as 50 followed by the unit; otherwise the text is cleared and
                    // the plain gift icon used.
                    if (user_info.maili > 0 || user_info.maili_lastyear > 0) {
                        tv_user_gold.setText((user_info.maili + user_info.maili_lastyear) + "麦粒");
                        tv_menu_gift.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_account_gift_highlight, 0, 0);
                    } else {
                        tv_user_gold.setText("");
                        tv_menu_gift.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_account_gift, 0, 0);
                    }

                    String user_avatar = user_info.thumb;
                    if (!TextUtils.isEmpty(user_avatar)) {
                        Glide.with(mContext)
                                .load(user_avatar)
                                .into(iv_user_avatar);

                        // The avatar URL is cached so setViewsAboutLogin can show it immediately
                        // on later resumes.
                        SharedPreferences.Editor editor = SharedManager.userConfig.edit();
                        editor.putString("user_avatar", user_avatar);
                        editor.apply();
                    }
                }
            } catch (Exception e) {
                // JSON parse failures end up here and show a generic failure message.
                SnackbarUtil.showSingletonShort(AccountHomeActivity.this, "获取用户信息失败", SnackbarIconEnum.NET);
                if (mRefreshLayout != null) mRefreshLayout.finishRefresh();
            }
        }
    }

    /**
     * Fetches the gold-coin task list, sums the task rewards and sets the task menu icon and
     * total.
     */
    class GoldTaskListTask extends AsyncTask<Object, Integer, String> {
        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            // Network state is sampled on the UI thread before the request; a state of 0 is
            // treated as no network.
            hasNetwork = (DeviceUtil.getNetworkState(mContext) == 0) ? false : true;

        }

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            try {
                // With no network the request is skipped and result stays null.
                if (hasNetwork) result = DorvebexUserApi.getGoldCoinTaskList(token);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Checks run in order no network, exception, empty result, each only logging or
            // returning, so the task views keep their previous values.
            if (!hasNetwork) {
                Log.e(TAG, "网络连接不可用，请稍后再试");
                return;
            }
            if (mException != null) {
                Log.e(TAG, mException.toString());
                return;
            }
            if (TextUtils.isEmpty(result)) return;
            // The running reward total; it stays 0 unless tasks are summed below, which clears the
            // text afterwards.
            int task_maili = 0;   //  麦粒加起来
            List<GoldTask> mlist = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(result);
                String err_msg = json.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    final String result_code = json.optString("result_code");
                    if ("20002".equals(result_code)) { //用户信息被挤下线
                        handleInvalidUser(result_code);
                    }
                    // On any server error, including the invalid-user case, the method returns
                    // early and the task views stay as they were.
                    return;
                } else {

                    // New-person, daily and advanced tasks are joined into one list in that order.
                    JSONObject data_list = json.optJSONObject("data_list");
                    if (data_list != null) {
                        GoldTaskType mGoldTaskType = new GoldTaskType(data_list);
                        mlist.addAll(mGoldTaskType.new_person_task);
                        mlist.addAll(mGoldTaskType.daily_task);
                        mlist.addAll(mGoldTaskType.advanced_task);
                    }
                    // Rewards are summed only when a data object is present and the list is
                    // non-empty; for tasks worth 5, 10 and 20 the total is 35 and the task icon is
                    // highlighted.
                    if (json.optJSONObject("data") != null && mlist.size() > 0) {
                        for (int i = 0; i < mlist.size(); i++) {
                            task_maili += mlist.get(i).maili;
                        }
                        tv_menu_task.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_account_task_highlight, 0, 0);
                    } else {
                        tv_menu_task.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_account_task, 0, 0);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // The total is applied after the try, so a parse failure with nothing summed clears
            // the text.
            if (task_maili > 0) {
                tv_task_gold.setText(task_maili + "麦粒");
            } else {
                tv_task_gold.setText("");
            }
        }
    }

    /**
     * Fetches the Q&A, topic, follow and idea counts keyed by the device's Android ID and writes
     * them into the four count views.
     */
    class GetUserMetasTask extends AsyncTask<Object, Integer, String> {
        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            // Same network check as GoldTaskListTask, with the same effect on the request.
            hasNetwork = (DeviceUtil.getNetworkState(mContext) == 0) ? false : true;

        }

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            try {
                if (hasNetwork)
                    result = DorvebexSearchApi.getUserMetas(DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!hasNetwork) {
                Log.e(TAG, "网络连接不可用，请稍后再试");
                return;
            }
            if (mException != null) {
                Log.e(TAG, mException.toString());
                return;
            }
            if (TextUtils.isEmpty(result)) return;

            try {
                byte[] bytes = result.getBytes("UTF-8");
                result = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(result);
                // Only code "200" fills real counts; any other code sets all four to "0".
                if (jsonObject.optString("code").equals("200")) {
                    // getString throws when a key is missing; the exception is caught and logged,
                    // and views already set before the failing key keep their new values.
                    tv_question_answer_number.setText(jsonObject.getJSONObject("data").getString("question_num"));
                    tv_topic_number.setText(jsonObject.getJSONObject("data").getString("attention_num"));
                    tv_focus_number.setText(jsonObject.getJSONObject("data").getString("myfollow_num"));
                    tv_idea_number.setText(jsonObject.getJSONObject("data").getString("idea_num"));
                } else {
                    tv_question_answer_number.setText("0");
                    tv_topic_number.setText("0");
                    tv_focus_number.setText("0");
                    tv_idea_number.setText("0");
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * 处理无效用户，清理缓存，重置用户登录部分的显示
     *
     * @param error_code 服务端返回的错误信息码
     */
    private void handleInvalidUser(String error_code) {
        // Only code "20002" acts; any other code leaves the login state alone.
        if (TextUtils.equals(error_code, "20002")) {
            try {
                // A failure while clearing the stored user is logged, and the screen is still
                // reset below.
                UserUtil.clearCurrentUser();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            resetAccountUserinfo();
        }
    }

    /**
     * 重置登录账号信息
     */
    private void resetAccountUserinfo() {
        // Clears the in-memory login fields and switches the layout to logged out; tasks already
        // running are left as they are.
        is_login = false;
        token = null;
        userid = 0;
        setViewsAboutLogin(is_login);
    }

    /**
     * Reports a completed share with a snackbar, prints the stack trace on error and ignores a
     * cancel.
     */
    protected PlatformActionListener mSharePlatformActionListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            SnackbarUtil.showSingletonShort(AccountHomeActivity.this, "分享成功");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };

}
