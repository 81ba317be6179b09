package cn.dorvebex.android.account.activity;

import static cn.dorvebex.android.account.activity.LoginTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.UserInfo;
import cn.dorvebex.search.api.NetApi;

/** Changing the password of the logged-in user, by the old password and by an SMS code. */
@RunWith(AppTestRunner.class)
public class UserPwdUpdActivityTest {

    private static String loginError(String passwd) throws Exception {
        return new JSONObject(NetApi.getUserAuth("13922220001", passwd, "vid", "app")).optString("err_msg");
    }

    @Test
    public void passwordIsChangedByOldPasswordThenBySmsCode() throws Exception {
        account("13922220001", "old111");
        UserUtil.saveLoginUser(new UserInfo(new JSONObject(NetApi.getUserAuth("13922220001", "old111", "vid", "app"))));

        UserPwdUpdActivity a = Robolectric.buildActivity(UserPwdUpdActivity.class).setup().get();
        type(a, R.id.et_old_passwd, "bad111");
        type(a, R.id.et_new_passwd, "new222");
        click(a, R.id.btn_ok);
        waitShown(a, "原密码错误");
        type(a, R.id.et_old_passwd, "old111");
        click(a, R.id.btn_ok);
        waitFor(a::isFinishing);
        assertEquals("账号或密码错误", loginError("old111"));
        assertEquals("", loginError("new222"));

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
    }
}
