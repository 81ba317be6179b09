/*
 * Changes the logged-in user's password twice, first with an SMS code and then with the old
 * password, and checks each change by logging in afresh through NetApi.
 */
package cn.dorvebex.android.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.NetApi;

/** Changing the password of the logged-in user, by an SMS code and by the old password. */
@RunWith(AppTestRunner.class)
public class UserPwdUpdActivityTest {

    /**
     * Returns the server's err_msg for a fresh login of the test number; an empty result means the
     * password was accepted.
     */
    private static String loginError(String passwd) throws Exception {
        return new JSONObject(NetApi.getUserAuth("13922220001", passwd, "vid", "app")).optString("err_msg");
    }

    @Test
    public void passwordIsChangedBySmsCodeThenByOldPassword() throws Exception {
        login("13922220001");

        UserPwdUpdActivity s = Robolectric.buildActivity(UserPwdUpdActivity.class).setup().get();
        waitFor(() -> s.findViewById(R.id.tv_switch_sms_code).isShown());
        click(s, R.id.tv_switch_sms_code);
        click(s, R.id.btn_ok_code);
        assertTrue(shows(s, "请输入验证码"));
        type(s, R.id.et_auth_code, codeAfterClick(s, R.id.tv_get_code, "13922220001"));
        type(s, R.id.et_new_passwd_code, "sms333");
        click(s, R.id.btn_ok_code);
        waitFor(s::isFinishing);
        assertEquals("", loginError("sms333"));

        // A new screen opens on the old-password form; a wrong old password is reported only after
        // the server answers, hence waitShown.
        UserPwdUpdActivity a = Robolectric.buildActivity(UserPwdUpdActivity.class).setup().get();
        type(a, R.id.et_old_passwd, "bad111");
        type(a, R.id.et_new_passwd, "new222");
        click(a, R.id.btn_ok);
        waitShown(a, "原密码错误");
        type(a, R.id.et_old_passwd, "sms333");
        click(a, R.id.btn_ok);
        waitFor(a::isFinishing);
        // After the second change, the password set by SMS fails with the account-or-password
        // error and the new one logs in.
        assertEquals("账号或密码错误", loginError("sms333"));
        assertEquals("", loginError("new222"));
    }
}
