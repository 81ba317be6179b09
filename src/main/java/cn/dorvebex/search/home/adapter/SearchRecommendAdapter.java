/*
 * Shows a list of strings in a RecyclerView, with one tappable text row per entry, and reports
 * each tap by adapter position through ItemEnterOnClickInterface. The adapter keeps the caller's
 * list reference, so the caller owns that list and must call a notify method after changing it
 * before rows update. setItemEnterOnClickInterface has to be called before any row is tapped,
 * because the click handler calls the stored listener directly.
 */
package cn.dorvebex.search.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;

import java.util.List;

/**
 * 相关搜索
 */
public class SearchRecommendAdapter extends RecyclerView.Adapter<SearchRecommendAdapter.ListViewHolder> {

    private Context context;
    private List<String> data;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    public SearchRecommendAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_results_directory_view, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        holder.textView.setText(data.get(position));
        // The position is read when the tap happens rather than taken from the bound position, so
        // a row that has moved since binding reports its current index. It is
        // RecyclerView.NO_POSITION (-1) if the item was removed and layout has not run yet.
        holder.textView.setOnClickListener(view -> itemEnterOnClickInterface.onItemSelectClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ListViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }

    /**
     * Receives a row tap, and position is an index into the data list.
     */
    public interface ItemEnterOnClickInterface {
        void onItemSelectClick(int position);
    }
}
