package cn.dorvebex.search.home.activity;

import static cn.dorvebex.search.home.activity.HomeTestHelp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;

@RunWith(AppTestRunner.class)
public class MiniAppActivityTest {

    @Test
    public void listsAllMiniAppsAndCollectsAndRemovesOne() throws Exception {
        HomeTestHelp.device("mini-1");
        MiniAppActivity a = Robolectric.buildActivity(MiniAppActivity.class).setup().get();
        RecyclerView wx = a.findViewById(R.id.recycler_wx_mini);
        await(() -> wx.getChildCount() == 2 && HomeTestHelp.text(wx, "剂量计算") != null);
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recycler_ys_mini)).getAdapter().getItemCount());

        View add = wx.getChildAt(0).findViewById(R.id.img_add_mini);
        assertTrue(add.isSelected());
        add.performClick();
        await(() -> !wx.getChildAt(0).findViewById(R.id.img_add_mini).isSelected());

        wx.getChildAt(0).findViewById(R.id.img_add_mini).performClick();
        await(() -> wx.getChildAt(0).findViewById(R.id.img_add_mini).isSelected());
        assertFalse(a.findViewById(R.id.progress).isShown());
    }
}
