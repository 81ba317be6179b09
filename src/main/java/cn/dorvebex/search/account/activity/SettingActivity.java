/*
 * Settings screen that opens the profile, account management, permissions, agreement and privacy
 * pages, switches push delivery, clears the cache and checks for a new version. Login state comes
 * from the stored user token in onResume and is kept in is_login. Each click handler checks it to
 * choose between the login screen and the target page. The push switch saves its state under
 * "user_setting_receive_push" in SharedManager.userSetting; that key is read when the views are
 * built and again in onDestroy, where the vendor push service is turned on or off to match. The
 * version check task is kept in a field so a later click or onDestroy can cancel it.
 */
package cn.dorvebex.search.account.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dorvebex.android.account.activity.UserInfoActivity;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.FileUtil;
import cn.dorvebex.android.task.CheckNewVersionTask;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.activity.AboutUsActivity;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.activity.ViewWebActivity;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.PathUtil;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.service.ClearCacheService;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.push.HmsMessaging;
import com.quick.jsbridge.bean.QuickBean;
import com.quick.jsbridge.view.QuickWebLoader;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    //请求码
    private static final int REQUEST_CODE_LOGIN     = 1;

    /**
     * Visible only while a user token exists; setViewsAboutLogin switches it on each resume.
     */
    private LinearLayout layout_logout;
    private TextView tv_cache_size;
    private CheckBox cb_push;//推送开关

    /**
     * Refreshed in every onResume, so after returning from the login screen it is current before
     * the next click is handled.
     */
    private boolean is_login = false;

    private String token;

    /**
     * 1 means push on and any other value off; reads fall back to 1 when the key has never been
     * written.
     */
    private int setting_receive_push;//消息推送开关

    private CheckNewVersionTask mCheckNewVersionTask;//版本更新
    private CheckNewVersionTask.OnTaskSuccessListener mVersionCheckCallback;

    /**
     * mobile and ismobilebind come from the launching intent's extras and go unchanged to
     * AccountManageActivity; they stay null and 0 when no extras are passed.
     */
    private String mobile;
    private int ismobilebind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setting);
        mContext = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
            ismobilebind = bundle.getInt("ismobilebind");
        }

        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        //判断用户是否登录
        token = UserUtil.getUserToken();
        if (TextUtils.isEmpty(token)) {
            is_login = false;
        } else {
            is_login = true;
        }
        setViewsAboutLogin(is_login);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Applies the saved push value to the push service when the screen is left, so the service
        // matches the last stored choice; with the key unset the default 1 turns push on.
        setting_receive_push = SharedManager.userSetting.getInt("user_setting_receive_push", 1);
        if (setting_receive_push == 1) {
            pushResume();
        } else {
            pushStop();
        }

        // Stops any version check still running so it does not outlive the screen it reports to.
        if (mCheckNewVersionTask != null) {
            mCheckNewVersionTask.cancel(true);
            mCheckNewVersionTask = null;
        }
    }

    private void initViews() {
        setWin4TransparentStatusBar();
        setHeaderBack();
        setHeaderTitle("设置");

        cb_push = (CheckBox) findViewById(R.id.cb_push);
        //退出
        layout_logout = (LinearLayout) findViewById(R.id.layout_logout);
        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);

        // Computed once, synchronously, when the views are built; afterwards the label is only
        // blanked by the clear-cache click.
        String cache_size = getCacheSize();
        tv_cache_size.setText(cache_size);

        // The checkbox is set here before initListeners attaches its listener, so this first
        // setChecked does not run the push toggle code or write preferences.
        setting_receive_push = SharedManager.userSetting.getInt("user_setting_receive_push", 1);
        if (setting_receive_push == 1) {
            cb_push.setChecked(true);
        } else {
            cb_push.setChecked(false);
        }
    }

    private void initListeners() {
        findViewById(R.id.layout_about_us).setOnClickListener(v -> {
            StatServiceUtil.statService(AppApplication.app, "account_set_aboutus_click",
                    "我的-设置-关于我们点击");
            //关于我们
            startActivity(new Intent(mContext, AboutUsActivity.class));
        });

        findViewById(R.id.layout_user).setOnClickListener(v1 -> {
            StatServiceUtil.statService(AppApplication.app, "account_set_persunal_click",
                    "我的-设置-个人信息点击");
            if (!is_login) {//未登录
                //跳转用户登录页面
                Intent mIntent = AccountUtil.getLoginIntent(mContext, "SettingActivity", null,
                        null, null);
                if (mIntent != null) {
                    startActivityForResult(mIntent, REQUEST_CODE_LOGIN);
                }
            } else {
                //个人信息
                startActivity(new Intent(mContext, UserInfoActivity.class));
            }
        });

        findViewById(R.id.layout_account_manage).setOnClickListener(v -> {
            StatServiceUtil.statService(AppApplication.app, "account_set_account_click",
                    "我的-设置-账号管理点击");
            if (!is_login) {//未登录
                //跳转用户登录页面
                Intent mIntent = AccountUtil.getLoginIntent(mContext, "SettingActivity",
                        "设置--帐号管理", null, null, false);
                if (mIntent != null) {
                    startActivityForResult(mIntent, REQUEST_CODE_LOGIN);
                }
            } else {//已登录
                // Passes on the mobile number and bind flag received from this screen's own
                // launcher.
                Intent intent = new Intent(mContext, AccountManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mobile", mobile);
                bundle.putInt("ismobilebind", ismobilebind);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // 消息推送开关
        cb_push.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Map<String, String> event_params = new HashMap<String, String>();
            SharedPreferences.Editor editor = SharedManager.userSetting.edit();
            // Both branches reset the refused-push counter to 0; turning push off also stores the
            // current time under the dialog key, while turning it on stores 0 there.
            if (isChecked) {
                setting_receive_push = 1;
                event_params.put("detail", setting_receive_push + "");
                editor.putInt("user_setting_not_receive_push_count", 0);
                editor.putLong("user_setting_not_receive_push_time_dialog", 0);
                pushResume();
            } else {
                setting_receive_push = 0;
                event_params.put("detail", setting_receive_push + "");
                editor.putInt("user_setting_not_receive_push_count", 0);
                editor.putLong("user_setting_not_receive_push_time_dialog", System.currentTimeMillis());
                pushStop();
            }
            // Written after the branch so both paths save the same key; apply() commits to disk
            // asynchronously, but the in-memory value is updated at once.
            editor.putInt("user_setting_receive_push", setting_receive_push);
            editor.apply();
            StatServiceUtil.statService(AppApplication.app, "account_set_push_click",
                    "我的-设置-消息推送开关");
        });

        // 清除缓存
        findViewById(R.id.layout_clear_cache).setOnClickListener(v -> {
            StatServiceUtil.statService(AppApplication.app, "account_set_clearcache_click",
                    "我的-设置-清除缓存点击");
            // The actual deletion runs in ClearCacheService with is_manual set to true. The label
            // is blanked instead of recomputed, since the service may still be deleting files.
            Intent cacheIntent = new Intent(mContext, ClearCacheService.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_manual", true);
            cacheIntent.putExtras(bundle);
            startService(cacheIntent);
            //清空缓存大小显示
            tv_cache_size.setText("");
        });

        // 权限管理
        findViewById(R.id.layout_permissions).setOnClickListener(v ->
                startActivity(new Intent(mContext, SettingPermissionsActivity.class)));

        // 用户协议
        findViewById(R.id.layout_agreement).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ViewWebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "用户协议");
            bundle.putString("url", getString(R.string.url_user_protocol));
            intent.putExtras(bundle);
            startActivity(intent);
        });

        // 隐私政策
        findViewById(R.id.layout_policy).setOnClickListener(v -> {
            // A "privacy_url" value in the app config takes priority; the bundled string resource
            // is used only when that key is absent.
            String privacyUrl = SharedManager.appConfig.getString("privacy_url",
                    getString(R.string.url_privacy_policy));
            Intent intent = new Intent(mContext, ViewWebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "用户隐私政策");
            bundle.putString("url", privacyUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        // 注销账号
        findViewById(R.id.layout_cancellation).setOnClickListener(v -> {
            if (!is_login) {
                //跳转用户登录页面
                Intent mIntent = AccountUtil.getLoginIntent(mContext,
                        "AccountHomeActivity", null, null, null);
                if (mIntent != null) {
                    startActivityForResult(mIntent, REQUEST_CODE_LOGIN);
                }
            } else {
                // The token is read again at click time and put into the query string with the app
                // name; the page opens in QuickWebLoader through a QuickBean.
                String url = "https://m.app-vendor.example/helpcenter/app/closeaccount/protocol.php?token="
                        + UserUtil.getUserToken()
                        + "&resource=app"
                        + "&app_name=" + AppConst.APP_NAME;
                Intent intent = new Intent(this, QuickWebLoader.class);
                intent.putExtra("bean", new QuickBean(url));
                startActivity(intent);
            }
        });

        // 版本更新回调
        findViewById(R.id.layout_version_check).setOnClickListener(v -> {
            // The callback is created once and reused across clicks. A null result and a result
            // with has_new_ver false both show the "already up to date" message.
            if (mVersionCheckCallback == null) {
                mVersionCheckCallback = versionInfo -> {
                    if (versionInfo == null || !versionInfo.has_new_ver) {
                        SnackbarUtil.showSingletonShort(SettingActivity.this,"当前已是最新版本");
                    } else {
                        SnackbarUtil.showSingletonShort(SettingActivity.this,"新版本可用：V"
                                + versionInfo.new_version);
                    }
                };
            }
            // Cancels a check that is still running before a new task replaces it, so the field
            // only ever refers to the latest task.
            if (mCheckNewVersionTask != null) {
                mCheckNewVersionTask.cancel(true);
            }
            mCheckNewVersionTask = new CheckNewVersionTask(mContext, mVersionCheckCallback);
            mCheckNewVersionTask.execute();
        });

        // 退出登录
        layout_logout.setOnClickListener(v -> {
            try {
                // User data is cleared first, then the main tab screen is started and this one
                // finished, and finally a local broadcast tells registered receivers to refresh
                // their login state. Any exception in these steps is shown in a snackbar with its
                // message.
                UserUtil.clearCurrentUser();
                startActivity(new Intent(mContext, MainTabActivity.class));
                finish();
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .sendBroadcast(new Intent("cn.dorvebex.android.broadcase.LOGIN_REFRESH_BROADCAST"));
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(SettingActivity.this,e.getMessage());
            }
        });
    }

    /**
     * 根据是否登录，给相关view赋值
     */
    private void setViewsAboutLogin(boolean flag) {
        if (flag) {
            layout_logout.setVisibility(View.VISIBLE);
        } else {
            layout_logout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取缓存大小
     */
    private String getCacheSize() {
        // Adds the internal cache directory to the external cache path when that path exists. For
        // example, 3 MB plus 2 MB is formatted as about 5 MB; a null or missing external path
        // counts as zero.
        File internalCacheDir = this.getCacheDir();
        File externalCacheDir = PathUtil.getCachePath();
        long cacheSize = FileUtil.getFileOrFilesSize(internalCacheDir);
        if (null != externalCacheDir && externalCacheDir.exists()) {
            cacheSize += FileUtil.getFileOrFilesSize(externalCacheDir);
        }
        return FileUtil.formatFileSize(cacheSize);
    }

    /**
     * Turns HMS push on or off asynchronously. The result is only logged: there is no retry, and
     * the saved preference is not rolled back on failure.
     */
    private void setReceiveNotifyMsg(boolean isEnable) {
        if (isEnable) {
            HmsMessaging.getInstance(this).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.i(TAG, "turnOnPush Complete");
                    } else {
                        Log.e(TAG, "turnOnPush failed: ret=" + task.getException().getMessage());
                    }
                }
            });
        } else {
            HmsMessaging.getInstance(this).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.i(TAG, "turnOffPush Complete");
                    } else {
                        Log.e(TAG, "turnOffPush failed: ret=" + task.getException().getMessage());
                    }
                }
            });
        }
    }

    private void pushResume() {
        // The manufacturer is lowercased so "HUAWEI" and "Huawei" both match; every other brand,
        // "xiaomi" included, falls through to MiPushClient.
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        switch (manufacturer) {
            case "huawei":
                this.setReceiveNotifyMsg(true);
                break;
            case "xiaomi":
            default:
                MiPushClient.enablePush(getApplicationContext());
                break;
        }
    }

    /**
     * Mirror of pushResume with the same manufacturer mapping, so stop and resume always reach the
     * same push service.
     */
    private void pushStop() {
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        switch (manufacturer) {
            case "huawei":
                this.setReceiveNotifyMsg(false);
                break;
            case "xiaomi":
            default:
                MiPushClient.disablePush(getApplicationContext());
                break;
        }
    }
}
