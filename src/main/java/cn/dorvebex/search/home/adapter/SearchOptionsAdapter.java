/*
 * Shows one group of options as selectable rows and marks selected ones by view state and color.
 * The type given at construction comes back with every tap, so one listener can tell groups apart.
 * setEnabled can lock every row except the first, but it only stores the flag, so the change shows
 * on the next bind, for example after setData.
 */
package cn.dorvebex.search.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.home.model.SearchOptionsBean;

import java.util.List;

public class SearchOptionsAdapter extends RecyclerView.Adapter<SearchOptionsAdapter.ListViewHolder> {

    private Context context;
    private List<SearchOptionsBean> data;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;
    /**
     * When false, only position 0 stays usable.
     */
    private boolean isEnabled = true;
    private int type;

    public interface ItemEnterOnClickInterface {
        void onItemSelectClick(int position, int type);
    }

    public SearchOptionsAdapter(Context context, List<SearchOptionsBean> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_options, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, final int position) {
        holder.textView.setText(data.get(position).getValue());
        // Enabled is reset before the checks below, so a reused holder that was disabled becomes
        // usable again while the flag is true.
        holder.textView.setEnabled(true);
        holder.textView.setSelected(data.get(position).isSelected());
        holder.textView.setTextColor(data.get(position).isSelected()
                ? context.getResources().getColor(R.color.color_509CFF)
                : context.getResources().getColor(R.color.text_color));
        // Disabling overrides the selection color. For example, with the flag off and option 2
        // selected, that row keeps its selected state but shows the grey color and cannot be
        // tapped, while option 0 keeps its normal look.
        if (!isEnabled) {
            // 不可用
            if (position != 0) {
                holder.textView.setEnabled(false);
                holder.textView.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
        }
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type is the constructor's value and is the same for every row of this adapter.
                itemEnterOnClickInterface.onItemSelectClick(position, type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public void setData(List<SearchOptionsBean> data) {
        this.data = data;
        // This rebinds every row, so a flag set through setEnabled takes effect here.
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imgEnter;

        ListViewHolder(View view) {
            super(view);

            textView = view.findViewById(R.id.textView);
            imgEnter = view.findViewById(R.id.img_enter);
        }
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }

}
