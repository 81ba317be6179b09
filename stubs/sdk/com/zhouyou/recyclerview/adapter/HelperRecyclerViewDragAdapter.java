// Replacement for zhouyou's HelperRecyclerViewDragAdapter: a list adapter that inflates one item layout
// and hands each item to the subclass's HelperBindData.
package com.zhouyou.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class HelperRecyclerViewDragAdapter<T> extends RecyclerView.Adapter<HelperRecyclerViewHolder> {
    private final Context context;
    private final int layoutId;
    private final List<T> list = new ArrayList<>();

    public HelperRecyclerViewDragAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    protected abstract void HelperBindData(HelperRecyclerViewHolder holder, int position, T item);

    /** Replaces the items with a copy of the given list. */
    public void setListAll(List<T> items) {
        list.clear();
        if (items != null) list.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public HelperRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelperRecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(HelperRecyclerViewHolder holder, int position) {
        HelperBindData(holder, position, list.get(position));
    }
}
