/*
 * Provides a search input screen that swaps between a history fragment and a brief-results
 * fragment as the keyword changes, and sends the user on to SearchResultsActivity when a search is
 * submitted. Each edit runs through the TextWatcher into doSearch, which picks the fragment via
 * showFragment and switches the close button between its two labels. The keyboard search action,
 * the close button, hint clicks and channel-label clicks all end in searchResults, which records
 * history and finishes this activity. An AsyncTask started in initData fetches channel labels into
 * a horizontal list, and a touch override finishes the screen when a press lands outside every
 * active area.
 */
package cn.dorvebex.search.home.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.widget.ClearableEditText;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.adapter.SearchLabelAdapter;
import cn.dorvebex.search.home.fragment.SearchBriefFragment;
import cn.dorvebex.search.home.fragment.SearchHistoryFragment;
import cn.dorvebex.search.home.model.SearchLabelBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextClose;
    private ClearableEditText mEtKeyword;

    private SearchHistoryFragment mHistoryFragment;
    private SearchBriefFragment mBriefFragment;
    /**
     * Tags serve both as fragment tags for findFragmentByTag and as back stack names for
     * popBackStack.
     */
    private String TAG_HISTORY = "history";
    private String TAG_SEARCH_BRIEF = "search_content";
    private int TYPE_HISTORY = 0;
    private int TYPE_SEARCH_BRIEF = 1;
    /**
     * Holds the type last passed to showFragment; the two fragment hit-test methods read it to
     * decide which fragment's list counts as an inside area.
     */
    private int showFragmentType = TYPE_HISTORY;

    //标签
    private RecyclerView mRecyclerLabel;
    /**
     * Label row container, shown only while the keyword is non-empty and treated as an inside area
     * by dispatchTouchEvent.
     */
    private LinearLayout mLlLabel;

    //标签异步任务
    private SearchLabelAsyncTask mSearchLabelTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color_5));
        // initView must run before initData, because initData writes into mEtKeyword and that
        // setText already fires the TextWatcher, which calls doSearch and shows the brief
        // fragment.
        initView();
        initData();
        //显示历史记录; a default keyword has already shown its brief results
        if (mEtKeyword.getText().length() == 0) {
            // With an empty field no watcher event has fired, so no fragment exists until this
            // call.
            showFragment(TYPE_HISTORY);
        }
    }

    /**
     * 初始化数据
     */
    private void initData(){
        //获取搜索框默认关键字
        String keyword = getIntent().getStringExtra("keyword");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so the field
        // stays blank in either case.
        if(!TextUtils.isEmpty(keyword)){
            mEtKeyword.setText(keyword);
            mEtKeyword.setSelection(keyword.length());
        }
        //查询搜索标签异步任务
        if (mSearchLabelTask != null) mSearchLabelTask.cancel(true);
        // An AsyncTask instance can be executed only once, so a fresh task is created after
        // cancelling any earlier one.
        mSearchLabelTask = new SearchLabelAsyncTask();
        mSearchLabelTask.execute();
    }

    private void initView() {
        mTextClose = (TextView) findViewById(R.id.text_close);
        mEtKeyword = (ClearableEditText) findViewById(R.id.et_keyword);

        //标签
        mRecyclerLabel = findViewById(R.id.recycler_label);
        mLlLabel = findViewById(R.id.ll_label);

        //注册
        mTextClose.setOnClickListener(this);
        //弹出输入键盘
        DeviceUtil.showInputKeyboard(mEtKeyword, mContext);
        //输入过滤
        mEtKeyword.setFilters(new InputFilter[]{DeviceUtil.getInputFilter()});

        //设置软件盘search按钮
        mEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action with a non-empty field is consumed; other actions, or an
                // empty field, return false so the editor's default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mEtKeyword.getText().toString();
                    //搜索
                    if(keyword.length() >0){
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("detail",keyword);
                        // Reports the submit event with the keyword as its detail before leaving
                        // the screen.
                        StatServiceUtil.statService(AppApplication.app,"search_button_click","\u641c\u7d22-\u641c\u7d22\u6309\u94ae\u70b9\u51fb",map);
                        searchResults(keyword, "");
                        return true;
                    }
                }
                return false;
            }
        });

        mEtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including programmatic setText calls from initData and from
                // hint item clicks, always with the full current text.
                doSearch(mEtKeyword.getText().toString());
                mLlLabel.setVisibility(mEtKeyword.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * A non-empty keyword shows the brief fragment, hands it the keyword and sets the button to
     * its submit label; an empty one returns to history and sets the literal that onClick treats
     * as cancel. For example, deleting the last character switches the screen back to history.
     */
    private void doSearch(String keyword) {
        //如果关键字长度>0,则启动搜索
        if (keyword.length() > 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("detail",keyword);
            StatServiceUtil.statService(AppApplication.app,"search_input","\u641c\u7d22-\u641c\u7d22\u6846\u8f93\u5165\u5185\u5bb9",map);
            //显示关键字搜索结果Fragment
            showFragment(TYPE_SEARCH_BRIEF);
            // mBriefFragment is assigned inside showFragment, so this call depends on showFragment
            // running first.
            mBriefFragment.searchKeyword(keyword);
            mTextClose.setText("\u641c\u7d22");
        } else {
            showFragment(TYPE_HISTORY);
            mTextClose.setText("\u53d6\u6d88");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //搜索结果
            case R.id.text_close:
                // The button's current text decides its role: the cancel literal set by doSearch
                // closes the screen, and any other text submits the field content as a search.
                if(!mTextClose.getText().equals("\u53d6\u6d88")){
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("detail",mEtKeyword.getText().toString());
                    StatServiceUtil.statService(AppApplication.app,"search_button_click","\u641c\u7d22-\u641c\u7d22\u6309\u94ae\u70b9\u51fb",map);
                    searchResults(mEtKeyword.getText().toString(), "");
                }else {
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转至搜索结果页
     *
     * @param keyword 搜索关键字
     * @param type 频道类型
     */
    private void searchResults(String keyword , String type) {
        // History is recorded through the history fragment only if one has been created.
        if (mHistoryFragment != null) {
            mHistoryFragment.setSearchHistory(keyword);
        }
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.putExtra("keyword", keyword);
        // The type goes out as the "filter_date" extra: empty for plain searches, the label's type
        // for label clicks.
        intent.putExtra("filter_date", type);
        startActivity(intent);
        // Finishing here means back navigation from the results screen skips this one.
        finish();
    }

    /**
     * 显示对应类型的Fragment
     *
     * @param showType 显示类型
     */
    private void showFragment(int showType) {
        // Each call first removes the other fragment in its own committed transaction, then reuses
        // the fragment found by tag or creates a new one, and commits a second transaction that
        // shows it.
        showFragmentType = showType;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (showType == TYPE_HISTORY) {
            removeAllExceptHistory();
            mHistoryFragment = (SearchHistoryFragment) fm.findFragmentByTag(TAG_HISTORY);
            if (mHistoryFragment == null) {
                mHistoryFragment = new SearchHistoryFragment();

                // History is added into the container, while the brief fragment below uses
                // replace, which clears whatever the container holds.
                ft.add(R.id.layout_fragment, mHistoryFragment, TAG_HISTORY);
            }
            ft.show(mHistoryFragment);
        } else if (showType == TYPE_SEARCH_BRIEF) {
            removeAllExceptBrief();
            mBriefFragment = (SearchBriefFragment) fm.findFragmentByTag(TAG_SEARCH_BRIEF);
            if (mBriefFragment == null) {
                mBriefFragment = new SearchBriefFragment();
                ft.replace(R.id.layout_fragment, mBriefFragment, TAG_SEARCH_BRIEF);
                // The listener is attached only when the fragment is newly created; a fragment
                // found by tag keeps the listener it already had.
                mBriefFragment.setItemEnterOnClickInterface(new SearchBriefFragment.ItemEnterOnClickInterface() {
                    @Override
                    public void onItemEnterClick(String keyword) {
                        //将选中内容填入搜索框
                        mEtKeyword.setText(keyword);
                        // Setting the text fires the TextWatcher, so the brief list reruns with
                        // the chosen text.
                        mEtKeyword.setSelection(keyword.length());
                    }

                    @Override
                    public void onItemSelectClick(String keyword) {
                        //搜索
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("detail",keyword);
                        StatServiceUtil.statService(AppApplication.app,"search_HintWord_click","\u641c\u7d22-\u63d0\u793a\u8bcd\u70b9\u51fb",map);
                        searchResults(keyword, "");
                    }
                });

            }
            ft.show(mBriefFragment);
        }
        ft.commit();
    }

    /**
     * 移除除历史记录外的Fragment
     */
    private void removeAllExceptHistory() {
        // Pops any back stack entries named with the brief tag, inclusive of the named entry, in
        // addition to removing the fragment itself.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mBriefFragment != null) {
            ft.remove(mBriefFragment);
            fm.popBackStack(TAG_SEARCH_BRIEF, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ft.commit();
    }

    /**
     * 移除除搜索简略结果外的Fragment
     */
    private void removeAllExceptBrief() {
        // Mirror of removeAllExceptHistory for the history fragment and its tag.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mHistoryFragment != null) {
            ft.remove(mHistoryFragment);
            fm.popBackStack(TAG_HISTORY, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ft.commit();
    }

    /**
     * 点击输入框、标签及列表区域以外时关闭页面
     *
     * @param ev 触摸事件
     * @return 事件是否被消费
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press (ACTION_DOWN) is examined: a press outside the history view ends the
        // history fragment's edit state, and a press outside all four areas finishes the activity.
        // While history is showing, the brief check always returns true, so only the focused view,
        // the label row and the history flow layout decide.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //判断历史fragment是否有状态变化
            if (mHistoryFragment != null && mHistoryFragment.getIsEditor()){
                if (isShouldHideInput(mHistoryFragment.getView(),ev)){
                    mHistoryFragment.setIsEditor(false);
                }
            }
            if (isShouldHideInput(getCurrentFocus(), ev)
                    && isShouldHideInput(mLlLabel, ev)
                    && isShouldHideInputBriefFragment(mBriefFragment,ev)
                    && isShouldHideInputSearchHistoryFragment(mHistoryFragment,ev)) {
                finish();
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares window coordinates from getLocationInWindow against the event's x and y. Because
     * the inequalities are strict, edge pixels count as outside: a view at left 0 with width 100
     * treats x=0 and x=100 as outside. A null view returns false, so a missing focus never allows
     * finishing.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null ) {
            int[] leftTop = {0, 0};
            //获取控件当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是控件区域内
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever the brief fragment is not the current type, and false when it is
     * current but null; otherwise it hit-tests the fragment's RecyclerView in the same way as
     * isShouldHideInput.
     */
    public boolean isShouldHideInputBriefFragment(SearchBriefFragment fragment,MotionEvent event){
        if (showFragmentType == TYPE_SEARCH_BRIEF){
            if (fragment != null){
                View recyclerView = fragment.getRecyclerView();
                int[] leftTop = {0,0};
                //获取RecyclerView当前的location位置
                recyclerView.getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + recyclerView.getHeight();
                int right = left + recyclerView.getWidth();
                if (event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom){
                    return false;
                }else {
                    return true;
                }
            }
        }else {
            return true;
        }
        return false;
    }

    /**
     * Same scheme as the brief check, applied to the history fragment's flow layout while history
     * is the current type.
     */
    public boolean isShouldHideInputSearchHistoryFragment(SearchHistoryFragment fragment, MotionEvent event){
        if (showFragmentType == TYPE_HISTORY){
            if (fragment != null){
                View view = fragment.getFlowLayout();
                int[] leftTop = {0,0};
                //获取FlowLayout当前的location位置
                view.getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + view.getHeight();
                int right = left + view.getWidth();
                if (event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom){
                    return false;
                }else {
                    return true;
                }
            }
        }else {
            return true;
        }
        return false;
    }

    /**
     * Fetches labels on a background thread and hands the raw response to onPostExecute on the
     * main thread, where the list is built.
     */
    private class SearchLabelAsyncTask extends AsyncTask<String, Integer, String> {

        private Exception mException;

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                result = DorvebexSearchApi.getSearchLabel();
            } catch (Exception e) {
                // The exception is kept, so onPostExecute shows its message instead of parsing a
                // null result.
                mException = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // 若异常不为空，提示异常
            if(mException != null){
                SnackbarUtil.showSingletonShort(SearchActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }else {
                try {
                    result = new String(result.getBytes("UTF-8"),"UTF-8");
                    JSONObject jsonResult = new JSONObject(result);
                    // Only a "200" code is parsed; any other code leaves the label list empty and
                    // shows no message.
                    String code = jsonResult.optString("code");
                    if(!code.equals("200")){
                        return;
                    }else {
                        final List<SearchLabelBean> dataList = new ArrayList<>();
                        // Every element of data must be an object with string keys "type" and
                        // "value"; a missing key throws, and the catch below shows the message in
                        // a snackbar.
                        JSONArray array = jsonResult.getJSONArray("data");
                        for (int i=0; i<array.length(); i++){
                            JSONObject item = (JSONObject) array.get(i);
                            dataList.add(new SearchLabelBean(item.getString("type"),item.getString("value")));
                        }
                        LinearLayoutManager layoutManager = new LinearLayoutManager(SearchActivity.this);
                        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                        mRecyclerLabel.setLayoutManager(layoutManager);
                        SearchLabelAdapter mSearchLabelAdapter = new SearchLabelAdapter(mContext,dataList);
                        mSearchLabelAdapter.setItemEnterOnClickInterface(new SearchLabelAdapter.ItemEnterOnClickInterface() {
                            @Override
                            public void onItemSelectClick(int position) {
                                //搜索
                                if (mEtKeyword.getText().toString().length() > 0){
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("detail",dataList.get(position).getType());
                                    StatServiceUtil.statService(AppApplication.app,"search_channel_click","\u641c\u7d22-\u9891\u9053\u6807\u7b7e\u70b9\u51fb",map);
                                    searchResults(mEtKeyword.getText().toString(), dataList.get(position).getType());
                                }
                            }
                        });
                        mRecyclerLabel.setAdapter(mSearchLabelAdapter);
                    }
                }catch (Exception e){
                    SnackbarUtil.showSingletonShort(SearchActivity.this, e.getMessage());
                }
            }
        }
    }
}
