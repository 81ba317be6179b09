/*
 * Shows picked photos as thumbnails, each with a remove button, followed by one add tile in the
 * last position. onBindViewHolder decides from the position which tile a holder becomes, taps go
 * to the listener passed to the constructor, and setData swaps the list and rebinds all tiles.
 */
package cn.dorvebex.search.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.widget.GlideEngine;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public class FeedbackPhotoAdapter extends RecyclerView.Adapter<FeedbackPhotoAdapter.ListViewHolder> {

    private Context context;
    private ArrayList<Photo> data;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    public interface ItemEnterOnClickInterface {
        void onItemAddClick();
        void onItemRemoveClick(int position);
    }

    public FeedbackPhotoAdapter(Context context, ArrayList<Photo> data, ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_photo, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ListViewHolder holder, final int position) {
        // The root is made visible on every bind because the add tile hides it at the limit;
        // without this, a reused holder could stay hidden when it is rebound as a photo.
        holder.rl.setVisibility(View.VISIBLE);

        // The position equal to the list size is the trailing add tile, because getItemCount
        // reserves one slot past the photos.
        if (position == data.size()) {
            holder.imgAvatar.setVisibility(View.GONE);
            holder.llAdd.setVisibility(View.VISIBLE);
            holder.imgRemove.setVisibility(View.GONE);
            // At nine or more photos the add tile is hidden, which caps the picks. For example,
            // with 9 photos there are 10 items, and the one at position 9 is hidden.
            if (data.size() >= 9) {
                holder.rl.setVisibility(View.GONE);
            }
            holder.llAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemEnterOnClickInterface.onItemAddClick();
                }
            });
        } else {
            holder.imgAvatar.setVisibility(View.VISIBLE);
            holder.llAdd.setVisibility(View.GONE);
            holder.imgRemove.setVisibility(View.VISIBLE);

            if (data.size() <= 0) {
                holder.imgAvatar.setVisibility(View.GONE);
                holder.llAdd.setVisibility(View.VISIBLE);
                holder.imgRemove.setVisibility(View.GONE);
            }
            // Each thumbnail is loaded from the Photo's uri through the project's GlideEngine.
            GlideEngine.getInstance().loadPhoto(context, data.get(position).uri, holder.imgAvatar);
            holder.imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback gets this bind's position, but the list is not changed here, so
                    // a removal shows only after the list changes and setData runs.
                    itemEnterOnClickInterface.onItemRemoveClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count is the photos plus one add tile, so an empty list still shows the add tile
        // alone.
        return data.size() + 1;
    }

    public void setData(ArrayList<Photo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        View llAdd;
        View rl;
        ImageView imgRemove;
        ListViewHolder(View view) {
            super(view);

            imgAvatar = view.findViewById(R.id.img_avatar);
            llAdd = view.findViewById(R.id.ll_add);
            rl = view.findViewById(R.id.rl);
            imgRemove = view.findViewById(R.id.img_remove);
        }
    }
}
