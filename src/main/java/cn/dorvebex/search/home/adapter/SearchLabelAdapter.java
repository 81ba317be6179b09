/*
 * Shows a list of labels, taking each row's text from the bean's getValue. It reports the position
 * of a tapped row to the listener set through setItemEnterOnClickInterface.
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

public class SearchLabelAdapter extends RecyclerView.Adapter<SearchLabelAdapter.ListViewHolder> {

    private Context context;
    private List<SearchLabelBean> data;
    private String mKeywords;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    public interface ItemEnterOnClickInterface {
        void onItemSelectClick(int position);
    }

    /**
     * There is no setter for the list, so new labels appear only through changes to the caller's
     * own list followed by a notify call.
     */
    public SearchLabelAdapter(Context context, List<SearchLabelBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_label, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, final int position) {
        holder.textView.setText(data.get(position).getValue());
        // Only the text view is tappable. The listener is replaced on each bind, so it reports the
        // position this holder was last bound to.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list directly, with no footer or extra row.
        return this.data.size();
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
