/*
 * Turns raw touches on a RecyclerView into per-row single-tap and long-press callbacks. Every
 * event the RecyclerView checks for interception is fed to one GestureDetectorCompat, which
 * resolves the row under the finger and passes the holder and its adapter position to
 * OnItemTouchEvent. The listener never intercepts, so scrolling and each row's own click handling
 * keep working next to these callbacks.
 */
package cn.dorvebex.search.preferences;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表触摸监听：把单击和长按交给 OnItemTouchEvent，事件仍交给各行自己处理
 */
public class HoldTouchHelper implements RecyclerView.OnItemTouchListener {

    private final GestureDetectorCompat detector;

    public HoldTouchHelper(final RecyclerView recyclerView, final OnItemTouchEvent onItemTouchEvent) {
        // One detector per helper, bound to the RecyclerView's context and kept for the helper's
        // lifetime.
        detector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returns null when the tap lands between rows or in padding, in which case no
                // callback fires.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the data
                    // changed and layout has not run yet, so the receiver should check for it.
                    onItemTouchEvent.onItemClick(recyclerView, holder, holder.getAdapterPosition());
                }
                // The detector's result is discarded by onInterceptTouchEvent, so this value has
                // no effect.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    onItemTouchEvent.onLongPress(recyclerView, holder, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Returning false means RecyclerView never takes over the gesture, so onTouchEvent below
        // is never called and the detector only sees events through this method.
        detector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemTouchEvent {
        void onLongPress(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position);

        void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position);
    }
}
