/*
 * Binds search result rows to item views in a RecyclerView list. Each result layout has one static
 * nested ViewHolder: its constructor looks up the child views, and its setData method fills them
 * from a result bean and wires the click handlers. The static helpers at the top handle highlight
 * markup in three ways: they turn the server's es-highlight span markers into red font HTML, strip
 * those markers from titles sent to detail screens, or colour each literal match of the current
 * keyword blue. getTypeName maps a numeric type id to the hashtag label shown in a row. Most row
 * clicks go through DetailsIntent.startDetails with the construction-time search words and the tag
 * search_list_detail_click, while the footer calls back into the adapter's click interface.
 * Holders are recycled, so many setData methods first reset optional views to GONE or empty and
 * then show only what the current bean has.
 */
package cn.dorvebex.search.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.found.activity.QuestionsRichTextActivity;
import cn.dorvebex.search.home.model.SearchLabelBean;
import cn.dorvebex.search.home.model.SearchResultsBean;
import cn.dorvebex.search.home.model.SearchResultsYzyBean;
import cn.dorvebex.search.widget.DetailsIntent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Groups the shared highlight helpers and the nested holder classes; the nested holders call the
 * private getTypeName directly.
 */
public class SearchResultsHolder {
    /**
     * Returns a hashtag label for a result type id, and any id not listed (such as 1 or 5) falls
     * back to the default label set first. Ids 4 and 7 share one label, as do 19 and 20.
     * NewsViewHolder compares the result with the default label to decide whether to show the
     * bean's item name instead.
     */
    private static String getTypeName(int type){
        String result = "#医搜";
        if(type == 2){
            result = "#用药参考";
        }else if(type == 3){
            result = "#临床指南";
        }else if(type == 6){
            result = "#临床路径";
        }else if(type == 4 || type == 7){
            result = "#医脉通资讯";
        }else if(type == 9){
            result = "#检验助手";
        }else if(type == 10){
            result = "#医学公式";
        }else if(type == 11){
            result = "#全医药学大词典";
        }else if(type == 13){
            result = "#公众号";
        }else if(type == 16){
            result = "#会议";
        }else if(type == 17){
            result = "#医知源";
        }else if(type == 19 || type == 20){
            result = "#e脉播";
        }else if(type == 18){
            result = "#医搜词条";
        }
        return result;
    }

    /**
     * 替换关键词
     */
    public static Spanned highlight(String info) {
        // Null and empty input both give an empty Spanned, so callers can pass bean fields that
        // may be missing.
        if (TextUtils.isEmpty(info)) {
            return Html.fromHtml("");
        }
        // Every highlight opening tag becomes a red font tag and every closing span tag becomes a
        // closing font tag, including spans that did not open as highlights. Example: a <span
        // class="es-highlight">flu</span> case becomes a <font color='#C41F1F'>flu</font> case,
        // which fromHtml renders with flu in red.
        return Html.fromHtml(info.replaceAll("<span class=\"es-highlight\">", "<font color='#C41F1F'>").replaceAll("</span>", "</font>"));
    }

    /**
     * 替换关键词
     */
    public static String highlightImg(String info) {
        // Returns a String rather than a Spanned so the caller can inspect it for an image URL
        // before rendering it.
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        String value =  info.replaceAll("<span class=\"es-highlight\">", "<font color='#C41F1F'>").replaceAll("</span>", "</font>");
        // Only markup with a src attribute is treated as an image; anything else is returned whole
        // so the caller can render it as HTML.
        if(value.contains("src=\"")){
            int start = value.indexOf("http");
            int end = value.indexOf("png");
            // With no http, or with a png that appears before the first http, there is no range to
            // cut, so the converted markup is returned unchanged.
            if(start < 0 || end < start){
                return value;
            }
            return value.substring(start, end + 3);
        } else {
            return value;
        }
    }

