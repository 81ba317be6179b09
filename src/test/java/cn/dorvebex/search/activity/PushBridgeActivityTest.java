/*
 * Checks where a push lands. The bridge reads type, id, task_id and url from its intent and starts
 * one activity, chosen by the type and by whether a user is stored. Each open builds a fresh
 * bridge and returns only its first started intent.
 */
package cn.dorvebex.search.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.common.util.SharedManager;

/** A push opens its target: messages when logged in (else the login), the task centre, a url, else the start. */
@RunWith(AppTestRunner.class)
public class PushBridgeActivityTest {

    private static Intent open(String type, String url) {
        Intent push = new Intent().putExtra("type", type).putExtra("id", "1").putExtra("task_id", "t1").putExtra("url", url);
        PushBridgeActivity bridge = Robolectric.buildActivity(PushBridgeActivity.class, push).setup().get();
        return shadowOf(bridge).getNextStartedActivity();
    }

    @Test
    public void pushOpensItsTarget() {
        // With no stored user, a notice push goes to login instead of the message list.
        assertEquals("cn.dorvebex.android.account.activity.AccountLoginActivity", open("notice", null).getComponent().getClassName());
        // An unknown type falls back to the loading screen.
        assertEquals("cn.dorvebex.search.activity.LoadingActivity", open("other", null).getComponent().getClassName());
        assertEquals("cn.dorvebex.search.account.activity.GoldTaskListActivity", open("task_center", null).getComponent().getClassName());
        // A url push starts an intent carrying the url as its data.
        assertEquals(Uri.parse("https://www.example.org/news"), open("news", "https://www.example.org/news").getData());

        SharedManager.userConfig.edit().putString("user_id", "7").putString("user_token", "t").commit();
        Intent messages = open("notice", null);
        assertEquals("cn.dorvebex.search.account.activity.UserMessageActivity", messages.getComponent().getClassName());
        // Once logged in, a notice push opens the message list with notice_type 1 and from set to
        // push.
        assertEquals(1, messages.getIntExtra("notice_type", 0));
        assertEquals("push", messages.getStringExtra("from"));
    }
}
