/*
 * Checks that MiniAppActivity lists both kinds of mini app for device mini-1, and that collecting
 * one there shows up in a HomeActivity kept open alongside it. The add button on the second WeChat
 * mini app starts selected. Clicking it clears the selection, and 检验速查 then appears on home;
 * clicking again selects it again, and it disappears from home. Before each home check, home is
 * paused and resumed, which is the point at which the test expects it to show the change.
 */
package cn.dorvebex.search.home.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;

@RunWith(AppTestRunner.class)
public class MiniAppActivityTest {

    @Test
    public void listsAllMiniAppsAndCollectsAndRemovesOne() throws Exception {
        device("mini-1");
        MiniAppActivity a = Robolectric.buildActivity(MiniAppActivity.class).setup().get();
        RecyclerView wx = a.findViewById(R.id.recycler_wx_mini);
        // Waits for exactly two laid-out WeChat mini apps, one of them 剂量计算.
        waitFor(() -> wx.getChildCount() == 2 && find(wx, "剂量计算") != null);
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recycler_ys_mini)).getAdapter().getItemCount());

        // Home's 我的小应用 shows what is collected here
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View mine = home.get().findViewById(R.id.list_recyclerView);
        waitFor(() -> find(mine, "添加") != null);
        assertNull(find(mine, "检验速查"));

        View add = wx.getChildAt(1).findViewById(R.id.img_add_mini);
        // Here selected goes with 检验速查 being absent from home, and unselected with it being
        // present.
        assertTrue(add.isSelected());
        add.performClick();
        waitFor(() -> !wx.getChildAt(1).findViewById(R.id.img_add_mini).isSelected());
        // Pausing and resuming home comes before looking for the newly collected app there.
        home.pause().resume();
        waitFor(() -> find(mine, "检验速查") != null);

        wx.getChildAt(1).findViewById(R.id.img_add_mini).performClick();
        waitFor(() -> wx.getChildAt(1).findViewById(R.id.img_add_mini).isSelected());
        // The progress view must be hidden again once the second click has been handled.
        assertFalse(a.findViewById(R.id.progress).isShown());
        home.pause().resume();
        waitFor(() -> find(mine, "检验速查") == null);
    }
}
