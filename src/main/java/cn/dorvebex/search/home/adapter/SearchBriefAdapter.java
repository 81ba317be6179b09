/*
 * Lists search suggestions for the typed keywords. Each row's text comes from passing the question
 * and the keywords to the project's TextUtils.highlight. mKeywords is set only by setData, so it
 * stays null until the first call. Each row has two kinds of tap, reported through the listener
 * from setItemEnterOnClickInterface.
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
import cn.dorvebex.search.common.util.TextUtils;
import cn.dorvebex.search.home.model.SearchTipsBean;

import java.util.List;

public class SearchBriefAdapter extends RecyclerView.Adapter<SearchBriefAdapter.ListViewHolder> {

    private Context context;
    private List<SearchTipsBean> data;
    private String mKeywords;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;

    /**
     * onItemEnterClick comes only from the enter icon. onItemSelectClick comes from either the
     * text or the search icon, so those two targets act the same.
     */
    public interface ItemEnterOnClickInterface {
        void onItemEnterClick(int position);
        void onItemSelectClick(int position);
    }

    public SearchBriefAdapter(Context context, List<SearchTipsBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_brief, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, final int position) {
        // Every bind rebuilds the text from the current keywords, so after setData all rows show
        // the new keywords.
        holder.textView.setText(TextUtils.highlight(data.get(position).getQuestion(), mKeywords, "#333333", 0, 0));
        holder.imgEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemEnterOnClickInterface.onItemEnterClick(position);
            }
        });
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });
        holder.imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Updates the list and the keywords together and then rebinds every row, so a row is never
     * shown with keywords from another list.
     */
    public void setData(List<SearchTipsBean> data, String mKeywords) {
        this.data = data;
        this.mKeywords = mKeywords;
        notifyDataSetChanged();
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imgEnter;
        ImageView imgSearch;

        ListViewHolder(View view) {
            super(view);

            textView = view.findViewById(R.id.textView);
            imgEnter = view.findViewById(R.id.img_enter);
            imgSearch = view.findViewById(R.id.img_search);
        }

        void setText(String text) {
            textView.setText(text);
        }
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }

}
