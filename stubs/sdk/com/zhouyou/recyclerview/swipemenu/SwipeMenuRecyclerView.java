// Replacement for zhouyou's SwipeMenuRecyclerView: an XRecyclerView whose items are SwipeMenuLayouts;
// each item opens its own menu, so the list itself keeps no swipe state.
package com.zhouyou.recyclerview.swipemenu;

import android.content.Context;
import android.util.AttributeSet;

import com.zhouyou.recyclerview.XRecyclerView;

public class SwipeMenuRecyclerView extends XRecyclerView {
    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The menus of SwipeMenuLayout open one way only, to the left. */
    public void setSwipeDirection(int direction) {
    }
}
