/*
 * Binds search results of several kinds into RecyclerView rows. Each static nested holder finds
 * its views once in its constructor; its setData then fills those views from one result and wires
 * clicks that open a details screen through DetailsIntent.startDetails. Titles pass through shared
 * static helpers: highlight turns the server's es-highlight spans into colored font tags,
 * findKeywordHighlight colors every literal occurrence of a second keyword, and getTypeName maps a
 * typeid to the label shown on each row. Holders are reused across rows, so most setData methods
 * reset visibility before deciding what to show, and the footer holder reports paging and
 * recommendation taps to the adapter's callback.
 */
package cn.dorvebex.search.home.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.Spannable;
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
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.home.adapter.SearchRecommendAdapter;
import cn.dorvebex.search.home.adapter.SearchResultsAdapter;
import cn.dorvebex.search.home.adapter.SearchResultsDirectoryAdapter;
import cn.dorvebex.search.home.adapter.SearchResultsTabItemAdapter;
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

public class SearchResultsHolder {
    /**
     * Converts server highlight markup into a Spanned. Every opening es-highlight span becomes a
     * font tag with a fixed color, every closing span tag becomes a closing font tag, and
     * Html.fromHtml renders the result. For example, a<span class="es-highlight">b</span> yields
     * the text ab with only b colored. Null or empty input returns an empty Spanned rather than
     * null, so callers can pass the result straight to setText.
     */
    public static Spanned highlight(String content) {
        if (TextUtils.isEmpty(content)) {
            return Html.fromHtml("");
        }

        // replaceAll treats its first argument as a regex, but these tag texts contain no
        // characters special to it, so they match literally. The second replacement rewrites every
        // closing span, not only the highlight ones.
        content = content.replaceAll("<span class=\"es-highlight\">", "<font color='#C41F1F'>");
        content = content.replaceAll("</span>", "</font>");
        return Html.fromHtml(content);
    }

    /**
     * Maps a result typeid to the label shown in each row's type view. Any id not listed,
     * including 0, keeps the first assigned default label, and ids 19 and 20 share one label.
     * NewsViewHolder compares the result against that default label, so changing it here changes
     * which news rows show their item_name instead.
     */
    private static String getTypeName(int typeId) {
        String typeName = "#医搜";
        switch (typeId) {
            case 2:
                typeName = "#用药参考";
                break;
            case 3:
                typeName = "#临床指南";
                break;
            case 7:
                typeName = "医脉通资讯";
                break;
            case 9:
                typeName = "#检验助手";
                break;
            case 10:
                typeName = "#医学公式";
                break;
            case 11:
                typeName = "#全医药学大词典";
                break;
            case 13:
                typeName = "#公众号";
                break;
            case 16:
                typeName = "#会议";
                break;
            case 17:
                typeName = "#医知源";
                break;
            case 19:
            case 20:
                typeName = "#e脉播";
                break;
            case 18:
                typeName = "#医搜词条";
                break;
        }
        return typeName;
    }

    /**
     * Removes the es-highlight markup and keeps the enclosed text, so a<span
     * class="es-highlight">b</span> becomes ab. The holders use it on titles handed to the details
     * screen. Null or empty input returns an empty string.
     */
    public static String replaceTitle(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        content = content.replaceAll("<span class=\"es-highlight\">", "");
        content = content.replaceAll("</span>", "");
        return content;
    }

    /**
     * Colors every occurrence of newText inside text with a second fixed color. Pattern.quote
     * makes the keyword match literally, so a+b matches those three characters and is not read as
     * a regex. Matcher.find scans left to right without overlap: in aaaa the keyword aa is colored
     * at 0 to 2 and at 2 to 4. Callers only reach this with a non-empty newText, and they pass
     * plain text, so any spans from an earlier highlight call are already gone.
     */
    public static SpannableString findKeywordHighlight(String text, String newText) {
        SpannableString spannableString = new SpannableString(text);

        //正则匹配到输入的关键字，通过SpannableString.setSpan的方法，设置字体颜色高亮和样式
        Pattern p = Pattern.compile(Pattern.quote(newText));
        Matcher m = p.matcher(text);
        while (m.find()) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to characters later inserted
            // at either edge of a match.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#509CFF")), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Row holder for results shown with only a title and a type label; tapping the whole row opens
     * the details screen.
     */
    public static class FormulaViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        /**
         * Keywords of the search that produced this row. They are fixed at construction and
         * forwarded to every details screen the holder opens, while newKeywords in setData only
         * affects coloring.
         */
        private String mKeywords;
        TextView mTextTitleName, mTextTypeName;
        View item;

        public FormulaViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitleName = itemView.findViewById(R.id.text_title_name);
            mTextTypeName = itemView.findViewById(R.id.text_type_name);
        }

