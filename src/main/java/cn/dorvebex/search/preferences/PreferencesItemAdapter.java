/*
 * Renders up to five preference entries as list rows, each with an icon or a rank number, and
 * opens the details screen when a row is tapped. Rows for the hot_search and guide_recommend keys
 * show a colored rank instead of the icon. Each tap records a statistics event for the section
 * key. initIntent then picks the DetailsIntent arguments from the entry's is_search flag and the
 * key.
 */
package cn.dorvebex.search.preferences;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.baidu.StatConst;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.home.model.CustomPreferencesBean;
import cn.dorvebex.search.widget.DetailsIntent;

import java.util.List;

public class PreferencesItemAdapter extends RecyclerView.Adapter<PreferencesItemAdapter.ListViewHolder> {

    private List<CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean> data;
    private Context context;
    private String key;

    public PreferencesItemAdapter(Context context, List<CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean> data, String key) {
        this.context = context;
        this.key = key;
        this.data = data;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(context).inflate(R.layout.item_preferences_child_list, parent, false);
        return new ListViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        // By default the icon is shown and the number hidden; the ranked keys below swap them.
        holder.img_icon.setVisibility(View.VISIBLE);
        holder.text_number.setVisibility(View.GONE);
        // The label falls back from title to tool_name to word, and is an empty string when all
        // three are empty.
        holder.setText(!TextUtils.isEmpty(data.get(position).getTitle()) ? data.get(position).getTitle() : !TextUtils.isEmpty(data.get(position).getTool_name()) ? data.get(position).getTool_name() : !TextUtils.isEmpty(data.get(position).getWord()) ? data.get(position).getWord() : "");

        if (key.equals("hot_search") || key.equals("guide_recommend")) {
            holder.img_icon.setVisibility(View.GONE);
            holder.text_number.setVisibility(View.VISIBLE);

            // Ranks start at 1, so position 0 shows '1'.
            holder.text_number.setText("" + (position + 1));

            // The first three ranks get their own colors; with at most five rows, ranks 4 and 5
            // share hot_color_three.
            if (position == 0) {
                holder.text_number.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else if (position == 1) {
                holder.text_number.setTextColor(context.getResources().getColor(R.color.hot_color_one));
            } else if (position == 2) {
                holder.text_number.setTextColor(context.getResources().getColor(R.color.hot_color_two));
            } else {
                holder.text_number.setTextColor(context.getResources().getColor(R.color.hot_color_three));
            }
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the entry by the position captured at bind time.
                initIntent(data.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the list at five rows: 8 entries show 5, and 3 show 3.
        return data.size() <= 5 ? data.size() : 5;
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView text_number;
        ImageView img_icon;
        View item;
        ListViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            item=itemView.findViewById(R.id.item);
            img_icon=itemView.findViewById(R.id.img_icon);
            text_number=itemView.findViewById(R.id.text_number);
        }

        void setText(String txt) {
            textView.setText(txt);
        }
    }


    /**
     * An is_search value of 1 takes priority over the key, and such entries open by title and
     * res_id with '0' and the filter date. Otherwise search history opens by word. Any other entry
     * opens by title with res_id, or id when res_id is empty, plus type and sub_type through the
     * eight-argument startDetails.
     */
    private void initIntent(CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean bean) {
        StatServiceUtil.statService(AppApplication.app, StatConst.getClickCode(key), StatConst.getClickName(key));

        if(bean.getIs_search()==1){
            DetailsIntent.startDetails(context, bean.getTitle(),bean.getRes_id(),bean.getTitle(),"0",bean.getFilter_date(),"home_detail_click");
        }
        else if(key.equals("search_history")){
            DetailsIntent.startDetails(context,bean.getWord(),"",bean.getWord(),"0",bean.getFilter_date(),"home_detail_click");
        }
        else {
            DetailsIntent.startDetails(context, bean.getTitle(),TextUtils.isEmpty(bean.getRes_id()) ? bean.getId() : bean.getRes_id(), "", bean.getType(), "",bean.getSub_type(),"home_detail_click");
        }
    }
}
