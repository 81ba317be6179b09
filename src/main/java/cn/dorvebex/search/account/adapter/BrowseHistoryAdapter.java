/*
 * Shows browse history grouped into sections, each row a time label plus a nested list of that
 * section's entries drawn by HistoryListAdapter. Clicks inside a nested list are turned back into
 * outer terms. A select hands the listener the entry object itself. A remove hands it both the
 * section position and the entry's index inside that section. setData swaps the section list and
 * redraws everything.
 */
package cn.dorvebex.search.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.BrowseHistoryBean;
import cn.dorvebex.search.common.util.TextUtils;
import cn.dorvebex.search.home.model.BookmarkBean;

import java.util.List;

public class BrowseHistoryAdapter extends RecyclerView.Adapter<BrowseHistoryAdapter.ListViewHolder> {
    private Context context;
    private List<BrowseHistoryBean> data;
    private String keyword;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    public BrowseHistoryAdapter(Context context, List<BrowseHistoryBean> data, String keyword){
        this.context = context;
        this.data = data;
        this.keyword = keyword;
    }

    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_browse_history, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        holder.textTime.setText(TextUtils.highlight(data.get(position).getTime(), keyword,"#C41F1F", 0, 0));

        // A fresh LinearLayoutManager and HistoryListAdapter are built on every bind, so a
        // recycled row never keeps the nested items of the section it showed before.
        holder.recycler.setLayoutManager(new LinearLayoutManager(context));
        HistoryListAdapter adapter = new HistoryListAdapter(context, data.get(position).getItemsData(), keyword);
        holder.recycler.setAdapter(adapter);
        adapter.setItemEnterOnClickInterface(new HistoryListAdapter.ItemEnterOnClickInterface() {
            @Override
            public void onItemSelectClick(int i) {
                // The inner index i is resolved against this section's own item list, e.g. i = 2
                // in the row at position 1 yields data.get(1).getItemsData().get(2).
                itemEnterOnClickInterface.onItemSelectClick(data.get(position).getItemsData().get(i));
            }

            @Override
            public void onItemRemoveClick(int i) {
                // Section position comes first and inner index second; the listener needs both,
                // because i only counts within one section.
                itemEnterOnClickInterface.onItemRemoveClick(position, i);
            }
        });
    }

    @Override
    public int getItemCount() {        //长度
        return data.size() ;
    }

    public void setData(List<BrowseHistoryBean> data){
        this.data = data;
        notifyDataSetChanged();
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView textTime;
        RecyclerView recycler;

        ListViewHolder(View view) {
            super(view);
            textTime = view.findViewById(R.id.text_time);
            recycler = view.findViewById(R.id.recycler);
        }
    }

    /**
     * Unlike the inner adapter's callbacks, select carries the item object and remove carries a
     * pair of indexes.
     */
    public interface ItemEnterOnClickInterface{
        void onItemSelectClick(BookmarkBean.ItemsBean item);
        void onItemRemoveClick(int position, int i);
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface){
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }
}