        /**
         * With no newKeywords the title keeps the server's highlight colors. Otherwise
         * highlight(...).toString() drops those spans, and only the matches of newKeywords end up
         * colored. The click listener captures data, so each rebind replaces it with a listener
         * for the current row.
         */
        public void setData(final int position, final SearchResultsBean.DataListBean data, String newKeywords) {
            if (TextUtils.isEmpty(newKeywords)) {
                mTextTitleName.setText(highlight(data.getTitle()));
            } else {
                mTextTitleName.setText(findKeywordHighlight(highlight(data.getTitle()).toString(), newKeywords));
            }
            mTextTypeName.setText(getTypeName(data.getTypeid()));

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // main_id and typeid are passed as strings together with this row's path, and
                    // the title goes through replaceTitle so no markup tags reach the details
                    // screen.
                    DetailsIntent.startDetails(context, replaceTitle(data.getTitle()), data.getMain_id() + "", mKeywords, data.getTypeid() + "", data.getPath());
                }
            });
        }

    }

    /**
     * Prepares a content string that may hold an image tag. Highlight spans become font tags as in
     * highlight, but the result stays a String, so YzyTreatViewHolder can test it for an image URL
     * before rendering. Null or empty input returns an empty string.
     */
    public static String highlightImg(String image) {
        if (TextUtils.isEmpty(image)) {
            return "";
        }
        image = image.replaceAll("<span class=\"es-highlight\">", "<font color='#C41F1F'>");
        image = image.replaceAll("</span>", "</font>");
        // Only strings holding an HTML src attribute with an http...png URL are cut down to that
        // URL. Any other string is returned with just the highlight spans swapped for font tags.
        if (image.contains("src=\"")) {
            int start = image.indexOf("http");
            int stop = image.indexOf("png", start);
            if (start >= 0 && stop >= 0) {
                image = image.substring(start, stop + 3);
            }
        }
        return image;
    }

    /**
     * Row holder for drug results: generic name, type label, a horizontal strip of menu tabs, and
     * three text lines that show the selected tab's content.
     */
    public static class DrugViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private String mKeywords;
        TextView mTextTitleName, mTextTypeName, mTextTitle1, mTextTitle2, mTextTitle3;
        RecyclerView mRecyclerDrugTitle;
        View item;

        public DrugViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mRecyclerDrugTitle = itemView.findViewById(R.id.recycler_drug_title);
            mTextTitleName = itemView.findViewById(R.id.text_title_name);
            mTextTypeName = itemView.findViewById(R.id.text_type_name);
            mTextTitle1 = itemView.findViewById(R.id.text_title1);
            mTextTitle2 = itemView.findViewById(R.id.text_title2);
            mTextTitle3 = itemView.findViewById(R.id.text_title3);
        }

        /**
         * Nothing is bound when data.getData() is null, and the holder's views are left as they
         * were. Otherwise the tab strip is rebuilt on every bind, with a new layout manager and
         * adapter and one SearchLabelBean per menu entry carrying has_class as a string and the
         * tab name.
         */
        public void setData(final int position, final SearchResultsBean.DataListBean data, String newKeywords) {

            if (data.getData() == null) {
                return;
            }
            if (TextUtils.isEmpty(newKeywords)) {
                mTextTitleName.setText(highlight(data.getData().getGenericName()));
            } else {
                mTextTitleName.setText(findKeywordHighlight(highlight(data.getData().getGenericName()).toString(), newKeywords));
            }


            mTextTypeName.setText(getTypeName(data.getTypeid()));

            // getMenus() must not be null here; an empty list gives an empty tab strip.
            List<SearchResultsBean.DataListBean.DataBean.MenusBean> list = data.getData().getMenus();
            List<SearchLabelBean> labelBeanList = new ArrayList<>();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            for (int i = 0; i < list.size(); i++) {
                labelBeanList.add(new SearchLabelBean(list.get(i).isHas_class() + "", list.get(i).getTab_name()));
            }
            mRecyclerDrugTitle.setLayoutManager(mLayoutManager);
            SearchResultsTabItemAdapter searchResultsTabItemAdapter = new SearchResultsTabItemAdapter(context, labelBeanList);
            // Tab 0 is marked selected, and mTextTitle1 to mTextTitle3 are cleared and then
            // filled with tab 0's content when it exists.
            searchResultsTabItemAdapter.setSelected(0);
            mTextTitle1.setText("");
            mTextTitle2.setText("");
            mTextTitle3.setText("");
            // Only the first content entry is bound up front. If menus_content is null or empty,
            // the three lines stay blank.
            if (data.getData().getMenus_content() != null && data.getData().getMenus_content().size() > 0) {
                setDrugContentData(data.getData().getMenus_content().get(0));
            }
            // Tab clicks index menus_content by tab position, so menus_content needs an entry for
            // every tab that can be tapped. The selection moves to the tapped tab and the whole
            // strip is redrawn with notifyDataSetChanged.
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
                public void onClick(View v) {
                    // Drug rows open details with detailId and an empty path, while formula rows
                    // pass main_id and their path.
                    DetailsIntent.startDetails(context, replaceTitle(data.getData().getGenericName()), data.getDetailId(), mKeywords, data.getTypeid() + "", "");
                }
            });
        }

        /**
         * Writes up to nine labelled fields into three text views, each as a bold name, a
         * full-width colon, then the value, all rendered through highlight. The checks run in
         * order and later ones overwrite the same views: mTextTitle1 takes indications, then
         * adverse reactions, then geriatric use, so it ends with the last of these present. The
         * views are not cleared here, so a field missing from the new content leaves the previous
         * text in place.
         */
        public void setDrugContentData(SearchResultsBean.DataListBean.DataBean.MenusContentBean menusContentBean) {
            if (menusContentBean != null && menusContentBean.getIndications() != null) {
                mTextTitle1.setText(highlight(boldText(menusContentBean.getIndications().getName() + "：") + menusContentBean.getIndications().getValue()));
            }
            if (menusContentBean != null && menusContentBean.getContraindications() != null) {
                mTextTitle2.setText(highlight(boldText(menusContentBean.getContraindications().getName() + "：") + menusContentBean.getContraindications().getValue()));
            }
            if (menusContentBean != null && menusContentBean.getDosageAndAdministration() != null) {
                mTextTitle3.setText(highlight(boldText(menusContentBean.getDosageAndAdministration().getName() + "：") + menusContentBean.getDosageAndAdministration().getValue()));
            }
            if (menusContentBean != null && menusContentBean.getAdverseReactions() != null) {
                mTextTitle1.setText(highlight(boldText(menusContentBean.getAdverseReactions().getName() + "：") + menusContentBean.getAdverseReactions().getValue()));
            }
            if (menusContentBean != null && menusContentBean.getInteraction() != null) {
                mTextTitle2.setText(highlight(boldText(menusContentBean.getInteraction().getName() + "：") + menusContentBean.getInteraction().getValue()));
            }
            if (menusContentBean != null && menusContentBean.getCautions() != null) {
                mTextTitle3.setText(highlight(boldText(menusContentBean.getCautions().getName() + "：") + menusContentBean.getCautions().getValue()));
            }
            if (menusContentBean != null && menusContentBean.getGeriatricUse() != null) {
                mTextTitle1.setText(highlight(boldText(menusContentBean.getGeriatricUse().getName() + "：") + menusContentBean.getGeriatricUse().getValue()));
            }
            if (menusContentBean != null && menusContentBean.getPediatricUse() != null) {
                mTextTitle2.setText(highlight(boldText(menusContentBean.getPediatricUse().getName() + "：") + menusContentBean.getPediatricUse().getValue()));
            }
            if (menusContentBean != null && menusContentBean.getPregnancyAndNursingMothers() != null) {
                mTextTitle3.setText(highlight(boldText(menusContentBean.getPregnancyAndNursingMothers().getName() + "：") + menusContentBean.getPregnancyAndNursingMothers().getValue()));
            }
        }

        /**
         * Wraps value in b tags, which Html.fromHtml inside highlight renders as bold.
         */
        private String boldText(String value) {
            return "<b>" + value + "</b>";
        }
    }

    /**
     * Row holder for lab-test results: name, type label, and a three-column directory whose
     * entries come from a fixed string array resource rather than from the result.
     */
    public static class InspectViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private String mKeywords;
        TextView mTextTitleName, mTextTypeName, mTextDirectory;
        RecyclerView mRecyclerDirectory;
        View item;

        public InspectViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitleName = itemView.findViewById(R.id.text_title_name);
            mTextTypeName = itemView.findViewById(R.id.text_type_name);
            mTextDirectory = itemView.findViewById(R.id.text_directory);
            mRecyclerDirectory = itemView.findViewById(R.id.recycler_directory);
        }

        /**
         * The directory views are hidden first and shown again only when the resource array has
         * entries, so a reused row does not keep visibility from its previous item. Each directory
         * cell opens the same details screen as the row itself, because the tapped position is not
         * passed on.
         */
        public void setData(final int position, final SearchResultsBean.DataListBean data, String newKeywords) {
            mTextDirectory.setVisibility(View.GONE);
            mRecyclerDirectory.setVisibility(View.GONE);
            if (TextUtils.isEmpty(newKeywords)) {
                mTextTitleName.setText(highlight(data.getName()));
            } else {
                mTextTitleName.setText(findKeywordHighlight(highlight(data.getName()).toString(), newKeywords));
            }
            mTextTypeName.setText(getTypeName(data.getTypeid()));

            // The list_inspect array is read again on every bind, and its content is the same for
            // every row.
            List<String> listName = Arrays.asList(context.getResources().getStringArray(R.array.list_inspect));
            if (listName != null && listName.size() > 0) {
                mTextDirectory.setVisibility(View.VISIBLE);
                mRecyclerDirectory.setVisibility(View.VISIBLE);
                mRecyclerDirectory.setLayoutManager(new GridLayoutManager(context, 3));

                SearchResultsDirectoryAdapter recommendAdapter = new SearchResultsDirectoryAdapter(context, listName, new SearchResultsDirectoryAdapter.ItemEnterOnClickInterface() {
                    @Override
                    public void onItemSelectClick(int position) {
                        DetailsIntent.startDetails(context, replaceTitle(data.getName()), data.getId(), mKeywords, data.getTypeid() + "", "");
                    }

                });
                mRecyclerDirectory.setAdapter(recommendAdapter);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailsIntent.startDetails(context, replaceTitle(data.getName()), data.getId(), mKeywords, data.getTypeid() + "", "");
                }
            });
        }

    }

    /**
     * Row holder for dictionary-style entries: the term, its explanation, one example sentence
     * with its translation, and a button that plays the audio at sound_url.
     */
    public static class MeddicViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private String mKeywords;
        TextView mTextTitle, mTextExpl, mTextEgName, mTextEg, mTextEgCn, mTextTypeName;
        ImageView mImgPlay;
        View item;

        public MeddicViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitle = itemView.findViewById(R.id.text_title);
            mTextExpl = itemView.findViewById(R.id.text_expl);
            mTextEgName = itemView.findViewById(R.id.text_eg_name);
            mTextEg = itemView.findViewById(R.id.text_eg);
            mTextEgCn = itemView.findViewById(R.id.text_eg_cn);
            mTextTypeName = itemView.findViewById(R.id.text_type_name);
            mImgPlay = itemView.findViewById(R.id.img_play);
        }

        /**
         * The title goes through the common util highlight helper with mKeywords instead of the
         * local span-based highlight. When newKeywords is set, that output is flattened to plain
         * text and recolored by findKeywordHighlight. Only the first sentence is shown, its three
         * views appear or hide together, and a null first sentence hides them just like an empty
         * list.
         */
        public void setData(final int position, final SearchResultsBean.DataListBean data, String newKeywords) {
            if (TextUtils.isEmpty(newKeywords)) {
                mTextTitle.setText(cn.dorvebex.search.common.util.TextUtils.highlight(data.getName(), mKeywords, "#C41F1F", 0, 0));
            } else {
                mTextTitle.setText(findKeywordHighlight(cn.dorvebex.search.common.util.TextUtils.highlight(data.getName(), mKeywords, "#C41F1F", 0, 0).toString(), newKeywords));
            }
            mTextExpl.setText(highlight(data.getExpl()));
            if (data.getSentences() != null && data.getSentences().size() > 0 && data.getSentences().get(0) != null) {
                mTextEgName.setVisibility(View.VISIBLE);
                mTextEg.setVisibility(View.VISIBLE);
                mTextEgCn.setVisibility(View.VISIBLE);
                mTextEg.setText(highlight(data.getSentences().get(0).getWord()));
                mTextEgCn.setText(highlight(data.getSentences().get(0).getExpl()));
            } else {
                mTextEgName.setVisibility(View.GONE);
                mTextEg.setVisibility(View.GONE);
                mTextEgCn.setVisibility(View.GONE);
            }
            mTextTypeName.setText(getTypeName(data.getTypeid()));
            // The play button is shown first and hidden again when sound_url is empty, so a reused
            // row always matches the current item.
            mImgPlay.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(data.getSound_url())) {
                mImgPlay.setVisibility(View.GONE);
            }
            mImgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new player is made on every tap. It is prepared without blocking the UI
                    // thread, started once ready, and released when it completes or fails.
                    MediaPlayer player = new MediaPlayer();
                    // STREAM_MUSIC plays the clip on the media volume stream.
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
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call the completion listener and release runs only once.
                            mp.release();
                            return true;
                        }
                    });
                    try {
                        player.setDataSource(data.getSound_url());
                    } catch (IOException e) {
                        // When the data source fails, the player is released at once and
                        // prepareAsync is skipped, so none of the listeners fire for it.
                        e.printStackTrace();
                        player.release();
                        return;
                    }
                    player.prepareAsync();
                }
            });
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other rows, the name is passed without replaceTitle and the id is
                    // an empty string.
                    DetailsIntent.startDetails(context, data.getName(), "", mKeywords, data.getTypeid() + "", "");
                }
            });
        }

    }

    /**
     * Row holder bound from separate fields rather than from a bean: a title, a type label and an
     * author. Its preface and directory views are hidden on every bind, and this holder never
     * shows them again.
     */
    public static class YzyCotentViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private String mKeywords;
        TextView mTextTitleName, mTextTypeName, mTextAuthor, mTextPrefaceTitle, mTextPrefaceContent, mTextPreface, mTextDirectory;
        View item;
        RecyclerView mRecyclerDirectory;

        public YzyCotentViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitleName = itemView.findViewById(R.id.text_title_name);
            mTextTypeName = itemView.findViewById(R.id.text_type_name);
            mTextAuthor = itemView.findViewById(R.id.text_author);
            mTextPrefaceTitle = itemView.findViewById(R.id.text_preface_title);
            mTextPrefaceContent = itemView.findViewById(R.id.text_preface_content);
            mTextPreface = itemView.findViewById(R.id.text_preface);
            mTextDirectory = itemView.findViewById(R.id.text_directory);
            mRecyclerDirectory = itemView.findViewById(R.id.recycler_directory);
        }

        /**
         * typeId 17 selects the common util highlight helper with mKeywords, and any other id uses
         * the span-based highlight. With newKeywords present, either result is turned into plain
         * text and recolored by findKeywordHighlight. A click opens details with yzyName as given,
         * detailId and an empty path.
         */
        public void setData(final int position, final String yzyAuthor, final String yzyName, final int typeId, final String detailId, String newKeywords) {
            mTextPreface.setVisibility(View.GONE);
            mTextPrefaceTitle.setVisibility(View.GONE);
            mTextPrefaceContent.setVisibility(View.GONE);
            mTextDirectory.setVisibility(View.GONE);
            mRecyclerDirectory.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(newKeywords)) {
                if(typeId == 17){
                    mTextTitleName.setText(findKeywordHighlight(cn.dorvebex.search.common.util.TextUtils.highlight(yzyName, mKeywords, "#C41F1F", 0, 0).toString(), newKeywords));
                }else {
                    mTextTitleName.setText(findKeywordHighlight(highlight(yzyName).toString(), newKeywords));
                }
            } else {
                if(typeId == 17){
                    mTextTitleName.setText(cn.dorvebex.search.common.util.TextUtils.highlight(yzyName, mKeywords, "#C41F1F", 0, 0));
                }else {
                    mTextTitleName.setText(highlight(yzyName));
                }
            }
            mTextTypeName.setText(getTypeName(typeId));
            mTextAuthor.setText(highlight(yzyAuthor));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailsIntent.startDetails(context, yzyName, detailId, mKeywords, typeId + "", "");

                }
            });
        }

    }

    /**
     * Row holder for wiki entries: title, type label, the first author's card, a horizontal tab
     * strip of detail sections, and one content area that shows either text or an image for the
     * selected section.
     */
    public static class YzyTreatViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private String mKeywords;
        TextView mTextTitleName, mTextTypeName, mTextContent, mTextName, mTextHospital;
        RecyclerView mRecyclerDrugTitle;
        ImageView mImgContent, mImgThumb;
        RelativeLayout mRlView;
        View item;

        public YzyTreatViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mRecyclerDrugTitle = itemView.findViewById(R.id.recycler_drug_title);
            mTextTitleName = itemView.findViewById(R.id.text_title_name);
            mTextTypeName = itemView.findViewById(R.id.text_type_name);
            mTextContent = itemView.findViewById(R.id.text_content);
            mImgContent = itemView.findViewById(R.id.img_content);
            mImgThumb = itemView.findViewById(R.id.img_thumb);
            mTextName = itemView.findViewById(R.id.text_name);
            mTextHospital = itemView.findViewById(R.id.text_hospital);
            mRlView = itemView.findViewById(R.id.rl_view);
        }

        /**
         * Returns without binding when data is null. The author card is hidden, then shown only
         * when there is at least one author. Its name, hospital and thumbnail come from the first
         * author, and the thumbnail is center-cropped with corner radius 40.
         */
        public void setData(final int position, final SearchResultsYzyBean.DataListBean data, String newKeywords) {
            if (data == null) {
                return;
            }

            if (TextUtils.isEmpty(newKeywords)) {
                mTextTitleName.setText(cn.dorvebex.search.common.util.TextUtils.highlight(data.getWiki_name(), mKeywords, "#C41F1F", 0, 0));
            } else {
                mTextTitleName.setText(findKeywordHighlight(cn.dorvebex.search.common.util.TextUtils.highlight(data.getWiki_name(), mKeywords, "#C41F1F", 0, 0).toString(), newKeywords));
            }

            mTextTypeName.setText(getTypeName(data.getTypeid()));
            mRlView.setVisibility(View.GONE);
            if (data.getAuthors() != null && data.getAuthors().size() > 0) {
                mRlView.setVisibility(View.VISIBLE);
                mTextName.setText(data.getAuthors().get(0).getName());
                mTextHospital.setText(data.getAuthors().get(0).getHospital());
                Glide.with(context)
                        .load(data.getAuthors().get(0).getThumb())
                        .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(40)))
                        .into(mImgThumb);
            }

            // getData() must not be null. Each entry becomes one tab labelled by wiki_detail_name,
            // with wiki_detail_id as the first SearchLabelBean value.
            List<SearchResultsYzyBean.DataListBean.DataBean> data2 = data.getData();

            List<SearchLabelBean> labelBeanList = new ArrayList<>();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            for (int i = 0; i < data2.size(); i++) {
                labelBeanList.add(new SearchLabelBean(data2.get(i).getWiki_detail_id() + "", data2.get(i).getWiki_detail_name()));
            }
            mRecyclerDrugTitle.setLayoutManager(mLayoutManager);
            SearchResultsTabItemAdapter searchResultsTabItemAdapter = new SearchResultsTabItemAdapter(context, labelBeanList);
            searchResultsTabItemAdapter.setSelected(0);
            // The content is reset to empty, visible text with the image hidden, then filled from
            // the first title of the first section if one exists.
            mTextContent.setText("");
            mTextContent.setVisibility(View.VISIBLE);
            mImgContent.setVisibility(View.GONE);
            if (data2.size() > 0 && data2.get(0).getTitle_list() != null && data2.get(0).getTitle_list().size() > 0) {
                setDrugContentData(data2.get(0).getTitle_list().get(0));
            }
            // A tab click shows the first title of the tapped section's title_list, so that list
            // must be non-null and non-empty for every tappable section.
            searchResultsTabItemAdapter.setItemEnterOnClickInterface(new SearchResultsTabItemAdapter.ItemEnterOnClickInterface() {
                @Override
                public void onItemSelectClick(int position) {
                    setDrugContentData(data2.get(position).getTitle_list().get(0));
                    searchResultsTabItemAdapter.setSelected(position);
                    searchResultsTabItemAdapter.notifyDataSetChanged();
                }
            });
            mRecyclerDrugTitle.setAdapter(searchResultsTabItemAdapter);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailsIntent.startDetails(context, data.getWiki_name(), data.getWiki_id(), mKeywords, data.getTypeid() + "", "");

                }
            });
        }

        public void setDrugContentData(SearchResultsYzyBean.DataListBean.DataBean.TitleListBean titleListBean) {
            mTextContent.setVisibility(View.VISIBLE);
            mImgContent.setVisibility(View.GONE);
            if (titleListBean != null && titleListBean.getContent() != null) {
                String content = "";
                if (!TextUtils.isEmpty(titleListBean.getContent().get(0).getContent())) {
                    content = titleListBean.getContent().get(0).getContent();
                } else {
                    content = titleListBean.getContent().get(0).getDesc();
                }
                content = highlightImg(content);
                if (content.contains("http://") && content.contains(".png")) {
                    mTextContent.setVisibility(View.GONE);
                    mImgContent.setVisibility(View.VISIBLE);
                    Glide.with(context).load(content).into(mImgContent);
                } else {
                    mTextContent.setText(Html.fromHtml(content));
                }
            }
        }
    }

    /**
     * Row holder for article-like results: title, a type label with time, a summary and a
     * thumbnail.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private String mKeywords;
        TextView mTextTitleName, mTextContent, mTextTypeName;
        ImageView mImgThumb;
        View item;

        public NewsViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitleName = itemView.findViewById(R.id.text_title_name);
            mTextContent = itemView.findViewById(R.id.text_content);
            mTextTypeName = itemView.findViewById(R.id.text_type_name);
            mImgThumb = itemView.findViewById(R.id.img_thumb);
        }

        public void setData(final int position, final SearchResultsBean.DataListBean data, String newKeywords) {
            if (TextUtils.isEmpty(newKeywords)) {
                mTextTitleName.setText(highlight(data.getTitle()));
            } else {
                mTextTitleName.setText(findKeywordHighlight((highlight(data.getTitle()).toString()), newKeywords));
            }
            // The time comes from inputtime, falls back to publish_date and then to an empty
            // string, so time is never null after this block.
            String time = data.getInputtime();
            if (time == null) {
                if (data.getPublish_date() == null) {
                    time = "";
                } else {
                    time = data.getPublish_date();
                }
            } else {
                time = data.getInputtime();
            }

            // When typeid maps to getTypeName's default label, the server's item_name replaces the
            // label and no time is shown. Otherwise the view shows the label, seven spaces and the
            // time: for typeid 7 with time t, that is the label for 7, seven spaces, then t.
            String typeName = "";
            if (time == null) {
                if (getTypeName(data.getTypeid()).equals("#医搜")) {
                    typeName = data.getItem_name();
                } else {
                    typeName = getTypeName(data.getTypeid());
                }
            } else {
                if (getTypeName(data.getTypeid()).equals("#医搜")) {
                    typeName = data.getItem_name();
                } else {
                    typeName = getTypeName(data.getTypeid()) + "       " + time;
                }
            }
            mTextTypeName.setText(typeName);
            // Both views are made visible first so a reused row starts fresh. The summary is the
            // first non-empty value of content, digest and description. If none is present, the
            // view is hidden and its text set to empty through highlight.
            mTextContent.setVisibility(View.VISIBLE);
            mImgThumb.setVisibility(View.VISIBLE);
            String content = "";
            if (!TextUtils.isEmpty(data.getContent())) {
                content = data.getContent();
            } else if (!TextUtils.isEmpty(data.getDigest())) {
                content = data.getDigest();
            } else if (!TextUtils.isEmpty(data.getDescription())) {
                content = data.getDescription();
            } else {
                mTextContent.setVisibility(View.GONE);
            }
            mTextContent.setText(highlight(content));
            // The thumbnail view is hidden when both thumb and cover are empty, but Glide is still
            // called with the cover value. Otherwise thumb is preferred over cover, center-cropped
            // with corner radius 10.
            if (TextUtils.isEmpty(data.getThumb()) && TextUtils.isEmpty(data.getCover())) {
                mImgThumb.setVisibility(View.GONE);
            }
            Glide.with(context).load(TextUtils.isEmpty(data.getThumb()) ? data.getCover() : data.getThumb())
                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10)))
                    .into(mImgThumb);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // typeid 7 opens details by contentid with no path; every other type uses id
                    // and the row's url as the path.
                    if (data.getTypeid() == 7) {
                        DetailsIntent.startDetails(context, replaceTitle(data.getTitle()), data.getContentid() + "", mKeywords, data.getTypeid() + "", "");
                    } else {
                        DetailsIntent.startDetails(context, replaceTitle(data.getTitle()), data.getId(), mKeywords, data.getTypeid() + "", data.getUrl());
                    }
                }
            });
        }

    }

    /**
     * Row holder for video, live and advertised items: title, author, a type label with time, a
     * thumbnail, and at most one status badge chosen by the item's status.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private String mKeywords;
        TextView mTextTitle, mTextContent, mTextTypeName, textLive, textAdTime, textVideoTime;
        ImageView mImgThumb;
        View item;
        View rlAd;

        public VideoViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitle = itemView.findViewById(R.id.text_title);
            mTextContent = itemView.findViewById(R.id.text_content);
            mTextTypeName = itemView.findViewById(R.id.text_type_name);
            textLive = itemView.findViewById(R.id.text_live);
            textAdTime = itemView.findViewById(R.id.text_ad_time);
            textVideoTime = itemView.findViewById(R.id.text_video_time);
            rlAd = itemView.findViewById(R.id.rl_ad);
            mImgThumb = itemView.findViewById(R.id.img_thumb);
        }

        /**
         * All three badges are hidden at the start of each bind. The title view is hidden when the
         * title is empty; otherwise the title is highlighted with mKeywords and, when newKeywords
         * is set, recolored as plain text. The author line is shown only when an author exists.
         */
        public void setData(final int position, final SearchResultsBean.DataListBean data, String newKeywords) {
            textLive.setVisibility(View.GONE);
            rlAd.setVisibility(View.GONE);
            textVideoTime.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(data.getTitle())){
                mTextTitle.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(newKeywords)) {
                    mTextTitle.setText(cn.dorvebex.search.common.util.TextUtils.highlight(data.getTitle(), mKeywords, "#C41F1F", 0, 0));
                } else {
                    mTextTitle.setText(findKeywordHighlight(cn.dorvebex.search.common.util.TextUtils.highlight(data.getTitle(), mKeywords, "#C41F1F", 0, 0).toString(), newKeywords));
                }
            }else{
                mTextTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.getAuthor())) {
                mTextContent.setVisibility(View.VISIBLE);
                mTextContent.setText(data.getAuthor());
            } else {
                mTextContent.setVisibility(View.GONE);
            }
            // A null inputtime becomes an empty string, so the type view then shows the label
            // followed by seven trailing spaces.
            String time = data.getInputtime();
            if (time == null) {
                time = "";
            } else {
                time = data.getInputtime();
            }
            mTextTypeName.setText(getTypeName(data.getTypeid()) + "       " + time);
            // The thumbnail's visibility is not changed here; Glide loads whatever thumb holds.
            Glide.with(context).load(data.getThumb())
                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10)))
                    .into(mImgThumb);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening a video needs a user token, which is appended to url with an &
                    // separator, so url is expected to carry a query already. Without a token a
                    // login intent is started for a result with request code 1, and context must
                    // be an Activity for that cast.
                    if (!TextUtils.isEmpty(UserUtil.getUserToken())) {
                        DetailsIntent.startDetails(context, data.getTitle(), data.getId(), mKeywords, data.getTypeid() + "", data.getUrl() + "&token=" + UserUtil.getUserToken());
                    } else {
                        Intent loginIntent = AccountUtil.getLoginIntent(context, "SearchResultsActivity", "搜索-e脉播 视频", null, null, false);
                        if (loginIntent != null) {
                            ((Activity) context).startActivityForResult(loginIntent, 1);
                        }
                    }
                }
            });
            // A missing status, or one other than video, ad and live, leaves every badge hidden,
            // since all of them were hidden at the top.
            if ("video".equals(data.getStatus())) {
                // A null or empty duration is shown as empty text, and the ad badge shows
                // begin_time as given.
                textVideoTime.setText(TextUtils.isEmpty(data.getDuration()) ? "" : data.getDuration());
                textVideoTime.setVisibility(View.VISIBLE);
            }else if("ad".equals(data.getStatus())){
                textAdTime.setText(data.getBegin_time());
                rlAd.setVisibility(View.VISIBLE);
            }else if("live".equals(data.getStatus())){
                textLive.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Row holder for doctor profiles: name, title, hospital and department, introduction, photo,
     * type label, and a grid of recommended menu names.
     */
    public static class DoctorsViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private String mKeywords;
        TextView mTextDoctorName, mTextPositionName, mTextCourtName, mTextIntroduce, mTextTypeName;
        ImageView mImgDoctor;
        LinearLayout mLlDoctor;
        RecyclerView mRecyclerName;

        public DoctorsViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            mLlDoctor = itemView.findViewById(R.id.ll_doctor);
            mRecyclerName = itemView.findViewById(R.id.recycler_name);
            mTextDoctorName = itemView.findViewById(R.id.text_doctor_name);
            mTextPositionName = itemView.findViewById(R.id.text_position_name);
            mTextCourtName = itemView.findViewById(R.id.text_court_name);
            mTextIntroduce = itemView.findViewById(R.id.text_introduce);
            mImgDoctor = itemView.findViewById(R.id.img_doctor);
            mTextTypeName = itemView.findViewById(R.id.text_type_name);
        }

        /**
         * Returns without binding on null data. Hospital and department are joined with no
         * separator. The introduction is a fixed label concatenated with highlight(jianjie);
         * string concatenation calls toString on the Spanned, so the highlight colors are not
         * kept.
         */
        public void setData(final int position, final SearchResultsBean.DataListBean data, String newKeywords) {
            if (data == null) {
                return;
            }

            if (TextUtils.isEmpty(newKeywords)) {
                mTextDoctorName.setText(cn.dorvebex.search.common.util.TextUtils.highlight(data.getTitle(), mKeywords, "#C41F1F", 0, 0));
            } else {
                mTextDoctorName.setText(findKeywordHighlight(cn.dorvebex.search.common.util.TextUtils.highlight(data.getTitle(), mKeywords, "#C41F1F", 0, 0).toString(), newKeywords));
            }
            mTextPositionName.setText(data.getZhicheng());
            mTextCourtName.setText(data.getYiyuan() + data.getKeshi());
            mTextIntroduce.setText("简介：" + highlight(data.getJianjie()));
            Glide.with(context).load(data.getDoc_url())
                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10)))
                    .into(mImgDoctor);
            mTextTypeName.setText(getTypeName(data.getTypeid()));

            List<String> listName = new ArrayList<>();
            List<SearchResultsBean.DataListBean.RecommendMenusBean> list = data.getRecommend_menus();
            // Assumes getRecommend_menus() is not null. A row with no menus hides the directory.
            for (int i = 0; i < list.size(); i++) {
                listName.add(list.get(i).getValue());
            }
            // Each menu value becomes one cell of a three-column grid. Any cell opens the same
            // details screen as the doctor card, because the tapped position is not used.
            if (listName.size() > 0) {
                mRecyclerName.setVisibility(View.VISIBLE);
                mRecyclerName.setLayoutManager(new GridLayoutManager(context, 3));
                SearchResultsDirectoryAdapter recommendAdapter = new
                        SearchResultsDirectoryAdapter(context, listName, new SearchResultsDirectoryAdapter.ItemEnterOnClickInterface() {
                    @Override
                    public void onItemSelectClick(int position) {
                        DetailsIntent.startDetails(context, data.getTitle(), data.getId(), mKeywords, data.getTypeid() + "", "");
                    }

                });
                mRecyclerName.setAdapter(recommendAdapter);
            } else {
                mRecyclerName.setVisibility(View.GONE);
            }

            // Only the mLlDoctor block opens details, since this holder has no whole-row item
            // view. The title is passed without replaceTitle.
            mLlDoctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailsIntent.startDetails(context, data.getTitle(), data.getId(), mKeywords, data.getTypeid() + "", "");

                }
            });
        }

    }

    /**
     * Row holder for guideline results: title, type label, author, an optional preface taken from
     * the first menu, and an optional three-column directory of menu index entries.
     */
    public static class GuideViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private String mKeywords;
        TextView mTextTitleName, mTextTypeName, mTextAuthor, mTextPrefaceTitle, mTextPrefaceContent, mTextPreface, mTextDirectory;
        View item;
        RecyclerView mRecyclerDirectory;

        public GuideViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            item = itemView.findViewById(R.id.item);
            mTextTitleName = itemView.findViewById(R.id.text_title_name);
            mTextTypeName = itemView.findViewById(R.id.text_type_name);
            mTextAuthor = itemView.findViewById(R.id.text_author);
            mTextPrefaceTitle = itemView.findViewById(R.id.text_preface_title);
            mTextPrefaceContent = itemView.findViewById(R.id.text_preface_content);
            mTextPreface = itemView.findViewById(R.id.text_preface);
            mTextDirectory = itemView.findViewById(R.id.text_directory);
            mRecyclerDirectory = itemView.findViewById(R.id.recycler_directory);
        }

        /**
         * All optional views are hidden first, and each is shown again only when its own data is
         * present.
         */
        public void setData(final int position, final SearchResultsBean.DataListBean data, String newKeywords) {
            mTextPreface.setVisibility(View.GONE);
            mTextPrefaceTitle.setVisibility(View.GONE);
            mTextPrefaceContent.setVisibility(View.GONE);
            mTextDirectory.setVisibility(View.GONE);
            mRecyclerDirectory.setVisibility(View.GONE);

            if (TextUtils.isEmpty(newKeywords)) {
                mTextTitleName.setText(highlight(data.getTitle()));
            } else {
                mTextTitleName.setText(findKeywordHighlight(highlight(data.getTitle()).toString(), newKeywords));
            }

            mTextTypeName.setText(getTypeName(data.getTypeid()));
            mTextAuthor.setText(highlight(data.getAuthor()));

            // The preface header mTextPreface is shown when either the first menu's name or its
            // content is non-null, and each of those two parts appears only when its own value is
            // non-null.
            List<SearchResultsBean.DataListBean.MenusBean> list = data.getMenus();
            if (list != null && list.size() > 0 && list.get(0) != null) {
                if (list.get(0).getGuide_struct_menus_name() != null) {
                    mTextPrefaceTitle.setText(highlight(list.get(0).getGuide_struct_menus_name()));
                    mTextPrefaceTitle.setVisibility(View.VISIBLE);
                    mTextPreface.setVisibility(View.VISIBLE);
                }
                if (list.get(0).getGuide_struct_content() != null) {
                    mTextPrefaceContent.setText(highlight(list.get(0).getGuide_struct_content()));
                    mTextPrefaceContent.setVisibility(View.VISIBLE);
                    mTextPreface.setVisibility(View.VISIBLE);
                }
            }

            // The menus_index strings become the directory cells. Every cell and the row itself
            // open details with sub_type as an extra argument, so a tap on a cell does not pass
            // which entry was chosen.
            List<String> arrayLs = data.getMenus_index();
            if (arrayLs != null && arrayLs.size() > 0) {
                mTextDirectory.setVisibility(View.VISIBLE);
                mRecyclerDirectory.setVisibility(View.VISIBLE);
                mRecyclerDirectory.setLayoutManager(new GridLayoutManager(context, 3));
                SearchResultsDirectoryAdapter recommendAdapter = new
                        SearchResultsDirectoryAdapter(context, arrayLs, new SearchResultsDirectoryAdapter.ItemEnterOnClickInterface() {
                    @Override
                    public void onItemSelectClick(int position) {
                        DetailsIntent.startDetails(context, replaceTitle(data.getTitle()), data.getId(), mKeywords, data.getTypeid() + "", "", data.getSub_type());
                    }

                });
                mRecyclerDirectory.setAdapter(recommendAdapter);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailsIntent.startDetails(context, replaceTitle(data.getTitle()), data.getId(), mKeywords, data.getTypeid() + "", "", data.getSub_type());

                }
            });
        }
    }


    /**
     * Footer row below the results: a next-page control and an optional two-column grid of
     * recommended search strings, both reporting taps through the adapter's ItemOnClickInterface.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private String mKeywords;
        private View mLlRecommend;
        private RecyclerView mRecyclerRecommend;
        private ImageView mImgNext;
        private LinearLayout mLlNext;
        private TextView mTextNext;

        public FooterViewHolder(View itemView, Context context, String mKeywords) {
            super(itemView);
            this.context = context;
            this.mKeywords = mKeywords;
            mRecyclerRecommend = itemView.findViewById(R.id.recycler_recommend);
            mTextNext = itemView.findViewById(R.id.text_next);
            mImgNext = itemView.findViewById(R.id.img_next);
            mLlNext = itemView.findViewById(R.id.ll_next);
            mLlRecommend = itemView.findViewById(R.id.ll_recommend);
        }

        /**
         * itemOnClickInterface must not be null, since both listeners call it. The next-page
         * listener is set on every bind. When hasNext is false the control is disabled, its arrow
         * hidden and its text switched to the no-more string, and a disabled view does not fire
         * its click listener.
         */
        public void setData(int position, final List<String> dataList, final SearchResultsAdapter.ItemOnClickInterface itemOnClickInterface, boolean hasNext) {
            mLlNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemOnClickInterface.onLoadingMoreItemClick();
                }
            });
            mTextNext.setText(hasNext ? context.getString(R.string.search_results_next_page) : context.getString(R.string.search_results_no_more));
            mImgNext.setVisibility(hasNext ? View.VISIBLE : View.GONE);
            mLlNext.setEnabled(hasNext);
            mLlRecommend.setVisibility(View.GONE);
            // A non-empty dataList shows the recommend block, and a tap passes the tapped string,
            // dataList.get(position), to onRecommendItemClick. A null or empty list keeps the
            // block hidden.
            if (dataList != null && dataList.size() > 0) {
                mLlRecommend.setVisibility(View.VISIBLE);
                GridLayoutManager manager = new GridLayoutManager(context, 2);
                mRecyclerRecommend.setLayoutManager(manager);
                SearchRecommendAdapter recommendAdapter = new SearchRecommendAdapter(context, dataList);
                recommendAdapter.setItemEnterOnClickInterface(new SearchRecommendAdapter.ItemEnterOnClickInterface() {
                    @Override
                    public void onItemSelectClick(int position) {
                        itemOnClickInterface.onRecommendItemClick(dataList.get(position));
                    }
                });
                mRecyclerRecommend.setAdapter(recommendAdapter);
            } else {
                mLlRecommend.setVisibility(View.GONE);
            }

        }
    }
}
