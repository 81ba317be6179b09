/*
 * Builds the gold-coin task list, each row showing an icon, title, description and coin reward,
 * with some rows also carrying a section heading. Heading placement comes from the counts in
 * GoldTaskInfo. The new-user heading sits on row 0, and the daily heading on the first row after
 * the new-user tasks, with a divider above it. Row taps go to the single OnItemClickListener by
 * position.
 */
package cn.dorvebex.search.account.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.GoldTask;
import cn.dorvebex.search.account.model.GoldTaskInfo;

import com.bumptech.glide.Glide;

import java.util.List;

public class GoldTaskListAdapter extends RecyclerView.Adapter<GoldTaskListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private OnItemClickListener mOnItemClickListener;
    /**
     * Set only by setDataList and used by every Glide call in onBindViewHolder, so setDataList
     * must supply a context before rows are bound; the constructor leaves it null.
     */
    private Context mContext;
    private List<GoldTask> mDataList;
    private GoldTaskInfo mGoldCoinTaskInfo;

    public GoldTaskListAdapter(List<GoldTask> mDataList, GoldTaskInfo mGoldCoinTaskInfo) {
        this.mDataList = mDataList;
        this.mGoldCoinTaskInfo = mGoldCoinTaskInfo;
    }

    /**
     * No notify call follows, so the caller has to trigger a refresh for the new list and counts
     * to appear.
     */
    public void setDataList(Context context, List<GoldTask> mDataList, GoldTaskInfo mGoldCoinTaskInfo) {
        mContext = context;
        this.mDataList = mDataList;
        this.mGoldCoinTaskInfo = mGoldCoinTaskInfo;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gold_task_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final GoldTask task = mDataList.get(position);
        boolean showTitle = false;
        // When new-user tasks exist they occupy the first rows, so daily tasks start at index
        // new_person_task_sum. For example, with 3 new-user tasks, the "日常任务" title goes on row 3.
        if (mGoldCoinTaskInfo.new_person_task_sum > 0) {
            if (position == 0) {
                holder.tv_gold_coin_task_type.setText("新手任务");
                showTitle = true;
            } else if (mGoldCoinTaskInfo.daily_task_sum > 0 && position == mGoldCoinTaskInfo.new_person_task_sum) {
                holder.tv_gold_coin_task_type.setText("日常任务");
                showTitle = true;
            }
        } else {
            if (position == 0) {
                holder.tv_gold_coin_task_type.setText("日常任务");
                showTitle = true;
            }
        }
        // Visibility is reset on every bind because rows are recycled, so a row that showed a
        // heading or divider before hides them again when rebound as an ordinary row.
        holder.v_divider.setVisibility(View.GONE);
        if (showTitle) {
            holder.tv_gold_coin_task_type.setVisibility(View.VISIBLE);
            // The divider goes only above a heading that is not on row 0, e.g. above the daily
            // heading at row 3 when three new-user tasks come first.
            if (position > 0) holder.v_divider.setVisibility(View.VISIBLE);
        } else {
            holder.tv_gold_coin_task_type.setVisibility(View.GONE);
        }
        // Android's TextUtils.isEmpty treats null and "" alike, so either falls back to the
        // launcher icon.
        if (!TextUtils.isEmpty(task.thumb)) {
            Glide.with(mContext).load(task.thumb).into(holder.iv_icon);
        } else {
            Glide.with(mContext).load(R.mipmap.ic_launcher).into(holder.iv_icon);
        }
        // Html.fromHtml turns markup in title and description into styled text rather than showing
        // tags.
        holder.tv_title.setText(Html.fromHtml(task.title));
        holder.tv_describe.setText(Html.fromHtml(task.describe));
        if (task.goinCoin > 0) {
            // Example: goinCoin 20 gives "+20麦粒".
            holder.tv_gold.setText("+" + task.goinCoin + "麦粒");
        }

        holder.layout_task.setOnClickListener(view -> {
            mOnItemClickListener.onItemClick(position);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return mDataList == null ? 0 : mDataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_gold_coin_task_type;
        private final LinearLayout layout_task;
        private final ImageView iv_icon;
        private final TextView tv_title;
        private final TextView tv_describe;
        private final TextView tv_gold;
        private final View v_divider;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_gold_coin_task_type = itemView.findViewById(R.id.tv_gold_coin_task_type);
            layout_task = itemView.findViewById(R.id.layout_task);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_describe = itemView.findViewById(R.id.tv_describe);
            tv_gold = itemView.findViewById(R.id.tv_gold);
            v_divider = itemView.findViewById(R.id.divider);
        }
    }
}
