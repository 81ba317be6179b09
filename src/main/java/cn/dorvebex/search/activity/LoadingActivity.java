/*
 * Runs the splash screen. It fetches the current privacy-policy state in a background task and
 * decides whether the user must accept the policy again. Only after consent does it start the
 * analytics and sharing SDKs, register push and move on. Consent comes either from stored flags or
 * from PolicyDialogActivity through onActivityResult, and without it the activity finishes. After
 * stored consent the move is delayed two seconds through uiHandler, while after a fresh consent it
 * happens at once; openMainApp then shows two intro fragments on first launch or opens
 * MainTabActivity.
 */
package cn.dorvebex.search.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexPromotionApi;
import cn.dorvebex.search.common.util.AppUtil;
import cn.dorvebex.search.common.util.SharedManager;

import com.baidu.mobstat.StatService;
import com.huawei.hms.push.HmsMessaging;
import com.mob.MobSDK;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 加载页
 */
public class LoadingActivity extends AppCompatActivity implements IntroductionFragment.OpenYSOnClickInterface {
    private static final String TAG = LoadingActivity.class.getName();
    /**
     * Request code for PolicyDialogActivity; loadApp and the policy task both start it with this
     * code, so onActivityResult handles the answer in one place.
     */
    private static final int REQEUST_CODE_POLICY = 2001;
    /**
     * Static, so it is shared by every instance of this activity; onDestroy clears all of its
     * pending callbacks, including any posted by another instance.
     */
    private static Handler mTimeHandler = new Handler(Looper.getMainLooper());
    /**
     * Intro pages read by MyFragmentPageAdapter.getItem; openMainApp fills this list before it
     * sets the adapter.
     */
    private List<IntroductionFragment> fragments = new ArrayList<>();
    private static final int AD_SHOW_SECOND = 5;
    private Activity mContext;
    private FrameLayout layout_ad;
    private ImageView iv_ad;
    private TextView tv_skip;
    private PrivacyPolicyTask mPrivacyPolicyTask;
    /**
     * Entry source taken from the launch extras in handlerSkipLogic.
     */
    private String from;
    private Runnable time_runnable;
    private int time_limit = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UI处理
        Window window = getWindow();
        // The translucent flags are cleared so that the transparent bar colours set below take
        // effect, while the layout flags still let content draw under the status and navigation
        // bars.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 设置状态栏、导航栏透明
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // API 21+ 需显式设置透明色
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        //设置内容视图
        setContentView(R.layout.app_loading);
        // 组件初始化
        mContext = this;
        initViews();
        initListeners();
        // 获取隐私政策参数
        mPrivacyPolicyTask = new PrivacyPolicyTask();
        mPrivacyPolicyTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending open messages are dropped so that openMainApp cannot run on a destroyed
        // activity.
        uiHandler.removeCallbacksAndMessages(null);
        mTimeHandler.removeCallbacksAndMessages(null);
        if (mPrivacyPolicyTask != null) {
            // Once the task is cancelled, AsyncTask does not call onPostExecute, so no policy
            // dialog or SDK start follows a destroyed screen.
            mPrivacyPolicyTask.cancel(true);
            mPrivacyPolicyTask = null;
        }
    }

    // UI线程更新
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // A what of 1 opens the next screen and a what of 2 closes this one; any other value
            // is ignored.
            switch (msg.what) {
                case 1: {
                    openMainApp();
                    break;
                }
                case 2: {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQEUST_CODE_POLICY: {
                // Only an accepted policy initialises the SDKs and continues, and any other result
                // closes the app.
                if (resultCode == RESULT_OK) {
                    // After a fresh consent the SDKs start here and openMainApp is called directly
                    // instead of through the delayed message, so there is no two-second wait and
                    // the skip text stays inactive.
                    initThirdSdk();
                    // 推送Push轻量版
                    pushStartWork();
                    // 加载页跳转
                    openMainApp();
                } else {
                    finish();
                }
                break;
            }
            // A result for any other request code also closes the splash screen.
            default:
                finish();
        }
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        layout_ad = findViewById(R.id.layout_ad);
        tv_skip = findViewById(R.id.tv_skip);
        iv_ad = findViewById(R.id.iv_ad);
    }

    private void initListeners() {
        // 跳过广告
        tv_skip.setOnClickListener(view -> {
            // Skip acts only once consent has scheduled the delayed open; it removes that pending
            // open, so openMainApp does not run a second time after a skip.
            if (!uiHandler.hasMessages(1)) return;
            uiHandler.removeMessages(1);
            openMainApp();
        });
        iv_ad.setOnClickListener(view -> {
        });
    }


    /**
     * 初始化第三方SDK
     */
    private void initThirdSdk() {
        // 用户行为分析
        StatService.setAuthorizedState(mContext, true);
        // Analytics is started only after it has been marked authorised above; this method runs
        // only on paths where consent is already stored or has just been given.
        StatService.start(mContext);
        // ShareSDK：提交政策协议结果的方法
        MobSDK.submitPolicyGrantResult(true, null);
    }

    /**
     * 跳过逻辑处理
     */
    private void handlerSkipLogic() {
        // 1:判断intent、intent.data,intent.extra，由3种（超链接、小程序、推送）进入APP
        Intent intent = getIntent();
        // Every branch below posts the same open message 2000 ms later, so the link, mini-program,
        // push and default entries differ only in whether "from" is read; for example, a push
        // launch with no data stores "push" and still waits two seconds.
        Uri uri = intent.getData();
        Bundle bundle = intent.getExtras();
        String platformId = null;
        if (bundle != null) {
            platformId = bundle.getString("platformId");
        }
        // 无Data信息、无platform信息
        if (uri == null && !"wechat".equals(platformId)) {
            // 获取From信息
            if (bundle != null) {
                from = bundle.getString("from");
            }
            if ("push".equals(from)) { // 定制逻辑
                uiHandler.sendEmptyMessageDelayed(1, 2000);
            } else { // 全局广告页展示
                uiHandler.sendEmptyMessageDelayed(1, 2000);
            }
        } else {
            uiHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    private void loadApp() {
        // Fallback used when the server gives no usable answer. Both stored flags must be true to
        // skip the dialog, so with "is_agreed_privacy" true but "is_agreed_privacy_new" false the
        // policy dialog is still shown.
        boolean isAgreedPrivacy = SharedManager.appConfig.getBoolean("is_agreed_privacy", false);
        boolean isAgreedPrivacyNew = SharedManager.appConfig.getBoolean("is_agreed_privacy_new", false);
        if (!isAgreedPrivacy || !isAgreedPrivacyNew) {
            Intent intent = new Intent(mContext, PolicyDialogActivity.class);
            startActivityForResult(intent, REQEUST_CODE_POLICY);
        } else {
            initThirdSdk();
            // 推送Push轻量版
            pushStartWork();
            // 加载页跳转
            handlerSkipLogic();
        }
    }

    /**
     * 获取隐私政策参数
     */
    class PrivacyPolicyTask extends AsyncTask<Object, Integer, String> {
        /**
         * Holds a failure from the background thread so that onPostExecute, which runs on the main
         * thread, can fall back to loadApp.
         */
        private Exception mException;

        public PrivacyPolicyTask() {
        }

        @Override
        protected String doInBackground(Object... voids) {
            String result = null;
            try {
                // Sends the stored policy version, which is empty when none was saved, together
                // with the app version name; the reply is parsed in onPostExecute.
                String verChanId = SharedManager.appConfig.getString("privacy_version", "");
                String version = AppUtil.getVerName(getApplicationContext());
                result = DorvebexPromotionApi.getPrivacyPolicy(verChanId, version);
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // 请求失败或无结果时直接加载
            if (mException != null) {
                loadApp();
                return;
            }
            if (TextUtils.isEmpty(s)) {
                loadApp();
                return;
            }
            try {
                JSONObject json = new JSONObject(s);
                String errMsg = json.optString("err_msg");
                // A non-empty err_msg also falls back to the stored-flag check in loadApp.
                if (!TextUtils.isEmpty(errMsg)) {
                    loadApp();
                    Log.e(TAG, errMsg);
                    return;
                }

                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    int showAgainFlag = data.optInt("is_show_again", 0); // 0不需要再弹框，1需要再弹框
                    String url = data.optString("url");
                    String verChanId = data.optString("version");
                    // A positive flag shows the dialog with the new address, version and update
                    // description, even when both stored flags are true.
                    if (showAgainFlag > 0) {
                        String content = data.optString("popup_desc");
                        Bundle bundle = new Bundle();
                        bundle.putString("privacy_url", url);
                        bundle.putString("privacy_version", verChanId);
                        bundle.putString("privacy_upd_desc", content);
                        Intent intent = new Intent(mContext, PolicyDialogActivity.class);
                        intent.putExtras(bundle);
                        LoadingActivity.this.startActivityForResult(intent, REQEUST_CODE_POLICY);
                    } else {
                        // 只针对旧客户端逻辑
                        boolean isAgreedPrivacy = SharedManager.appConfig.getBoolean("is_agreed_privacy", false);
                        boolean isAgreedPrivacyNew = SharedManager.appConfig.getBoolean("is_agreed_privacy_new", false);
                        if (!isAgreedPrivacy || !isAgreedPrivacyNew) {
                            String content = data.optString("popup_desc");
                            Bundle bundle = new Bundle();
                            bundle.putString("privacy_url", url);
                            bundle.putString("privacy_version", verChanId);
                            // The update description is attached only for a user who accepted the
                            // earlier policy. With is_agreed_privacy true and the new flag false
                            // the dialog gets popup_desc, while a user with neither flag gets the
                            // plain dialog.
                            if (isAgreedPrivacy) {
                                bundle.putString("privacy_upd_desc", content);
                            }
                            Intent intent = new Intent(mContext, PolicyDialogActivity.class);
                            intent.putExtras(bundle);
                            LoadingActivity.this.startActivityForResult(intent, REQEUST_CODE_POLICY);
                        } else {
                            // Both flags are already true and no re-show was requested, so this
                            // follows the same consent path as loadApp.
                            initThirdSdk();
                            // 推送Push轻量版
                            pushStartWork();
                            // 加载页跳转
                            handlerSkipLogic();
                        }
                    }
                } else {
                    // A reply without a data object is handled like a failed request.
                    loadApp();
                }
            } catch (Exception e) {
                // Malformed JSON, or any other error in this handler, also ends in loadApp.
                loadApp();
                Log.e(TAG, e.toString());
            }
        }
    }


    /**
     * 首次跳转引导页
     */
    private void openMainApp() {
        // 是否首次打开应用
        boolean flag = SharedManager.firstOpenApp.getBoolean("is_first_open_app", true);
        // The key defaults to true, so a fresh install sees the intro; openYiSouClick is where it
        // is set to false.
        if (flag) {
            ViewPager viewPager = findViewById(R.id.view_pager);
            viewPager.setVisibility(View.VISIBLE);
            // This activity is passed as the callback, so either button on either page ends in
            // openYiSouClick.
            IntroductionFragment oneFragment = IntroductionFragment.newInstance("one", this);
            IntroductionFragment twoFragment = IntroductionFragment.newInstance("two", this);
            fragments.add(oneFragment);
            fragments.add(twoFragment);
            MyFragmentPageAdapter myFragmentPageAdapter = new
                    MyFragmentPageAdapter(getSupportFragmentManager());
            viewPager.setAdapter(myFragmentPageAdapter);
        } else {
            Intent intent = new Intent(mContext, MainTabActivity.class);
            startActivity(intent);
            // The splash screen is finished so that pressing back in the main tabs does not return
            // here.
            finish();
        }
    }

    public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two pages that openMainApp adds.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on a data-set change and
            // rebuild it.
            return POSITION_NONE;
        }
    }

    @Override
    public void openYiSouClick() {
        // 将是否是第一次打开标记为false
        SharedManager.firstOpenApp.edit().putBoolean("is_first_open_app", false).apply();
        // The flag is written before leaving, so later launches go straight to MainTabActivity.
        startActivity(new Intent(mContext, MainTabActivity.class));
        finish();
    }

    // 是否运行在主进程
    private boolean shouldInit() {
        // Returns true only when a running process has this process's pid and a name equal to the
        // package name, which means the code runs in the default app process; with no match it
        // returns false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 方式 Push 轻量版 （小米\华为）
     */
    private void pushStartWork() {
        // 仅在开启接收推送时注册
        int mesSetting = SharedManager.userSetting.getInt("user_setting_receive_push", 1);
        // The receive-push setting defaults to 1 when unset, so push is registered unless the
        // setting is 0 or less.
        if (mesSetting > 0) {
            // 网络不在线不对第三方平台注册
            int network = DeviceUtil.getNetworkState(mContext);
            // A network state of 0 skips registration altogether, and this activity does not retry
            // it.
            if (network == 0) {
                return;
            }
            // 注册Push服务厂商
            String deviceCompany = Build.MANUFACTURER.toLowerCase();
            // Matched against the lower-cased manufacturer: "huawei" enables HMS auto-init, and
            // every other value, "xiaomi" included, registers MiPush with the app id and key from
            // resources, but only in the main process.
            switch (deviceCompany) {
                case "huawei":
                    // 开启华为推送服务
                    HmsMessaging.getInstance(getApplicationContext())
                            .setAutoInitEnabled(true);
                    break;
                // 小米Push
                case "xiaomi":
                    // 小米注册
                    if (shouldInit()) {
                        MiPushClient.registerPush(getApplicationContext(), getString(R.string.mi_push_app_id),
                                getString(R.string.mi_push_app_key));
                    }
                    break;
                default: {
                    // 其他厂商同样使用小米推送
                    if (shouldInit()) {
                        MiPushClient.registerPush(getApplicationContext(), getString(R.string.mi_push_app_id),
                                getString(R.string.mi_push_app_key));
                    }
                    break;
                }
            }
        }
    }
}