    /**
     * 关键词变色
     */
    public static SpannableString findKeywordHighlight(String text, String keyword) {
        // Pattern.quote makes the keyword a literal, so characters such as + or ( match themselves
        // instead of acting as regex syntax. Callers here only reach this with a non-empty keyword
        // and pass text already flattened with toString(), so only these blue spans appear on the
        // result.
        SpannableString stringBuilder = new SpannableString(text);
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        Matcher matcher = pattern.matcher(text);
        // Each match gets a new span object because one span instance can mark only one range.
        // Matches do not overlap: for keyword aa in aaa, only the range 0 to 2 is coloured.
        while (matcher.find()) {
            ForegroundColorSpan highlightSpan =new ForegroundColorSpan(Color.parseColor("#509CFF"));
            stringBuilder.setSpan(highlightSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }

    /**
     * 替换关键词
     */
    public static String replaceTitle(String info) {
        // Removes the highlight opening markers and every closing span tag, leaving plain text;
        // rows use it for the titles handed to detail screens so those carry no markup.
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        return info.replaceAll("<span class=\"es-highlight\">", "").replaceAll("</span>", "");
    }

    /**
     * 图文结果
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        /**
         * Search words fixed when the holder is created and forwarded to detail screens; the
         * keyword argument of setData, by contrast, drives the blue overlay on each bind.
         */
        private String mKeywords;
        View item;
        TextView mTextTitleName,mTextContent, mTextTypeName;
        ImageView mImgThumb;

        /**
         * Child views are looked up once here so each bind can reuse the references instead of
         * searching the view tree again.
         */
        public NewsViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitleName = (TextView) itemView.findViewById(R.id.text_title_name);
            mTextContent = (TextView) itemView.findViewById(R.id.text_content);
            mTextTypeName = (TextView) itemView.findViewById(R.id.text_type_name);
            mImgThumb = (ImageView) itemView.findViewById(R.id.img_thumb);
        }
        /**
         * Fills an article-style row with title, a type label plus date, a text snippet and a
         * thumbnail, and makes the row open the detail screen.
         */
        public void setData(final SearchResultsBean.DataListBean data, String keyword) {
            // Corner radius in pixels for the rounded thumbnail, passed to Glide's RoundedCorners.
            int height = 10;
            // With no keyword, the red server highlights are kept. With a keyword, the title is
            // flattened to plain text and only the blue keyword matches are coloured.
            if(TextUtils.isEmpty(keyword)){
                mTextTitleName.setText(highlight(data.getTitle()));
            } else {
                mTextTitleName.setText(findKeywordHighlight(highlight(data.getTitle()).toString(),keyword));
            }

            // Both views are made visible first because a recycled holder may have hidden them for
            // an earlier bean; the checks below hide them again when this bean lacks the data.
            mTextContent.setVisibility(View.VISIBLE);
            mImgThumb.setVisibility(View.VISIBLE);

            // Date source order is inputtime, then publish_date, then an empty string.
            String time = null;
            if(data.getInputtime() == null){
                if(data.getPublish_date() == null){
                    time = "";
                } else {
                    time = data.getPublish_date();
                }
            } else {
                time = data.getInputtime();
            }
            // Results whose id maps to the default label show the bean's item name instead of a
            // hashtag. Other types show the label, seven spaces and the date; for example, type 16
            // with an empty date gives its label followed by seven spaces.
            String type = getTypeName(data.getTypeid());
            if(time == null){
                if(getTypeName(data.getTypeid()).equals("#医搜")){
                    type =  data.getItem_name();
                } else {
                    type =getTypeName(data.getTypeid());
                }
            } else {
                if(getTypeName(data.getTypeid()).equals("#医搜")){
                    type = data.getItem_name();
                } else {
                    type = getTypeName(data.getTypeid()) + "       " + time;
                }
            }
            mTextTypeName.setText(type);
            // Snippet fallback order is content, digest, description. When all three are empty,
            // the view is hidden and setText below receives an empty string, which highlight turns
            // into empty text.
            String content = "";
            if(!TextUtils.isEmpty(data.getContent())){
                content = data.getContent();
            }else if(!TextUtils.isEmpty(data.getDigest())){
                content = data.getDigest();
            }else if(!TextUtils.isEmpty(data.getDescription())){
                content = data.getDescription();
            } else {
                mTextContent.setVisibility(View.GONE);
            }
            mTextContent.setText(highlight(content));

            // The thumbnail is hidden only when both thumb and cover are empty; when both exist,
            // thumb is loaded in preference to cover.
            if(TextUtils.isEmpty(data.getThumb()) && TextUtils.isEmpty(data.getCover())){
                mImgThumb.setVisibility(View.GONE);
            }
            // Glide loads into mImgThumb on every bind, which replaces any request an earlier bind
            // of this recycled row had started for the same view.
            if(TextUtils.isEmpty(data.getThumb())){
                Glide.with(context).load(data.getCover()).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(height))).into(mImgThumb);
            } else {
                Glide.with(context).load(data.getThumb()).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(height))).into(mImgThumb);
            }
            // The listener is replaced on every bind and reads the bean captured here, so a
            // recycled row always opens its current result.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(data.getTypeid() == 7 || data.getTypeid() == 4){
                        //资讯按 contentid 打开
                        DetailsIntent.startDetails(context, replaceTitle(data.getTitle()), data.getContentid() + "", mKeywords, data.getTypeid() + "", "", "search_list_detail_click");
                    } else {
                        // Other types pass the string id and the bean's url, while the 4/7 branch
                        // passes contentid converted to a string and an empty url.
                        DetailsIntent.startDetails(context, replaceTitle(data.getTitle()), data.getId(), mKeywords, data.getTypeid() + "", data.getUrl(), "search_list_detail_click");
                    }
                }
            });
        }
    }

    /**
     * 带前言和目录的结果
     */
    public static class GuideViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private String mKeywords;
        View item;
        TextView mTextTitleName,mTextTypeName, mTextAuthor, mTextPrefaceTitle, mTextPreface, mTextPrefaceContent, mTextDirectory;
        RecyclerView mRecyclerDirectory;
        public GuideViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitleName = (TextView) itemView.findViewById(R.id.text_title_name);
            mTextTypeName = (TextView) itemView.findViewById(R.id.text_type_name);
            mTextAuthor = (TextView) itemView.findViewById(R.id.text_author);
            mTextPrefaceTitle = (TextView) itemView.findViewById(R.id.text_preface_title);
            mTextPrefaceContent = (TextView) itemView.findViewById(R.id.text_preface_content);
            mTextPreface = (TextView) itemView.findViewById(R.id.text_preface);
            mTextDirectory = (TextView) itemView.findViewById(R.id.text_directory);
            mRecyclerDirectory = (RecyclerView) itemView.findViewById(R.id.recycler_directory);
        }
        /**
         * Fills a guide-style row with title, type label, author line, an optional preface block
         * taken from the first menu entry, and an optional grid of directory entries.
         */
        public void setData(final SearchResultsBean.DataListBean data, String keyword) {
            // Every optional block is hidden first so a recycled row does not keep a preface or
            // directory from its previous bean; each block is shown again only when this bean has
            // the data.
            mTextPreface.setVisibility(View.GONE);
            mTextPrefaceTitle.setVisibility(View.GONE);
            mTextPrefaceContent.setVisibility(View.GONE);
            mTextDirectory.setVisibility(View.GONE);
            mRecyclerDirectory.setVisibility(View.GONE);
            // Type 6 rows use file_title instead of title, and below they use description instead
            // of author. That title is never passed to findKeywordHighlight, so it keeps its red
            // server highlights even when a keyword is set.
            if(data.getTypeid() == 6){
                mTextTitleName.setText(highlight(data.getFile_title()));
            }else{
                if(TextUtils.isEmpty(keyword)){
                    mTextTitleName.setText(highlight(data.getTitle()));
                } else {
                    mTextTitleName.setText(findKeywordHighlight(highlight(data.getTitle()).toString(),keyword));
                }
            }

            mTextTypeName.setText(getTypeName(data.getTypeid()));
            if(data.getTypeid() == 6){
                mTextAuthor.setText(highlight(data.getDescription()));
            } else {
                mTextAuthor.setText(highlight(data.getAuthor()));
            }
            // Only the first menu entry is used. A name or a content that is non-null, even if
            // empty, makes its own view and the shared preface header visible, and either one
            // alone is enough to show the header.
            List<SearchResultsBean.DataListBean.MenusBean> menusList = data.getMenus();
            if(menusList !=null && menusList.size()>0){
                if(menusList.get(0)!=null){
                    if(menusList.get(0).getGuide_struct_menus_name()!=null){
                        mTextPrefaceTitle.setText(highlight(menusList.get(0).getGuide_struct_menus_name()));
                        mTextPrefaceTitle.setVisibility(View.VISIBLE);
                        mTextPreface.setVisibility(View.VISIBLE);
                    }
                    if(menusList.get(0).getGuide_struct_content()!=null){
                        mTextPrefaceContent.setText(highlight(menusList.get(0).getGuide_struct_content()));
                        mTextPrefaceContent.setVisibility(View.VISIBLE);
                        mTextPreface.setVisibility(View.VISIBLE);
                    }

                }
            }

            // Directory entries go in a three-column grid, and a new adapter is set on each bind.
            // Whatever cell is tapped, the same detail as the row is opened.
            List<String> directoryList = data.getMenus_index();
            if(directoryList !=null && directoryList.size() > 0 ){
                mTextDirectory.setVisibility(View.VISIBLE);
                mRecyclerDirectory.setVisibility(View.VISIBLE);
                mRecyclerDirectory.setLayoutManager(new GridLayoutManager(context, 3));
                mRecyclerDirectory.setAdapter(new SearchResultsDirectoryAdapter(context, directoryList, new SearchResultsDirectoryAdapter.ItemEnterOnClickInterface() {
                    @Override
                    public void onItemSelectClick(int position) {
                        // This overload also forwards sub_type; the title comes from getTitle()
                        // for every type.
                        DetailsIntent.startDetails(context, replaceTitle(data.getTitle()), data.getId(), mKeywords, data.getTypeid() + "", "", data.getSub_type(), "search_list_detail_click");
                    }
                }));
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 6 rows pass file_title as the screen title, which matches what the row
                    // displays.
                    DetailsIntent.startDetails(context, replaceTitle(data.getTypeid() == 6 ? data.getFile_title() : data.getTitle()), data.getId(), mKeywords, data.getTypeid() + "", "", data.getSub_type(),"search_list_detail_click");
                }
            });
        }
    }

    public static class FormulaViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private String mKeywords;
        View item;
        TextView mTextTitleName,mTextTypeName;

        public FormulaViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitleName = (TextView) itemView.findViewById(R.id.text_title_name);
            mTextTypeName = (TextView) itemView.findViewById(R.id.text_type_name);
        }
        /**
         * Fills a formula row with just the title and type label. The click passes main_id and
         * path instead of id and url.
         */
        public void setData(final SearchResultsBean.DataListBean data, String keyword) {
            if(TextUtils.isEmpty(keyword)){
                mTextTitleName.setText(highlight(data.getTitle()));
            } else {
                mTextTitleName.setText(findKeywordHighlight(highlight(data.getTitle()).toString(),keyword));
            }
            mTextTypeName.setText(getTypeName(data.getTypeid()));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // main_id is converted to a string with + "" because startDetails takes string
                    // ids.
                    DetailsIntent.startDetails(context, replaceTitle(data.getTitle()), data.getMain_id() + "", mKeywords, data.getTypeid() + "", data.getPath(),"search_list_detail_click");
                }
            });
        }
    }

    /**
     * 检验助手
     */
    public static class InspectViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private String mKeywords;
        View item;
        TextView mTextTitleName, mTextTypeName, mTextDirectory;
        RecyclerView mRecyclerDirectory;

        public InspectViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitleName = (TextView) itemView.findViewById(R.id.text_title_name);
            mTextTypeName = (TextView) itemView.findViewById(R.id.text_type_name);
            mTextDirectory = (TextView) itemView.findViewById(R.id.text_directory);
            mRecyclerDirectory = (RecyclerView) itemView.findViewById(R.id.recycler_directory);
        }
        /**
         * Fills a lab-test row whose title comes from name rather than title, followed by a fixed
         * directory grid.
         */
        public void setData(final SearchResultsBean.DataListBean data, String keyword) {
            mTextDirectory.setVisibility(View.GONE);
            mRecyclerDirectory.setVisibility(View.GONE);
            if(TextUtils.isEmpty(keyword)){
                mTextTitleName.setText(highlight(data.getName()));
            } else {
                mTextTitleName.setText(findKeywordHighlight(highlight(data.getName()).toString(),keyword));
            }

            mTextTypeName.setText(getTypeName(data.getTypeid()));
            // The directory comes from the list_inspect string array resource, so every row of
            // this type shows the same cells. Arrays.asList never returns null, so only an empty
            // array keeps the directory hidden.
            List<String> directoryList = Arrays.asList(context.getResources().getStringArray(R.array.list_inspect));
            if(directoryList !=null && directoryList.size() > 0 ){
                mTextDirectory.setVisibility(View.VISIBLE);
                mRecyclerDirectory.setVisibility(View.VISIBLE);
                mRecyclerDirectory.setLayoutManager(new GridLayoutManager(context, 3));
                mRecyclerDirectory.setAdapter(new SearchResultsDirectoryAdapter(context, directoryList, new SearchResultsDirectoryAdapter.ItemEnterOnClickInterface() {
                    @Override
                    public void onItemSelectClick(int position) {
                        // Any cell opens the same detail as tapping the row itself; the position
                        // is not passed on.
                        DetailsIntent.startDetails(context, replaceTitle(data.getName()), data.getId(), mKeywords, data.getTypeid() + "", "", "search_list_detail_click");
                    }
                }));
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailsIntent.startDetails(context, replaceTitle(data.getName()), data.getId(), mKeywords, data.getTypeid() + "", "", "search_list_detail_click");
                }
            });
        }
    }

    /**
     * 词典释义，可播放读音
     */
    public static class MeddicViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private String mKeywords;
        View item;
        ImageView mImgPlay;
        TextView mTextTitle, mTextExpl, mTextEgName, mTextEg, mTextEgCn, mTextTypeName;
        public MeddicViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitle = (TextView) itemView.findViewById(R.id.text_title);
            mTextExpl = (TextView) itemView.findViewById(R.id.text_expl);
            mTextEgName = (TextView) itemView.findViewById(R.id.text_eg_name);
            mTextEg = (TextView) itemView.findViewById(R.id.text_eg);
            mTextEgCn = (TextView) itemView.findViewById(R.id.text_eg_cn);
            mTextTypeName = (TextView) itemView.findViewById(R.id.text_type_name);
            mImgPlay = (ImageView) itemView.findViewById(R.id.img_play);
        }

        /**
         * Fills a dictionary row with headword, explanation, the first example sentence with its
         * translation, and a play button for the pronunciation.
         */
        public void setData(final SearchResultsBean.DataListBean data, String keyword) {
            if(TextUtils.isEmpty(keyword)){
                // The headword is highlighted by the shared TextUtils helper, which colours the
                // construction-time search words red instead of reading server markers. With a
                // keyword, the result is flattened and recoloured blue.
                mTextTitle.setText(cn.dorvebex.search.common.util.TextUtils.highlight(data.getName(), mKeywords, "#C41F1F", 0, 0));
            } else {
                mTextTitle.setText(findKeywordHighlight(cn.dorvebex.search.common.util.TextUtils.highlight(data.getName(), mKeywords, "#C41F1F", 0, 0).toString(),keyword));            }

            mTextExpl.setText(highlight(data.getExpl()));
            List<SearchResultsBean.DataListBean.SentencesBean>  sentencesBeanList = data.getSentences();
            // Only the first sentence is shown. A null list, an empty list or a null first entry
            // hides the label, the sentence and the translation together.
            if(sentencesBeanList != null && sentencesBeanList.size() > 0 && sentencesBeanList.get(0) != null){
                mTextEgName.setVisibility(View.VISIBLE);
                mTextEg.setVisibility(View.VISIBLE);
                mTextEgCn.setVisibility(View.VISIBLE);
                mTextEg.setText(highlight(sentencesBeanList.get(0).getWord()));
                mTextEgCn.setText(highlight(sentencesBeanList.get(0).getExpl()));
            } else {
                mTextEgName.setVisibility(View.GONE);
                mTextEg.setVisibility(View.GONE);
                mTextEgCn.setVisibility(View.GONE);
            }
            mTextTypeName.setText(getTypeName(data.getTypeid()));
            // The button is made visible first and hidden only when there is no sound URL, so a
            // recycled row does not keep the state left by a previous word.
            mImgPlay.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(data.getSound_url())){
                mImgPlay.setVisibility(View.GONE);
            }
            mImgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new player is created on every tap. It loads the URL asynchronously and
                    // starts once prepared. The player is released on completion or error.
                    MediaPlayer player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mp.release();
                            // Returning true marks the error as handled, so the completion
                            // listener is not also called and release runs only once.
                            return true;
                        }
                    });
                    try {
                        // setDataSource can throw for a bad or missing URL. In that case the
                        // player is released and the tap is ignored, so no unprepared player is
                        // left holding resources.
                        player.setDataSource(data.getSound_url());
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        player.release();
                        return;
                    }
                    // prepareAsync returns at once and playback begins in onPrepared above, which
                    // keeps the network loading off the UI thread.
                    player.prepareAsync();
                }
            });
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dictionary entries open by name, with an empty id and no url.
                    DetailsIntent.startDetails(context, data.getName(), "", mKeywords, data.getTypeid() + "", "","search_list_detail_click");
                }
            });
        }
    }


    /**
     * 视频、直播结果
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private String mKeywords;
        View item;
        TextView mTextTitle, mTextContent, mTextTypeName, textLive, textAdTime, textVideoTime;
        View rlAd;
        ImageView mImgThumb;
        public VideoViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitle = (TextView) itemView.findViewById(R.id.text_title);
            mTextContent = (TextView) itemView.findViewById(R.id.text_content);
            mTextTypeName = (TextView) itemView.findViewById(R.id.text_type_name);
            textLive = (TextView) itemView.findViewById(R.id.text_live);
            textAdTime = (TextView) itemView.findViewById(R.id.text_ad_time);
            textVideoTime = (TextView) itemView.findViewById(R.id.text_video_time);
            rlAd = itemView.findViewById(R.id.rl_ad);
            mImgThumb = (ImageView) itemView.findViewById(R.id.img_thumb);
        }

        /**
         * Fills a row for video, advertised or live broadcast results with title, author, type
         * label, thumbnail and a status badge chosen by the status string; opening one needs a
         * login token.
         */
        public void setData(final SearchResultsBean.DataListBean data, String keyword) {
            // Corner radius in pixels for the thumbnail.
            int small = 10;

            // The three status views start hidden and at most one is shown at the end, so a status
            // other than video, ad or live shows no badge.
            textLive.setVisibility(View.GONE);
            rlAd.setVisibility(View.GONE);
            textVideoTime.setVisibility(View.GONE);
            String time = null;


            // An empty title hides the view instead of leaving blank space.
            if(!TextUtils.isEmpty(data.getTitle())){
                mTextTitle.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(keyword)){
                    mTextTitle.setText(cn.dorvebex.search.common.util.TextUtils.highlight(data.getTitle(), mKeywords, "#C41F1F", 0, 0));
                } else {
                    mTextTitle.setText(findKeywordHighlight(cn.dorvebex.search.common.util.TextUtils.highlight(data.getTitle(), mKeywords, "#C41F1F", 0, 0).toString(),keyword));
                }
            } else{
                mTextTitle.setVisibility(View.GONE);
            }
            // The author string goes into the content view as plain text, without highlight
            // processing.
            if(!TextUtils.isEmpty(data.getAuthor())){
                mTextContent.setVisibility(View.VISIBLE);
                mTextContent.setText(data.getAuthor());
            } else{
                mTextContent.setVisibility(View.GONE);
            }

            if(data.getInputtime() == null){
                time = "";
            } else {
                time = data.getInputtime();
            }

            // The label is followed by seven spaces and then inputtime or an empty string. Unlike
            // the article row, there is no publish_date fallback and no item-name case.
            String type = getTypeName(data.getTypeid()) + "       " + time;

            mTextTypeName.setText(type);
            Glide.with(context).load(data.getThumb()).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(small))).into(mImgThumb);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-empty token is appended as &token=..., so the url is expected to carry
                    // a query part already; for example, u?id=1 becomes u?id=1&token=t.
                    if(!TextUtils.isEmpty(UserUtil.getUserToken())){
                        DetailsIntent.startDetails(context, data.getTitle(), data.getId(), mKeywords, data.getTypeid() + "", data.getUrl() + "&token=" + UserUtil.getUserToken(), "search_list_detail_click");
                    } else {
                        // Without a token the user is sent to login with request code 1, which the
                        // hosting activity's result handler receives. The cast means the context
                        // must be an Activity. The null check skips starting anything when
                        // getLoginIntent returns null.
                        Intent intent_login = AccountUtil.getLoginIntent(context, "SearchResultsActivity", "搜索-e脉播 视频", null, null, false);
                        if (intent_login != null) {
                            ((Activity)context).startActivityForResult(intent_login, 1);
                        }
                    }

                }
            });

            // The literal is on the left of each comparison, so a null status matches nothing and
            // the badges stay hidden.
            if("video".equals(data.getStatus())){
                String time1 = "";
                // A missing duration shows as empty text rather than the word null.
                if(!TextUtils.isEmpty(data.getDuration())){
                    time1 = data.getDuration();
                }
                textVideoTime.setText(time1);
                textVideoTime.setVisibility(View.VISIBLE);
            } else if("ad".equals(data.getStatus())){
                textAdTime.setText(data.getBegin_time());
                rlAd.setVisibility(View.VISIBLE);
            } else if("live".equals(data.getStatus())){
                textLive.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 用药参考
     */
    public static class DrugViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private String mKeywords;
        View item;
        RecyclerView mRecyclerDrugTitle;
        TextView mTextTitleName,mTextTypeName, mTextTitle1, mTextTitle2, mTextTitle3;
        public DrugViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mRecyclerDrugTitle = (RecyclerView) itemView.findViewById(R.id.recycler_drug_title);
            mTextTitleName = (TextView) itemView.findViewById(R.id.text_title_name);
            mTextTypeName = (TextView) itemView.findViewById(R.id.text_type_name);
            mTextTitle1 = (TextView) itemView.findViewById(R.id.text_title1);
            mTextTitle2 = (TextView) itemView.findViewById(R.id.text_title2);
            mTextTitle3 = (TextView) itemView.findViewById(R.id.text_title3);
        }
        /**
         * Fills a drug reference row with the generic name from the nested data object, a
         * horizontal strip of section tabs, and three text lines that show a tab's content.
         */
        public void setData(final SearchResultsBean.DataListBean data, String keyword) {

            // A drug result without a nested data object gets cleared views and no click action.
            if(data.getData() == null){
                mTextTitleName.setText("");
                mTextTypeName.setText(getTypeName(data.getTypeid()));
                mRecyclerDrugTitle.setAdapter(null);
                mTextTitle1.setText("");
                mTextTitle2.setText("");
                mTextTitle3.setText("");
                item.setOnClickListener(null);
                return;
            }

            if(TextUtils.isEmpty(keyword)){
                mTextTitleName.setText(highlight(data.getData().getGenericName()));
            } else {
                mTextTitleName.setText(findKeywordHighlight(highlight(data.getData().getGenericName()).toString(),keyword));
            }
            mTextTypeName.setText(getTypeName(data.getTypeid()));

            // Tabs come from the nested menus list, which must be non-null here because size() is
            // called on it directly.
            List<SearchResultsBean.DataListBean.DataBean.MenusBean> titleList = data.getData().getMenus();

            List<SearchLabelBean> list = new ArrayList<>();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            for(int i = 0; i < titleList.size(); i++){
                // Each label bean pairs has_class, converted to the string true or false, with the
                // tab name.
                list.add(new SearchLabelBean(titleList.get(i).isHas_class() + "", titleList.get(i).getTab_name()));
            }
            mRecyclerDrugTitle.setLayoutManager(linearLayoutManager);
            SearchResultsTabItemAdapter searchResultsTabItemAdapter = new SearchResultsTabItemAdapter(context, list);
            // Tab 0 is marked selected and the content views are cleared, so a recycled row shows
            // none of the previous drug's text; the adapter then fills in tab 0's content.
            searchResultsTabItemAdapter.setSelected(0);
            mTextTitle1.setText("");
            mTextTitle2.setText("");
            mTextTitle3.setText("");
            // A tab click looks up menus_content by the same position, so that list must line up
            // index for index with menus. The text lines are updated first, then the selection
            // moves and the whole strip is redrawn.
            searchResultsTabItemAdapter.setItemEnterOnClickInterface(new SearchResultsTabItemAdapter.ItemEnterOnClickInterface() {
                @Override
                public void onItemSelectClick(int position) {
                    setDrugContentData(data.getData().getMenus_content().get(position));
                    searchResultsTabItemAdapter.setSelected(position);
                    searchResultsTabItemAdapter.notifyDataSetChanged();
                }
            });
            mRecyclerDrugTitle.setAdapter(searchResultsTabItemAdapter);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens by detail id, with the generic name stripped of highlight markers as
                    // the title.
                    DetailsIntent.startDetails(context, replaceTitle(data.getData().getGenericName()), data.getDetailId(), mKeywords, data.getTypeid() + "", "","search_list_detail_click");
                }
            });
        }

        public void setDrugContentData(SearchResultsBean.DataListBean.DataBean.MenusContentBean contentBean){
            if(contentBean != null && contentBean.getIndications() != null){
                // The name is wrapped in b tags and followed by a full-width colon, then the
                // value. highlight parses the whole string as HTML, so the name renders bold and
                // server markers in the value turn red.
                String indications = boldText(contentBean.getIndications().getName() + "：") + contentBean.getIndications().getValue();
                mTextTitle1.setText(highlight(indications));
            }
            if(contentBean != null && contentBean.getContraindications() != null){
                String contraindications = boldText(contentBean.getContraindications().getName() + "：") + contentBean.getContraindications().getValue();
                mTextTitle2.setText(highlight(contraindications));
            }
            if(contentBean != null && contentBean.getDosageAndAdministration() != null){
                String dosageAndAdministration = boldText(contentBean.getDosageAndAdministration().getName() + "：") + contentBean.getDosageAndAdministration().getValue();
                mTextTitle3.setText(highlight(dosageAndAdministration));
            }
            if(contentBean != null && contentBean.getAdverseReactions() != null){
                String adverseReactions = boldText(contentBean.getAdverseReactions().getName() + "：") + contentBean.getAdverseReactions().getValue();
                mTextTitle1.setText(highlight(adverseReactions));
            }
            if(contentBean != null && contentBean.getInteraction() != null){
                String interaction = boldText(contentBean.getInteraction().getName() + "：") + contentBean.getInteraction().getValue();
                mTextTitle2.setText(highlight(interaction));
            }
            if(contentBean != null && contentBean.getCautions() != null){
                String cautions = boldText(contentBean.getCautions().getName() + "：") + contentBean.getCautions().getValue();
                mTextTitle3.setText(highlight(cautions));
            }
            if(contentBean != null && contentBean.getGeriatricUse() != null){
                String geriatricUse = boldText(contentBean.getGeriatricUse().getName() + "：") + contentBean.getGeriatricUse().getValue();
                mTextTitle1.setText(highlight(geriatricUse));
            }
            if(contentBean != null && contentBean.getPediatricUse() != null){
                String pediatricUse = boldText(contentBean.getPediatricUse().getName() + "：") + contentBean.getPediatricUse().getValue();
                mTextTitle2.setText(highlight(pediatricUse));
            }
            if(contentBean != null && contentBean.getPregnancyAndNursingMothers() != null){
                String pregnancyAndNursingMothers = boldText(contentBean.getPregnancyAndNursingMothers().getName() + "：") + contentBean.getPregnancyAndNursingMothers().getValue();
                mTextTitle3.setText(highlight(pregnancyAndNursingMothers));
            }
        }
        /**
         * Returns the value wrapped in HTML bold tags; it only becomes bold once the string goes
         * through Html.fromHtml.
         */
        private String boldText(String value){
            return "<b>" + value + "</b>";
        }
    }


    /**
     * 医问医答入口
     */
    public static class QuestionAnswerViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private String mKeywords;
        private TextView mTextTitle, mTextName, mTextConfirm;
        private View item;

        public QuestionAnswerViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitle = (TextView) itemView.findViewById(R.id.text_title_name);
            mTextName = (TextView) itemView.findViewById(R.id.text_name);
            mTextConfirm = (TextView) itemView.findViewById(R.id.text_confirm);
        }
        /**
         * Fills the entry row that invites the user to ask the current search words as a question,
         * using server-supplied text and a button label.
         */
        public void setData(SearchResultsBean.DataListBean data){
            // Visibility is set on every bind from is_show, so a recycled row reflects the current
            // bean.
            if(data.isIs_show()){
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(View.GONE);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A statistics event is recorded before the question screen opens.
                    StatServiceUtil.statService(AppApplication.app,"search_list_madQA_click", "搜索结果-医问医答点击");
                    Intent intent = new Intent(context, QuestionsRichTextActivity.class);
                    // Status 1 and the construction-time search words are handed to
                    // QuestionsRichTextActivity as extras named status and question.
                    intent.putExtra("status", 1);
                    intent.putExtra("question", mKeywords);
                    context.startActivity(intent);
                }
            });
            // The title always shows the search words prefixed with # in red; it is not taken from
            // the bean.
            mTextTitle.setTextColor(Color.parseColor("#C41F1F"));
            mTextTitle.setText("#" + mKeywords);
            mTextName.setText(data.getItem_name());
            mTextConfirm.setText(data.getButton());
        }
    }

    /**
     * 医生
     */
    public static class DoctorsViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private String mKeywords;
        LinearLayout mLlDoctor;
        RecyclerView mRecyclerName;
        TextView mTextDoctorName, mTextPositionName, mTextCourtName, mTextIntroduce, mTextTypeName;
        ImageView mImgDoctor;
        public DoctorsViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            mLlDoctor = (LinearLayout) itemView.findViewById(R.id.ll_doctor);
            mRecyclerName = (RecyclerView) itemView.findViewById(R.id.recycler_name);
            mTextDoctorName = (TextView) itemView.findViewById(R.id.text_doctor_name);
            mTextPositionName = (TextView) itemView.findViewById(R.id.text_position_name);
            mTextCourtName = (TextView) itemView.findViewById(R.id.text_court_name);
            mTextIntroduce = (TextView) itemView.findViewById(R.id.text_introduce);
            mImgDoctor = (ImageView) itemView.findViewById(R.id.img_doctor);
            mTextTypeName = (TextView) itemView.findViewById(R.id.text_type_name);
        }
        /**
         * Fills a doctor row with portrait, title, position line, hospital and department line,
         * introduction text and a grid of recommended links.
         */
        public void setData(final SearchResultsBean.DataListBean data, String keyword) {
            // A null bean returns at once, leaving the row showing whatever it held before.
            if(data == null){
                return;
            }

            if(TextUtils.isEmpty(keyword)){
                mTextDoctorName.setText(cn.dorvebex.search.common.util.TextUtils.highlight(data.getTitle(), mKeywords, "#C41F1F", 0, 0));
            } else {
                mTextDoctorName.setText(findKeywordHighlight(cn.dorvebex.search.common.util.TextUtils.highlight(data.getTitle(), mKeywords, "#C41F1F", 0, 0).toString(),keyword));
            }

            mTextPositionName.setText(data.getZhicheng());
            // getYiyuan() and getKeshi() are joined with no separator, and string concatenation
            // prints a null part as the word null.
            mTextCourtName.setText(data.getYiyuan() +data.getKeshi());
            // Joining the prefix with the Spanned from highlight goes through toString(), so the
            // introduction shows as plain text without the red colour.
            mTextIntroduce.setText("简介：" +highlight(data.getJianjie()));
            Glide.with(context).load(data.getDoc_url()).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10))).into(mImgDoctor);
            mTextTypeName.setText(getTypeName(data.getTypeid()));
            // recommend_menus must be non-null, and each entry's value becomes one grid cell.
            List<SearchResultsBean.DataListBean.RecommendMenusBean> recommendMenusBeans = data.getRecommend_menus();
            List<String> list = new ArrayList<>();
            for(int i = 0; i < recommendMenusBeans.size();i++){
                list.add(recommendMenusBeans.get(i).getValue());
            }

            // An empty list hides the grid. Otherwise the grid uses three columns, and every cell
            // opens this doctor's detail.
            if(list.size() > 0){
                mRecyclerName.setVisibility(View.VISIBLE);
                mRecyclerName.setLayoutManager(new GridLayoutManager(context, 3));
                mRecyclerName.setAdapter(new SearchResultsDirectoryAdapter(context, list, new SearchResultsDirectoryAdapter.ItemEnterOnClickInterface() {
                    @Override
                    public void onItemSelectClick(int position) {
                        DetailsIntent.startDetails(context, data.getTitle(), data.getId(), mKeywords, data.getTypeid() + "", "","search_list_detail_click");
                    }
                }));

            } else {
                mRecyclerName.setVisibility(View.GONE);
            }
            // Only the doctor block inside the row takes clicks; the rest of the item view does
            // not open the detail.
            mLlDoctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailsIntent.startDetails(context, data.getTitle(), data.getId(), mKeywords, data.getTypeid() + "", "","search_list_detail_click");
                }
            });
        }
    }

    /**
     * 加载更多与推荐词
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private String mKeywords;
        private RecyclerView mRecyclerRecommend;
        private TextView mTextNext;
        private ImageView mImgNext;
        private LinearLayout mLlNext;
        private View mLlRecommend;
        public FooterViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            mRecyclerRecommend = (RecyclerView) itemView.findViewById(R.id.recycler_recommend);
            mTextNext = (TextView) itemView.findViewById(R.id.text_next);
            mImgNext = (ImageView) itemView.findViewById(R.id.img_next);
            mLlNext = (LinearLayout) itemView.findViewById(R.id.ll_next);
            mLlRecommend = itemView.findViewById(R.id.ll_recommend);
        }
        /**
         * Fills the list footer, which has a load-more control and an optional grid of recommended
         * search words; both report back through the adapter's click interface.
         */
        public void setData(List<String> dataList, final SearchResultsAdapter.ItemOnClickInterface itemOnClickInterface, boolean isContinueLoad) {
            // The listener is set on every bind, and setEnabled below is what stops clicks once
            // there is nothing more to load.
            mLlNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemOnClickInterface.onLoadingMoreItemClick();
                }
            });
            // When isContinueLoad is true, the footer shows the next-page text and the arrow. When
            // it is false, it shows the no-more text and hides the arrow.
            mTextNext.setText(isContinueLoad ? context.getString(R.string.search_results_next_page) : context.getString(R.string.search_results_no_more));
            mImgNext.setVisibility(isContinueLoad ? View.VISIBLE : View.GONE);
            mLlNext.setEnabled(isContinueLoad ? true : false);
            mLlRecommend.setVisibility(View.GONE);
            // Recommendations use a two-column grid, and a tap passes the word at that position to
            // the adapter's callback. A null or empty list hides the whole block.
            if(dataList != null && dataList.size() > 0){
                mLlRecommend.setVisibility(View.VISIBLE);
                GridLayoutManager mGridLayoutManager =new GridLayoutManager(context, 2);
                mRecyclerRecommend.setLayoutManager(mGridLayoutManager);
                SearchRecommendAdapter searchRecommendAdapter = new SearchRecommendAdapter(context, dataList);
                searchRecommendAdapter.setItemEnterOnClickInterface(new SearchRecommendAdapter.ItemEnterOnClickInterface() {
                    @Override
                    public void onItemSelectClick(int position) {
                        itemOnClickInterface.onRecommendItemClick(dataList.get(position));
                    }
                });
                mRecyclerRecommend.setAdapter(searchRecommendAdapter);
            } else {
                mLlRecommend.setVisibility(View.GONE);
            }
        }
    }



    /**
     * 医知源条目
     */
    public static class YzyCotentViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private String mKeywords;
        View item;
        TextView mTextTitleName, mTextPrefaceTitle, mTextPreface, mTextDirectory, mTextPrefaceContent, mTextTypeName, mTextAuthor;
        RecyclerView mRecyclerDirectory;
        public YzyCotentViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitleName = (TextView) itemView.findViewById(R.id.text_title_name);
            mTextTypeName = (TextView) itemView.findViewById(R.id.text_type_name);
            mTextAuthor = (TextView) itemView.findViewById(R.id.text_author);
            mTextPrefaceTitle = (TextView) itemView.findViewById(R.id.text_preface_title);
            mTextPrefaceContent = (TextView) itemView.findViewById(R.id.text_preface_content);
            mTextPreface = (TextView) itemView.findViewById(R.id.text_preface);
            mTextDirectory = (TextView) itemView.findViewById(R.id.text_directory);
            mRecyclerDirectory = (RecyclerView) itemView.findViewById(R.id.recycler_directory);
        }
        /**
         * Takes loose fields instead of a bean, so one row layout can show entries from different
         * result models: title, type label and author, with a click that opens the detail.
         */
        public void setData(final String author, final String title, final int typeId, final String detailId, String keyword) {
            // These optional blocks are hidden on every bind, and this method never shows them
            // again.
            mTextPreface.setVisibility(View.GONE);
            mTextPrefaceTitle.setVisibility(View.GONE);
            mTextPrefaceContent.setVisibility(View.GONE);
            mTextDirectory.setVisibility(View.GONE);
            mRecyclerDirectory.setVisibility(View.GONE);
            if(TextUtils.isEmpty(keyword)){
                // Type 17 titles are highlighted by the shared helper using the construction-time
                // search words. Other types rely on server highlight markers.
                if(typeId == 17){
                    mTextTitleName.setText(cn.dorvebex.search.common.util.TextUtils.highlight(title, mKeywords, "#C41F1F", 0, 0));
                }else {
                    mTextTitleName.setText(highlight(title));
                }
            } else {
                if(typeId == 17){
                    CharSequence spanned = cn.dorvebex.search.common.util.TextUtils.highlight(title, mKeywords, "#C41F1F", 0, 0);
                    mTextTitleName.setText(findKeywordHighlight(spanned.toString(),keyword));
                }else {
                    mTextTitleName.setText(findKeywordHighlight(highlight(title).toString(),keyword));
                }

            }

            mTextTypeName.setText(getTypeName(typeId));
            mTextAuthor.setText(highlight(author));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title is passed as given, without marker stripping, unlike most other
                    // rows.
                    DetailsIntent.startDetails(context, title, detailId, mKeywords, typeId + "", "","search_list_detail_click");
                }
            });
        }
    }

    /**
     * 医知源词条，按标签切换内容
     */
    public static class YzyTreatViewHolder extends RecyclerView.ViewHolder{
        private Context context;
        private String mKeywords;
        View item;
        TextView mTextTitleName, mTextTypeName, mTextContent,mTextName,mTextHospital;
        ImageView mImgContent,mImgThumb;
        RecyclerView mRecyclerDrugTitle;
        RelativeLayout mRlView;
        public YzyTreatViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mRecyclerDrugTitle = (RecyclerView) itemView.findViewById(R.id.recycler_drug_title);
            mTextTitleName = (TextView) itemView.findViewById(R.id.text_title_name);
            mTextTypeName = (TextView) itemView.findViewById(R.id.text_type_name);
            mTextContent = (TextView) itemView.findViewById(R.id.text_content);
            mImgContent = (ImageView) itemView.findViewById(R.id.img_content);
            mImgThumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            mTextName = (TextView) itemView.findViewById(R.id.text_name);
            mTextHospital = (TextView) itemView.findViewById(R.id.text_hospital);
            mRlView = (RelativeLayout) itemView.findViewById(R.id.rl_view);
        }

        /**
         * Fills a wiki-style row with name, an optional first author with avatar, and a tab strip
         * whose selection fills one content area with either text or an image.
         */
        public void setData(final SearchResultsYzyBean.DataListBean data, String keyword) {
            if(data == null){
                return;
            }
            if(TextUtils.isEmpty(keyword)){
                mTextTitleName.setText(cn.dorvebex.search.common.util.TextUtils.highlight(data.getWiki_name(),mKeywords,"#C41F1F",0,0));
            } else {
                CharSequence spanned = cn.dorvebex.search.common.util.TextUtils.highlight(data.getWiki_name(),mKeywords,"#C41F1F",0,0);
                mTextTitleName.setText(findKeywordHighlight(spanned.toString(),keyword));
            }
            mTextTypeName.setText(getTypeName(data.getTypeid()));
            mRlView.setVisibility(View.GONE);
            // Only the first author is shown. A null or empty list keeps the author block hidden
            // after the reset above. The avatar corner radius is 40 pixels.
            if(data.getAuthors() !=null &&  data.getAuthors().size() > 0){
                mRlView.setVisibility(View.VISIBLE);
                mTextName.setText(data.getAuthors().get(0).getName());
                mTextHospital.setText(data.getAuthors().get(0).getHospital());
                Glide.with(context).load(data.getAuthors().get(0).getThumb()).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(40))).into(mImgThumb);
            }
            // Each tab label pairs a data entry's wiki_detail_id, converted to a string, with its
            // wiki_detail_name. The data list must be non-null because size() is called directly.
            List<SearchResultsYzyBean.DataListBean.DataBean> titleList = data.getData();
            List<SearchLabelBean> list = new ArrayList<>();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            for(int i = 0; i < titleList.size(); i++){
                list.add(new SearchLabelBean(titleList.get(i).getWiki_detail_id() + "", titleList.get(i).getWiki_detail_name()));
            }
            mRecyclerDrugTitle.setLayoutManager(linearLayoutManager);
            SearchResultsTabItemAdapter searchResultsTabItemAdapter = new SearchResultsTabItemAdapter(context, list);
            searchResultsTabItemAdapter.setSelected(0);
            searchResultsTabItemAdapter.setItemEnterOnClickInterface(new SearchResultsTabItemAdapter.ItemEnterOnClickInterface() {
                @Override
                public void onItemSelectClick(int position) {
                    // A tab shows only the first title_list entry of that tab, so that list must
                    // have at least one element.
                    setDrugContentData(titleList.get(position).getTitle_list().get(0));
                    searchResultsTabItemAdapter.setSelected(position);
                    searchResultsTabItemAdapter.notifyDataSetChanged();
                }
            });
            mRecyclerDrugTitle.setAdapter(searchResultsTabItemAdapter);


            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailsIntent.startDetails(context, data.getWiki_name(), data.getWiki_id(), mKeywords, data.getTypeid() + "", "","search_list_detail_click");
                }
            });
        }
        /**
         * Each call resets the text view to visible and the image to hidden before choosing which
         * one to use, so switching tabs never leaves both showing.
         */
        public void setDrugContentData(SearchResultsYzyBean.DataListBean.DataBean.TitleListBean contentBean){
            mTextContent.setVisibility(View.VISIBLE);
            mImgContent.setVisibility(View.GONE);
            if(contentBean != null && contentBean.getContent() != null){
                // Reads the first entry of the content list, which must exist, and uses desc when
                // that entry's content is empty.
                String content = TextUtils.isEmpty(contentBean.getContent().get(0).getContent())?contentBean.getContent().get(0).getDesc():contentBean.getContent().get(0).getContent();
                String imgStr = SearchResultsHolder.highlightImg(content);
                if(imgStr.contains("http://") && imgStr.contains(".png")){
                    mTextContent.setVisibility(View.GONE);
                    mImgContent.setVisibility(View.VISIBLE);
                    Glide.with(context).load(imgStr).into(mImgContent);
                }else {
                    mTextContent.setText(Html.fromHtml(imgStr));
                }
            }
        }
    }
}
