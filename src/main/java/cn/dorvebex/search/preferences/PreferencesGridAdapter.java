/*
 * Renders up to six preference entries as tappable text cells and routes each tap by the section
 * key given at construction. The label is the entry's word, or its title when the word is empty. A
 * tap first records a statistics event. It then opens the details screen through DetailsIntent or
 * launches a mini program through OpenWXMIni, depending on the key.
 */
package cn.dorvebex.search.preferences;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.share.OpenWXMIni;
import cn.dorvebex.baidu.StatConst;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.home.model.CustomPreferencesBean;
import cn.dorvebex.search.widget.DetailsIntent;

import java.util.List;

public class PreferencesGridAdapter extends RecyclerView.Adapter<PreferencesGridAdapter.PreferencesViewHolder> {

    private List<CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean> data;
    private Context context;
    /**
     * Section key that selects the click action; it must not be null, since onClick calls
     * key.equals on it.
     */
    private String key;

    public PreferencesGridAdapter(Context context, List<CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean> data,String key) {
        this.context = context;
        this.key = key;
        this.data = data;
    }

    @Override
    public PreferencesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(context).inflate(R.layout.item_preferences_grid, parent, false);
        return new PreferencesGridAdapter.PreferencesViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(PreferencesViewHolder holder, final int position) {
        holder.setText(!TextUtils.isEmpty(data.get(position).getWord()) ? data.get(position).getWord() : data.get(position).getTitle());

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   // Search history opens details with the word as both the first and third
                   // argument, an empty id, '0', and the entry's filter date.
                   if(key.equals("search_history")){
                       StatServiceUtil.statService(AppApplication.app, "home_searchhistory_click", "\u9996\u9875-\u641c\u7d22\u5386\u53f2\u70b9\u51fb");

                       DetailsIntent.startDetails(context,data.get(position).getWord(),"",data.get(position).getWord(),"0", data.get(position).getFilter_date(),"home_detail_click");
                   }
                   else if(key.equals("disease_entry") || key.equals("drug_info")) {
                       StatServiceUtil.statService(AppApplication.app, StatConst.getClickCode(key), StatConst.getClickName(key));

                       DetailsIntent.startDetails(context, data.get(position).getTitle(),data.get(position).getId(),"",data.get(position).getType(),"","home_detail_click");
                   }
                   else {
                       StatServiceUtil.statService(AppApplication.app,StatConst.getMiniClickCode(data.get(position).getTool_name()),StatConst.getMiniClickName(data.get(position).getTool_name()));

                       //微信小程序 跳转
                       OpenWXMIni.openWXMIni(context,data.get(position).getAccount_id(),data.get(position).getPath());
                   }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Caps the grid at six cells: 10 entries show 6, and 4 entries show 4.
        return data.size() <= 6 ? data.size() : 6;
    }

    class PreferencesViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        PreferencesViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }

        void setText(String txt) {
            textView.setText(txt);
        }
    }
}
