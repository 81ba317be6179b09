/*
 * Covers the forgotten-password screen: an email reset for an account whose address was bound
 * first through the API, and the mobile form's checks on number, code and password length.
 */
package cn.dorvebex.android.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.api.NetApi;
import stubserver.StubServer;

/** Resetting a forgotten password by email, and the form's checks. */
@RunWith(AppTestRunner.class)
public class UserPwdForgetActivityTest {

    @Test
    public void passwordIsResetByEmailCode() throws Exception {
        // Binds the address to the new account first, by requesting a code and confirming it with
        // the code the server recorded for that address.
        long id = login("13933330001").getLong("user_id");
        DorvebexUserApi.getCode4UpdEmail(id, "reset@mail.example", "bind");
        DorvebexUserApi.updEmail(id, "reset@mail.example", StubServer.codeFor("reset@mail.example"), "bind");

        UserPwdForgetActivity f = Robolectric.buildActivity(UserPwdForgetActivity.class).setup().get();
        click(f, R.id.tv_switch_email);
        type(f, R.id.et_email, "reset@mail.example");
        // codeAfterClick waits until the server holds a code for the address that differs from the
        // binding code, so the reset uses a fresh one.
        type(f, R.id.et_code_email, codeAfterClick(f, R.id.tv_get_code_email, "reset@mail.example"));
        type(f, R.id.et_passwd_email, "mailed2");
        click(f, R.id.btn_submit_email);
        waitFor(f::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        assertEquals("reset@mail.example", shadowOf(f).getResultIntent().getStringExtra("user_name"));
        // Logging in with the new password returns an empty err_msg; note that optString also
        // gives an empty string when the key is absent.
        assertEquals("", new JSONObject(NetApi.getUserAuth("13933330001", "mailed2", "vid", "app")).optString("err_msg"));
    }

    /**
     * The three-digit 139 fails the mobile check and a five-digit code fails the code check; with
     * six digits, the three-letter password then fails the 6-to-16 length rule.
     */
    @Test
    public void formChecks() {
        UserPwdForgetActivity f = Robolectric.buildActivity(UserPwdForgetActivity.class).setup().get();
        type(f, R.id.et_mobile, "139");
        click(f, R.id.tv_get_code_mobile);
        assertTrue(shows(f, "手机号码填写有误"));
        type(f, R.id.et_mobile, "13933330002");
        type(f, R.id.et_code_mobile, "12345");
        type(f, R.id.et_passwd_mobile, "abcdef");
        click(f, R.id.btn_submit_mobile);
        assertTrue(shows(f, "验证码填写错误"));
        type(f, R.id.et_code_mobile, "123456");
        type(f, R.id.et_passwd_mobile, "abc");
        click(f, R.id.btn_submit_mobile);
        assertTrue(shows(f, "请填写6到16位数字或字母密码"));
    }
}
