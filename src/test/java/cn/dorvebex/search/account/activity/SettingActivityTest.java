/*
 * Tests the settings screen and the account management screen it opens. This covers the push
 * switch, cache clearing, legal and about pages, version check, logout, account closing, WeChat
 * binding and the gift payment password. settings() builds the screen with the mobile and binding
 * flag the Me tab passes. manage() reaches account management by clicking its row on a fresh
 * settings screen, then waits for both of its lookups. Each check clicks a row and asserts either
 * the next started activity, stored preferences, screen text, or what the server then reports.
 */
package cn.dorvebex.search.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import cn.dorvebex.android.account.activity.AccountLoginActivity;
import cn.dorvebex.android.account.activity.UserMobileEditActivity;
import cn.dorvebex.android.account.activity.UserPwdUpdActivity;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.activity.AboutUsActivity;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.activity.ViewWebActivity;
import cn.dorvebex.search.api.NetApi;
import cn.dorvebex.search.common.util.HttpClientUtil;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.service.ClearCacheService;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import com.quick.jsbridge.bean.QuickBean;
import com.quick.jsbridge.view.QuickWebLoader;

/** Settings and account management (Me tab -> settings -> account management) against the stand-in server. */
@RunWith(AppTestRunner.class)
public class SettingActivityTest {

    // ---- steps ----

    static Intent clickOpens(Activity a, int id, Class<?> screen) {
        // Clicks the view, takes the next started activity's intent, checks its class and returns
        // the intent for extra checks. getNextStartedActivity consumes the intent, so each click
        // is checked against its own launch.
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The settings screen as the Me tab opens it, with the loaded profile's mobile. */
    static SettingActivity settings(String mobile, int ismobilebind) {
        // mobile and ismobilebind travel together in one Bundle. The tests pass null and 0 for a
        // profile with no bound mobile, and a real number with 1 once one is bound.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        Bundle b = new Bundle();
        b.putString("mobile", mobile);
        b.putInt("ismobilebind", ismobilebind);
        return Robolectric.buildActivity(SettingActivity.class, i.putExtras(b)).setup().get();
    }

    /** Account management as settings opens it, after its two lookups. */
    static AccountManageActivity manage(String mobile, int ismobilebind) throws Exception {
        // The intent comes from a real click on settings, so its extras are whatever settings
        // forwards. Both state texts start empty and are only filled by lookups after setup, hence
        // the wait on both.
        Intent i = clickOpens(settings(mobile, ismobilebind), R.id.layout_account_manage, AccountManageActivity.class);
        AccountManageActivity a = Robolectric.buildActivity(AccountManageActivity.class, i).setup().get();
        waitFor(() -> !text(a, R.id.tv_wechat_state).isEmpty() && !text(a, R.id.tv_gift_pay_pwd_state).isEmpty());
        return a;
    }

    // ---- settings ----

    @Test
    public void pushSwitchIsKeptForTheStart() {
        SettingActivity a = settings(null, 0);
        CheckBox cb = a.findViewById(R.id.cb_push);
        // The default starts checked. The two getInt defaults differ (1, then 0), so each
        // assertion only passes if the value was actually written. A second settings screen reads
        // the stored 0 and starts unchecked.
        assertTrue(cb.isChecked());
        cb.performClick();
        assertEquals(0, SharedManager.userSetting.getInt("user_setting_receive_push", 1));
        assertTrue(SharedManager.userSetting.getLong("user_setting_not_receive_push_time_dialog", 0) > 0);
        CheckBox again = settings(null, 0).findViewById(R.id.cb_push);
        assertFalse(again.isChecked());
        again.performClick();
        assertEquals(1, SharedManager.userSetting.getInt("user_setting_receive_push", 0));
    }

    @Test
    public void clearCacheEmptiesTheCacheAndTheScreenShowsTheNewSize() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 2048 zero bytes in the cache directory show as "2.00KB", since 2048 / 1024 = 2.00.
            out.write(new byte[2048]);
        }
        SettingActivity a = settings(null, 0);
        assertEquals("2.00KB", text(a, R.id.tv_cache_size));
        a.findViewById(R.id.layout_clear_cache).performClick();
        // The size text is blanked at once on click, while the deletion itself is left to
        // ClearCacheService.
        assertEquals("", text(a, R.id.tv_cache_size));
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(ClearCacheService.class.getName(), service.getComponent().getClassName());
        // The shadow only records the started service, so the test builds it from the captured
        // intent and calls startCommand to run the clearing.
        Robolectric.buildService(ClearCacheService.class, service).create().startCommand(0, 1);
        waitFor(() -> "缓存清理完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.exists());
        // A newly built settings screen measures the emptied cache as "0B".
        assertEquals("0B", text(settings(null, 0), R.id.tv_cache_size));
    }

