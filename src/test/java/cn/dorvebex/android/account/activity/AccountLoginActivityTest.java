/*
 * Drives the login screen reached through AccountUtil.getLoginIntent along its SMS-code, password,
 * forgotten-password and WeChat paths, with StubServer issuing and checking the codes. Each test
 * reaches the screen through open(), which asserts the intent resolves to AccountLoginActivity
 * before building it, and started() reports which screen was opened next. State carries across
 * screens through UserUtil's current user and SharedManager.userConfig, so several tests register
 * an account with login() and then call UserUtil.clearCurrentUser() to start logged out. WeChat
 * tests set the identity the SDK hands back through wechatUser() before tapping the WeChat icon.
 */
package cn.dorvebex.android.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashMap;

import cn.dorvebex.android.account.util.QuickLoginUiConfigUtil;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.activity.MainTabActivity;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.SharedManager;
import cn.sharesdk.wechat.friends.Wechat;
import com.chenenyu.router.Router;
import stubserver.StubServer;

/** The login screen as the app reaches it (AccountUtil.getLoginIntent), against the stand-in server. */
@RunWith(AppTestRunner.class)
public class AccountLoginActivityTest {

    /** One-tap login finds no carrier number, so the login intent opens the app's own login screen. */
    private AccountLoginActivity open() {
        // A bare Activity set up by Robolectric serves only as the context the login intent is
        // built from; the three nulls are passed to getLoginIntent as they stand.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = AccountUtil.getLoginIntent(caller, null, null, null);
        // Checks the precondition of every test here, so that a login intent pointing at another
        // screen fails at once rather than at a missing view later.
        assertEquals(AccountLoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the views are inflated and findViewById works
        // on the returned activity.
        return Robolectric.buildActivity(AccountLoginActivity.class, intent).setup().get();
    }

    /**
     * Returns the class name of the next activity started, or null when none was;
     * getNextStartedActivity consumes that entry, so a second call reports the one after it.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Registers a new number by SMS code and checks that the mobile, id and token are stored and
     * that UserRegisterPerfectActivity follows.
     */
    @Test
    public void smsCodeRegistersAndKeepsTheUser() throws Exception {
        // Clears any user left by an earlier test, so the stored mobile and id asserted below can
        // only come from this registration.
        UserUtil.clearCurrentUser();
        AccountLoginActivity a = open();
        ((CheckBox) a.findViewById(R.id.rb_read_type)).setChecked(true);
        type(a, R.id.et_mobile, "13911110001");
        type(a, R.id.et_auth_code, codeAfterClick(a, R.id.tv_get_code, "13911110001"));
        // The countdown text from fp_reset_pwd_recode_text shows the code request was accepted
        // before login is pressed.
        waitShown(a, a.getString(R.string.fp_reset_pwd_recode_text));
        click(a, R.id.btn_login_reg);
        waitFor(a::isFinishing);
        assertEquals("13911110001", SharedManager.userConfig.getString("user_mobile", ""));
        // A positive user id and a non-empty token show that the server's answer was stored.
        assertTrue(UserUtil.getUserid() > 0 && !UserUtil.getUserToken().isEmpty());
        assertEquals(UserRegisterPerfectActivity.class.getName(), started(a));
    }

    /**
     * Walks the checks in order: terms unticked, then a short number, then an empty code; then the
     * server's refusal of a wrong code and of a wrong password.
     */
    @Test
    public void smsLoginChecksAndServerRefusal() throws Exception {
        AccountLoginActivity a = open();
        click(a, R.id.tv_get_code);
        assertTrue(shows(a, "请同意服务条款"));
        click(a, R.id.rb_read_type);
        // Seven digits, as in "1391111", are refused as a mobile number.
        type(a, R.id.et_mobile, "1391111");
        click(a, R.id.tv_get_code);
        assertTrue(shows(a, "请填写正确的手机号"));
        type(a, R.id.et_mobile, "13911110002");
        // No code has been typed yet, so login is refused with the code error.
        click(a, R.id.btn_login_reg);
        assertTrue(shows(a, "验证码错误"));
        String code = codeAfterClick(a, R.id.tv_get_code, "13911110002");
        // Picks a code sure to differ from the real one: 111111 when the server's code is 000000,
        // otherwise 000000.
        type(a, R.id.et_auth_code, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.btn_login_reg);
        // The refusal arrives from the server, hence waitShown rather than shows, and the screen
        // must stay open.
        waitShown(a, "验证码错误或已过期");
        assertTrue(!a.isFinishing());
        // Switches to the password layout; with both fields empty the login asks for the account
        // first.
        click(a, R.id.tv_login_with_passwd);
        click(a, R.id.btn_login_passwd);
        assertTrue(shows(a, "请输入账号"));
        type(a, R.id.et_userid, "13911110002");
        type(a, R.id.et_passwd, "wrong1");
        click(a, R.id.btn_login_passwd);
        waitShown(a, "账号或密码错误");
    }

    /**
     * Resets the password on the forgotten-password screen, whose result fills the login screen's
     * account field, then logs in with the new password and lands on MainTabActivity.
     */
    @Test
    public void forgottenPasswordIsResetThenPasswordLogsIn() throws Exception {
        // The account must exist before its password can be reset, so it is registered and then
        // logged out.
        login("13911110003");
        UserUtil.clearCurrentUser();
        AccountLoginActivity a = open();
        click(a, R.id.tv_login_with_passwd);
        click(a, R.id.tv_forget_passwd);
        UserPwdForgetActivity f = next(a, UserPwdForgetActivity.class);
        type(f, R.id.et_mobile, "13911110003");
        String code = codeAfterClick(f, R.id.tv_get_code_mobile, "13911110003");
        // A disabled get-code button marks the countdown as started, so the request succeeded
        // before the code is submitted.
        waitFor(() -> !f.findViewById(R.id.tv_get_code_mobile).isEnabled());
        type(f, R.id.et_code_mobile, code);
        type(f, R.id.et_passwd_mobile, "second2");
        click(f, R.id.btn_submit_mobile);
        back(f, a);
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        assertEquals("13911110003", text(a, R.id.et_userid));

        click(a, R.id.rb_read_type);
        type(a, R.id.et_passwd, "second2");
        click(a, R.id.btn_login_passwd);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13911110003", SharedManager.userConfig.getString("user_mobile", ""));
        assertEquals(MainTabActivity.class.getName(), started(a));
    }

    /**
     * Sets the identity Wechat hands back at the next WeChat login; the userid is the unionid
     * prefixed with "wx-", e.g. "union-sms" gives "wx-union-sms".
     */
    private static void wechatUser(String unionid) {
        HashMap<String, Object> user = new HashMap<>();
        user.put("userid", "wx-" + unionid);
        user.put("unionid", unionid);
        user.put("nickname", "微信" + unionid);
        Wechat.setUser(user);
    }

    /** WeChat login of an unknown identity opens the bind screen; bound to an account by SMS code, the same identity then logs straight in. */
    @Test
    public void wechatLoginBindsBySmsCodeThenLogsIn() throws Exception {
        login("13911110004");
        UserUtil.clearCurrentUser();
        wechatUser("union-sms");
        AccountLoginActivity a = open();
        click(a, R.id.rb_read_type);
        click(a, R.id.iv_login_wechat);
        // The unknown unionid makes the login screen open the bind screen instead of finishing.
        ThirdDorvebexBindActivity b = next(a, ThirdDorvebexBindActivity.class);
        type(b, R.id.et_userid, "13911110004");
        type(b, R.id.et_auth_code, codeAfterClick(b, R.id.tv_re_code, "13911110004"));
        click(b, R.id.btn_login_reg);
        back(b, a);
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertTrue(a.isFinishing());

        // Second round with the same unionid and no user: the identity is now bound, so the screen
        // finishes and opens MainTabActivity without the bind screen.
        UserUtil.clearCurrentUser();
        AccountLoginActivity again = open();
        click(again, R.id.rb_read_type);
        click(again, R.id.iv_login_wechat);
        waitFor(again::isFinishing);
        assertEquals("13911110004", SharedManager.userConfig.getString("user_mobile", ""));
        assertEquals(MainTabActivity.class.getName(), started(again));
    }

    /**
     * Gives the account a password, then links a new WeChat identity through the bind screen's
     * password path, after which WeChat logs straight in.
     */
    @Test
    public void wechatIdentityIsLinkedByPasswordLogin() throws Exception {
        login("13911110005");   // then a password by SMS code, and no one logged in
        // The reset code is requested through the API with the current time in seconds, and the
        // code is read back from StubServer.
        DorvebexUserApi.getSmsCodeBeforePwdUpd("restpwd", "13911110005", System.currentTimeMillis() / 1000, "");
        JSONObject r = new JSONObject(DorvebexUserApi.resetUserPwdByMobile("restpwd", "13911110005", StubServer.codeFor("13911110005"), "secret5"));
        // An empty err_msg means the reset was accepted; the whole response serves as the failure
        // message.
        assertTrue(r.toString(), r.optString("err_msg").isEmpty());
        UserUtil.clearCurrentUser();
        wechatUser("union-pwd");
        AccountLoginActivity a = open();
        click(a, R.id.rb_read_type);
        click(a, R.id.iv_login_wechat);
        ThirdDorvebexBindActivity b = next(a, ThirdDorvebexBindActivity.class);
        click(b, R.id.tv_login_with_passwd);
        // The bind screen opens another AccountLoginActivity for the password path, whose password
        // layout must already be showing.
        AccountLoginActivity p = next(b, AccountLoginActivity.class);
        assertTrue(p.findViewById(R.id.layout_login_type_passwd).isShown());
        click(p, R.id.rb_read_type);
        type(p, R.id.et_userid, "13911110005");
        type(p, R.id.et_passwd, "secret5");
        click(p, R.id.btn_login_passwd);
        back(p, b);
        waitFor(b::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());

        UserUtil.clearCurrentUser();
        AccountLoginActivity again = open();
        click(again, R.id.rb_read_type);
        click(again, R.id.iv_login_wechat);
        waitFor(again::isFinishing);
        assertEquals("13911110005", SharedManager.userConfig.getString("user_mobile", ""));
    }

    /**
     * Checks that the user_login route resolves to this screen, that WeChat login also requires
     * the terms, and that both one-tap bind UI configs can be built.
     */
    @Test
    public void wechatNeedsTheTermsRouteAndOneTapBindConfigs() {
        AccountLoginActivity a = open();
        assertEquals(AccountLoginActivity.class.getName(), Router.build("user_login").getIntent(a).getComponent().getClassName());
        click(a, R.id.iv_login_wechat);
        assertTrue(shows(a, "请同意服务条款"));
        assertNotNull(QuickLoginUiConfigUtil.getDialogUiConfig4Bind(a, 1, null));
        assertNotNull(QuickLoginUiConfigUtil.getUiConfig4Bind(a, null));
    }

    /** Asked again within the countdown, the server wants the human check: its page passes, calls back, the code logs in. */
    @Test
    public void secondCodeRequestGoesThroughTheHumanCheck() throws Exception {
        // The first screen asks for a code so that the same number is still within its countdown
        // when the second screen asks again.
        AccountLoginActivity first = open();
        click(first, R.id.rb_read_type);
        type(first, R.id.et_mobile, "13911110006");
        codeAfterClick(first, R.id.tv_get_code, "13911110006");
        AccountLoginActivity a = open();
        click(a, R.id.rb_read_type);
        type(a, R.id.et_mobile, "13911110006");
        click(a, R.id.tv_get_code);
        // A one-element array lets the lambda keep the dialog it finds; the wait ends only once
        // the dialog_action fragment exists and its Dialog has been created.
        DialogFragment[] d = new DialogFragment[1];
        waitFor(() -> (d[0] = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_action")) != null
                && d[0].getDialog() != null);
        WebView web = d[0].getDialog().findViewById(R.id.wv_content);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.contains("mobile=13911110006&mid="));
        // Kept so the test can prove that passing the check issued a new code.
        String old = StubServer.codeFor("13911110006");
        // Fetches the check page with pass=1 appended over HTTP, so the server records the check
        // as passed before the app is told.
        new DefaultHttpClient().execute(new HttpGet(page + "&pass=1"));
        Object bridge = shadowOf(web).getJavascriptInterface("jsbridge");
        // The bridge's class may not be public, so the method is made accessible and invoked
        // reflectively, as the page's script would call it.
        java.lang.reflect.Method success = bridge.getClass().getMethod("onVerifySuccess");
        success.setAccessible(true);
        success.invoke(bridge);
        waitShown(a, a.getString(R.string.fp_reset_pwd_recode_text));
        assertTrue(!a.findViewById(R.id.tv_get_code).isEnabled());
        String code = StubServer.codeFor("13911110006");
        assertTrue(!code.equals(old));
        type(a, R.id.et_auth_code, code);
        click(a, R.id.btn_login_reg);
        waitFor(a::isFinishing);
        assertEquals("13911110006", SharedManager.userConfig.getString("user_mobile", ""));
    }
}
