/*
 * Checks the note and share lists for a guest device. Items are seeded through the search API
 * under a device id, then each list is built and waited on. The tests open a row, which starts
 * drug details with the item's id, and delete a row. Both the remaining rows and, for shares, the
 * server's list are checked. An empty device shows the empty text.
 */
package cn.dorvebex.search.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;

/** 我的笔记 and 我的分享 (list, open, delete) against the stand-in server, as a guest device. */
@RunWith(AppTestRunner.class)
public class MyNotesAndSharesTest {

    /**
     * Waits only for the first rows to appear. Each test asserts the exact count itself
     * afterwards.
     */
    private static RecyclerView list(Activity a) throws InterruptedException {
        RecyclerView rv = a.findViewById(R.id.recycler);
        waitFor(() -> rows(rv) > 0);
        return rv;
    }

    @Test
    public void notesAreListedOpenedAndDeleted() throws Exception {
        String d = device("notes-device");
        // The note on drug 101 is written first and ends up at row 1, so the list shows the newest
        // note first.
        DorvebexSearchApi.writeIdea("二甲双胍为一线用药", "2", "101", "盐酸二甲双胍片", "先查肾功能", "1", "", 0, d);
        DorvebexSearchApi.writeIdea("指南摘录", "3", "201", "2型糖尿病防治指南", "复习", "1", "", 0, d);
        Activity a = Robolectric.buildActivity(MyNoteListActivity.class).setup().get();
        RecyclerView rv = list(a);
        assertEquals(2, rows(rv));
        // The idea text is shown with a "想法：" prefix, and the quoted text is also on screen.
        waitShown(a, "想法：先查肾功能");
        assertTrue(shows(a, "二甲双胍为一线用药"));

        row(rv, 1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("cn.dorvebex.search.home.activity.DrugDetailsActivity", open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("id"));

        // Deleting row 1 removes the note on 101, so its idea text is no longer shown.
        row(rv, 1).findViewById(R.id.text_delete).performClick();
        waitShown(a, "删除成功");
        assertEquals(1, rows(rv));
        assertFalse(shows(a, "先查肾功能"));
    }

    @Test
    public void sharesAreListedOpenedAndDeleted() throws Exception {
        String d = device("shares-device");
        // A single share for drug 102 is seeded, so row 0 is that share.
        DorvebexSearchApi.shareHook(2, "102", "格列美脲片", 0, d);
        Activity a = Robolectric.buildActivity(MyShareListActivity.class).setup().get();
        RecyclerView rv = list(a);
        waitShown(a, "格列美脲片");

        row(rv, 0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("cn.dorvebex.search.home.activity.DrugDetailsActivity", open.getComponent().getClassName());
        assertEquals("102", open.getStringExtra("id"));

        row(rv, 0).findViewById(R.id.text_delete).performClick();
        waitShown(a, "删除成功");
        assertEquals(0, rows(rv));
        // The server's share list for the device is empty too, so the delete reached the server.
        assertEquals(0, new org.json.JSONObject(DorvebexSearchApi.getShareList(1, 10, d)).getJSONObject("data").getJSONArray("items").length());
    }

    @Test
    public void emptyNotesShowTheEmptyText() throws Exception {
        // Registers a device with nothing seeded. The returned id is not needed, only the empty
        // state it leaves.
        device("no-notes-device");
        Activity a = Robolectric.buildActivity(MyNoteListActivity.class).setup().get();
        View empty = a.findViewById(R.id.text_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }
}
