/*
 * Shows label values as a row of tabs, drawing the tab at index in the highlight color and every
 * other tab in grey. A tap reports its position through the listener given to
 * setItemEnterOnClickInterface. setSelected only stores the index, so the caller must refresh the
 * adapter for the new highlight to appear.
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
import cn.dorvebex.search.home.model.SearchLabelBean;

import java.util.List;

public class SearchResultsTabItemAdapter extends RecyclerView.Adapter<SearchResultsTabItemAdapter.ListViewHolder> {

    private Context context;
    private List<SearchLabelBean> data;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;
    /**
     * Highlighted tab position. It starts at 0, so the first tab is highlighted until setSelected
     * changes it.
     */
    private int index;

    public SearchResultsTabItemAdapter(Context context, List<SearchLabelBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_results_tab, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

        // Grey is set first because holders are recycled. Without this reset, a holder that once
        // showed the highlighted tab would keep its color at another position.
        holder.textView.setTextColor(context.getResources().getColor(R.color.color_999999));
        if(position == index){
            holder.textView.setTextColor(context.getResources().getColor(R.color.text_color));
        }

        holder.textView.setText(data.get(position).getValue());
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set through setItemEnterOnClickInterface before any tab is
                // tapped, since the constructor does not take one.
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ListViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imgEnter;

        ListViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imgEnter = itemView.findViewById(R.id.img_enter);
        }
    }

    public interface ItemEnterOnClickInterface {
        /**
         * 点击Item中的某一条进入下一级
         */
        void onItemSelectClick(int position);
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }

    public void setSelected(int index) {
        // No notify call happens here. With tabs 0 to 3 and index moving from 0 to 2, the colors
        // change only after the caller rebinds the rows.
        this.index = index;
    }
}
