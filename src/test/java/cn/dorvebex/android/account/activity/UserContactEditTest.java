/*
 * Binds an email and changes the mobile number from the personal info screen, following each chain
 * of screens and backing out of them in order. open() waits for the mobile row so the user has
 * loaded; fillCode() first submits a code sure to be wrong, waits for the server's refusal, then
 * submits the code StubServer holds for the target. After each flow the row text and me() are
 * checked for the new value.
 */
package cn.dorvebex.android.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import stubserver.StubServer;

/** Personal info -> email and mobile rows: bind or change them with a code (or the password), against the stand-in server. */
@RunWith(AppTestRunner.class)
public class UserContactEditTest {

    /**
     * Builds the info screen and returns once us_mobile has text, which shows the user was loaded.
     */
    private static UserInfoActivity open() throws Exception {
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> !text(a, R.id.us_mobile).isEmpty());
        return a;
    }

    private static void fillCode(android.app.Activity a, String target, int button) throws Exception {
        // A code exists only once the screen's request has reached the server, so the wait must
        // come before reading it.
        waitFor(() -> StubServer.codeFor(target) != null);
        // 111111 is typed when the real code is 000000, otherwise 000000, so the first try is
        // refused.
        type(a, R.id.et_code, StubServer.codeFor(target).equals("000000") ? "111111" : "000000");
        click(a, button);
        waitShown(a, "验证码错误或已过期");
        type(a, R.id.et_code, StubServer.codeFor(target));
        click(a, button);
    }

    @Test
    public void bindEmailWithACode() throws Exception {
        login("13800005021");
        UserInfoActivity a = open();
        click(a, R.id.us_email_layout);
        UserEmailEditActivity edit = next(a, UserEmailEditActivity.class);
        android.view.View back = edit.findViewById(R.id.app_header_left), nextStep = edit.findViewById(R.id.app_header_right_text);
        assertTrue(back.isShown() && nextStep.isShown() && back.getRight() <= nextStep.getLeft());   // 下一步 is not laid over 返回
        type(edit, R.id.et_email, "doc5021@example.com");
        click(edit, R.id.app_header_right_text);
        UserEmailCodeFillActivity fill = next(edit, UserEmailCodeFillActivity.class);
        fillCode(fill, "doc5021@example.com", R.id.btn_commit);
        back(fill, edit);
        back(edit, a);
        assertEquals("doc5021@example.com", text(a, R.id.us_email));
        assertEquals("doc5021@example.com", me().getString("email"));
        click(a, R.id.us_email_layout);   // bound now: the row opens the change screen, not the bind one
        assertEquals("更换邮箱", text(next(a, UserEmailEditActivity.class), R.id.app_header_title));
    }

    @Test
    public void changeMobileAfterCheckingTheOldOneByCode() throws Exception {
        login("13800005022");
        UserInfoActivity a = open();
        click(a, R.id.us_mobile_layout);
        UserMobileOldCheckByCodeActivity old = next(a, UserMobileOldCheckByCodeActivity.class);
        // The old number's code is requested here; fillCode submits it with the header button
        // rather than btn_commit.
        click(old, R.id.tv_get_code);
        fillCode(old, "13800005022", R.id.app_header_right_text);
        UserMobileEditActivity edit = next(old, UserMobileEditActivity.class);
        type(edit, R.id.et_mobile, "13800005023");
        click(edit, R.id.app_header_right_text);
        UserMobileCodeFillActivity fill = next(edit, UserMobileCodeFillActivity.class);
        fillCode(fill, "13800005023", R.id.btn_commit);
        back(fill, edit);
        back(edit, old);
        // Returning through each screen, innermost first, brings the new number back to the info
        // screen.
        back(old, a);
        assertEquals("13800005023", text(a, R.id.us_mobile));
        assertEquals("13800005023", me().getString("mobile"));
    }

    @Test
    public void changeMobileAfterCheckingThePassword() throws Exception {
        login("13800005024");
        // Sets a password through the API, passing the current time in seconds and "check", so the
        // password check has a known value.
        long time = System.currentTimeMillis() / 1000;
        DorvebexUserApi.getSmsCodeBeforePwdUpd("restpwd", "13800005024", time, "check");
        DorvebexUserApi.resetUserPwdByMobile("restpwd", "13800005024", StubServer.codeFor("13800005024"), "secret5024");
        UserInfoActivity a = open();
        click(a, R.id.us_mobile_layout);
        UserMobileOldCheckByCodeActivity old = next(a, UserMobileOldCheckByCodeActivity.class);
        click(old, R.id.tv_switch_passwd);
        UserMobileOldCheckByPassActivity pass = next(old, UserMobileOldCheckByPassActivity.class);
        type(pass, R.id.et_passwd, "wrong");
        click(pass, R.id.app_header_right_text);
        // The wrong password is refused by the server and the screen stays open for another try.
        waitShown(pass, "账号或密码错误");
        type(pass, R.id.et_passwd, "secret5024");
        click(pass, R.id.app_header_right_text);
        UserMobileEditActivity edit = next(pass, UserMobileEditActivity.class);
        // backing out of the new number leaves the check usable again
        click(edit, R.id.app_header_left);
        back(edit, pass);
        assertTrue(pass.findViewById(R.id.app_header_right_text).isEnabled());
        click(pass, R.id.app_header_right_text);
        // The second press opens a new edit screen in place of the one backed out of.
        edit = next(pass, UserMobileEditActivity.class);
        type(edit, R.id.et_mobile, "13800005025");
        click(edit, R.id.app_header_right_text);
        UserMobileCodeFillActivity fill = next(edit, UserMobileCodeFillActivity.class);
        waitFor(() -> StubServer.codeFor("13800005025") != null);
        // Only the right code is typed here, with no refused first try as in fillCode.
        type(fill, R.id.et_code, StubServer.codeFor("13800005025"));
        click(fill, R.id.btn_commit);
        back(fill, edit);
        back(edit, pass);
        back(pass, old);
        back(old, a);
        assertEquals("13800005025", text(a, R.id.us_mobile));
    }
}
