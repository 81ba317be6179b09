/*
 * Shows a list of users with name, avatar and a follow button. The button's text and look depend
 * on each entry's follow_status and on the status given to the constructor. Button taps and avatar
 * taps report the row position to one listener, and setData supplies the list and redraws.
 */
package cn.dorvebex.search.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.FocusBean;

import com.bumptech.glide.Glide;

import java.util.List;

public class MyFocusListAdapter extends RecyclerView.Adapter<MyFocusListAdapter.ListViewHolder> {
    private Context context;
    private List<FocusBean.DataBean> data;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;
    /**
     * Set only by the constructor; it affects nothing but how follow_status 1 is shown.
     */
    private int status;

    /**
     * The list starts null and is set only by setData, so setData must be called before the
     * adapter is attached, since getItemCount reads data.size().
     */
    public MyFocusListAdapter(Context context, int status){
        this.context = context;
        this.status = status;
    }

    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_my_focus, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        holder.textName.setText(data.get(position).getFollow_user().getNick());//用户姓名
        Glide.with(context).load(data.get(position).getFollow_user().getThumb()).into(holder.imgAvatar);

        // The button is reset to its plain state first, because a recycled row may still be
        // selected with the icon shown from its previous user.
        holder.llFocus.setSelected(false);
        holder.imgFocus.setVisibility(View.GONE);

        holder.llFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemEnterOnClickInterface.onItemFocusClick(position);
            }
        });
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemEnterOnClickInterface.onItemUserDataClick(position);
            }
        });

        // follow_status 1 shows "已关注" when the adapter's status is 1, and otherwise the selected
        // button with the icon and "关注". follow_status 2 shows "互相关注" whatever the adapter's
        // status. Status 0 or any other value sets no text.
        if (data.get(position).getFollow_status() != 0) {
            if(data.get(position).getFollow_status() == 1) {
                if(status == 1) {
                    holder.textFocus.setText("已关注");
                } else {
                    holder.llFocus.setSelected(true);
                    holder.imgFocus.setVisibility(View.VISIBLE);
                    holder.textFocus.setText("关注");
                }
            } else if (data.get(position).getFollow_status() == 2) {
                holder.textFocus.setText("互相关注");
            }
        }

    }

    @Override
    public int getItemCount() {        //长度
        return data.size();
    }

    public void setData(List<FocusBean.DataBean> data){
        this.data = data;
        notifyDataSetChanged();
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView textName;
        TextView textFocus;
        ImageView imgFocus;
        ImageView imgAvatar;
        LinearLayout llFocus;

        ListViewHolder(View view) {
            super(view);
            textName = view.findViewById(R.id.text_name);
            textFocus = view.findViewById(R.id.text_focus);
            imgFocus = view.findViewById(R.id.img_focus);
            imgAvatar = view.findViewById(R.id.img_avatar);
            llFocus = view.findViewById(R.id.ll_focus);
        }
    }

    /**
     * onItemFocusClick comes from the button area and onItemUserDataClick from the avatar; both
     * carry the position from the last bind.
     */
    public interface ItemEnterOnClickInterface{
        void onItemFocusClick(int position);
        void onItemUserDataClick(int position);
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface){
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }
}
