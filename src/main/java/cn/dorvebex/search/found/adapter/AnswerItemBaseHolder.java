/*
 * A RecyclerView holder that keeps a reference to an adapter set through setRecyclerBaseAdapter.
 * The field stays null until that setter runs, so subclasses that read it must make sure the
 * setter was called first.
 */
package cn.dorvebex.search.found.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 回答页的ViewHolder基类，记住绑定它的Adapter。
 */
public class AnswerItemBaseHolder extends RecyclerView.ViewHolder {

    protected RecyclerView.Adapter recyclerBaseAdapter;

    public AnswerItemBaseHolder(View itemView) {
        super(itemView);
    }

    public void setRecyclerBaseAdapter(RecyclerView.Adapter recyclerBaseAdapter) {
        this.recyclerBaseAdapter = recyclerBaseAdapter;
    }
}
