/*
 * Adds vertical drag-to-reorder to a RecyclerView through an ItemTouchHelper whose callback
 * reports back to the adapter. setDragAdapter must run first, because it stores the adapter as the
 * OnItemChangeListener that the callback calls without checking. A drag only starts through
 * startDrag and only when dragEnable is true. During the drag, canDropOver asks onItemDrop whether
 * a target is allowed, and each move calls onItemMoved. On release clearView resets the row and
 * calls onItemMovedEnd once if anything moved. bindEvent can add tap and long-press callbacks, for
 * example calling startDrag from onLongPress.
 */
package cn.dorvebex.search.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.preferences.HoldTouchHelper;
import cn.dorvebex.search.preferences.OnItemChangeListener;

/**
 * 可拖动排序的列表：startDrag 开始拖动，移动和放下交给适配器的 OnItemChangeListener
 */
public class DragRecyclerView extends RecyclerView {

    /**
     * false by default, which gives zero drag flags, so ItemTouchHelper refuses startDrag until
     * dragEnable(true) is called.
     */
    private boolean dragEnable;
    private boolean showDragAnimation;
    /**
     * Set by any move during the current drag and cleared on release, so picking a row up and
     * dropping it in place fires no end callback.
     */
    private boolean moved;
    private OnItemChangeListener onItemChangeListener;
    private final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            // Swipe flags are always 0, so onSwiped is never reached.
            return makeMovementFlags(dragEnable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is turned off so a long press can go to bindEvent's handler, and
            // drags start only from startDrag.
            return false;
        }

        @Override
        public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull ViewHolder current, @NonNull ViewHolder target) {
            // Returning false keeps the dragged row from swapping with that target.
            return onItemChangeListener.onItemDrop(target.getAdapterPosition());
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder, @NonNull ViewHolder target) {
            // Returning true tells ItemTouchHelper the swap is done, so the listener is where the
            // data has to move and the adapter has to be notified.
            onItemChangeListener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            moved = true;
            return true;
        }

        @Override
        public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Lifts the row to 1.05 scale and 0.8 alpha over 150 ms, only when a drag starts and
            // the animation is switched on.
            if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG && showDragAnimation) {
                viewHolder.itemView.animate().scaleX(1.05f).scaleY(1.05f).alpha(0.8f).setDuration(150).start();
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs even when no lift animation ran, which is harmless because it animates back to
            // the default scale and alpha.
            viewHolder.itemView.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).start();
            if (moved) {
                // Cleared before the callback so the next drag starts from false even if the
                // callback starts a new one.
                moved = false;
                onItemChangeListener.onItemMovedEnd();
            }
        }
    });

    public DragRecyclerView(@NonNull Context context) {
        super(context);
    }

    public DragRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DragRecyclerView dragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
        return this;
    }

    public DragRecyclerView showDragAnimation(boolean showDragAnimation) {
        this.showDragAnimation = showDragAnimation;
        return this;
    }

    /**
     * The bound requires one object to be both the adapter and the OnItemChangeListener, which
     * keeps the two from getting out of step.
     */
    public <T extends Adapter<?> & OnItemChangeListener> DragRecyclerView setDragAdapter(T adapter) {
        onItemChangeListener = adapter;
        setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(this);
        return this;
    }

    public DragRecyclerView bindEvent(HoldTouchHelper.OnItemTouchEvent onItemTouchEvent) {
        // Each call adds another listener, so calling it twice delivers every tap and long press
        // twice.
        addOnItemTouchListener(new HoldTouchHelper(this, onItemTouchEvent));
        return this;
    }

    public void startDrag(ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }
}
