/*
 * Renders a list of preference sections, each with a title, an optional delete icon and a nested
 * RecyclerView whose layout and adapter depend on the section's key. Binding picks one of four
 * layouts for that key: a three-column PreferencesGridAdapter, a linear PreferencesItemAdapter, a
 * single question row, or a four-column PreferencesMiniAppGridAdapter. Drag callbacks from
 * OnItemChangeListener reorder the data list in place, and onItemMovedEnd hands the reordered list
 * to ItemDeleteOnClickInterface. That same listener also receives delete and row clicks. setEditor
 * shows or hides the delete icons by rebinding every row.
 */
package cn.dorvebex.search.preferences;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.found.activity.ProblemDetailsActivity;
import cn.dorvebex.search.home.model.CustomPreferencesBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreferencesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemChangeListener {

    private Context context;
    /**
     * Holds the caller's list reference as given, not a copy, so drag reordering in onItemMoved
     * changes that same list.
     */
    private volatile List<CustomPreferencesBean.SecondMenuBean> data;
    private boolean isEditor;

    public PreferencesListAdapter(Context context, List<CustomPreferencesBean.SecondMenuBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_prefences, parent, false);
        PreferencesViewHolder holder = new PreferencesViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PreferencesViewHolder nHolder = (PreferencesViewHolder) holder;
        nHolder.setText(data.get(position).getName());
        if (isEditor) {
            nHolder.img_delete.setVisibility(View.VISIBLE);
            //调用侧边删除按钮
            nHolder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time instead of using the bound
                    // position, so after a drag the callback gets the row's current index. The
                    // listener is used without a null check, so setItemDeleteOnClickInterface must
                    // be called before rows are clicked or dragged.
                    itemDeleteOnClickInterface.onItemDeleteClick(nHolder.getAdapterPosition());
                }
            });
        } else {
            nHolder.img_delete.setVisibility(View.GONE);
        }

        //更多显示
        nHolder.text_more.setVisibility(View.VISIBLE);
        // text_more is first made visible because holders are reused across rows and could still
        // carry a hidden state; these five keys then hide it, and every other key keeps it.
        // getKey() must be non-null or equals throws.
        if (data.get(position).getKey().equals("guide_recommend") || data.get(position).getKey().equals("disease_entry") || data.get(position).getKey().equals("app_recommend") || data.get(position).getKey().equals("drug_info") || data.get(position).getKey().equals("question_search")) {
            nHolder.text_more.setVisibility(View.GONE);
        }

        //条目显示
        nHolder.recyclerView.setVisibility(View.VISIBLE);
        // Both views are reset before the branches below for the same reuse reason; getContent()
        // is assumed non-null, and a null or empty items list hides the nested list.
        nHolder.ll_question.setVisibility(View.GONE);
        if (data.get(position).getContent().getItems() == null || data.get(position).getContent().getItems().size() <= 0) {
            nHolder.recyclerView.setVisibility(View.GONE);
        } else {
            if (data.get(position).getKey().equals("search_history") || data.get(position).getKey().equals("disease_entry") || data.get(position).getKey().equals("drug_info")) {
                nHolder.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                nHolder.recyclerView.setAdapter(new PreferencesGridAdapter(context, data.get(position).getContent().getItems(), data.get(position).getKey()));
            } else if (data.get(position).getKey().equals("question_search")) {
                nHolder.recyclerView.setVisibility(View.GONE);
                nHolder.ll_question.setVisibility(View.VISIBLE);
                // Only the first item is shown; any further items of this section are not
                // displayed.
                nHolder.textQuestion.setText(data.get(position).getContent().getItems().get(0).getTitle());
                // The id is captured at bind time but parsed only on click, so a non-numeric id
                // makes parseInt throw NumberFormatException inside the click handler.
                final String questionId = data.get(position).getContent().getItems().get(0).getId();
                nHolder.ll_question.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatServiceUtil.statService(AppApplication.app, "home_madQA_click", "首页-医问医答点击");
                        Intent intent = new Intent(context, ProblemDetailsActivity.class);
                        intent.putExtra("questionId", Integer.parseInt(questionId));
                        context.startActivity(intent);
                    }
                });
            } else {
                nHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                nHolder.recyclerView.setAdapter(new PreferencesItemAdapter(context, data.get(position).getContent().getItems(), data.get(position).getKey()));
            }
        }

        //小程序显示
        if (data.get(position).getKey().equals("app_recommend")) {
            // Runs after the branch above and replaces whatever layout and adapter it set, so
            // app_recommend always gets a four-column mini-app grid and is made visible even with
            // no items. A null items list becomes an empty list, and the mini-app adapter still
            // shows its trailing add cell, giving a grid of one cell.
            nHolder.recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            nHolder.recyclerView.setAdapter(new PreferencesMiniAppGridAdapter(context, data.get(position).getContent().getItems() == null ? new ArrayList<CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean>() : data.get(position).getContent().getItems(), null));
            nHolder.recyclerView.setVisibility(View.VISIBLE);
        }

        nHolder.ll_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemDeleteOnClickInterface.onItemClick(nHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public boolean onItemDrag(int position) {
        return true;
    }

    @Override
    public boolean onItemDrop(int position) {
        return true;
    }

    /**
     * Moves one element by successive adjacent swaps so the rows in between shift by one. Example:
     * moving 1 to 3 swaps (1,2) then (2,3); the element at 1 ends at 3, and the old 2 and 3 become
     * 1 and 2. The other branch does the same downward.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // Reports only the single move, which matches the list change, so the row animates instead
        // of all rows rebinding.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemMovedEnd() {
        // Passes the same list instance, now reordered, so the listener can persist the new order
        // once the drag ends.
        itemDeleteOnClickInterface.onRefreshData(data);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setDataList(List<CustomPreferencesBean.SecondMenuBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
        // Rebinds every row so onBindViewHolder shows or hides each delete icon.
        notifyDataSetChanged();
    }

    public class PreferencesViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView textQuestion;
        TextView text_more;
        RecyclerView recyclerView;
        ImageView img_delete;
        LinearLayout ll_list;
        LinearLayout ll_question;

        PreferencesViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
            textQuestion = view.findViewById(R.id.text_question);
            text_more = view.findViewById(R.id.text_more);
            img_delete = view.findViewById(R.id.img_delete);
            recyclerView = view.findViewById(R.id.recyclerView);
            ll_list = view.findViewById(R.id.ll_list);
            ll_question = view.findViewById(R.id.ll_question);

        }

        void setText(String text) {
            textView.setText(text);
        }
    }

    private ItemDeleteOnClickInterface itemDeleteOnClickInterface;

    public interface ItemDeleteOnClickInterface {
        void onItemDeleteClick(int position);

        void onItemClick(int position);

        void onRefreshData(List<CustomPreferencesBean.SecondMenuBean> data);
    }

    public void setItemDeleteOnClickInterface(ItemDeleteOnClickInterface itemDeleteOnClickInterface) {
        this.itemDeleteOnClickInterface = itemDeleteOnClickInterface;
    }
}
