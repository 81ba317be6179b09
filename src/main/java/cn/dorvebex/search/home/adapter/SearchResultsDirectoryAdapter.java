/*
 * Shows the first six strings of a list as clickable rows and reports the tapped row's index
 * through ItemEnterOnClickInterface.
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

public class SearchResultsDirectoryAdapter extends RecyclerView.Adapter<SearchResultsDirectoryAdapter.ListViewHolder> {

    private Context context;
    private List<String> data;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    public SearchResultsDirectoryAdapter(Context context, List<String> data, ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.context = context;
        this.data = data;
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_results_directory_view, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        holder.textView.setText(data.get(position));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time, which is the index into data.
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the rows at six: a list of 10 shows 6 rows, a list of 4 shows 4. Strings past index
        // 5 are never shown.
        return (data.size()<=6) ? data.size() : 6;
    }

    class ListViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        ListViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    public interface ItemEnterOnClickInterface {
        /**
         * 点击Item中的某一条进入下一级
         */
        void onItemSelectClick(int position);
    }
}
