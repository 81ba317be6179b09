/*
 * Binds note items for a list built on HelperRecyclerViewDragAdapter, which inflates
 * adapter_my_note_layout and calls HelperBindData for each row with its item. Each row shows a
 * title, a quote and the idea text. The delete view and a tap on the whole row each report the
 * position to one listener.
 */
package cn.dorvebex.search.account.adapter;

import android.content.Context;
import android.view.View;

import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.MyIdeaBean;

import com.zhouyou.recyclerview.adapter.HelperRecyclerViewDragAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;
import com.zhouyou.recyclerview.swipemenu.SwipeMenuLayout;

public class MyNoteListAdapter extends HelperRecyclerViewDragAdapter<MyIdeaBean.ItemsBean> {
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    public MyNoteListAdapter(Context context) {
        super(context, R.layout.adapter_my_note_layout);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, final int position, MyIdeaBean.ItemsBean itemsBean) {
        // The row's root view must be a SwipeMenuLayout, or this cast throws ClassCastException;
        // swiping is switched on again on every bind.
        SwipeMenuLayout viewById = (SwipeMenuLayout) holder.itemView;
        viewById.setSwipeEnable(true);

        holder.setText(R.id.text_title, itemsBean.getTitle());
        holder.setText(R.id.text_reference, itemsBean.getQuote());
        // The idea gets the label "想法：" in front, e.g. idea "abc" shows "想法：abc".
        holder.setText(R.id.text_idea, "想法："+itemsBean.getIdea());
        holder.getView(R.id.text_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemEnterOnClickInterface.onItemDeleteClick(position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });
    }

    public interface ItemEnterOnClickInterface{
        void onItemSelectClick(int position);
        void onItemDeleteClick(int position);
    }

    /**
     * Must be set before any row is tapped, since both handlers call it without a null check.
     */
    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface){
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }
}
