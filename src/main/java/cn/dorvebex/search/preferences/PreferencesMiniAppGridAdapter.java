/*
 * Shows mini-app items in a grid followed by one extra add cell that opens MiniAppActivity.
 * getItemCount reports one more than the list size, and onBindViewHolder treats the position equal
 * to the size as the add cell. Tapping a regular cell logs a statistic and then branches on the
 * item type. Type "h5" opens the item's path with the user token through IntentUtil; any other
 * type passes the account id and path to OpenWXMIni.
 */
package cn.dorvebex.search.preferences;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.share.OpenWXMIni;
import cn.dorvebex.android.widget.RoundImageView;
import cn.dorvebex.baidu.StatConst;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.IntentUtil;
import cn.dorvebex.search.home.activity.MiniAppActivity;
import cn.dorvebex.search.home.model.CustomPreferencesBean;

import com.bumptech.glide.Glide;

import java.util.List;

public class PreferencesMiniAppGridAdapter extends RecyclerView.Adapter<PreferencesMiniAppGridAdapter.RecyclerViewViewHolder> {

    private Context context;
    /**
     * Read by getItemCount without a null check, so it must not be null; the callers shown replace
     * a null list with an empty one.
     */
    private volatile List<CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean> data;


    public PreferencesMiniAppGridAdapter(Context context, List<CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean> data, ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.context = context;
        this.data = data;
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }

    @NonNull
    @Override
    public RecyclerViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mini_app, parent, false);
        RecyclerViewViewHolder holder = new RecyclerViewViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewViewHolder holder, int position) {
        // Hidden for every cell, regular or add, so a reused holder never shows it.
        holder.imgAddMini.setVisibility(View.GONE);
        // Example: with three items getItemCount is 4, so positions 0 to 2 are apps and position 3
        // is the add cell. An empty list gives only the add cell.
        if (position == data.size()) {
            Glide.with(context).load(context.getDrawable(R.mipmap.ic_preferences_mini_add)).into(holder.imgIcon);
            holder.setText("添加");
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, MiniAppActivity.class));
                }
            });
        } else {
            holder.setText(data.get(position).getTool_name());
            Glide.with(context).load(data.get(position).getIcon()).into(holder.imgIcon);
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind and data is read at click time; StatConst
                    // derives the statistic code and name from the tool name.
                    StatServiceUtil.statService(AppApplication.app , StatConst.getMiniClickCode(data.get(position).getTool_name()), StatConst.getMiniClickName(data.get(position).getTool_name()));
                    // Only the exact string "h5" takes the web branch; any other value, including
                    // a different case, goes to OpenWXMIni, and a null type throws here.
                    if (data.get(position).getType().equals("h5")) {
                        Intent intent = new Intent();
                        // The URL is the path followed by ?token= with the current user token and
                        // &app_name= with AppConst.APP_NAME, so path p becomes
                        // p?token=T&app_name=N. Nothing is started when IntentUtil returns null.
                        Intent intentUrl = IntentUtil.getIntent4Url(context, null, "quick", data.get(position).getPath() + "?token=" + UserUtil.getUserToken() + "&app_name=" + AppConst.APP_NAME, "", "");
                        if (intentUrl != null) {
                            context.startActivity(intentUrl);
                        }
                    } else {
                        OpenWXMIni.openWXMIni(context, data.get(position).getAccount_id(), data.get(position).getPath());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the trailing add cell.
        return data.size() + 1;
    }

    class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView textName;
        RoundImageView imgIcon;
        ImageView imgAddMini;

        RecyclerViewViewHolder(View view) {
            super(view);
            item = view.findViewById(R.id.item);
            textName = view.findViewById(R.id.text_name);
            imgIcon = view.findViewById(R.id.img_icon);
            imgAddMini = view.findViewById(R.id.img_add_mini);

        }

        void setText(String s) {
            textName.setText(s);
        }

    }

    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    public interface ItemEnterOnClickInterface {
        void onItemSelectClick(int position);
    }
}
