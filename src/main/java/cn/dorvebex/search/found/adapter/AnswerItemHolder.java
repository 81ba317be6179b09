/*
 * Shows one answer of a question as a pager item: the answer and its header are built as HTML and
 * shown in a WebView, while the praise, step and bookmark bar is drawn with native views. onBind
 * reads the QuestionAnswerBean entry at the given position, builds the page text from escaped and
 * filtered bean fields, and splices it into the asset template question_answer.html. Clicks from
 * native views and from page scripts (through MyJavascriptInterface) go to the same
 * ItemOnClickInterface callback stored on each bind. notifyBottomData can skip the WebView rebuild
 * for one bind, and the scroll helpers report the WebView's scroll position to the pager.
 */
package cn.dorvebex.search.found.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.found.model.QuestionAnswerBean;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AnswerItemHolder extends AnswerItemBaseHolder {
    public static final String TAG = "RecyclerItemNormalHolder";
    /**
     * Placeholders in the asset template; replacement is done per line read, so each must sit
     * whole on one template line to be found.
     */
    private static final String detail_next_answer = "${nextAnswer}";
    private static final String detail_content = "${content}";
    private static final String mimeType = "text/html";
    private static final String encoding = "utf-8";
    /**
     * Used for resources, colors, drawables and opening the HTML asset.
     */
    protected Context context;
    private WebView mWebView;
    private LinearLayout llPraise;
    private LinearLayout llStep;
    private TextView textPraiseNum;
    private ImageView imgPraise,imgStep,imgAddBookmarks;
    /**
     * Replaced on every onBind; listeners and bridge methods read this field at click time, so
     * they use the latest callback and do nothing while it is null.
     */
    private ViewPagerAdapter.ItemOnClickInterface itemOnClickInterface;//回调
    /**
     * One-shot flag: true by default, so every bind reloads the page unless
     * notifyBottomData(false) was called just before; onBind sets it back to true.
     */
    private boolean notifyWebView = true;

    public AnswerItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        mWebView = itemView.findViewById(R.id.webView);
        llPraise = itemView.findViewById(R.id.ll_praise);
        llStep = itemView.findViewById(R.id.ll_step);
        textPraiseNum = itemView.findViewById(R.id.text_praise_num);
        imgPraise = itemView.findViewById(R.id.img_praise);
        imgStep = itemView.findViewById(R.id.img_step);
        imgAddBookmarks = itemView.findViewById(R.id.img_add_bookmarks);
    }

    /**
     * Example: notifyBottomData(false) then onBind only refreshes the praise and bookmark bar and
     * keeps the current page and its scroll; the bind after that reloads the WebView again.
     */
    public void onBind(final int position, QuestionAnswerBean dataBean, ViewPagerAdapter.ItemOnClickInterface itemOnClickInterface) {
        this.itemOnClickInterface = itemOnClickInterface;
        if (notifyWebView){
            initWebView(position, dataBean);
        }
        notifyWebView = true;
        initBottomView(position, dataBean);
    }

    /**
     * Status 1 highlights praise and hides step, 2 highlights step and hides praise, and any other
     * value shows both in the plain style.
     */
    private void initBottomView(final int position, QuestionAnswerBean dataBean){
        final QuestionAnswerBean.DataBean.QuestionAnswersBean bean = dataBean.getData().getQuestion_answer().get(position);
        // Both boxes are made visible first because a reused holder may have hidden one of them on
        // an earlier bind.
        llPraise.setVisibility(View.VISIBLE);
        llStep.setVisibility(View.VISIBLE);
        if(bean.getZan_status() == 1) {
            llPraise.setBackground(context.getResources().getDrawable(R.drawable.shape_58a1ff_none_round4_bg));
            imgPraise.setBackground(context.getResources().getDrawable(R.mipmap.ic_praise_ture));
            textPraiseNum.setText("赞同 "+bean.getZan_count());
            textPraiseNum.setTextColor(context.getResources().getColor(R.color.white));
            llStep.setVisibility(View.GONE);
        } else if(bean.getZan_status() == 2) {
            llStep.setBackground(context.getResources().getDrawable(R.drawable.shape_58a1ff_none_round4_bg));
            imgStep.setBackground(context.getResources().getDrawable(R.mipmap.ic_step_ture));
            llPraise.setVisibility(View.GONE);
        } else {
            llPraise.setBackground(context.getResources().getDrawable(R.drawable.shape_search_history_item));
            textPraiseNum.setText("赞同 "+bean.getZan_count());
            textPraiseNum.setTextColor(context.getResources().getColor(R.color.color_509CFF));
            imgPraise.setBackground(context.getResources().getDrawable(R.mipmap.ic_praise_false));
            llStep.setBackground(context.getResources().getDrawable(R.drawable.shape_search_history_item));
            imgStep.setBackground(context.getResources().getDrawable(R.mipmap.ic_step_false));
        }
        // Sends the status wanted after the click: "0" when already praised, so a second tap
        // undoes it, else "1"; the last argument 1 marks a praise click. Example: status 1 sends
        // ("0", position, 1).
        llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (itemOnClickInterface!=null){
                   itemOnClickInterface.onPraiseORStepClick(bean.getZan_status() == 1?"0":"1","" + position, 1);
               }
            }
        });
        // Same toggle for step: "0" when status is already 2, else "2", with type 2.
        llStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (itemOnClickInterface!=null){
                   itemOnClickInterface.onPraiseORStepClick(bean.getZan_status() == 2 ?"0":"2", "" + position, 2);
               }
            }
        });
        // The icon only mirrors is_collect; the collection click passes just the position, so the
        // callback decides the new state.
        if (bean.isIs_collect()){
            imgAddBookmarks.setBackground(context.getResources().getDrawable(R.drawable.ic_footer_collection_success));
        }else {
            imgAddBookmarks.setBackground(context.getResources().getDrawable(R.drawable.ic_footer_collection));
        }
        imgAddBookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickInterface!=null){
                    itemOnClickInterface.onAnswerCollectionClick("" + position);
                }
            }
        });
    };


    /**
     * 初始化webView
     * @param position
     * @param dataBean
     */
    private void initWebView(final int position,QuestionAnswerBean dataBean){
        // Scripts must run so the template's onclick handlers can reach the bridge below.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Page scripts see MyJavascriptInterface as the global object answerListener.
        mWebView.addJavascriptInterface(new MyJavascriptInterface(), "answerListener");
        // 拼接网页内容
        StringBuilder stringBuilder = new StringBuilder();
        //首个item增加标题等信息
        if (position == 0){
            // Only the first answer gets the question header: the HTML-escaped title, a link
            // showing the total answer count and the button group.
            stringBuilder.append("        <div class=\"title\">" +
                    "           "+TextUtils.htmlEncode(String.valueOf(dataBean.getData().getTitle())) +
                    "        </div>" +
                    "        <div class=\"lookMore\" onclick=showAllAnswersClick()>" +
                    "            查看全部 "+dataBean.getData().getAnswer_count()+" 个回答 >" +
                    "        </div>"
            );
            stringBuilder.append("    <div class=\"btnGroupBox\">" +
                    "            <div class=\"item\" onclick='writeAnswerClick()'>" +
                    "                写回答" +
                    "            </div>");
            // The follow-question button is left out when user_status is true; both labels call
            // the same focusQuestionClick handler.
            if (!dataBean.getData().isUser_status()){
                if (dataBean.getData().isAttention_question_status()){
                    stringBuilder.append("<div class=\"item\" onclick='focusQuestionClick()'>" +
                                         "                已关注" +
                                         "            </div>");
                }else {
                    stringBuilder.append("<div class=\"item\" onclick='focusQuestionClick()'>" +
                                         "                关注话题" +
                                         "            </div>");
                }
            }
            // Closes the btnGroupBox div opened above, with or without the follow button.
            stringBuilder.append("</div>");

        }
        // List.get throws IndexOutOfBoundsException if position is outside the answer list.
        QuestionAnswerBean.DataBean.QuestionAnswersBean bean = dataBean.getData().getQuestion_answer().get(position);
        stringBuilder.append("<div class=\"author\"> <div class=\"left\">");
        // The position is written as a number literal into the handler; the bridge method receives
        // it as a String.
        stringBuilder.append("<img onclick='userDataClick("+position+")' src=\"" + TextUtils.htmlEncode(String.valueOf(bean.getUser().getThumb())) + "\" style=\"width:32px;height:32px;border-radius: 50%;\" alt=\"\">");
        stringBuilder.append("<div class=\"group\"> <div class=\"top\">");
        //作者名字
        stringBuilder.append(TextUtils.htmlEncode(String.valueOf(bean.getUser().getNick())));
        // The certified badge is shown only for exactly "Y".
        if ("Y".equals(bean.getUser().getCertified())){
            stringBuilder.append("<img src=\"file:///android_asset/img/ic_account_user_certify.png\" style=\"width: 0.32rem;" +
                                 "height:0.32rem;margin-left: 0.08rem;\" alt=\"\">");
        }
        stringBuilder.append("</div>");
        // The car class line is added only when the value is non-null, not the text "null", and
        // not empty.
        if (bean.getUser().getCarclass2()!=null){
            if (!bean.getUser().getCarclass2().equals("null")){
                if (!TextUtils.isEmpty(bean.getUser().getCarclass2())){
                    stringBuilder.append("<div class=\"bottom\">"+TextUtils.htmlEncode(bean.getUser().getCarclass2())+"</div>");
                }
            }
        }
        stringBuilder.append("</div></div>");
        //关注按钮
        if (bean.getUser().getUser_id() != UserUtil.getUserid()){
            stringBuilder.append(" <div class=\"right\">");
            if (!bean.isFollow_status()){
                // Both follow states call focusUserClick with the user id and position as quoted
                // strings.
                stringBuilder.append("<div class=\"guanzhu\" onclick=focusUserClick('"+bean.getUser().getUser_id()+"','"+position+"')>" +
                                     "                    <img src=\"file:///android_asset/img/ic_focus_add.png\" " +
                                     "                        style=\"height: 12px;width:12px;margin-right: 0.04rem;\"> 关注" +
                                     "                </div>");
            }else {
                stringBuilder.append(" <div class=\"yiguanzhu\" onclick=focusUserClick('"+bean.getUser().getUser_id()+"','"+position+"')>已关注</div>");
            }
            stringBuilder.append("</div>");
        }
        stringBuilder.append("</div>");
        //回答内容
        // The answer is the author's rich text: only formatting, images and videos are kept.
        stringBuilder.append("        <div id=\"editor\" style=\"border:none\">" + Jsoup.clean(Uri.decode(bean.getAnswer()), Safelist.relaxed()
                .addTags("video").addAttributes("video", "src", "poster", "controls")
                .addProtocols("video", "src", "http", "https").addProtocols("video", "poster", "http", "https")) + "</div>");
        // The creation time is HTML-escaped like the other bean texts.
        stringBuilder.append("      <div class=\"releaseBox\">发布于 "+TextUtils.htmlEncode(String.valueOf(bean.getCreated_at()))+" 著作权归作者所有</div>");
        //下一条回答
        StringBuilder builder = new StringBuilder();
        // Not the last answer: a "next answer" link sending 'answer'. Last of several: a back link
        // sending 'top'. Only one answer: builder stays empty, so the placeholder is removed.
        // Example: size 3, position 2 gives 'top'.
        if (position != dataBean.getData().getQuestion_answer().size()-1){
            builder.append(
                    "    <div class=\"nextAnswer\" onclick=\"nextViewClick('answer')\">" +
                    "        <img src=\"file:///android_asset/img/ic_next_answer.png\" alt=\"\">" +
                    "        下一个回答"+
                    "    </div>"
            );
        }else if (dataBean.getData().getQuestion_answer().size()>1){
            builder.append(
                    "    <div class=\"nextAnswer\" onclick=\"nextViewClick('top')\">" +
                    "        <img src=\"file:///android_asset/img/ic_first_answer.png\" alt=\"\">" +
                    "        返回"+
                    "    </div>"
            );
        }

        //读取本地html文件
        InputStreamReader inputStreamReader = null;
        BufferedReader bufReader = null;
        try {
            // The template is read on each page build with the platform default charset.
            inputStreamReader = new InputStreamReader(context.getResources().getAssets().open("question_answer.html"));
            bufReader = new BufferedReader(inputStreamReader);
            String line ;
            StringBuilder sb = new StringBuilder();
            // readLine drops line endings and sb adds none back, so the template's lines are
            // joined without newlines.
            while ((line = bufReader.readLine()) != null) {
                if (line.contains(detail_content)) {
                    line = line.replace(detail_content, stringBuilder.toString());
                }
                if (line.contains(detail_next_answer)) {
                    line = line.replace(detail_next_answer, builder.toString());
                }
                sb.append(line);
            }
            // The finished page is loaded as UTF-8 text/html with no base URL and no history URL.
            mWebView.loadDataWithBaseURL(null, sb.toString(),mimeType, encoding, null);
        } catch (Exception e) {
            // If the asset cannot be read, the error is only printed and the WebView keeps
            // whatever it showed before.
            e.printStackTrace();
        }finally {
            // Both readers are closed even when reading failed; a failed close is only printed.
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * 对js可用的接口
     */
    public class MyJavascriptInterface {
        //全部回答
        @JavascriptInterface
        public void showAllAnswersClick() {
            // WebView calls bridge methods on a background thread, not the main thread, so these
            // callbacks run off the UI thread.
            if (itemOnClickInterface!=null){
                itemOnClickInterface.onShowAllAnswersClick();
            }
        }
        //写回答
        @JavascriptInterface
        public void writeAnswerClick() {
            if (itemOnClickInterface!=null){
                itemOnClickInterface.onWriteAnswerClick();
            }
        }
        //关注话题
        @JavascriptInterface
        public void focusQuestionClick() {
            if (itemOnClickInterface!=null){
                itemOnClickInterface.onFocusQuestionClick();
            }
        }
        //关注其他用户
        @JavascriptInterface
        public void focusUserClick(String user_id,String position) {
            // Both values arrive as strings exactly as written into the onclick attribute.
            if (itemOnClickInterface!=null){
                itemOnClickInterface.onFocusUserClick(user_id, position);
            }
        }
        //下一个问题 direction: top 返回上面 answer：进行下一个回答
        @JavascriptInterface
        public void nextViewClick(String direction) {
            if (itemOnClickInterface!=null){
                // direction is 'answer' or 'top', as written into the next-answer link.
                itemOnClickInterface.nextViewClick(direction);
            }
        }
        //查看用户资料
        @JavascriptInterface
        public void userDataClick(String position) {
            if (itemOnClickInterface!=null){
                itemOnClickInterface.userDataClick(position);
            }
        }
    }

    /**
     * 只更新下面的赞同框
     * @param notifyWebView
     */
    public void notifyBottomData(boolean notifyWebView) {
        // Takes effect only on the next onBind, which then resets it to true.
        this.notifyWebView = notifyWebView;
    }


    /**
     * 回到webview的顶部
     */
    public void webViewScrollTo() {
        // Scrolls the page to its top-left corner.
        mWebView.scrollTo(0, 0);
    }
    /**
     * 判断webview是否滚动到了底部
     */
    public boolean webViewScrollToBottom() {
        // getContentHeight is in CSS pixels, so it is multiplied by the scale to get view pixels,
        // then compared with the visible bottom edge. Example: 1000 x 2.0 = 2000 and 800 + 1196 =
        // 1996, so 4 < 5 counts as the bottom.
        int contentHeight = (int) (mWebView.getContentHeight() * mWebView.getScale());
        int webViewHeight = mWebView.getHeight() + mWebView.getScrollY();
        if (contentHeight - webViewHeight < 5) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 是否滚动到了顶部
     */
    public boolean webViewScrollToTop() {
        // Counts as the top only when the vertical scroll is exactly 0.
        return mWebView.getScrollY() == 0;
    }
}