    @Test
    public void agreementPrivacyAndAboutOpenTheirPages() {
        SettingActivity a = settings(null, 0);
        Intent i = clickOpens(a, R.id.layout_agreement, ViewWebActivity.class);
        assertEquals("用户协议", i.getStringExtra("title"));
        ViewWebActivity w = Robolectric.buildActivity(ViewWebActivity.class, i).setup().get();
        // The web screen loads the user-agreement string resource into its WebView.
        assertEquals(a.getString(R.string.url_user_protocol), shadowOf((android.webkit.WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Until appConfig holds privacy_url, the policy row falls back to the string resource.
        // Once it is stored, the same row uses it.
        assertEquals(a.getString(R.string.url_privacy_policy), clickOpens(a, R.id.layout_policy, ViewWebActivity.class).getStringExtra("url"));
        SharedManager.appConfig.edit().putString("privacy_url", "https://search.example/privacy").apply();   // kept by the start's consent
        assertEquals("https://search.example/privacy", clickOpens(a, R.id.layout_policy, ViewWebActivity.class).getStringExtra("url"));
        clickOpens(a, R.id.layout_about_us, AboutUsActivity.class);
        clickOpens(a, R.id.layout_permissions, SettingPermissionsActivity.class);
    }

    @Test
    public void versionCheckTellsOfANewerVersionThenThatThisIsTheLatest() throws Exception {
        SettingActivity a = settings(null, 0);
        a.findViewById(R.id.layout_version_check).performClick();
        waitShown(a, "新版本可用：V1.5.0");
        // Making the installed versionName equal the offered 1.5.0 turns the same check into the
        // latest-version message.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.5.0";
        a.findViewById(R.id.layout_version_check).performClick();
        waitShown(a, "当前已是最新版本");
    }

    @Test
    public void logoutClearsTheUserAndOpensTheTabs() throws Exception {
        login("13913130001");
        SettingActivity a = settings("13913130001", 1);
        // Logout starts the tabs screen, finishes settings and leaves UserUtil with an empty
        // token.
        clickOpens(a, R.id.layout_logout, MainTabActivity.class);
        assertTrue(a.isFinishing());
        assertEquals("", UserUtil.getUserToken());
    }

    @Test
    public void loggedOutHidesLogoutAndSendsRowsToLogin() {
        SettingActivity a = settings(null, 0);
        // Logged out, the logout row is hidden. The user, account management and cancellation rows
        // each open login instead, and only the user row is checked for its login_from tag.
        assertFalse(a.findViewById(R.id.layout_logout).isShown());
        assertEquals("SettingActivity", clickOpens(a, R.id.layout_user, AccountLoginActivity.class).getStringExtra("login_from"));
        clickOpens(a, R.id.layout_account_manage, AccountLoginActivity.class);
        clickOpens(a, R.id.layout_cancellation, AccountLoginActivity.class);
    }

    @Test
    public void closingTheAccountOnItsProtocolPageEndsItsLogin() throws Exception {
        login("13913130002");
        String token = UserUtil.getUserToken();
        SettingActivity a = settings("13913130002", 1);
        // The cancellation row opens QuickWebLoader with a QuickBean whose pageUrl carries the
        // current token. The test fetches that page for its confirm text, then requests it with
        // confirm=1, as the page's button does.
        QuickBean page = (QuickBean) clickOpens(a, R.id.layout_cancellation, QuickWebLoader.class).getSerializableExtra("bean");
        assertTrue(page.pageUrl, page.pageUrl.contains("token=" + token));
        assertTrue(HttpClientUtil.sendHttpGetWithCookie(page.pageUrl, "0", null).contains("确认注销"));
        HttpClientUtil.sendHttpGetWithCookie(page.pageUrl + "&confirm=1", "0", null);   // the page's button
        // After confirming, the third-party bind lookup with the old token is checked for
        // result_code 20002.
        assertEquals("20002", new JSONObject(NetApi.userThirdBindInfo(token)).optString("result_code"));
    }

    // ---- account management ----

    @Test
    public void wechatIsBoundThenUnbound() throws Exception {
        login("13913130003");
        // Wechat.setUser supplies the WeChat account the bind flow receives. It is set back to
        // null at the end.
        HashMap<String, Object> wx = new HashMap<>();
        wx.put("userid", "wx-1313");
        wx.put("unionid", "union-1313");
        wx.put("nickname", "微信用户1313");
        Wechat.setUser(wx);
        AccountManageActivity a = manage("13913130003", 1);
        assertEquals("未设置", text(a, R.id.tv_wechat_state));
        a.findViewById(R.id.layout_wechat_state).performClick();
        waitFor(() -> "微信用户1313".equals(text(a, R.id.tv_wechat_state)));
        // A fresh account management screen reads the binding back from the server, rather than
        // relying on the text already set on a.
        AccountManageActivity b = manage("13913130003", 1);
        assertEquals("微信用户1313", text(b, R.id.tv_wechat_state));
        b.findViewById(R.id.layout_wechat_state).performClick();
        assertTrue(shows(b, "取消微信帐户绑定"));
        confirm();
        waitFor(() -> "未设置".equals(text(b, R.id.tv_wechat_state)));
        // Unbinding also leaves the ShareSDK WeChat platform without valid authorization.
        assertFalse(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
        assertEquals("未设置", text(manage("13913130003", 1), R.id.tv_wechat_state));
        Wechat.setUser(null);
    }

    @Test
    public void giftPayPasswordIsSetOnItsPageOnceAMobileIsBound() throws Exception {
        login("13913130004");
        AccountManageActivity unbound = manage(null, 0);
        // With no bound mobile, the pay-password row opens mobile editing with type "gift_bind"
        // instead of the password page.
        assertEquals("gift_bind", clickOpens(unbound, R.id.layout_gift_pay_pwd_state, UserMobileEditActivity.class).getStringExtra("type"));

        AccountManageActivity a = manage("13913130004", 1);
        assertEquals("未设置", text(a, R.id.tv_gift_pay_pwd_state));
        a.findViewById(R.id.layout_gift_pay_pwd_state).performClick();
        // The bound case opens the pay-password page for a result, with an http data URI carrying
        // the token. The test submits the form itself and returns RESULT_CANCELED. The state still
        // changes to "已设置", so a cancelled result is enough to trigger the reload.
        Intent page = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://api.app.example/gift/set_pay_passwd.php?token="));
        HttpClientUtil.sendHttpGetWithCookie(page.getDataString() + "&passwd=135790", "0", null);   // the page's form
        shadowOf(a).receiveResult(page, Activity.RESULT_CANCELED, null);
        waitFor(() -> "已设置".equals(text(a, R.id.tv_gift_pay_pwd_state)));
    }

    @Test
    public void passwordClosingAndLogoutRows() throws Exception {
        login("13913130005");
        AccountManageActivity a = manage("13913130005", 1);
        clickOpens(a, R.id.layout_passwd_state, UserPwdUpdActivity.class);
        QuickBean page = (QuickBean) clickOpens(a, R.id.text_cancellation, QuickWebLoader.class).getSerializableExtra("bean");
        // The closing row's page is the account-closing protocol, addressed with the current
        // token.
        assertTrue(page.pageUrl, page.pageUrl.contains("/helpcenter/app/closeaccount/protocol.php?token=" + UserUtil.getUserToken()));
        clickOpens(a, R.id.text_logout, MainTabActivity.class);
        assertTrue(a.isFinishing());
        assertEquals("", UserUtil.getUserToken());
    }

    @Test
    public void anExpiredLoginIsReportedByTheServer() throws Exception {
        login("13913130006");
        // Only the token is replaced after a real login, so user_id stays valid while the token is
        // refused. The server's message shows, and the WeChat state stays empty.
        SharedManager.userConfig.edit().putString("user_token", "expired").apply();
        Intent i = clickOpens(settings("13913130006", 1), R.id.layout_account_manage, AccountManageActivity.class);
        AccountManageActivity a = Robolectric.buildActivity(AccountManageActivity.class, i).setup().get();
        waitShown(a, "登录已失效，请重新登录");
        assertEquals("", text(a, R.id.tv_wechat_state));
    }
}
