/*
 * Shows a list of bookmark items, one row each, with a remove icon per row. Each row's text is
 * whatever the project's TextUtils.highlight returns for the title, the fixed keyword and a colour
 * string. A click on the title or on the icon reports the row position to one listener, set
 * through setItemEnterOnClickInterface. setData swaps the list and redraws every row.
 */
package cn.dorvebex.search.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.common.util.TextUtils;
import cn.dorvebex.search.home.model.BookmarkBean;

import java.util.List;

public class BookmarkListAdapter extends RecyclerView.Adapter<BookmarkListAdapter.ListViewHolder> {
    private Context context;
    private List<BookmarkBean.ItemsBean> data;
    private String keyword;
    /**
     * Single receiver of both row click events; it must be set before any row is clicked, because
     * the click handlers call it without a null check.
     */
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    /**
     * The keyword is fixed here and used for every row; data must be non-null, since getItemCount
     * calls size() on it directly.
     */
    public BookmarkListAdapter(Context context, List<BookmarkBean.ItemsBean> data, String keyword){
        this.context = context;
        this.data = data;
        this.keyword = keyword;
    }

    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bookmark, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        holder.textView.setText(TextUtils.highlight(data.get(position).getTitle(), keyword,"#C41F1F", 0, 0));

        // Both listeners capture the position from this bind, so a click reports the index the row
        // had when it was last bound.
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

    /**
     * Stores the given list itself rather than a copy, then notifyDataSetChanged rebinds all
     * visible rows; later edits to that list show only after another notify.
     */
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
