/*
 * Callbacks that report item moves by position, a move's end, and drag and drop.
 */
package cn.dorvebex.search.preferences;

public interface OnItemChangeListener {
    void onItemMoved(int fromPosition, int toPosition);

    void onItemMovedEnd();

    boolean onItemDrag(int position);

    boolean onItemDrop(int position);
}
