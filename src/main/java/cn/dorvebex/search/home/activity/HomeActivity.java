/*
 * Runs the home screen: a draggable list of the user's tools loaded from the server, a bottom
 * dialog for adding or removing tools, and links to search, voice search and system messages. Each
 * onResume starts AsyncTasks that fill allPreferencesList (the list the adapter shows), fetch the
 * full tool catalogue for the dialog's two tabs and, when logged in, count unread messages.
 * Deleting, adding or reordering starts a delete or edit task that passes DeviceUtil.getAndroidID,
 * and a reply with code "200" reruns the whole load so the list follows the server. Each task
 * field holds the latest instance so the previous one is cancelled before a new one starts. The
 * dialog and its fragments are built on first open and reused afterwards.
 */
package cn.dorvebex.search.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.task.OnTaskSuccessListener;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.activity.BookmarkListActivity;
import cn.dorvebex.search.account.activity.BrowseHistoryActivity;
import cn.dorvebex.search.account.activity.SearchHistoryActivity;
import cn.dorvebex.search.account.activity.UserMessageActivity;
import cn.dorvebex.search.account.task.UserMsgCountTask;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.activity.SpeechDialogActivity;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.model.CustomPreferencesBean;
import cn.dorvebex.search.preferences.HoldTouchHelper;
import cn.dorvebex.search.preferences.PreferencesBean;
import cn.dorvebex.search.preferences.PreferencesListAdapter;
import cn.dorvebex.search.preferences.PreferencesSelectFragment;
import cn.dorvebex.search.widget.DragRecyclerView;
import cn.dorvebex.search.widget.HorizontalScrollTabView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements PreferencesSelectFragment.ItemSelectedOnClickInterface,View.OnClickListener{
    /**
     * Edit mode flag: a long press sets it true and the OK text sets it back; updateView pushes
     * each change to the adapter and the editor bar.
     */
    private boolean isEditor=false;
    private LinearLayout mAddPreferences;
    private TextView mTextOk;
    private TextView mTextAdd;
    private View mProgress;
    private ImageView mIvRecoder;
    //获取用户消息数任务
    private UserMsgCountTask mGetMsgCountTask;
    /**
     * Set afresh on every onResume from UserUtil.getUserid() > 0; it decides whether the
     * unread-count request runs.
     */
    private boolean is_login=false;
    private View iv_header_msg_unread;
    /**
     * Each task field keeps only the most recently started task so the next start can cancel it; a
     * cancelled AsyncTask gets onCancelled instead of onPostExecute, so its reply is not applied.
     */
    private DeleteReferencesSettingAsyncTask mDeleteReferencesTask;
    private EditorReferencesSettingAsyncTask mEditorReferencesTask;
    private GetPreferencesAsyncTask mGetPreferencesAsyncTask;
    private PreferencesListAdapter preferencesListAdapter;
    private GetAllPreferencesAsyncTask mGetAllPreferencesAsyncTask;
    private TextView mSearchView;
    private RelativeLayout mRlEditor;
    /**
     * Root view of the preferences dialog; null until the dialog is first opened, which the
     * findViewById override relies on.
     */
    private View inflate;
    private ImageView img_back;
    private ViewPager view_pager_content;
    private HorizontalScrollTabView scroll_view;
    private MyFragmentPageAdapter mAdapter;
    private ArrayList<String> title_list;
    /**
     * The dialog's two tab pages in tab order; filled once in initFragment and read by
     * MyFragmentPageAdapter.getItem.
     */
    private List<PreferencesSelectFragment>  fragments = new ArrayList<>();
    private PreferencesSelectFragment searchToolFragment;
    private PreferencesSelectFragment appMiniFragment;
    /**
     * dialog and dialogProgress stay null until the first open, so every task checks
     * dialogProgress for null before touching it.
     */
    private Dialog dialog;
    private View dialogProgress;
    /**
     * Tools shown on the home list; the same instance is handed to the adapter, and click
     * callbacks index into it by adapter position, so it must stay in step with the rows on
     * screen.
     */
    List<CustomPreferencesBean.SecondMenuBean> allPreferencesList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home);
        initViews();
    }


    private void initViews() {
        iv_header_msg_unread = findViewById(R.id.iv_header_msg_unread);
        mIvRecoder = (ImageView) findViewById(R.id.iv_recoder);
        mProgress = findViewById(R.id.progress);
        mTextOk = (TextView) findViewById(R.id.text_ok);
        mTextAdd = (TextView) findViewById(R.id.text_add);
        mRlEditor = (RelativeLayout) findViewById(R.id.rl_editor);
        mSearchView = (TextView) findViewById(R.id.id_nested_scrolling_layout_hangingview);
        mAddPreferences = (LinearLayout) findViewById(R.id.add_preferences);
        mIvRecoder.setOnClickListener(this);
        mTextOk.setOnClickListener(this);
        mTextAdd.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        mAddPreferences.setOnClickListener(this);
        findViewById(R.id.layout_header_msg).setOnClickListener(this);
        initPreferencesListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login is rechecked on every resume so the state follows changes made on other screens;
        // when logged out the unread dot is hidden here, because no count request will run to hide
        // it.
        if (UserUtil.getUserid() >0) {
            is_login=true;
        }else{
            is_login=false;
        }
        if(!is_login){
            iv_header_msg_unread.setVisibility(View.GONE);
        }
        initAsyncTask();
    }
    /**
     * Reloads everything the screen shows: the user's list, the full catalogue and, only when
     * logged in, the unread count. The preference tasks use execute(), which runs on AsyncTask's
     * serial executor, while the count task goes to THREAD_POOL_EXECUTOR so it is not queued
     * behind them.
     */
    private void initAsyncTask(){
        if (mGetPreferencesAsyncTask!=null){
            mGetPreferencesAsyncTask.cancel(true);
        }
        mGetPreferencesAsyncTask = new GetPreferencesAsyncTask();
        mGetPreferencesAsyncTask.execute();
        initAllPreferences();
        if(is_login){
            if (mGetMsgCountTask!=null){
                mGetMsgCountTask.cancel(true);
            }
            mGetMsgCountTask = new UserMsgCountTask(userMsgCntTaskSuccessListener);
            mGetMsgCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Starts an edit request; type, key and method reach the task as params[0], params[1] and
     * params[2]. With "create" only key is sent; with any other method, such as "sort", every key
     * of beanList is sent in list order.
     */
    private void editorAsyncTask(String type,String key,String method,List<CustomPreferencesBean.SecondMenuBean> beanList) {
        if (mEditorReferencesTask!=null){
            mEditorReferencesTask.cancel(true);
        }
        mEditorReferencesTask = new EditorReferencesSettingAsyncTask(beanList);
        mEditorReferencesTask.execute(type,key,method);
    }
    /**
     * Builds the draggable home list. The adapter reports deletes, taps and reorders through the
     * interface set below, and long presses arrive through onItemTouchEvent.
     */
    private void initPreferencesListView() {
        //获取recycleView展示列表
        DragRecyclerView list_recyclerView = findViewById(R.id.list_recyclerView);
        //设置recycleView不去制定item的大小，而是由item本身去确定
        list_recyclerView.setHasFixedSize(false);
        list_recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        //初始化adapter
        preferencesListAdapter = new PreferencesListAdapter(mContext,allPreferencesList);
        // Starts outside edit mode; updateView passes each later change of isEditor.
        preferencesListAdapter.setEditor(isEditor);
        preferencesListAdapter.setItemDeleteOnClickInterface(new PreferencesListAdapter.ItemDeleteOnClickInterface() {
            @Override
            public void onItemDeleteClick(int position) {
                HashMap<String, String> map = new HashMap<String, String>();
                // position indexes allPreferencesList, so the delete sends the tapped row's key;
                // the list itself only changes after the server answers 200 and initAsyncTask
                // reloads it.
                map.put("detail",allPreferencesList.get(position).getName());
                StatServiceUtil.statService(AppApplication.app, "home_tool_delete_click", "首页-偏好设置-删除工具点击", map);
                if (mDeleteReferencesTask!=null){
                    mDeleteReferencesTask.cancel(true);
                }
                mDeleteReferencesTask = new DeleteReferencesSettingAsyncTask();
                mDeleteReferencesTask.execute(allPreferencesList.get(position).getKey());
            }

            @Override
            public void onItemClick(int position) {
                // A tap opens a screen chosen by the row's key; any key other than the four below
                // does nothing.
                String name=allPreferencesList.get(position).getName();
                String key=allPreferencesList.get(position).getKey();
                if(key.equals("search_history")){
                    StatServiceUtil.statService(AppApplication.app, "home_searchhistory_click", "首页-搜索历史点击");
                    Intent intent=new Intent(mContext, SearchHistoryActivity.class);
                    intent.putExtra("title",name);
                    mContext.startActivity(intent);
                }else if(key.equals("bookmark_history")){
                    StatServiceUtil.statService(AppApplication.app, "home_bookmark_click", "首页-我的书签点击");
                    Intent intent=new Intent(mContext, BookmarkListActivity.class);
                    intent.putExtra("title",name);
                    mContext.startActivity(intent);
                }else if(key.equals("recent_view")){
                    StatServiceUtil.statService(AppApplication.app, "home_history_click", "首页-近期浏览点击");
                    Intent intent=new Intent(mContext, BrowseHistoryActivity.class);
                    // Browse history gets a fixed title instead of the row name, and hot search
                    // gets no title extra at all.
                    intent.putExtra("title","浏览历史");
                    mContext.startActivity(intent);
                }else if(key.equals("hot_search")){
                    StatServiceUtil.statService(AppApplication.app, "home_rank_click", "首页-热搜榜点击");
                    Intent intent=new Intent(mContext, HotSearchActivity.class);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onRefreshData(List<CustomPreferencesBean.SecondMenuBean> beanList) {
                // Called after a drag with the reordered list; type and key are empty because a
                // sort sends the full key list instead of one key.
                editorAsyncTask("","","sort",beanList);
            }
        });//初始化adapter点击回调
        // Dragging is enabled on the view, but a drag is only started from onLongPress while in
        // edit mode.
        list_recyclerView.dragEnable(true) //设置是否允许拖动ture、false
                .showDragAnimation(true)
                .setDragAdapter(preferencesListAdapter)
                //设置触摸事件监听，可监听到onItemClick和onLongPress们
                .bindEvent(onItemTouchEvent);
    }
    /**
     * R.id.view_pager exists only in the dialog layout, so once inflate is set that id is looked
     * up there and the result is returned even if null; before the first open, and for every other
     * id, the activity's own layout is searched.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        // 优先搜索dialog的view
        if (id == R.id.view_pager) {
            if (inflate != null) {
                return inflate.findViewById(id);
            }
        }
        return super.findViewById(id);
    }
    /**
     * Callback from either dialog tab. isAdded true means the tool is already on the user's list,
     * so the tap deletes it by key; otherwise it is created, with the tag the fragment passes used
     * as the type.
     */
    @Override
    public void onSelectedItemClick(String tag, String key, String name, boolean isAdded) {
        //添加或删除工具
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("detail",name);
        if(isAdded){
            StatServiceUtil.statService(AppApplication.app, "home_tool_delete_click", "首页-偏好设置-删除工具点击", map);
            if (mDeleteReferencesTask!=null){
                mDeleteReferencesTask.cancel(true);
            }
            mDeleteReferencesTask = new DeleteReferencesSettingAsyncTask();
            mDeleteReferencesTask.execute(key);
        }else{
            // A create sends only this key; the list is kept by the task for its non-200 branch.
            editorAsyncTask(tag,key,"create",allPreferencesList);
            StatServiceUtil.statService(AppApplication.app, "home_tool_add_click", "首页-偏好设置-添加工具点击", map);
        }

    }
    /**
     * One listener serves the home views and the dialog's back button; img_back only gets this
     * listener in initFragment, so dialog is set whenever that case runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_recoder:
                StatServiceUtil.statService(AppApplication.app, "home_speech_click", "首页-语音搜索点击");
                showDialogSpeech();
                break;
            case R.id.text_ok:
                // Leaving edit mode only hides the editor bar and updates the adapter; reorders
                // were already sent through onRefreshData.
                isEditor=false;
                updateView();
                break;
            case R.id.text_add:
            case R.id.add_preferences://添加偏好设置
                StatServiceUtil.statService(AppApplication.app, "home_custom_click", "首页-偏好设置点击");
                initPreferencesDialog();
                break;
            case R.id.img_back:
                dialog.dismiss();
                break;
            case R.id.id_nested_scrolling_layout_hangingview://搜索
                StatServiceUtil.statService(AppApplication.app, "searchtab_click", "首页-搜索框点击");
                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_header_msg://系统消息
                StatServiceUtil.statService(AppApplication.app, "home_systemmsg_click", "首页-系统消息点击");
                // Messages need a signed-in user; otherwise the login intent is started for result
                // with request code 1, and a null intent does nothing.
                if (UserUtil.getUserid() > 0) {
                    Intent intentMsg = new Intent(HomeActivity.this, UserMessageActivity.class);
                    startActivity(intentMsg);
                } else {
                    //未登录，则前往登录页面
                    Intent intent3 = AccountUtil.getLoginIntent(mContext, "HomeActivity", "首页-系统消息", null, null, false);
                    if (intent3 != null) {
                        ((Activity) mContext).startActivityForResult(intent3, 1);
                    }
                }
                break;
        }
    }
    private void updateView() {
        if(isEditor){
            mRlEditor.setVisibility(View.VISIBLE);
        }else{
            mRlEditor.setVisibility(View.GONE);
        }
        preferencesListAdapter.setEditor(isEditor);
    }

    //弹出偏好设置弹窗
    private void initPreferencesDialog() {
        // Built once: later opens only call show(), so the tab pages and their loaded data persist
        // between openings.
        if (dialog == null) {
            dialog = new Dialog(mContext,R.style.dialog_translucent);
            Window window = dialog.getWindow();
            //底部弹出
            window.setGravity(Gravity.BOTTOM);
            //动画弹出
            window.setWindowAnimations(R.style.dialog_bottom_animation);
            inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_preferences, null);
            dialog.setContentView(inflate);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            // initFragment reads views from inflate, so it must run after the layout is inflated
            // and set as content.
            initFragment();
        }
        dialog.show();
    }
    /**
     * Titles, fragments and the data array read in GetAllPreferencesAsyncTask share one order:
     * index 0 is the search tools page and index 1 the mini apps page.
     */
    private void initFragment() {
        //tab标题
        title_list=new ArrayList<>();
        title_list.add("搜索工具");
        title_list.add("小应用");
        //ui控件
        view_pager_content = inflate.findViewById(R.id.view_pager);
        scroll_view = inflate.findViewById(R.id.scroll_view);
        img_back = inflate.findViewById(R.id.img_back);
        dialogProgress = inflate.findViewById(R.id.dialog_progress);
        img_back.setOnClickListener(this);
        scroll_view .setViewPager(view_pager_content);
        scroll_view.setAnim(true);
        scroll_view.setAllTitle(title_list);
        // 初始化fragment
        searchToolFragment = PreferencesSelectFragment.newInstance("preferences","搜索工具",this);
        appMiniFragment = PreferencesSelectFragment.newInstance("tools","小应用",this);
        fragments.add(searchToolFragment);
        fragments.add(appMiniFragment);
        // The activity's FragmentManager looks up the pager container by id through the activity's
        // findViewById, which the override redirects to the dialog view.
        mAdapter=new MyFragmentPageAdapter(getSupportFragmentManager());
        view_pager_content.setAdapter(mAdapter);
        // Runs the catalogue request again now that the fragments exist; a run started from
        // onResume before the first open had no fragments to fill.
        initAllPreferences();
    }
    private void initAllPreferences() {
        if (mGetAllPreferencesAsyncTask!=null){
            mGetAllPreferencesAsyncTask.cancel(true);
        }
        mGetAllPreferencesAsyncTask = new GetAllPreferencesAsyncTask();
        mGetAllPreferencesAsyncTask.execute();
    }
    /**
     * Unread-count reply: a non-empty err_msg or a missing data object leaves the dot as it was;
     * otherwise a new_notice_cnt above 0 shows it, and 0 or a missing count hides it.
     */
    private final OnTaskSuccessListener userMsgCntTaskSuccessListener = new OnTaskSuccessListener(){

        @Override
        public void onTaskSuccessListener(JSONObject response) {
            if (response!=null){
                if (!TextUtils.isEmpty(response.optString("err_msg"))){
                    return;
                }
                JSONObject data = response.optJSONObject("data");

                if (data != null) {
                    if(data.optInt("new_notice_cnt") > 0){
                        iv_header_msg_unread.setVisibility(View.VISIBLE);
                    }else{
                        iv_header_msg_unread.setVisibility(View.GONE);

                    }
                }


            }
        }

    };
    public void showDialogSpeech(){
        Intent i = new Intent(HomeActivity.this, SpeechDialogActivity.class);
        i.putExtra("detail_from","searchtab_speech_click");
        startActivity(i);
    }


    /**
     * Pager adapter over the shared fragments list built in initFragment.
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
        public int getCount() {
            // Fixed at two to match the fragments added in initFragment; getItem would throw if
            // fewer were present.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are rebuilt rather than reused.
            return POSITION_NONE;
        }

    }

    /**
     * 获取搜索首页设置列表
     */
    private class GetPreferencesAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;


        /**
         * Loads the user's own list. A reply with code "200" and a data object replaces
         * allPreferencesList with the parsed second_menu; any other reply empties it; a parse
         * failure only shows the error text.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = DorvebexSearchApi.getReferencesSetting(DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
             // A null result, as after a failed request, returns without touching the list.
             if(result == null){
                return;
            }
            if (mException!=null){
                SnackbarUtil.showSingletonShort(mContext,mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte ptext[] = result.getBytes("UTF-8");
                String value = new String(ptext, "UTF-8");
                JSONObject json = new JSONObject(value);
                if(json.optString("code").equals("200")&&json.optJSONObject("data")!=null){
                    allPreferencesList.clear();
                    CustomPreferencesBean beanList=new Gson().fromJson(json.getString("data"),CustomPreferencesBean.class);
                    allPreferencesList.addAll(beanList.getSecond_menu());
                    preferencesListAdapter .setDataList(allPreferencesList);
                }else{
                    allPreferencesList.clear();
                    preferencesListAdapter .setDataList(allPreferencesList);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext,e.getMessage());
            }

        }
    }
    //获取设置列表
    private class GetAllPreferencesAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        /**
         * Shows the dialog spinner only once the dialog exists; the run from onResume before the
         * first open has none to show.
         */
        @Override
        protected void onPreExecute() {
            if (dialogProgress!=null){
                dialogProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = DorvebexSearchApi.getAllReferencesSetting(DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialogProgress!=null){
                dialogProgress.setVisibility(View.GONE);
            }
            if(result == null){
                return;
            }
            if (mException!=null){
                SnackbarUtil.showSingletonShort(mContext,mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte ptext[] = result.getBytes("UTF-8");
                String value = new String(ptext, "UTF-8");
                JSONObject json = new JSONObject(value);

                // The data array needs at least two entries: entry 0 feeds the search tools tab
                // and entry 1 the mini apps tab; a shorter array throws and lands in the catch.
                // Fragments still null before the first open are skipped.
                if(json.optString("code").equals("200")){
                    JSONArray dataArray = json.getJSONArray("data");
                    PreferencesBean searchToolArray=new Gson().fromJson(dataArray.getString(0),PreferencesBean.class);
                    PreferencesBean app_miniArray=new Gson().fromJson(dataArray.getString(1),PreferencesBean.class);
                    if (searchToolFragment!=null){
                        searchToolFragment.setData(searchToolArray);
                    }
                    if (appMiniFragment!=null){
                        appMiniFragment.setData(app_miniArray);
                    }
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext,e.getMessage());
            }

        }
    }

    /**
     * Outside edit mode a long press only switches to edit mode; inside it, the adapter's
     * onItemDrag decides whether that row may move, and only then does the drag start. onItemClick
     * here does nothing.
     */
    HoldTouchHelper.OnItemTouchEvent onItemTouchEvent = new HoldTouchHelper.OnItemTouchEvent() {
        @Override
        public void onLongPress(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position) {
            if(isEditor){
                if (((PreferencesListAdapter) recyclerView.getAdapter()).onItemDrag(position))
                    ((DragRecyclerView) recyclerView).startDrag(viewHolder);
            }else{
                isEditor=true;
                updateView();
            }

        }

        @Override
        public void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position) {
        }
    };
    /**
     * Sends a create or sort request. beanList is the list given at construction, used for the
     * sort body and for the non-200 branch.
     */
    private class EditorReferencesSettingAsyncTask extends AsyncTask<String, Integer, String> {

        private Exception mException;
        private List<CustomPreferencesBean.SecondMenuBean> beanList;
        public EditorReferencesSettingAsyncTask(List<CustomPreferencesBean.SecondMenuBean> beanList) {
            this.beanList = beanList;
        }

        @Override
        protected void onPreExecute() {
            if (dialogProgress!=null){
                dialogProgress.setVisibility(View.VISIBLE);
            }
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                //前两个参数是type key 第三个是进行的操作这里只用到create和 sort
                JSONArray jsonArray=new JSONArray();
                // Example: a sort over rows keyed search_history, hot_search sends
                // ["search_history","hot_search"]; a create with key hot_search sends
                // ["hot_search"]. The type from params[0] and the method are sent alongside the
                // array.
                if(params[2].equals("create")){
                    jsonArray.put(params[1]);
                }else{
                    for(int i=0;i<beanList.size();i++){
                        jsonArray.put(beanList.get(i).getKey());
                    }
                }
                result = DorvebexSearchApi.editorReferencesSetting(params[0],params[2],jsonArray,DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both spinners are hidden before any early return, so a failed request does not leave
            // them showing.
            mProgress.setVisibility(View.GONE);
            if (dialogProgress!=null){
                dialogProgress.setVisibility(View.GONE);
            }
            if(result == null){
                return;
            }
            if (mException!=null){
                SnackbarUtil.showSingletonShort(mContext,mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte ptext[] = result.getBytes("UTF-8");
                String value = new String(ptext, "UTF-8");
                JSONObject json = new JSONObject(value);
                // On 200 the whole screen reloads from the server rather than patching the list
                // locally.
                if(json.optString("code").equals("200")){
                    initAsyncTask();
                }else{
                    // On any other code the field is pointed at the list this task was given; the
                    // adapter is not refreshed here.
                    allPreferencesList=beanList;
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext,e.getMessage());
            }

        }
    }
    /**
     * Removes one tool by the key in params[0]; on a 200 reply the screen reloads through
     * initAsyncTask, otherwise the list stays as it was.
     */
    private class DeleteReferencesSettingAsyncTask extends AsyncTask<String, Integer, String> {

        private Exception mException;


        /**
         * Shows the home spinner and, once the dialog exists, its spinner too, since deletes start
         * from either place.
         */
        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
            if (dialogProgress!=null){
                dialogProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = DorvebexSearchApi.deleteReferencesSetting(params[0],DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);
            if (dialogProgress!=null){
                dialogProgress.setVisibility(View.GONE);
            }
            if(result == null){
                return;
            }
            if (mException!=null){
                SnackbarUtil.showSingletonShort(mContext,mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte ptext[] = result.getBytes("UTF-8");
                String value = new String(ptext, "UTF-8");
                JSONObject json = new JSONObject(value);
                if(json.optString("code").equals("200")){
                    initAsyncTask();
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext,e.getMessage());
            }

        }
    }

}
