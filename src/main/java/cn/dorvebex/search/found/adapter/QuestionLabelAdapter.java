/*
 * Shows a header row followed by one row per label string, so the adapter always has one more
 * position than the list has labels. Position 0 shows the label count and raises the add callback
 * when tapped. Positions 1 and up show label position-1 and report that index when its remove icon
 * is tapped. setData must be called before the adapter is attached, because data has no default
 * and getItemCount reads its size.
 */
package cn.dorvebex.search.found.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;

import java.util.List;

/**
 * 描述：问题标签列表
 */
public class QuestionLabelAdapter extends RecyclerView.Adapter<QuestionLabelAdapter.ListViewHolder> {

    private Context context;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;
    private List<String> data;

    public QuestionLabelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public QuestionLabelAdapter.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_question_label, parent, false);
        return new ListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionLabelAdapter.ListViewHolder holder, final int position) {

        // Each bind sets both views' visibility, so a recycled holder hides whichever part its new
        // position does not use.
        holder.textLabelSize.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.item.setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
        if (position == 0){
            // The count is passed to the string resource as text, for example "3" for three
            // labels.
            holder.textLabelSize.setText(context.getResources().getString(R.string.question_label, "" + data.size()));
            holder.textLabelSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemEnterOnClickInterface.onItemAddLabelClick();
                }
            });
        }else {
            // For labels ["a","b"], position 2 shows "b", and tapping remove reports index 1 to
            // the callback.
            holder.textLabelName.setText(data.get(position -1));
            holder.imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemEnterOnClickInterface.onItemRemoveClick(position - 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the header row: two labels give three positions.
        return data.size()+1;
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView textLabelName,textLabelSize;
        ImageView imgRemove;

        ListViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            imgRemove = itemView.findViewById(R.id.img_remove);
            textLabelName = itemView.findViewById(R.id.text_label_name);
            textLabelSize = itemView.findViewById(R.id.text_label_size);
        }
    }

    //设置数据
    public void setData(List<String> data) {
        // Stores the caller's list itself and rebinds every row, header included, so the count
        // refreshes.
        this.data = data;
        notifyDataSetChanged();
    }


    //添加与移除标签
    public interface ItemEnterOnClickInterface {
        void onItemAddLabelClick();
        void onItemRemoveClick(int position);
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }

}
