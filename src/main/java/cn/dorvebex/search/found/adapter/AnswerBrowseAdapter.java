/*
 * Binds answer rows to a RecyclerView: each row shows a like count, the decoded answer text, an
 * optional author block and up to three images. setData must be called before the list lays out,
 * since getItemCount reads data directly. The click interface must be set before any tap, since
 * every listener calls it unguarded. Taps on the row, the more button and the author block are
 * reported with the position or user id captured at bind time.
 */
package cn.dorvebex.search.found.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.found.model.QuestionAnswerBean;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 问答浏览
 */
public class AnswerBrowseAdapter extends RecyclerView.Adapter<AnswerBrowseAdapter.ListViewHolder> {
    private Context context;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;
    /**
     * Held by reference; setData swaps in a new list and redraws every row.
     */
    private List<QuestionAnswerBean.DataBean.QuestionAnswersBean> data;

    public AnswerBrowseAdapter(Context context) {
        this.context = context;
    }
    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_answer_briwse, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        QuestionAnswerBean.DataBean.QuestionAnswersBean item = data.get(position);
        // The like count is followed by a fixed label, for example 12 becomes "12点赞".
        holder.textCount.setText(item.getZan_count() + "点赞");
        // The answer text is URL-decoded and trimmed, then the literal "&nbsp;" entities are
        // removed.
        holder.textAnswer.setText(Uri.decode(item.getAnswer()).trim().replaceAll("&nbsp;", ""));

        if (item.getUser() != null) {
            holder.llAnswer.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getUser().getThumb()).into(holder.imgAvatar);
            holder.textName.setText(item.getUser().getNick());
            // The badge shows only when certified is exactly "Y"; null or any other value hides
            // it.
            holder.imgUserCertified.setVisibility(item.getUser().getCertified() != null &&
                    item.getUser().getCertified().equals("Y") ? View.VISIBLE : View.GONE);
            // The listener is set only when a user exists; otherwise the block is hidden, so a
            // listener left on a recycled holder cannot be tapped.
            holder.llAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemEnterOnClickInterface.onItemUserDataClick(item.getUser().getUser_id());
                }
            });
        }else {
            holder.llAnswer.setVisibility(View.GONE);
        }
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the bound position captured in the listener, not a fresh lookup at
                // tap time.
                itemEnterOnClickInterface.onItemMoreClick(position, holder.imgMore);
            }
        });
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });

        // 隐藏没有图片类型
        holder.llAnswerImg.setVisibility(View.GONE);
        if (item.getImages() != null && item.getImages().size() > 0) {
            holder.llAnswerImg.setVisibility(View.VISIBLE);
            // All three slots are shown, then unused ones are set INVISIBLE rather than GONE, so
            // they keep their space. For example, two images fill the first two slots and leave
            // the third slot empty.
            holder.imgAnswerOne.setVisibility(View.VISIBLE);
            holder.imgAnswerTwo.setVisibility(View.VISIBLE);
            holder.imgAnswerThree.setVisibility(View.VISIBLE);
            // 按图片数量加载，最多显示3张，空余位置设为不可见
            if (item.getImages().size() == 1) {
                Glide.with(context).load(item.getImages().get(0)).into(holder.imgAnswerOne);
                holder.imgAnswerTwo.setVisibility(View.INVISIBLE);
                holder.imgAnswerThree.setVisibility(View.INVISIBLE);
            }else if (item.getImages().size() == 2) {
                Glide.with(context).load(item.getImages().get(0)).into(holder.imgAnswerOne);
                Glide.with(context).load(item.getImages().get(1)).into(holder.imgAnswerTwo);
                holder.imgAnswerThree.setVisibility(View.INVISIBLE);
            }else if (item.getImages().size() > 2) {
                Glide.with(context).load(item.getImages().get(0)).into(holder.imgAnswerOne);
                Glide.with(context).load(item.getImages().get(1)).into(holder.imgAnswerTwo);
                Glide.with(context).load(item.getImages().get(2)).into(holder.imgAnswerThree);
            }
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ListViewHolder extends RecyclerView.ViewHolder{
        View item, llAnswerImg;
        TextView textCount, textName, textAnswer;
        LinearLayout llAnswer;
        ImageView imgMore, imgAvatar, imgAnswerOne, imgAnswerTwo, imgAnswerThree, imgUserCertified;

        ListViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            llAnswerImg = itemView.findViewById(R.id.ll_answer_img);
            textCount = itemView.findViewById(R.id.text_count);
            textName = itemView.findViewById(R.id.text_name);
            textAnswer = itemView.findViewById(R.id.text_answer);
            llAnswer = itemView.findViewById(R.id.ll_answer);
            imgMore = itemView.findViewById(R.id.img_more);
            imgAvatar = itemView.findViewById(R.id.img_avatar);
            imgAnswerOne = itemView.findViewById(R.id.img_answer_one);
            imgAnswerTwo = itemView.findViewById(R.id.img_answer_two);
            imgAnswerThree = itemView.findViewById(R.id.img_answer_three);
            imgUserCertified = itemView.findViewById(R.id.img_user_certified);
        }
    }
    public void setData(List<QuestionAnswerBean.DataBean.QuestionAnswersBean> data) {
        this.data = data;
        // Redraws every row, whether data grew or was replaced.
        notifyDataSetChanged();
    }
    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }
    public interface ItemEnterOnClickInterface{
        void onItemSelectClick(int position);
        void onItemMoreClick(int position, View view);
        /**
         * Receives the author's user id from the row's user data.
         */
        void onItemUserDataClick(int userId);
    }

}
