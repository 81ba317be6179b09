/*
 * Exercises the gold-task screen. It covers tasks grouped under section labels, a task click that
 * the server credits, opening the gift shop with the login token, a rejected login, and no login
 * at all. Login state is set through login() or the user config before each activity is built.
 * Results are read back from the list rows or from the gift API.
 */
package cn.dorvebex.search.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexGiftApi;
import cn.dorvebex.search.common.util.SharedManager;

/** 麦粒任务: the task centre against the stand-in server. */
@RunWith(AppTestRunner.class)
public class GoldTaskListActivityTest {

    /**
     * Reads a row's section label and returns "" when the label is hidden. That separates rows
     * that start a section from rows that continue the one above. For example, row 3 is the second
     * daily task, so its label is hidden and this returns "".
     */
    private static String section(RecyclerView rv, int row) {
        TextView t = row(rv, row).findViewById(R.id.tv_gold_coin_task_type);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void tasksAreListedInTheirSectionsAndTheGiftShopOpensWithTheToken() throws Exception {
        String token = login("13912120001").getString("token");
        Activity a = Robolectric.buildActivity(GoldTaskListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        waitFor(() -> rows(rv) == 5);   // the header, then one new-user, two daily and one advanced task
        waitShown(a, "今日已获得0麦粒");
        // Rows 1 and 2 open the new-user and daily sections. Rows 3 and 4 follow on under a
        // section shown above them, so their labels are hidden.
        assertEquals("新手任务", section(rv, 1));
        assertEquals("日常任务", section(rv, 2));
        assertEquals("", section(rv, 3));
        assertEquals("", section(rv, 4));
        assertEquals("+5麦粒", ((TextView) row(rv, 2).findViewById(R.id.tv_gold)).getText().toString());
        row(rv, 2).findViewById(R.id.layout_task).performClick();   // the click is reported: the server credits the task
        // The balance is read from the gift API with the login token, and an exception counts as
        // not yet. The check passes once the balance is 5, matching the "+5麦粒" shown on row 2.
        waitFor(() -> { try { return DorvebexGiftApi.getGiftMyGold(token).contains("\"user_account_gold\":5"); } catch (Exception e) { return false; } });

        a.findViewById(R.id.tv_go_gift).performClick();
        Intent gift = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gift.getAction());
        // The shop link carries the same token that login returned.
        assertEquals("https://gift.app-host.example/app/?app_name=medsearch_android&token=" + token, gift.getDataString());
    }

    @Test
    public void aLapsedLoginShowsTheServersMessage() throws Exception {
        SharedManager.userConfig.edit().putString("user_id", "1").putString("user_token", "lapsed-token").commit();
        Activity a = Robolectric.buildActivity(GoldTaskListActivity.class).setup().get();
        waitShown(a, "登录已失效，请重新登录");
        waitFor(() -> a.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutALoginTheScreenCloses() {
        Activity a = Robolectric.buildActivity(GoldTaskListActivity.class).setup().get();
        // With no stored login, the activity finishes during setup, so isFinishing is already true
        // when the test looks.
        assertTrue(a.isFinishing());
    }
}
