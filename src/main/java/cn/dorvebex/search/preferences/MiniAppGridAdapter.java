/*
 * Shows mini apps in a RecyclerView, each with its name, an icon loaded by Glide, and an add
 * toggle. The adapter only renders the list it was given. It forwards toggle taps to the
 * ItemEnterOnClickInterface as a position, and the adapter itself never changes the list.
 */
package cn.dorvebex.search.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.widget.RoundImageView;
import cn.dorvebex.search.R;
import cn.dorvebex.search.home.model.MiniAppBean;

import com.bumptech.glide.Glide;

import java.util.List;

public class MiniAppGridAdapter extends RecyclerView.Adapter<MiniAppGridAdapter.RecyclerViewViewHolder> {
    /**
     * Holds the caller's list reference, so binding and getItemCount read whatever the owner puts
     * in that list once the adapter is notified.
     */
    private volatile List<MiniAppBean.MiniBean> data;
    private Context context;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    public MiniAppGridAdapter(Context context, List<MiniAppBean.MiniBean> data, ItemEnterOnClickInterface onItemClickListener) {
        this.context = context;
        this.data = data;
        this.itemEnterOnClickInterface = onItemClickListener;
    }

    @Override
    public RecyclerViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(context).inflate(R.layout.item_mini_app, parent, false);
        return new RecyclerViewViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewViewHolder holder, final int position) {
        holder.setText(data.get(position).getTool_name());
        Glide.with(context).load(data.get(position).getIcon()).into(holder.imgIcon);
        // The toggle is selected when the item is not added: is_add false gives selected true.
        holder.imgAddMini.setSelected(!data.get(position).isIs_add());
        holder.imgAddMini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time; the listener has to resolve it
                // against the same list.
                itemEnterOnClickInterface.onUpdateClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
        TextView textName;
        RoundImageView imgIcon;
        ImageView imgAddMini;

        RecyclerViewViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_name);
            imgIcon = itemView.findViewById(R.id.img_icon);
            imgAddMini = itemView.findViewById(R.id.img_add_mini);
        }

        void setText(String txt) {
            textName.setText(txt);
        }
    }

    /**
     * onUpdateClick receives the tapped toggle's row position from this adapter.
     */
    public interface ItemEnterOnClickInterface {
        void onUpdateClick(int positon);

        void onItemSelectClick(int positon);
    }

}
