/*
 * Supplies the count and tag views for a planet view and lets the data owner ask that view to
 * rebuild. notifyDataSetChanged reaches the single listener the view installs in setAdapter, which
 * recreates every tag.
 */
package me.ixrotia.soulplanet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 星球标签的数据源：每一项一个标签视图，位置即列表下标。
 */
public abstract class PlanetAdapter {

    public interface OnDataSetChangeListener {
        void onChange();
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    private OnDataSetChangeListener onDataSetChangeListener;

    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);

    /**
     * 标签转到前后时调用，themeColor 在 darkColor（背面）与 lightColor（正面）之间。
     */
    public abstract void onThemeColorChanged(View view, int themeColor);

    public void setOnDataSetChangeListener(OnDataSetChangeListener listener) {
        this.onDataSetChangeListener = listener;
    }

    /**
     * Does nothing until a listener is set; otherwise calls onChange at once on the calling
     * thread.
     */
    public final void notifyDataSetChanged() {
        if (onDataSetChangeListener != null) {
            onDataSetChangeListener.onChange();
        }
    }
}
