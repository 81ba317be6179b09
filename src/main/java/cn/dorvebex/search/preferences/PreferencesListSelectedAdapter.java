/*
 * Renders the sections of a PreferencesBean for selection, each with a title, a nested preview and
 * an add marker whose selected state follows isIs_add. Items are converted by initList into
 * CustomPreferencesBean item objects so the same child adapters used by PreferencesListAdapter can
 * display them. Layout choice by key follows the same rules as there: a three-column grid, a
 * single question row, a linear list, or a four-column mini-app grid. A tap on a row reports its
 * position through ItemOnClickInterface, and setData swaps in a new list and rebinds.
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
import java.util.List;

public class PreferencesListSelectedAdapter extends RecyclerView.Adapter<PreferencesListSelectedAdapter.PreferencesViewHolder> {

    private Context context;
    private List<PreferencesBean.SecondMenuBean> preferencesList;

    public PreferencesListSelectedAdapter(Context context, List<PreferencesBean.SecondMenuBean> preferencesList) {
        this.context = context;
        this.preferencesList = preferencesList;
    }

    @NonNull
    @Override
    public PreferencesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selectde_list_prefences, parent, false);
        PreferencesViewHolder holder = new PreferencesViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PreferencesViewHolder holder, int position) {
        holder.setText(preferencesList.get(position).getName());

        //条目显示
        holder.recyclerView.setVisibility(View.VISIBLE);
        // Reset first because recycled holders may still carry the question-row state of another
        // section.
        holder.ll_question.setVisibility(View.GONE);
        // getContent() must be non-null; items are converted only when the list is non-null and
        // non-empty, which initList relies on.
        if (preferencesList.get(position).getContent().getItems() != null && preferencesList.get(position).getContent().getItems().size() > 0) {
            if (preferencesList.get(position).getKey().equals("search_history") || preferencesList.get(position).getKey().equals("disease_entry") || preferencesList.get(position).getKey().equals("drug_info")) {
                holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                holder.recyclerView.setAdapter(new PreferencesGridAdapter(context, initList(position), preferencesList.get(position).getKey()));
            } else if (preferencesList.get(position).getKey().equals("question_search")) {
                holder.recyclerView.setVisibility(View.GONE);
                holder.ll_question.setVisibility(View.VISIBLE);
                holder.textQuestion.setText(preferencesList.get(position).getContent().getItems().get(0).getTitle());
                holder.ll_question.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatServiceUtil.statService(AppApplication.app, "home_madQA_click", "首页-医问医答点击");
                        Intent intent = new Intent(context, ProblemDetailsActivity.class);
                        // The id is looked up when the row is tapped, using the position captured
                        // at bind; a non-numeric id makes parseInt throw NumberFormatException.
                        intent.putExtra("questionId", Integer.parseInt(preferencesList.get(position).getContent().getItems().get(0).getId()));
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                holder.recyclerView.setAdapter(new PreferencesItemAdapter(context, initList(position), preferencesList.get(position).getKey()));
            }
        }
        //小程序显示
        if (preferencesList.get(position).getKey().equals("app_recommend")) {
            // Overrides any layout chosen above for app_recommend. A null items list becomes an
            // empty list, so initList, which cannot take null, only runs on a non-null list; the
            // mini-app grid then shows just its add cell.
            holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            holder.recyclerView.setAdapter(new PreferencesMiniAppGridAdapter(context, preferencesList.get(position).getContent().getItems() == null ? new ArrayList<CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean>() : initList(position), null));
        }
        holder.recyclerView.setEnabled(false);
        // The add marker's selected state mirrors the section's is_add flag, so a rebind after
        // setData refreshes it.
        holder.imgAdd.setSelected(preferencesList.get(position).isIs_add());

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at this bind, which stays current because setData
                // rebinds every row; the listener must be set before any tap.
                itemOnClickInterface.onItemClick(position);
            }
        });
    }

    /**
     * Builds a new list of CustomPreferencesBean items by copying fields one by one from the
     * PreferencesBean items, because the child adapters accept only the CustomPreferencesBean
     * type. Each call creates fresh objects, so changes a child adapter makes to them do not reach
     * preferencesList. items must be non-null; an empty list yields an empty result.
     */
    private List<CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean> initList(int position) {
        List<PreferencesBean.SecondMenuBean.ContentBean.ItemsBean> items = preferencesList.get(position).getContent().getItems();
        List<CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean> list = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean itemsBean = new CustomPreferencesBean.SecondMenuBean.ContentBean.ItemsBean();
                itemsBean.setIs_search(items.get(i).getIs_search());
                itemsBean.setApp_id(items.get(i).getApp_id());
                itemsBean.setIcon(items.get(i).getIcon());
                itemsBean.setTitle(items.get(i).getTitle());
                itemsBean.setTool_name(items.get(i).getTool_name());
                itemsBean.setWord(items.get(i).getWord());
                itemsBean.setRes_id(items.get(i).getRes_id());
                itemsBean.setCreated_at(items.get(i).getCreated_at());
                itemsBean.setDate(items.get(i).getDate());
                itemsBean.setId(items.get(i).getId());
                itemsBean.setFilter_date(items.get(i).getFilter_date());
                itemsBean.setType(items.get(i).getType());
                itemsBean.setUrl(items.get(i).getUrl());
                itemsBean.setSub_type(items.get(i).getSub_type());
                list.add(itemsBean);
            }

        return list;
    }

    /**
     * Keeps the given reference and rebinds every row, which also refreshes the positions captured
     * by the click listeners.
     */
    public void setData(List<PreferencesBean.SecondMenuBean> preferencesList) {
        this.preferencesList = preferencesList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return preferencesList.size();
    }

    class PreferencesViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        RecyclerView recyclerView;
        View item;
        ImageView imgAdd;
        LinearLayout ll_question;
        TextView textQuestion;

        PreferencesViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
            recyclerView = view.findViewById(R.id.recyclerView);
            item = view.findViewById(R.id.item);
            imgAdd = view.findViewById(R.id.img_add);
            ll_question = view.findViewById(R.id.ll_question);
            textQuestion = view.findViewById(R.id.text_question);
        }

        void setText(String text) {
            textView.setText(text);
        }
    }

    private ItemOnClickInterface itemOnClickInterface;

    public interface ItemOnClickInterface {
        void onItemClick(int position);
    }

    public void setItemOnClickInterface(ItemOnClickInterface itemOnClickInterface) {
        this.itemOnClickInterface = itemOnClickInterface;
    }
}
