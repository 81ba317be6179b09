/*
 * Binds a search result list for a RecyclerView and appends one footer row after the content rows.
 * The footer either offers another page or says there is no more. getItemViewType marks the
 * position equal to the list size as the footer, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills each content row in one of three layouts chosen by detailType.
 * detailType is set only in the constructor, so every content row of one adapter takes the same
 * branch. setData swaps the list and the hasMore flag together and rebinds everything, and taps go
 * to the listener set through setItemEnterOnClickInterface.
 */
package cn.dorvebex.search.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.home.model.SearchResultsBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class DoctorWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The adapter keeps the caller's list itself and reads it on every bind, so changes to that
     * list appear only after a notify call, such as the one in setData.
     */
    private List<SearchResultsBean.DataListBean> data;
    private ItemEnterOnClickInterface itemEnterOnClickInterface;
    //是否有下一页
    private boolean hasMore;
    // 底部区域类型
    private final static int TYPE_FOOTER = 1;
    // 内容区域类型
    private final static int TYPE_CONTENT = 2;
    /**
     * Chooses the content layout: 0, 1 and 2 each have a branch in onBindViewHolder, and any other
     * value sets only the title text.
     */
    private int detailType;

    /**
     * A content row reports its adapter position, and the footer reports a request for the next
     * page.
     */
    public interface ItemEnterOnClickInterface {
        void onItemSelectClick(int position);
        void onLoadingMoreItemClick();
    }

    public DoctorWorksAdapter(Context context, List<SearchResultsBean.DataListBean> data, int detailType, boolean hasMore) {
        this.context = context;
        this.data = data;
        this.detailType = detailType;
        this.hasMore = hasMore;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only TYPE_FOOTER gets the footer layout; every other view type gets the item layout.
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_search_results_footer, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_doctor_work, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders are told apart by class, not by view type, so any holder that is not a
        // ListViewHolder is cast to FooterViewHolder.
        if (holder instanceof ListViewHolder) {
            final ListViewHolder mHolder = (ListViewHolder) holder;

            mHolder.mTextTitleName.setText(data.get(position).getTitle());
            // The title row is visible by default, and only the detailType 2 branch hides it
            // again.
            mHolder.mTextTitleName.setVisibility(View.VISIBLE);
            // Branch 0 shows only the block with content text, the module-name and input-time line
            // and a thumbnail, and hides the other two blocks.
            if (detailType == 0) {
                mHolder.mLlArticles.setVisibility(View.GONE);
                mHolder.mRlVideo.setVisibility(View.GONE);
                mHolder.mRlNews.setVisibility(View.VISIBLE);
                mHolder.mTextContent.setText(data.get(position).getContent());
                // Module name and input time are joined by a run of spaces into one line; string
                // concatenation writes a null value as the text "null".
                mHolder.mTextTypeName.setText(data.get(position).getModule_name() + "       " + data.get(position).getInputtime());
                // Glide applies CenterCrop first and then RoundedCorners with a 10 pixel radius,
                // so the corners are rounded on the already cropped image.
                Glide.with(context).load(data.get(position).getThumb()).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10))).into(mHolder.mImgThumb);
            } else if (detailType == 1) {
                mHolder.mLlArticles.setVisibility(View.VISIBLE);
                mHolder.mRlVideo.setVisibility(View.GONE);
                mHolder.mRlNews.setVisibility(View.GONE);
                mHolder.mTextArticles.setText(data.get(position).getPeriodical());
                mHolder.mTextPublished.setText("被引量: " + data.get(position).getDownloadcount() + "，发表: " + data.get(position).getYear() + "年");
            } else if (detailType == 2) {
                // Branch 2 first hides all three status badges, so a reused holder starts with
                // none of them. It then shows only the video block and hides the shared title row,
                // because the title is shown inside the video block instead.
                mHolder.textLive.setVisibility(View.GONE);
                mHolder.rlAd.setVisibility(View.GONE);
                mHolder.textVideoTime.setVisibility(View.GONE);
                mHolder.mLlArticles.setVisibility(View.GONE);
                mHolder.mRlVideo.setVisibility(View.VISIBLE);
                mHolder.mRlNews.setVisibility(View.GONE);
                mHolder.mTextTitleName.setVisibility(View.GONE);
                mHolder.mTextVideoContent.setText(data.get(position).getTitle());
                mHolder.mTextVideoType.setText(data.get(position).getSource() + "       " + data.get(position).getInputtime());
                // The title and author lines collapse when their value is null or empty, so the
                // block shrinks instead of showing a blank line.
                if (!TextUtils.isEmpty(data.get(position).getTitle())) {
                    mHolder.textTitle.setVisibility(View.VISIBLE);
                    mHolder.textTitle.setText(data.get(position).getTitle());
                } else {
                    mHolder.textTitle.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(data.get(position).getAuthor())) {
                    mHolder.textVideoAuthor.setVisibility(View.VISIBLE);
                    mHolder.textVideoAuthor.setText(data.get(position).getAuthor());
                } else {
                    mHolder.textVideoAuthor.setVisibility(View.GONE);
                }
                Glide.with(context).load(data.get(position).getThumb()).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10))).into(mHolder.mImgVideoThumb);
                // A missing status, or a status other than video, ad or live, shows none of the
                // three badges.
                if ("video".equals(data.get(position).getStatus())) {
                    // A null or empty duration becomes an empty string, so the badge is shown with
                    // no text.
                    mHolder.textVideoTime.setText(TextUtils.isEmpty(data.get(position).getDuration()) ? "" : data.get(position).getDuration());
                    mHolder.textVideoTime.setVisibility(View.VISIBLE);
                } else if ("ad".equals(data.get(position).getStatus())) {
                    // Ad rows put the begin time in textAdTime, but it is the rlAd container that
                    // gets shown.
                    mHolder.textAdTime.setText(data.get(position).getBegin_time());
                    mHolder.rlAd.setVisibility(View.VISIBLE);
                } else if ("live".equals(data.get(position).getStatus())) {
                    mHolder.textLive.setVisibility(View.VISIBLE);
                }
            }

            // The listener is replaced on each bind and reports the position passed to that bind.
            mHolder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemEnterOnClickInterface.onItemSelectClick(position);
                }
            });

        } else {
            final FooterViewHolder mHolder = (FooterViewHolder) holder;
            // hasMore drives all three footer states together. True gives the next-page text, a
            // visible arrow and an enabled row; false gives the no-more text, no arrow and a
            // disabled row.
            mHolder.mTextNext.setText(hasMore
                    ? context.getString(R.string.search_results_next_page)
                    : context.getString(R.string.search_results_no_more));
            mHolder.mImgNext.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            // A disabled view does not deliver taps to its click listener, so the load-more
            // callback below fires only while hasMore is true.
            mHolder.mLlNext.setEnabled(hasMore);
            //点击加载更多
            mHolder.mLlNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemEnterOnClickInterface.onLoadingMoreItemClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra item is added for the footer, so an empty list still yields one row. For
        // example, a list of size 5 gives 6 items, with the footer at position 5.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the position just past the last data index; every earlier position is
        // content.
        if (position == data.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_CONTENT;
        }
    }

    /**
     * Replaces the list and the footer state in one step. notifyDataSetChanged rebinds all rows,
     * the footer included, so the footer text, arrow and enabled state follow the new hasMore.
     */
    public void setData(List<SearchResultsBean.DataListBean> data, boolean hasMore) {
        this.data = data;
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * Holds every view that any of the three content branches touches, each looked up once when
     * the holder is created.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        RelativeLayout mRlNews;
        TextView mTextTitleName;
        TextView mTextContent;
        TextView mTextTypeName;
        ImageView mImgThumb;
        LinearLayout mLlArticles;
        TextView mTextArticles;
        TextView mTextPublished;
        RelativeLayout mRlVideo;
        TextView mTextVideoContent;
        TextView mTextVideoType;
        ImageView mImgVideoThumb;
        TextView textTitle;
        TextView textVideoAuthor;
        TextView textLive;
        TextView textAdTime;
        TextView textVideoTime;
        View rlAd;

        ListViewHolder(View view) {
            super(view);
            ll_item = view.findViewById(R.id.ll_item);
            mRlNews = view.findViewById(R.id.rl_news);
            mTextTitleName = view.findViewById(R.id.text_title_name);
            mTextContent = view.findViewById(R.id.text_content);
            mTextTypeName = view.findViewById(R.id.text_type_name);
            mImgThumb = view.findViewById(R.id.img_thumb);
            mLlArticles = view.findViewById(R.id.ll_articles);
            mTextArticles = view.findViewById(R.id.text_articles);
            mTextPublished = view.findViewById(R.id.text_published);
            mRlVideo = view.findViewById(R.id.rl_video);
            mTextVideoContent = view.findViewById(R.id.text_video_content);
            mTextVideoType = view.findViewById(R.id.text_video_type);
            mImgVideoThumb = view.findViewById(R.id.img_video_thumb);
            textTitle = view.findViewById(R.id.text_title);
            textVideoAuthor = view.findViewById(R.id.text_video_author);
            textLive = view.findViewById(R.id.text_live);
            textAdTime = view.findViewById(R.id.text_ad_time);
            textVideoTime = view.findViewById(R.id.text_video_time);
            rlAd = view.findViewById(R.id.rl_ad);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextNext;
        private LinearLayout mLlNext;
        private ImageView mImgNext;

        public FooterViewHolder(View view) {
            super(view);
            mTextNext = view.findViewById(R.id.text_next);
            mLlNext = view.findViewById(R.id.ll_next);
            mImgNext = view.findViewById(R.id.img_next);
        }
    }

    /**
     * Every click listener in onBindViewHolder calls the interface stored here.
     */
    public void setItemEnterOnClickInterface(ItemEnterOnClickInterface itemEnterOnClickInterface) {
        this.itemEnterOnClickInterface = itemEnterOnClickInterface;
    }
}
