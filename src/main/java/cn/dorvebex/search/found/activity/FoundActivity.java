/*
 * Runs a discovery screen that shows two server-backed question lists: a tag sphere of featured
 * questions at the top and a paged question/answer feed below it, plus a bottom-sheet filter whose
 * options also come from the server. onCreate calls initViews, which wires the views, paints any
 * JSON cached in SharedManager.foundData, and then starts three AsyncTasks for the planet list,
 * the feed page and the filter menus. The planet and feed tasks each set their own done flag and
 * call stopRefresh, which ends the spinner and enables load-more only once both flags are true.
 * The feed task reads the shared page, pageSize, keShiType and questionType fields, so refresh,
 * load-more and the filter all work by changing those fields and restarting it; page 1 results are
 * cached and replace the list, while later pages are appended.
 */
package cn.dorvebex.search.found.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.BitmapUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.found.adapter.QuestionAnswerAdapter;
import cn.dorvebex.search.found.adapter.QuestionPlanetAdapter;
import cn.dorvebex.search.found.model.QuestionListBean;
import cn.dorvebex.search.home.adapter.SearchOptionsAdapter;
import cn.dorvebex.search.home.model.SearchOptionsBean;
import cn.dorvebex.search.widget.FunctionPopupWindow;

import com.bumptech.glide.Glide;
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.ixrotia.soulplanet.view.SoulPlanetsView;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *
 * 发现
 */
public class FoundActivity extends BaseActivity {


    /**
     * Feed list; its adapter is answerBrowseAdapter, whose data mirrors the items field.
     */
    private RecyclerView mRecycler;
    private QuestionPlanetAdapter planetAdapter;

    /**
     * Host for pull-to-refresh and load-more; both start disabled in initViews, and only
     * stopRefresh turns load-more on.
     */
    public SmartRefreshLayout mRefreshLayout;
    private RelativeLayout layout_root;
    /**
     * 1-based page number, read by GetQuestionListAsyncTask on its background thread. It is reset
     * to 1 on refresh, filter confirm and a successful return from request code 1, raised by
     * load-more, and stepped back when a later page fails.
     */
    private int page = 1;
    /**
     * Number of feed items asked for per request.
     */
    private int pageSize = 10;
    /**
     * The running planet task is kept so that starting a new one cancels the old one, and
     * onDestroy can cancel it.
     */
    private GetSphericalQuestionListAsyncTask mGetSphericalQuestionListAsyncTask;
    private QuestionAnswerAdapter answerBrowseAdapter;
    private FunctionPopupWindow functionPopupWindow;
    private GetQuestionListAsyncTask mGetQuestionListAsyncTask;

