/*
 * Adds a global-layout listener to the content root's first child. When the visible frame is more
 * than a quarter shorter than the window, the child's height shrinks to the visible bottom;
 * otherwise it is set back to the full window height.
 */
package cn.dorvebex.android.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 全屏（透明状态栏）Activity 中 adjustResize 不生效的问题：
 * 软键盘弹出时把内容高度缩到可见区域，收起时还原
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        // A one-element array lets the lambda keep the last seen height; skipping unchanged
        // heights stops each requestLayout from causing another resize.
        final int[] previousHeight = {0};
        child.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            child.getWindowVisibleDisplayFrame(r);
            int usableHeight = r.bottom;
            if (usableHeight == previousHeight[0]) {
                return;
            }
            int fullHeight = child.getRootView().getHeight();
            // 可见区域比整个窗口少 1/4 以上，认为软键盘弹出
            child.getLayoutParams().height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : fullHeight;
            child.requestLayout();
            previousHeight[0] = usableHeight;
        });
    }
}
