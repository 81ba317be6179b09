/*
 * Shows a ranked list of titles, each with a two-digit rank number whose color depends on its
 * place. Tapping a title reports its position to the listener set through
 * setItemEnterOnClickInterface. setData swaps the list and rebinds all rows.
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
import cn.dorvebex.search.home.model.BookmarkBean;

import java.util.List;

public class HotSearchListAdapter extends RecyclerView.Adapter<HotSearchListAdapter.ListViewHolder> {

    private Context context;
    private List<BookmarkBean.ItemsBean> data;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    public interface ItemEnterOnClickInterface {
        void onItemSelectClick(int position);
    }

    public HotSearchListAdapter(Context context, List<BookmarkBean.ItemsBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_search, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, final int position) {
        holder.text_content.setText(data.get(position).getTitle());
        // Only the title text is tappable; the rank number has no listener.
        holder.text_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });
        int number = position + 1;
        // The rank is the position plus one, zero-padded below ten. For example, position 0 gives
        // "01", position 8 gives "09", position 9 gives "10" and position 99 gives "100".
        holder.text_number.setText(number < 10 ? "0" + number : number + "");
        // The first three ranks each get their own color, and all later ranks share one. Every
        // branch sets a color, so a reused holder never keeps the color of an earlier rank.
        if (position == 0) {
            holder.text_number.setTextColor(context.getColor(R.color.colorAccent));
        } else if (position == 1) {
            holder.text_number.setTextColor(context.getColor(R.color.hot_color_one));
        } else if (position == 2) {
            holder.text_number.setTextColor(context.getColor(R.color.hot_color_two));
        } else {
            holder.text_number.setTextColor(context.getColor(R.color.hot_color_three));
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list exactly, with no extra row.
        return this.data.size();
    }

    public void setData(List<BookmarkBean.ItemsBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView text_content;
        TextView text_number;

        ListViewHolder(View view) {
            super(view);

            text_content = view.findViewById(R.id.text_content);
            text_number = view.findViewById(R.id.text_number);
        }
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }
}
