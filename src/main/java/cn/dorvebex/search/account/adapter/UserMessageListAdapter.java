/*
 * Shows a list of Message objects as rows built from the item layout. Each row shows the send
 * date, the HTML content with its link underlines removed, an icon and label picked from
 * main_type, and a divider on every row except the last. A row click passes its position to the
 * listener set by setOnItemClickListener. setDataList only swaps the list reference and does not
 * notify the RecyclerView itself.
 */
package cn.dorvebex.search.account.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.TimeUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.model.Message;

import java.util.ArrayList;

public class UserMessageListAdapter
        extends RecyclerView.Adapter<UserMessageListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Message> mDataList;
    private OnItemClickListener mOnItemClickListener;
    private int mNoticeType;

    /**
     * Stores the new list reference without calling any notify method, so rows on screen change
     * only after the caller notifies the adapter.
     */
    public void setDataList(ArrayList<Message> dataList) {
        mDataList = dataList;
    }

    public UserMessageListAdapter(Context context, ArrayList<Message> dataList, int noticeType) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mNoticeType = noticeType;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.account_message_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // position indexes mDataList directly, so the list must not shrink between getItemCount
        // and this bind.
        Message message = mDataList.get(position);

        // date_send must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException on anything else, including null; TimeUtil then formats the number
        // with the yyyy-MM-dd pattern.
        holder.tv_date_send.setText(TimeUtil.intToString(
                Integer.parseInt(message.date_send), "yyyy-MM-dd"));
        // Html.fromHtml turns anchor tags into URLSpan objects inside a Spanned, and
        // stripUnderlines below rewrites those spans.
        holder.tv_content.setText(Html.fromHtml(message.content));
        // main_type must be non-null; only the exact string medsearch selects the normal icon, and
        // any other value takes the else branch.
        if (message.main_type.equals("medsearch")) {

            holder.iv_notice_type.setImageResource(R.drawable.account_ic_notice_normal);
            holder.tv_notice_type.setText("医搜系统消息");

        } else {

            holder.iv_notice_type.setImageResource(R.drawable.account_ic_notice_dorvebex);
            holder.tv_notice_type.setText("用户消息");
        }

        // Both branches set the visibility because holders are recycled; with 5 items, positions 0
        // to 3 show the divider and position 4 hides it.
        if (position < mDataList.size() - 1) {

            holder.v_divider.setVisibility(View.VISIBLE);

        } else {

            holder.v_divider.setVisibility(View.GONE);
        }

        // 文章链接没有下划线
        stripUnderlines(holder.tv_content);

        // The lambda keeps the position from bind time, and a click calls the listener directly,
        // so setOnItemClickListener must run before the user can tap a row.
        holder.layout_list_item.setOnClickListener((View view) -> {

            mOnItemClickListener.onItemClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so binding does not search
     * the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private View layout_list_item;
        private TextView tv_date_send;
        private TextView tv_content;
        private ImageView iv_notice_type;
        private TextView tv_notice_type;
        private View v_divider;

        public ViewHolder(View itemView) {
            super(itemView);

            layout_list_item = itemView.findViewById(R.id.layout_list_item);
            tv_date_send = (TextView) itemView.findViewById(R.id.tv_date_send);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            iv_notice_type = (ImageView) itemView.findViewById(R.id.iv_notice_type);
            tv_notice_type = (TextView) itemView.findViewById(R.id.tv_notice_type);
            v_divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Must run after tv_content.setText, because it reads that text back, copies it into a
     * SpannableString and swaps each URLSpan for a subclass over the same start and end.
     */
    private void stripUnderlines(TextView textView) {

        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {

            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // Each old span is removed before its replacement is attached, so no range ends up
            // with two link spans; the URL is carried over.
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }

        // The edited text is a copy, so it has to be set on the view again to take effect.
        textView.setText(s);
    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {

            super.updateDrawState(textPaint);
            // URLSpan's drawing sets the link colour and turns the underline on; turning it off
            // afterwards keeps the colour and drops only the underline.
            textPaint.setUnderlineText(false);
        }
    }
}
