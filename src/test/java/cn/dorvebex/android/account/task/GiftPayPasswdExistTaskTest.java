package cn.dorvebex.android.account.task;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.api.DorvebexGiftApi;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.HttpClientUtil;
import stubserver.StubServer;

/** The gift pay-password state as account management reads it, before and after the password is set on the gift page. */
@RunWith(AppTestRunner.class)
public class GiftPayPasswdExistTaskTest {

    private static Boolean exists(Activity a, String token) throws InterruptedException {
        AtomicReference<Boolean> exist = new AtomicReference<>();
        new GiftPayPasswdExistTask(a, token, (limit, force, isSet) -> exist.set(isSet)).execute();
        for (int i = 0; i < 1500 && exist.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return exist.get();
    }

    @Test
    public void thePasswordSetOnTheGiftPageIsReported() throws Exception {
        String mobile = "13912120021";
        long time = System.currentTimeMillis() / 1000;
        DorvebexUserApi.getUserOpenAuthCode(mobile, "mid", time, DorvebexUserApi.getMobileCodeCheck(mobile, "mid", time));
        String token = new JSONObject(DorvebexUserApi.userLoginOrReg(mobile, StubServer.codeFor(mobile), "code", "vid", null))
                .getJSONObject("data").getString("token");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(false, exists(a, token));

        HashMap<String, Object> form = new HashMap<>();
        form.put("token", token);
        form.put("passwd", "123456");
        HttpClientUtil.sendHttpGetWithCookie(DorvebexGiftApi.URL_SET_GIFT_PASSWORD, form, "0");
        assertEquals(true, exists(a, token));
    }
}
