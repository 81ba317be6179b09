package cn.dorvebex.search.account.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.common.util.SharedManager;

/** The unread count of a lapsed login still reaches the account home, which logs out on 20002. */
@RunWith(AppTestRunner.class)
public class UserMsgCountTaskTest {
    @Test
    public void aLapsedLoginsReplyReachesTheListener() throws Exception {
        SharedManager.userConfig.edit().putString("user_token", "lapsed-token").commit();
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        new UserMsgCountTask(reply::set).execute();
        for (int i = 0; i < 1500 && reply.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(reply.get() != null);
        assertEquals("20002", reply.get().optString("result_code"));
    }
}
