/*
 * Binds shared items for a list built on HelperRecyclerViewDragAdapter, which inflates
 * adapter_my_share_layout and calls HelperBindData with each row's item. Each row shows a title
 * and a type name. The delete view and a tap on the row each report the position to one listener.
 */
package cn.dorvebex.search.account.adapter;

import android.content.Context;
import android.view.View;

import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.MyShareBean;

import com.zhouyou.recyclerview.adapter.HelperRecyclerViewDragAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;
import com.zhouyou.recyclerview.swipemenu.SwipeMenuLayout;

public class MyShareListAdapter extends HelperRecyclerViewDragAdapter<MyShareBean.ItemsBean> {
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    public MyShareListAdapter(Context context) {
        super(context, R.layout.adapter_my_share_layout);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, final int position, MyShareBean.ItemsBean itemsBean) {
        // The layout's root must be a SwipeMenuLayout for this cast to succeed, and swiping is
        // enabled again on each bind.
        SwipeMenuLayout viewById = (SwipeMenuLayout) holder.itemView;
        viewById.setSwipeEnable(true);
        holder.setText(R.id.text_title, itemsBean.getTitle());
        // The type name is prefixed with "#", e.g. "news" becomes "#news".
        holder.setText(R.id.text_type_name, "#"+itemsBean.getType_name());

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
