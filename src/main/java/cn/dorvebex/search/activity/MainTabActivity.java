/*
 * Hosts the home, found and account screens as tabs of a TabHost, with each tab running its own
 * activity, and keeps a row of radio buttons in step with the current tab. Clicks on the buttons
 * go through one shared listener that clears all the buttons, switches tab by tag, checks the
 * tapped button and logs a stat event; the speech icon opens SpeechDialogActivity instead. On
 * create, device and push details are uploaded when a network is present. The back key needs two
 * presses within two seconds to quit.
 */
package cn.dorvebex.search.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.activity.AccountHomeActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.found.activity.FoundActivity;
import cn.dorvebex.search.home.activity.HomeActivity;
import cn.dorvebex.search.receiver.UserDevicePostTask;
import cn.dorvebex.search.receiver.UserPushInfoPostTask;

import java.util.Timer;
import java.util.TimerTask;

public class MainTabActivity extends TabActivity {
    /**
     * Tab tags used both when the tabs are added in setupIntent and when switching in the click
     * listener, so the two must match.
     */
    public static final String TAB_HOME = "tab_home";
    public static final String TAB_FOUND = "tab_found";
    public static final String TAB_USER = "tab_user";
    private static final String TAG = MainTabActivity.class.getName();

    private Activity mContext;

    private TabHost mTabHost;
    private RadioButton main_tab_radio_home;
    private RadioButton main_tab_radio_found;
    private RadioButton main_tab_radio_user;
    private ImageView iv_main_tab_speech;
    /**
     * True during the two seconds after a first back press; a Timer thread clears it.
     */
    private boolean isExit = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from another screen counts as a new home view.
        StatServiceUtil.statService(
                AppApplication.app,
                "home_view",
                "进入首页"
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        mContext = MainTabActivity.this;
        initViews();
        initListeners();
        // The tabs must exist before one can be selected by tag, so setupIntent runs before the
        // home tab is chosen and its button checked.
        setupIntent();
        mTabHost.setCurrentTabByTag(TAB_HOME);
        main_tab_radio_home.setChecked(true);
        // 上报设备信息与推送信息
        int network = DeviceUtil.getNetworkState(mContext);
        // With a network state of 0 nothing is uploaded, and this class does not retry the uploads
        // later.
        if (network != 0) {
            long userid = UserUtil.getUserid();
            (new UserDevicePostTask(mContext, userid)).execute();
           (new UserPushInfoPostTask(mContext, userid)).execute();
        }
    }

    /** 按2次退出App方式 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is consumed; its up event and all other keys go to the
        // default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitBy2Click();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void initViews() {
        this.mTabHost = this.getTabHost();
        this.main_tab_radio_home = this.findViewById(R.id.main_tab_radio_home);
        this.main_tab_radio_found = this.findViewById(R.id.main_tab_radio_found);
        this.main_tab_radio_user = this.findViewById(R.id.main_tab_radio_user);
        this.iv_main_tab_speech = this.findViewById(R.id.iv_main_tab_speech);
        // The light status bar flag draws dark icons, and the layout fullscreen flag lets content
        // sit under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void initListeners() {
        this.main_tab_radio_home.setOnClickListener(this.onClickListener);
        this.main_tab_radio_found.setOnClickListener(this.onClickListener);
        this.main_tab_radio_user.setOnClickListener(this.onClickListener);
        this.iv_main_tab_speech.setOnClickListener(this.onClickListener);
    }

    private void setupIntent() {
        Intent intentHome = new Intent(this, HomeActivity.class);
        TabHost.TabSpec tabSpecHome = mTabHost.newTabSpec(TAB_HOME);
        tabSpecHome.setIndicator(mContext.getText(R.string.main_tab_text_home));
        tabSpecHome.setContent(intentHome);
        mTabHost.addTab(tabSpecHome);

        Intent intentFound = new Intent(this, FoundActivity.class);
        TabHost.TabSpec tabSpecFound = mTabHost.newTabSpec(TAB_FOUND);
        tabSpecFound.setIndicator(mContext.getText(R.string.main_tab_text_found));
        tabSpecFound.setContent(intentFound);
        mTabHost.addTab(tabSpecFound);

        Intent intentUser = new Intent(this, AccountHomeActivity.class);
        TabHost.TabSpec tabSpecUser = mTabHost.newTabSpec(TAB_USER);
        tabSpecUser.setIndicator(mContext.getText(R.string.main_tab_text_user));
        tabSpecUser.setContent(intentUser);
        mTabHost.addTab(tabSpecUser);

        // The tab indicators are made non-focusable so that they cannot take focus.
        TabWidget tw = mTabHost.getTabWidget();
        if (tw != null) {
            int count = tw.getChildCount();
            for (int i = 0; i < count; i++) {
                View tabView = tw.getChildAt(i);
                tabView.setFocusable(false);
            }
        }
    }

    private void resetTab() {
        // Every button is unchecked before one is checked, so only the tapped button ends up
        // checked.
        main_tab_radio_home.setChecked(false);
        main_tab_radio_found.setChecked(false);
        main_tab_radio_user.setChecked(false);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab button follows the same order: clear, switch tab, check, then log; the
            // speech icon does not change the tab.
            switch (v.getId()) {
                case R.id.main_tab_radio_home:
                    resetTab();
                    mTabHost.setCurrentTabByTag(TAB_HOME);
                    main_tab_radio_home.setChecked(true);
                    StatServiceUtil.statService(
                            AppApplication.app,
                            "home_homebutton_click",
                            "首页-首页点击"
                    );
                    break;
                case R.id.main_tab_radio_found:
                    resetTab();
                    mTabHost.setCurrentTabByTag(TAB_FOUND);
                    main_tab_radio_found.setChecked(true);
                    StatServiceUtil.statService(
                            AppApplication.app,
                            "home_found_click",
                            "首页-发现点击"
                    );
                    break;
                case R.id.main_tab_radio_user:
                    resetTab();
                    mTabHost.setCurrentTabByTag(TAB_USER);
                    main_tab_radio_user.setChecked(true);
                    StatServiceUtil.statService(
                            AppApplication.app,
                            "home_account_click",
                            "首页-我的点击"
                    );
                    break;
                case R.id.iv_main_tab_speech:
                    showDialogSpeech();
                    break;
                default:
                    break;
            }
        }
    };

    private void exitBy2Click() {
        // Example: a press at 0 s sets isExit and schedules its reset at 2 s. A second press at
        // 1.5 s finishes and exits, while one at 2.5 s only shows the message again.
        Timer tExit = null;
        if (!isExit) {
            isExit = true; // 准备退出
            SnackbarUtil.showSingletonShort(this, "再滑一次退出医搜");
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后取消退出状态
        } else {
            finish();
            // System.exit(0) ends the whole process after finishing, not just this activity.
            System.exit(0);
        }
    }

    private void showDialogSpeech() {
        // Speech input runs in its own activity, started over the tabs.
        Intent intent = new Intent(this, SpeechDialogActivity.class);
        startActivity(intent);
    }
}
