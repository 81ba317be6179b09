/*
 * A WebView that keeps touch gestures for itself inside a scrolling parent. On touch down it asks
 * the parent chain not to intercept. It releases that request on up, on cancel, or when an
 * over-scroll hits an edge, letting the parent take over the scroll.
 */
package cn.dorvebex.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedWebView extends WebView {
    public NestedWebView(Context context) {
        super(context);
    }
    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 按下的时候取消父布局的拦截
            super.requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 松开的时候允许父布局拦截
            super.requestDisallowInterceptTouchEvent(false);
        }

        // The web view's own handling still runs for every event.
        return super.onTouchEvent(event);
    }


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (clampedX || clampedY) {
            // X或者Y轴的滑动到了头部或者底部，允许父布局拦截
            super.requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