    /**
     * Questions currently shown in the planet view; a tag click position indexes into it. It stays
     * null until planet JSON has been parsed once.
     */
    private List<QuestionListBean.DataBeanX> soulDataList;
    private Dialog mSoulQuestionAnswerDialog;
    private GetQuestionListMenusAsyncTask mGetQuestionListMenusAsyncTask;
    /**
     * Loading indicator; initData shows it and only stopRefresh hides it.
     */
    private View mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found);
        // initViews also starts all data loading, so nothing is fetched before the layout is set.
        initViews();
    }

    /**
     * Set to null in onDestroy after its drawing cache is released.
     */
    private SoulPlanetsView soulPlanet;

    public ConsecutiveScrollerLayout scrollerLayout;
    public TextView app_header_left_text;
    public ImageView img_soul;

    private void initViews() {
        mProgress = findViewById(R.id.progress);
        soulPlanet = findViewById(R.id.soulPlanetView);
        mRecycler = findViewById(R.id.recycler);
        layout_root = findViewById(R.id.layout_root);
        mRefreshLayout = findViewById(R.id.layout_refresh);
        scrollerLayout = findViewById(R.id.con_scroll);
        text_data = findViewById(R.id.text_data);
        app_header_left_text = findViewById(R.id.app_header_left_text);
        img_soul = findViewById(R.id.img_soul);


        // A refresh restarts both the feed (from page 1) and the planet list; the filter menus are
        // not fetched again.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                initAsyncTask();
                initSoulAsyncTask();
            }
        });
        // Pull-to-refresh is switched off here, so the listener above runs only if refresh is
        // enabled again.
        mRefreshLayout.setEnableRefresh(false);
        // page is raised before the task starts so the task requests the next page; if that
        // request fails, GetQuestionListAsyncTask lowers it again.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                initAsyncTask();
            }
        });
        // Load-more stays off until stopRefresh finds both lists loaded, so no second page can be
        // asked for before the first.
        mRefreshLayout.setEnableLoadMore(false);


        //发布提问
        findViewById(R.id.text_ask_questions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatServiceUtil.statService(AppApplication.app, "msdQA_home_question_click", "发现首页-发布问题点击");
                // A logged-in user opens the question editor with status 1; otherwise the login
                // screen opens. Both use request code 1, so a RESULT_OK return from either reloads
                // the lists in onActivityResult.
                if (!TextUtils.isEmpty(UserUtil.getUserToken())) {
                    Intent intent0 = new Intent(FoundActivity.this, QuestionsRichTextActivity.class);
                    intent0.putExtra("status",1);
                    startActivityForResult(intent0, 1);
                } else {
                    Intent intent = AccountUtil.getLoginIntent(mContext, "FoundActivity", "发现-发布问题", null, null, false);
                    // getLoginIntent may return null, in which case nothing is started.
                    if (intent != null) {
                        ((Activity) mContext).startActivityForResult(intent, 1);
                    }
                }
            }
        });

        //搜索
        findViewById(R.id.img_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatServiceUtil.statService(AppApplication.app, "msdQA_home_search_click", "发现首页-搜索点击");
                startActivity(new Intent(FoundActivity.this, SearchQuestionAnswerActivity.class));
            }
        });
        //筛选
        findViewById(R.id.img_screening).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter dialog is built on its first open and reused afterwards.
                initFilterDialog();
            }
        });

        // The clicked position is used directly on soulDataList; updatePlanetData sets that list
        // and the adapter's data together, so the indexes match.
        soulPlanet.setOnTagClickListener(new SoulPlanetsView.OnTagClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, final int position) {
                StatServiceUtil.statService(AppApplication.app, "msdQA_home_ball_click", "发现首页-问题星球点击");
                showSoulQuestionAnswerDialog(soulDataList.get(position));
            }
        });

        img_soul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header icon scrolls the page back up to the planet view.
                scrollerLayout.smoothScrollToChild(soulPlanet);
            }
        });
        /**
         * 监听滚动的高度
         */
        scrollerLayout.setOnVerticalScrollChangeListener(new ConsecutiveScrollerLayout.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int currY, int x, int oldY) {
                if (currY >= soulPlanet.getHeight()) {
                    if (app_header_left_text.getVisibility() == View.VISIBLE) {
                        app_header_left_text.setVisibility(View.GONE);
                        img_soul.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (app_header_left_text.getVisibility() != View.VISIBLE) {
                        app_header_left_text.setVisibility(View.VISIBLE);
                        img_soul.setVisibility(View.GONE);
                    }
                }
            }
        });

        //进入问题详情页面
        if (answerBrowseAdapter == null) {
            mRecycler.setLayoutManager(new LinearLayoutManager(mContext));
            answerBrowseAdapter = new QuestionAnswerAdapter(mContext);
            answerBrowseAdapter.setItemEnterOnClickInterface(new QuestionAnswerAdapter.ItemEnterOnClickInterface() {
                @Override
                public void onItemSelectClick(int position) {
                    StatServiceUtil.statService(AppApplication.app, "msdQA_home_topic_detail_click", "发现首页-话题详情点击");

                    // items holds the same entries, in the same order, that the adapter displays,
                    // so the adapter position can index it.
                    QuestionListBean.DataBeanX dataBeanX = items.get(position);
                    Intent mIntent;
                    // A question whose answer carries data opens the answer detail screen with
                    // answerId; any other question opens the question detail screen. Both receive
                    // questionId.
                    if (dataBeanX.getAnswer() != null && dataBeanX.getAnswer().getData() != null) {
                        mIntent = new Intent(FoundActivity.this, QuestionAnswerDetailsActivity.class);
                        mIntent.putExtra("answerId", dataBeanX.getAnswer().getData().getAnswer_id());
                    } else {
                        mIntent = new Intent(FoundActivity.this, ProblemDetailsActivity.class);
                    }
                    //跳转时传递id给详情
                    mIntent.putExtra("questionId", dataBeanX.getQ_id());
                    startActivity(mIntent);
                }

                @Override
                public void onItemMoreClick(int position, View view) {


                    QuestionListBean.DataBeanX dataBeanX = items.get(position);

                    // The popup is created on first use and refilled for each later row.
                    if (functionPopupWindow == null) {
                        functionPopupWindow = new FunctionPopupWindow(mContext);
                    }

                    // Rows with an answer pass type 2 and the answer id; rows without one pass
                    // type 1 and an empty id. Both pass the title, the row id as text, and a
                    // bitmap that BitmapUtil makes from the whole recycler view.
                    if (dataBeanX.getAnswer() != null && dataBeanX.getAnswer().getData() != null) {
                        functionPopupWindow.updateData(dataBeanX.getTitle(), dataBeanX.getId() + "", dataBeanX.getAnswer().getData().getAnswer_id() + "", 2, BitmapUtil.viewTOBitmap(mContext, mRecycler));
                    } else {
                        functionPopupWindow.updateData(dataBeanX.getTitle(), dataBeanX.getId() + "", "", 1, BitmapUtil.viewTOBitmap(mContext, mRecycler));
                    }
                    // Rows near the bottom open the popup upward. Example: with 10 items,
                    // positions 8 and 9 open above and position 7 opens below; a list of 3 or
                    // fewer always opens below.
                    if (items.size() > 3 && (position >= items.size() - 2)) {
                        functionPopupWindow.showAsDropTop(view);
                    } else {
                        functionPopupWindow.showAsDropDown(view);
                    }
                }
            });
            mRecycler.setAdapter(answerBrowseAdapter);
        }
        // Feed and planet loading start before the filter menus are fetched.
        initData();
        initQuestionListMenusAsyncTask();
    }

    private void initData() {
        // Cached JSON is shown before any network reply. Each cached list sets its done flag, so
        // if both caches exist, stopRefresh hides the spinner at once while the fresh fetches are
        // still running.
        mProgress.setVisibility(View.VISIBLE);
        String foundDataPlanet = SharedManager.foundData.getString("found_data_planet", "");
        if (!TextUtils.isEmpty(foundDataPlanet)) {
            try {
                updatePlanetData(foundDataPlanet);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is set even when the cached JSON fails to parse, so a bad cache does not
            // hold the spinner.
            sphericalQuestionRefreshOver = true;
            stopRefresh();
        }
        // The network fetch always runs, whether or not a cache was found; its reply replaces the
        // cached view.
        initSoulAsyncTask();

        // This key, with its capital F, matches the one GetQuestionListAsyncTask writes for page
        // 1.
        String foundDataFeatured = SharedManager.foundData.getString("found_data_Featured", "");
        if (!TextUtils.isEmpty(foundDataFeatured)) {
            try {
                updateQuestionData(foundDataFeatured);
            } catch (Exception e) {
                e.printStackTrace();
            }
            questionRefreshOver = true;
            stopRefresh();
        }
        initAsyncTask();
    }

    /**
     * cancel(true) on an AsyncTask means its onPostExecute is not called, so a slower, older feed
     * reply can't overwrite a newer one or move page.
     */
    private void initAsyncTask() {
        if (mGetQuestionListAsyncTask != null) {
            mGetQuestionListAsyncTask.cancel(true);
        }
        mGetQuestionListAsyncTask = new GetQuestionListAsyncTask();
        mGetQuestionListAsyncTask.execute();
    }

    /**
     * Same restart pattern as initAsyncTask, applied to the planet list.
     */
    private void initSoulAsyncTask() {
        if (mGetSphericalQuestionListAsyncTask != null) {
            mGetSphericalQuestionListAsyncTask.cancel(true);
        }
        mGetSphericalQuestionListAsyncTask = new GetSphericalQuestionListAsyncTask();
        mGetSphericalQuestionListAsyncTask.execute();
    }

    /**
     * Same restart pattern, applied to the filter menus.
     */
    private void initQuestionListMenusAsyncTask() {
        if (mGetQuestionListMenusAsyncTask != null) {
            mGetQuestionListMenusAsyncTask.cancel(true);
        }
        mGetQuestionListMenusAsyncTask = new GetQuestionListMenusAsyncTask();
        mGetQuestionListMenusAsyncTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is used by both the question editor and the login screen; on RESULT_OK
        // both lists reload from page 1.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            page = 1;
            initAsyncTask();
            initSoulAsyncTask();
        }
    }

    /**
     * Views of the planet dialog, looked up once when the dialog is first built and then refilled
     * on each show.
     */
    private TextView dialogTextQuestion, dialogTextUserName;
    private ImageView dialogImgAvatar, dialogImgUserCertified, dialogImgIn;
    private LinearLayout dialogLlUser;

    private void showSoulQuestionAnswerDialog(QuestionListBean.DataBeanX dataBeanX) {
        // The dialog is inflated on first use and reused; every call below refills it for the
        // tapped question.
        if (mSoulQuestionAnswerDialog == null) {
            mSoulQuestionAnswerDialog = new Dialog(mContext, R.style.dialog_translucent);
            final Window window = mSoulQuestionAnswerDialog.getWindow();
            View mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_soul_question_answer_layout, null);
            mSoulQuestionAnswerDialog.setContentView(mContentView);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            dialogTextQuestion = mContentView.findViewById(R.id.text_question);
            dialogTextUserName = mContentView.findViewById(R.id.text_name);
            dialogLlUser = mContentView.findViewById(R.id.ll_user);
            dialogImgAvatar = mContentView.findViewById(R.id.img_avatar);
            dialogImgUserCertified = mContentView.findViewById(R.id.img_user_certified);
            dialogImgIn = mContentView.findViewById(R.id.img_in);
        }
        // The user row is shown only when the question carries its asker (a UserBean). Otherwise
        // the row is hidden rather than left with the previous question's user.
        Object user = dataBeanX.getUser();
        boolean isUser = user instanceof QuestionListBean.DataBeanX.AnswerBean.DataBean.UserBean;
        dialogLlUser.setVisibility(isUser ? View.VISIBLE : View.GONE);
        if (isUser) {
            QuestionListBean.DataBeanX.AnswerBean.DataBean.UserBean user1 = (QuestionListBean.DataBeanX.AnswerBean.DataBean.UserBean) user;

            dialogTextUserName.setText(user1.getNick());
            Glide.with(mContext).load(user1.getThumb()).into(dialogImgAvatar);

            dialogImgUserCertified.setVisibility(user1.getCertified() != null && user1.getCertified().equals("Y") ? View.VISIBLE : View.GONE);
        }
        // The listener is set again on each show so it captures the question just tapped rather
        // than the first one.
        dialogImgIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatServiceUtil.statService(AppApplication.app, "msdQA_home_ball_detail_click", "发现首页-问题星球-详情点击");

                Intent mIntent;
                if (dataBeanX.getAnswer() != null && dataBeanX.getAnswer().getData() != null) {
                    mIntent = new Intent(FoundActivity.this, QuestionAnswerDetailsActivity.class);
                    mIntent.putExtra("answerId", dataBeanX.getAnswer().getData().getAnswer_id());
                } else {
                    mIntent = new Intent(FoundActivity.this, ProblemDetailsActivity.class);
                }
                //跳转时传递id给详情
                mIntent.putExtra("questionId", dataBeanX.getQ_id());
                startActivity(mIntent);
                // The dialog is closed after the detail screen starts, so returning to this screen
                // does not show it again.
                mSoulQuestionAnswerDialog.dismiss();
            }
        });
        dialogTextQuestion.setText(dataBeanX.getTitle());

        mSoulQuestionAnswerDialog.show();

    }


    public TextView text_data;

    private Dialog mDialogScreening;

    /**
     * Feed entries in display order; updateQuestionData clears and refills it for page 1, and
     * later pages are appended.
     */
    private List<QuestionListBean.DataBeanX> items = new ArrayList<>();

    /**
     * 筛选
     */
    private void initFilterDialog() {
        // Built once; the two option adapters receive the same questionList and keShiList objects
        // that the click handlers below change.
        if (mDialogScreening == null) {
            mDialogScreening = new Dialog(mContext, R.style.dialog_translucent);
            Window window = mDialogScreening.getWindow();
            //设置显示在底部
            window.setGravity(Gravity.BOTTOM);
            //底部进入退出动画
            window.setWindowAnimations(R.style.dialog_bottom_animation);
            window.getDecorView().setPadding(0, 0, 0, 0);
            View mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_screening, null);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The sheet is given the full display height, so it covers the screen from the bottom.
            lp.height = getWindowManager().getDefaultDisplay().getHeight();

            mContentView.setLayoutParams(lp);
            mDialogScreening.setContentView(mContentView);
            mContentView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogScreening.dismiss();
                }
            });
            mContentView.findViewById(R.id.text_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatServiceUtil.statService(AppApplication.app, "msdQA_home_topic_select_yes_click", "发现首页-筛选话题-确定点击");
                    // Topic filter: the key of the selected topic, or "all" when none is selected.
                    // The topic handler keeps at most one entry selected.
                    questionType = "all";
                    for (int i = 0; i < questionList.size(); i++) {
                        if (questionList.get(i).isSelected()) {
                            questionType = questionList.get(i).getKey();
                        }
                    }

                    // Department filter: each selected key is put in front of the string with a
                    // trailing comma, and the last comma is then cut off. Example: if entries with
                    // keys a (index 1) and b (index 3) are selected, the loop builds "a," and then
                    // "b,a,", which is trimmed to "b,a". With nothing selected the value stays
                    // empty.
                    keShiType = "";
                    for (int i = 0; i < keShiList.size(); i++) {
                        if (keShiList.get(i).isSelected()) {
                            keShiType = keShiList.get(i).getKey() + "," + keShiType;
                        }
                    }
                    if (keShiType.length() > 0) {
                        keShiType = keShiType.substring(0, keShiType.length() - 1);
                    }
                    // A new filter restarts the feed at page 1; the planet list is not reloaded.
                    page = 1;
                    initAsyncTask();
                    mDialogScreening.dismiss();
                }
            });
            RecyclerView recyclerViewTime = mContentView.findViewById(R.id.recycler_options_time);
            recyclerViewTime.setLayoutManager(new GridLayoutManager(this, 3));
            SearchOptionsAdapter searchOptionsAdapterTime = new SearchOptionsAdapter(mContext, questionList, 0);
            searchOptionsAdapterTime.setItemEnterOnClickInterface(new SearchOptionsAdapter.ItemEnterOnClickInterface() {
                @Override
                public void onItemSelectClick(int position, int listType) {
                    // Single choice: only the tapped topic becomes selected, and its value goes
                    // into the statistics event.
                    for (int i = 0; i < questionList.size(); i++) {
                        questionList.get(i).setSelected(position == i);
                        if (questionList.get(i).isSelected()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("detail", "话题/" + questionList.get(i).getValue());
                            StatServiceUtil.statService(AppApplication.app, "msdQA_home_topic_select_click", "发现首页-筛选话题点击", map);
                        }
                    }
                    searchOptionsAdapterTime.setData(questionList);
                }
            });
            recyclerViewTime.setAdapter(searchOptionsAdapterTime);


            RecyclerView recyclerViewType = mContentView.findViewById(R.id.recycler_options_type);
            recyclerViewType.setLayoutManager(new GridLayoutManager(this, 3));
            SearchOptionsAdapter searchOptionsAdapterType = new SearchOptionsAdapter(mContext, keShiList, 1);
            searchOptionsAdapterType.setItemEnterOnClickInterface(new SearchOptionsAdapter.ItemEnterOnClickInterface() {
                @Override
                public void onItemSelectClick(int position, int listType) {
                    boolean isType = false;
                    HashMap<String, String> map = new HashMap<>();

                    // Index 0 acts as the "all" entry: tapping it clears every other choice.
                    // Tapping any other entry toggles it, and index 0 then becomes selected only
                    // when nothing else is. Example: selecting index 2 clears index 0, and
                    // deselecting index 2 again with no other choice selects index 0 once more.
                    if (position == 0) {
                        for (int i = 0; i < keShiList.size(); i++) {
                            keShiList.get(i).setSelected(i == 0);
                        }
                        map.put("detail", "科室/全部");
                    } else {
                        keShiList.get(position).setSelected(!keShiList.get(position).isSelected());
                        for (int i = 0; i < keShiList.size(); i++) {
                            if (keShiList.get(i).isSelected()) {
                                isType = true;
                                map.put("detail", "科室/" + keShiList.get(i).getValue());
                            }
                        }
                        keShiList.get(0).setSelected(!isType);
                    }
                    StatServiceUtil.statService(AppApplication.app, "msdQA_home_topic_select_click", "发现首页-筛选话题点击");
                    searchOptionsAdapterType.setData(keShiList);
                }
            });
            recyclerViewType.setAdapter(searchOptionsAdapterType);
        }

        mDialogScreening.show();
    }

    /**
     * Filled once by GetQuestionListMenusAsyncTask; the first entry of each list starts selected.
     */
    private List<SearchOptionsBean> questionList = new ArrayList<SearchOptionsBean>();
    private List<SearchOptionsBean> keShiList = new ArrayList<SearchOptionsBean>();


    /**
     * Current filter values, read by the feed task on its background thread; the defaults ask for
     * all topics and no department.
     */
    private String questionType = "all", keShiType = "";


    /**
     * 更新数据
     */
    private void updateQuestionData(String json) {
        // Parses the feed JSON with Gson, replaces items with its data, and gives the parsed list
        // to the adapter; this is the page 1 path for both cached and fresh data.
        Gson gson = new Gson();
        QuestionListBean questionListBean = gson.fromJson(json, QuestionListBean.class);
        List<QuestionListBean.DataBeanX> questions = questionListBean.getData();
        items.clear();
        items.addAll(questions);
        answerBrowseAdapter.setData(questionListBean.getData());
    }

    /**
     * 更新数据
     */
    private void updatePlanetData(String json) {
        // Parses the planet JSON, keeps the list in soulDataList for tag clicks, and creates and
        // attaches the planet adapter on the first call only.
        Gson gson = new Gson();
        QuestionListBean questionListBean = gson.fromJson(json, QuestionListBean.class);
        List<QuestionListBean.DataBeanX> questions = questionListBean.getData();
        soulDataList = questions;
        if (planetAdapter == null) {
            planetAdapter = new QuestionPlanetAdapter(mContext);
            soulPlanet.setAdapter(planetAdapter);
        }
        planetAdapter.setData(soulDataList);
    }

    /**
     * Neither flag is set back to false anywhere here. Once both lists have loaded, every later
     * task completion finishes refresh and load-more straight away.
     */
    private boolean questionRefreshOver = false, sphericalQuestionRefreshOver = false;

    /**
     * 完成刷新
     */
    private void stopRefresh() {
        // Both lists must report before the spinner hides and load-more turns on, whichever
        // finishes last.
        if (questionRefreshOver && sphericalQuestionRefreshOver) {
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setEnableLoadMore(true);
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 问题列表菜单
     */
    private class GetQuestionListMenusAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * The background error is kept on the task instance and reported from onPostExecute, since
         * the snackbar can only be shown on the UI thread.
         */
        private Exception mException;

        /**
         * 后台线程中执行，子线程中要处理的工作
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Runs on the background thread; any failure leaves result null and is recorded in
                // mException.
                result = DorvebexSearchApi.getQuestionListMenus();
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        /**
         * 运行在UI线程（主线程）中，可以对UI空间进行设置
         */
        @Override
        protected void onPostExecute(String result) {
            // On a network failure a snackbar with the network icon appears, and the option lists
            // stay as they were.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String success = jsonObject.optString("code");
                // The code is compared as a string from optString; any other code leaves the lists
                // unchanged with no message.
                if (success.equals("200")) {
                    JSONArray objects_type = jsonObject.getJSONObject("data").getJSONArray("question");
                    JSONArray objects_icon = jsonObject.getJSONObject("data").getJSONArray("keshi");
                    // Entries are appended to the existing lists, with the first of each marked
                    // selected to match the defaults in questionType and keShiType.
                    for (int i = 0; i < objects_type.length(); i++) {
                        JSONObject jsonObject0 = (JSONObject) objects_type.get(i);
                        SearchOptionsBean searchOptionsBean = new SearchOptionsBean();
                        searchOptionsBean.setKey(jsonObject0.getString("key"));
                        searchOptionsBean.setValue(jsonObject0.getString("value"));
                        searchOptionsBean.setSelected(i == 0);
                        questionList.add(searchOptionsBean);
                    }
                    for (int i = 0; i < objects_icon.length(); i++) {
                        JSONObject jsonObject0 = (JSONObject) objects_icon.get(i);
                        SearchOptionsBean searchOptionsBean = new SearchOptionsBean();
                        searchOptionsBean.setKey(jsonObject0.getString("key"));
                        searchOptionsBean.setValue(jsonObject0.getString("value"));
                        searchOptionsBean.setSelected(i == 0);
                        keShiList.add(searchOptionsBean);
                    }
                }
            } catch (Exception e) {
                // Any parse error, such as a missing data, question or keshi field, is shown as a
                // snackbar.
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }

        }

    }

    /**
     * 问题Or回答列表
     */
    private class GetQuestionListAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Same error-capture pattern as the menus task.
         */
        private Exception mException;

        /**
         * 后台线程中执行，子线程中要处理的工作
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // page, keShiType and questionType are read at the moment this runs, so they must
                // be set before execute is called.
                result = DorvebexSearchApi.getQuestionList("", page, pageSize, keShiType, questionType);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        /**
         * 运行在UI线程（主线程）中，可以对UI空间进行设置
         */
        @Override
        protected void onPostExecute(String result) {
            // The flag and stopRefresh run before the error check, so the spinner and load-more
            // indicator end even when the request fails.
            questionRefreshOver = true;
            stopRefresh();
            if (mException != null) {
                // Stepping back keeps page on the last page that did load. Example: if page 2
                // fails, page returns to 1, and the next load-more asks for page 2 again.
                if (page > 1) {
                    page--;
                }
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String success = jsonObject.optString("code");
                if (success.equals("200")) {
                    Gson gson = new Gson();
                    // The reply is turned back into a string and parsed with Gson into the same
                    // model that updateQuestionData uses.
                    QuestionListBean questionListBean = gson.fromJson(jsonObject.toString(), QuestionListBean.class);
                    List<QuestionListBean.DataBeanX> questions = questionListBean.getData();
                    // Later pages are added to items and the full list is handed to the adapter;
                    // page 1 is cached for the next start and replaces the list.
                    if (page > 1) {
                        items.addAll(questions);
                        answerBrowseAdapter.setData(items);
                    } else {
                        SharedManager.foundData.edit().putString("found_data_Featured", jsonObject.toString()).apply();
                        updateQuestionData(jsonObject.toString());
                    }
                } else if (page > 1) {
                    // A non-200 reply on a later page steps back in the same way as a network
                    // failure.
                    page--;
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }

        }

    }

    /**
     * 星球列表
     */
    private class GetSphericalQuestionListAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Same error-capture pattern as the other tasks.
         */
        private Exception mException;

        /**
         * 后台线程中执行，子线程中要处理的工作
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = DorvebexSearchApi.getSphericalQuestionList();
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        /**
         * 运行在UI线程（主线程）中，可以对UI空间进行设置
         */
        @Override
        protected void onPostExecute(String result) {
            // As with the feed, the done flag is set before the error check so that loading can
            // finish.
            sphericalQuestionRefreshOver = true;
            stopRefresh();
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String success = jsonObject.optString("code");
                if (success.equals("200")) {
                    // Only a 200 reply is cached and shown; on any failure the planet keeps
                    // whatever cached or earlier data it already shows.
                    SharedManager.foundData.edit().putString("found_data_planet", jsonObject.toString()).apply();
                    updatePlanetData(jsonObject.toString());//问题星球
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }

        }

    }

    //缩放
    public static void startAnim(View view) {
        // Grows the view from nothing to full size in both axes over 500 ms around its center.
        AnimatorSet set = new AnimatorSet();
        // The pivot uses integer division before conversion to float: a view 101 px wide gets
        // pivot 50.
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f).setDuration(500);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f).setDuration(500);
        set.playTogether(animator1, animator2);
        set.start();
    }

    @Override
    protected void onDestroy() {
        // The cancelled tasks skip onPostExecute, so no reply touches this activity after it is
        // destroyed; the dialogs are closed so that no window outlives it.
        super.onDestroy();
        if (soulPlanet != null) {
            // The planet's drawing cache is released and the reference is dropped when the
            // activity is destroyed.
            soulPlanet.destroyDrawingCache();
            soulPlanet = null;
        }
        if (mGetQuestionListAsyncTask != null) {
            mGetQuestionListAsyncTask.cancel(true);
        }
        if (mGetSphericalQuestionListAsyncTask != null) {
            mGetSphericalQuestionListAsyncTask.cancel(true);
        }
        if (mGetQuestionListMenusAsyncTask != null) {
            mGetQuestionListMenusAsyncTask.cancel(true);
        }
        if (mDialogScreening != null) {
            mDialogScreening.cancel();
        }
        if (mSoulQuestionAnswerDialog != null) {
            mSoulQuestionAnswerDialog.cancel();
        }
    }

}
