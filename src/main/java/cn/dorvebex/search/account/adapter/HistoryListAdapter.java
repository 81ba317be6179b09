/*
 * Shows a flat list of history entries, each row with text and a remove icon. A row shows its
 * title, or its word when the title is null or empty, passed with the keyword and a colour string
 * through the project's TextUtils.highlight. BrowseHistoryAdapter nests one instance per section
 * and turns these position callbacks into item and section terms. setData swaps the list and
 * redraws every row.
 */
package cn.dorvebex.search.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.home.model.BookmarkBean;

import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ListViewHolder> {
    private Context context;
    private List<BookmarkBean.ItemsBean> data;
    private String keyword;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    /**
     * data must be non-null, as getItemCount calls size() on it directly.
     */
    public HistoryListAdapter(Context context, List<BookmarkBean.ItemsBean> data, String keyword){
        this.context = context;
        this.data = data;
        this.keyword = keyword;
    }

    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {

        // Android's TextUtils is imported in this file, so the project helper of the same name
        // needs its full package path. isEmpty treats null and "" alike, e.g. title "" with word
        // "abc" shows "abc".
        holder.textView.setText(cn.dorvebex.search.common.util.TextUtils.highlight((!TextUtils.isEmpty(data.get(position).getTitle())?data.get(position).getTitle():data.get(position).getWord()) , keyword,"#C41F1F", 0, 0));

        // Both listeners carry the position from this bind, and the listener must be set first,
        // because neither handler checks it for null.
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemEnterOnClickInterface.onItemRemoveClick(position);
            }
        });

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {        //长度
        return data.size() ;
    }

    public void setData(List<BookmarkBean.ItemsBean> data){
        this.data = data;
        notifyDataSetChanged();
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imgRemove;

        ListViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
            imgRemove = view.findViewById(R.id.img_remove);
        }
    }

    public interface ItemEnterOnClickInterface{
        void onItemSelectClick(int position);
        void onItemRemoveClick(int position);
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface){
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }
}
