/*
 * Binds question list entries for a list built on HelperRecyclerViewDragAdapter with the
 * item_topic layout. Each row shows a title and a line joining the first part of the creation time
 * to the answer count. A tap reports onItemSelectClick and a long press reports onItemLongClick,
 * both with the row position.
 */
package cn.dorvebex.search.account.adapter;

import android.content.Context;
import android.view.View;

import cn.dorvebex.search.R;
import cn.dorvebex.search.found.model.QuestionListBean;

import com.zhouyou.recyclerview.adapter.HelperRecyclerViewDragAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class TopicListAdapter extends HelperRecyclerViewDragAdapter<QuestionListBean.DataBeanX> {
    private Context context;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    public TopicListAdapter(Context context) {
        super(context, R.layout.item_topic);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, final int position, QuestionListBean.DataBeanX bean) {
        holder.setText(R.id.text_title, bean.getTitle());
        // Only the text before the first space of created_at is kept, joined by three spaces to
        // the count, e.g. created_at "a b" with 5 answers gives "a   5回复"; with no space the whole
        // string is kept.
        holder.setText(R.id.text_time, bean.getCreated_at().split(" ")[0] + "   " + bean.getAnswer_count() + "回复");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                itemEnterOnClickInterface.onItemLongClick(position);
                // Returning true consumes the long press, so the normal click handling
                // does not run afterwards.
                return true;
            }
        });
    }

    public interface ItemEnterOnClickInterface{
        void onItemSelectClick(int position);
        void onItemLongClick(int position);
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface){
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }
}
