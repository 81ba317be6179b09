/*
 * Binds question entries to rows that show a title, a like and participation count and, when the
 * entry has an answer, a preview of that answer with the author's avatar, name, text and certified
 * badge. The host hands in the list through setData, which stores it and rebinds every row. Taps
 * on the more button and on the row go to ItemEnterOnClickInterface, and long presses go to
 * ItemLongOnClickInterface. Both listeners are supplied through their setters, and the long-press
 * one may be left unset.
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
import cn.dorvebex.search.found.model.QuestionListBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：发现页话题列表
 */
public class QuestionAnswerAdapter extends RecyclerView.Adapter<QuestionAnswerAdapter.ListViewHolder> {

    private Context context;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;
    private ItemLongOnClickInterface itemLongOnClickInterface;
    /**
     * Starts as an empty list so getItemCount returns 0 until setData is called.
     */
    private List<QuestionListBean.DataBeanX> data = new ArrayList<>();

    public QuestionAnswerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public QuestionAnswerAdapter.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_answer, parent, false);
        return new ListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionAnswerAdapter.ListViewHolder holder, final int position) {
        // The row's entry comes straight from the current list at the bound position.
        QuestionListBean.DataBeanX dataBean = data.get(position);
        holder.textTitle.setText(dataBean.getTitle() != null?dataBean.getTitle():"");
        // With a like count of 5 and an answer count of 3 the row reads "5点赞      3参与", with the
        // spaces kept as written.
        holder.textCount.setText(dataBean.getZan_count() + "点赞      "
                + dataBean.getAnswer_count() + "参与");
        // The answer text is URL-decoded, trimmed, and then stripped of every "&nbsp;" entity. The
        // certified badge is shown only when the user's certified flag equals "Y".
        if (dataBean.getAnswer() != null){
            // Visibility is set in both branches because a recycled holder keeps whatever state
            // its previous entry left on it.
            holder.llAnswer.setVisibility(View.VISIBLE);
            //作者头像
            Glide.with(context).load(dataBean.getAnswer().getData().getUser().getThumb()).into(holder.imgAvatar);
            //作者名字
            holder.textName.setText(dataBean.getAnswer().getData().getUser().getNick());
            //答案文本内容
            holder.textAnswer.setText(Uri.decode(dataBean.getAnswer().getData().getText()).trim().replaceAll("&nbsp;", ""));
            //是否是认证用户
            holder.imgUserCertified.setVisibility(dataBean.getAnswer().getData().getUser().getCertified()!=null &&
                    dataBean.getAnswer().getData().getUser().getCertified().equals("Y") ? View.VISIBLE : View.GONE);
        }else {
            holder.llAnswer.setVisibility(View.GONE);
        }
        //更多按钮
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the position captured when the row was bound, plus the tapped
                // view.
                itemEnterOnClickInterface.onItemMoreClick(position, v);
            }
        });
        //item的点击事件
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemEnterOnClickInterface.onItemSelectClick(position);
            }
        });
        //item长按
        holder.item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true, consuming the long press, only when a long-press listener is
                // registered. Otherwise it returns false so the press is not treated as handled.
                if (itemLongOnClickInterface!=null){
                    itemLongOnClickInterface.onItemLongDeleteClick(position);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each child view once per inflated row, so later binds only fill in values.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView textTitle, textCount, textName,textAnswer;
        ImageView imgMore, imgAvatar, imgUserCertified;
        LinearLayout llAnswer;

        ListViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            textTitle = itemView.findViewById(R.id.text_title);
            textCount = itemView.findViewById(R.id.text_count);
            textName = itemView.findViewById(R.id.text_name);
            textAnswer = itemView.findViewById(R.id.text_answer);
            llAnswer = itemView.findViewById(R.id.ll_answer);
            imgMore = itemView.findViewById(R.id.img_more);
            imgAvatar = itemView.findViewById(R.id.img_avatar);
            imgUserCertified = itemView.findViewById(R.id.img_user_certified);
        }
    }

    //设置数据
    public void setData(List<QuestionListBean.DataBeanX> data) {
        // Keeps a reference to the caller's list rather than copying it, so later changes to that
        // list show up at the next rebind.
        this.data = data;
        notifyDataSetChanged();
    }


    //回调
    public interface ItemEnterOnClickInterface {
        void onItemMoreClick(int position, View view);
        void onItemSelectClick(int position);
    }

    public interface ItemLongOnClickInterface {
        void onItemLongDeleteClick(int position);
    }

    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }

    public void setItemLongOnClickInterface(ItemLongOnClickInterface itemLongOnClickInterface) {
        this.itemLongOnClickInterface = itemLongOnClickInterface;
    }
}
