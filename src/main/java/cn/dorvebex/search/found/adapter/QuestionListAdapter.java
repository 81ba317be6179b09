/*
 * Shows each question entry as a row with its title and its like and participation counts. setData
 * stores the list and rebinds every row, and it must be called before the adapter is attached,
 * because data starts unset and getItemCount reads its size. Taps and long presses on a row both
 * go to the single ItemEnterOnClickInterface supplied through its setter, with the position
 * captured when the row was bound.
 */
package cn.dorvebex.search.found.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.found.model.QuestionListBean;

import java.util.List;

/**
 * 描述：发现页话题列表
 */
public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.ListViewHolder> {

    private Context context;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;
    private List<QuestionListBean.DataBeanX> data;

    public QuestionListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public QuestionListAdapter.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_question, parent, false);
        return new ListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionListAdapter.ListViewHolder holder, final int position) {
        QuestionListBean.DataBeanX dataBean = data.get(position);
        holder.textTitle.setText(dataBean.getTitle());
        // With a like count of 2 and an answer count of 7 the text reads "2点赞      7参与".
        holder.textCount.setText(data.get(position).getZan_count() + "点赞      " + data.get(position).getAnswer_count() + "参与");
        //item点击与长按事件
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });
        holder.item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is always reported to the callback and always consumed by
                // returning true.
                itemEnterOnClickInterface.onItemDeleteLongClick(position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView textTitle, textCount;

        /**
         * Looks up the row's views once when it is inflated so binds only set values and
         * listeners.
         */
        ListViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.text_title);
            textCount = itemView.findViewById(R.id.text_count);
            item = itemView.findViewById(R.id.item);
        }
    }

    //设置数据
    public void setData(List<QuestionListBean.DataBeanX> data) {
        // Keeps a reference to the given list, so later edits to it appear at the next rebind.
        this.data = data;
        notifyDataSetChanged();
    }


    //回调
    public interface ItemEnterOnClickInterface {
        /**
         * Both callbacks receive the adapter position of the row that was tapped or long-pressed.
         */
        void onItemSelectClick(int position);
        void onItemDeleteLongClick(int position);
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }

}
