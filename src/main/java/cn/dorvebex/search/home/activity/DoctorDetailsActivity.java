/*
 * Shows one doctor's detail page: an AsyncTask fetches JSON by the "id" extra, Gson maps its
 * data_list into a DoctorDetailBean, and initWebView turns the bean into HTML. That HTML is placed
 * into the doctor_details.html asset template and loaded into the shared WebView. Clicks inside
 * the page come back through MyJavascriptInterface, which opens list, detail or login screens with
 * the title, keyword and id fields read in initView. The refresh callback and onCreate both go
 * through initAsyncTask, so at most one fetch task is tracked at a time.
 */
package cn.dorvebex.search.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.AccountUtil;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.model.DoctorDetailBean;
import cn.dorvebex.search.widget.DetailsIntent;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 专家首页
 */
public class DoctorDetailsActivity extends SearchBaseActivity {

    /**
     * webview 加载html文件使用
     */
    private static final String mimeType = "text/html";
    /**
     * Passed with mimeType to loadDataWithBaseURL so the built page string is read as UTF-8 HTML.
     */
    private static final String encoding = "utf-8";
    /**
     * Placeholder that the asset template must contain; the line holding it gets the generated
     * markup in its place.
     */
    private static final String doctor_detail_content = "${content}";

    /**
     * Shown as the top title, sent as doctorName to the list screens, and used as the keyword for
     * news details.
     */
    private String mTitle;
    private String mKeyword;
    private String id;
    /**
     * Stays null until a response with code "200" parses; onPostExecute uses null here to show the
     * no-data layout, and a value kept from an earlier load stays set across refreshes.
     */
    private DoctorDetailBean doctorDetailBean;

    private GetDoctorDetailAsyncTask mGetDoctorDetailTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        // initView must run first, since it reads the id the task sends and registers the JS
        // bridge before any page loads.
        initView();
        // 执行异步任务
        initAsyncTask();
    }

    private void initView() {
        Intent mIntent = getIntent();
        // 获取传递过来的参数
        mTitle = mIntent.getStringExtra("title");
        mKeyword = mIntent.getStringExtra("keyword");
        id = mIntent.getStringExtra("id");
        initFooterView();
        initIntentData(mTitle, mKeyword, id, 18, 0, "", 0);

        setTopTitle(mTitle);
        setKeyword(mKeyword);

        // Exposes the bridge to page script under the name "drugListener"; each
        // @JavascriptInterface method below is callable through it.
        mWebView.addJavascriptInterface(new MyJavascriptInterface(), "drugListener");

        // Refresh from the base activity simply starts a new fetch, which also rebuilds the page.
        setClickCallback(new SearchBaseActivity.ClickCallback() {
            @Override
            public void refreshClick() {
                initAsyncTask();
            }
        });
    }

    private void initAsyncTask() {
        if (mGetDoctorDetailTask != null) {
            // A task cancelled here does not reach onPostExecute, so an older response cannot
            // overwrite the page of the newer request.
            mGetDoctorDetailTask.cancel(true);
        }
        mGetDoctorDetailTask = new GetDoctorDetailAsyncTask();
        mGetDoctorDetailTask.execute();
    }

    /**
     * A null value becomes the text "null" through String.valueOf, and markup characters such as <
     * and ' become entities so data cannot end an attribute or tag.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private static String escapeJs(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 初始化webview
     */
    private void initWebView(DoctorDetailBean doctorDetailBean) {
        // Builds the body markup in one pass: header, intro and specialty always, then papers,
        // news and videos only when their lists are non-empty.
        StringBuilder htmlSb = new StringBuilder();
        htmlSb.append("<div class=\"flex1\" id=\"searchCon\"> ");
        htmlSb.append("<div class='detail_top' id='nav_top'>");
        htmlSb.append("<div class='detail_top_head flex-h flex-vc'>");
        htmlSb.append("<img class='detail_top_headimg' src='").append(escapeHtml(doctorDetailBean.getBaseinfo().getDoctor_doc_url())).append("'/>");
        htmlSb.append("<div class='detail_top_name'>");
        htmlSb.append("<p class='flex-h flex-vc'>").append(escapeHtml(doctorDetailBean.getBaseinfo().getTitle())).append("<span>").append(escapeHtml(doctorDetailBean.getBaseinfo().getDoctor_zhicheng())).append("</span></p>");
        htmlSb.append("<p>").append(escapeHtml(doctorDetailBean.getBaseinfo().getDoctor_yiyuan())).append("</p>");
        htmlSb.append(" </div>");

        // The badge image is added only for the exact value "Y"; null or any other value leaves it
        // out.
        if (doctorDetailBean.getBaseinfo().getDoctor_dorvebex_certify()!=null && doctorDetailBean.getBaseinfo().getDoctor_dorvebex_certify().equals("Y")) {
            htmlSb.append("<img class='detail_top_img' src='file:///android_asset/img/ic_vip.png'/>");
        }

        htmlSb.append("</div>");
        htmlSb.append("</div>");
        htmlSb.append("<div class='detail_bot'>");

        htmlSb.append("<div class='detail_con'>");
        htmlSb.append("<div class='detail_one'>");
        htmlSb.append("<p class='detail_title'>简介</p>");
        htmlSb.append("<div class='detail_desc'>").append(escapeHtml(doctorDetailBean.getModules().getJianjie())).append("</div>");
        htmlSb.append("</div>");

        htmlSb.append(" <div class='detail_one'>");
        htmlSb.append("<p class='detail_title'>专业擅长</p>");
        htmlSb.append("<div class='detail_desc'>").append(escapeHtml(doctorDetailBean.getModules().getZysc())).append("</div>");
        htmlSb.append(" </div>");

        // Papers section; its header calls paperWorkMoreClick and each item calls lwzzDetailClick
        // with its url and title.
        if (doctorDetailBean.getModules().getLwzz() != null && doctorDetailBean.getModules().getLwzz().size() > 0) {
            htmlSb.append("<div class='detail_one'>");
            htmlSb.append("            <a class='detail_title flex-h flex-vc flex-hb' onclick='paperWorkMoreClick();' >");
            htmlSb.append("                 论文著作");
            htmlSb.append("                <span class='flex-h flex-vc'>更多 <img src='file:///android_asset/img/ic_right.png'/>");
            htmlSb.append("                        </span>");
            htmlSb.append("            </a>");
            htmlSb.append("<div class='article_box'>");

            for (int i = 0; i < doctorDetailBean.getModules().getLwzz().size(); i++) {
                String title = "";
                try {
                    title = URLEncoder.encode(doctorDetailBean.getModules().getLwzz().get(i).getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The argument order (url, title) matches lwzzDetailClick's parameters.
                htmlSb.append("<div class='article_one' onclick=lwzzDetailClick('" + escapeJs(doctorDetailBean.getModules().getLwzz().get(i).getUrl()) + "','" + escapeJs(title) + "');>");
                htmlSb.append("<p class='article_one_title'>").append(escapeHtml(doctorDetailBean.getModules().getLwzz().get(i).getTitle())).append("</p>");
                htmlSb.append(" <p class='article_one_name'>").append(escapeHtml(doctorDetailBean.getModules().getLwzz().get(i).getPeriodical())).append("</p>");
                htmlSb.append("<p class='article_one_time'> <span wx:if='{{articleItem.citedcount}}'>被引量: ").append(escapeHtml(doctorDetailBean.getModules().getLwzz().get(i).getDownloadcount())).append("，</span><span wx:if='{{articleItem.year}}'>发表: ").append(escapeHtml(doctorDetailBean.getModules().getLwzz().get(i).getYear())).append("</span></p>");
                htmlSb.append("</div>");
            }
            htmlSb.append("</div>");
            htmlSb.append("</div>");
            htmlSb.append("</div>");
        }

        // News section; each item passes its encoded title first and contentid second, matching
        // informationDetailClick(contentText, contentId).
        if (doctorDetailBean.getModules().getXwbd() != null && doctorDetailBean.getModules().getXwbd().size() > 0) {
            htmlSb.append("<div class='detail_one'>\n");
            htmlSb.append("            <a class='detail_title flex-h flex-vc flex-hb' onclick='newsReportsMoreClick();' >\n");
            htmlSb.append("                新闻报道\n");
            htmlSb.append("                <span class='flex-h flex-vc'>更多 <img src='file:///android_asset/img/ic_right.png'/>\n");
            htmlSb.append("                        </span>\n");
            htmlSb.append("            </a>");
            htmlSb.append("<div class='article_box'> ");


            for (int i = 0; i < doctorDetailBean.getModules().getXwbd().size(); i++) {
                DoctorDetailBean.ModulesBean.XwbdBean xwbdBean = doctorDetailBean.getModules().getXwbd().get(i);
                String content_text = "";
                try {
                    content_text = URLEncoder.encode(xwbdBean.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                htmlSb.append("<div class='news_one' onclick=informationDetailClick('" + escapeJs(content_text) + "','" + escapeJs(xwbdBean.getContentid()) + "');>");
                htmlSb.append("<p class='news_one_title'>").append(escapeHtml(xwbdBean.getTitle())).append("</p>");
                htmlSb.append("<div class='flex-h flex-vc flex-hb'><view class='news_one_left flex1 flex-v flex-hb'><p class='overflow-two'>").append(escapeHtml(xwbdBean.getContent())).append("</p>");
                htmlSb.append("<p class='news_one_from flex-h flex-vc'><span class='news_one_from_left'>").append(escapeHtml(xwbdBean.getModule_name())).append("</span><span>").append(escapeHtml(xwbdBean.getInputtime())).append("</span></p></view>");
                // The thumbnail URL goes through escapeHtml because it sits inside a single-quoted
                // src attribute.
                htmlSb.append("<img mode='aspectFill' class='news_one_img' src='").append(escapeHtml(xwbdBean.getThumb())).append("'/></img></div></div>");
            }
            htmlSb.append("</div> ");
            htmlSb.append("</div>");
        }

        // Video section; each item calls embDetailClick with url then encoded title, the same
        // order the bridge method takes.
        if (doctorDetailBean.getModules().getEmb() != null && doctorDetailBean.getModules().getEmb().size() > 0) {
            htmlSb.append("<div class='detail_one'>\n");
            htmlSb.append("            <a class='detail_title flex-h flex-vc flex-hb' onclick='videosMoreClick();' >\n");
            htmlSb.append("                学术视频\n");
            htmlSb.append("                <span class='flex-h flex-vc'>更多 <img src='file:///android_asset/img/ic_right.png'/>\n");
            htmlSb.append("                        </span>\n");
            htmlSb.append("            </a>");
            htmlSb.append("<div class='article_box' >");

            for (int i = 0; i < doctorDetailBean.getModules().getEmb().size(); i++) {
                DoctorDetailBean.ModulesBean.EmbBean embBean = doctorDetailBean.getModules().getEmb().get(i);
                String title = "";
                try {
                    title = URLEncoder.encode(embBean.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                htmlSb.append("<div class='video_one flex-h flex-vc flex-hb' onclick=embDetailClick('" + escapeJs(embBean.getUrl()) + "','" + escapeJs(title) + "');>");
                htmlSb.append("                    <div class='video_one_left flex1 flex-v flex-hb' >");
                htmlSb.append("<p class='video_one_left_title  overflow-two'>").append(escapeHtml(embBean.getTitle())).append("</p>");
                htmlSb.append("<p class='video_one_from flex-h flex-vc'><span>").append(escapeHtml(embBean.getSource())).append("</span>");

                // The time span is left out for a null or empty inputtime, so the source is then
                // shown alone.
                if(!TextUtils.isEmpty(embBean.getInputtime())) {
                    htmlSb.append("<span>").append(escapeHtml(embBean.getInputtime())).append("</span>");
                }

                htmlSb.append("</p> </div>");

                // The right-hand panel depends on the exact status string: "video" shows
                // begin_time over the thumbnail, "ad" shows the live icon with 直播中, "live" shows
                // 直播时间 plus begin_time; any other status gets no panel.
                if ("video".equals(embBean.getStatus())) {
                    htmlSb.append("<div class='video_one_right'><img class='video_one_right_img' lazy-load='true' src='").append(escapeHtml(embBean.getThumb())).append("' mode='aspectFill'/><p class='video_one_right_mask flex-h flex-he flex-ve'><span>").append(escapeHtml(embBean.getBegin_time())).append("</span></p></div>");
                } else if ("ad".equals(embBean.getStatus())) {
                    htmlSb.append("<div class='video_one_right'><img class='video_one_right_img' lazy-load='true' src='" + escapeHtml(embBean.getThumb()) + "' mode='aspectFill'/><p class=\"video_one_right_ad flex-h flex-hc flex-vc\"><img src=\"file:///android_asset/img/ic_video_live.png\"/>直播中</p></div>");
                } else if ("live".equals(embBean.getStatus())) {
                    htmlSb.append("<div class='video_one_right'><img class='video_one_right_img' lazy-load='true' src='" + escapeHtml(embBean.getThumb()) + "' mode='aspectFill'/><p class=\"video_one_right_live flex-h flex-hc flex-vc\"><span>直播时间</span>").append(escapeHtml(embBean.getBegin_time())).append("</p></div>");
                }
                htmlSb.append("</div>");
            }
            // Closes article_box and the detail_one block for this section only.
            htmlSb.append(" </div></div>");
        }

        // These three close detail_con, detail_bot and the outer searchCon opened at the start.
        htmlSb.append("</div>");
        htmlSb.append(" </div>");
        htmlSb.append("</div>");

        // 从assets目录下读取html进行拼装
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder html = new StringBuilder();
        try {
            // The template is read with the platform's default charset, line by line.
            isr = new InputStreamReader(getResources().getAssets().open("doctor_details.html"));
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line endings, so the assembled page is one line; the replacement
                // applies to every line that holds the placeholder.
                if (line.contains(doctor_detail_content)) {
                    line = line.replace(doctor_detail_content, htmlSb.toString());
                }
                html.append(line);
            }
            mWebView.loadDataWithBaseURL(null, html.toString(), mimeType, encoding, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed in finally whether loading worked or not; a failure while
            // closing is only printed.
            try {
                if(isr != null){
                    isr.close();
                }
                if(br != null){
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs the detail request off the UI thread and switches between the progress, no-network,
     * no-data and page views.
     */
    private class GetDoctorDetailAsyncTask extends AsyncTask<String, Integer, String> {

        // 是否有网络据此判断是否需要展示提示网络信息
        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            // A network state of 0 is treated as offline; then the progress stays hidden, yet the
            // request still runs and onPostExecute shows the no-network layout.
            if (DeviceUtil.getNetworkState(mContext) == 0) {
                hasNetwork = false;
            } else {
                hasNetwork = true;
            }
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // The device Android ID is sent with the doctor id; any failure is kept in
                // mException instead of being thrown across threads.
                result = DorvebexSearchApi.getDoctorDetail(id, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Progress is hidden first so every return path below leaves it gone.
            mProgress.setVisibility(View.GONE);

            // The offline check wins over any error or result from the request.
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            }
            // A request exception is shown with its message and stops here, so the no-data check
            // below is skipped.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                // If result is null with no stored exception, this line throws and the catch below
                // shows the message.
                byte bytes[] = result.getBytes("UTF-8");
                String json = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.optString("code");
                // Only code "200" is parsed; any other code leaves doctorDetailBean as it was, and
                // the check below shows no-data when it is still null.
                if (code.equals("200")) {
                    JSONObject datsObject = jsonObject.getJSONObject("data");
                    // The data_list field is read as a string and parsed again by Gson into the
                    // bean.
                    doctorDetailBean = new Gson().fromJson(datsObject.getString("data_list"), DoctorDetailBean.class);
                    initWebView(doctorDetailBean);
                }
            } catch (Exception e) {
                // Parse or page-building errors show a snackbar but still fall through to the
                // no-data check.
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
            if (doctorDetailBean == null) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Js交互提供的类
     */

    public class MyJavascriptInterface {

        /**
         * Opens the works list with detailType 1 and sub_type 3, carrying the doctor id, keyword,
         * name and the incoming "type" extra.
         */
        @JavascriptInterface
        public void paperWorkMoreClick() {
            Intent intent = new Intent(mContext, DoctorWorksActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("keyword", mKeyword);
            intent.putExtra("doctorName", mTitle);
            intent.putExtra("detailType", 1);
            intent.putExtra("type", getIntent().getStringExtra("type"));
            intent.putExtra("sub_type", 3);
            intent.putExtra("title", "论文著作");
            mContext.startActivity(intent);
        }

        /**
         * The title arrives URL-encoded from the page; a decode failure falls back to an empty
         * title instead of the encoded text.
         */
        @JavascriptInterface
        public void lwzzDetailClick(String url, String title) {
            try {
                title = URLDecoder.decode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                title = "";
            }
            // Opens the shared detail screen with this paper's url and the current keyword.
            DetailsIntent.startDetails(mContext, title,"",mKeyword,"21",url,"search_list_detail_click");
        }

        @JavascriptInterface
        public void newsReportsMoreClick() {
            // Same list screen as the papers link but with detailType 0 and sub_type 4.
            Intent intent = new Intent(mContext, DoctorWorksActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("keyword", mKeyword);
            intent.putExtra("doctorName", mTitle);
            intent.putExtra("detailType", 0);
            intent.putExtra("type", getIntent().getStringExtra("type"));
            intent.putExtra("sub_type", 4);
            intent.putExtra("title", "新闻报道");
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void informationDetailClick(String contentText, String contentId) {
            try {
                contentText = URLDecoder.decode(contentText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                contentText = "";
            }
            Intent intent = new Intent(mContext, InformationDetailsActivity.class);
            intent.putExtra("id", contentId);
            intent.putExtra("keyword", mTitle);
            intent.putExtra("type", getIntent().getStringExtra("type"));
            intent.putExtra("sub_type", 4);
            intent.putExtra("title", contentText);
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void videosMoreClick() {
            // Same list screen again with detailType 2 and sub_type 5; its title is the doctor
            // title plus 相关视频.
            Intent intent = new Intent(mContext, DoctorWorksActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("keyword", mKeyword);
            intent.putExtra("doctorName", mTitle);
            intent.putExtra("detailType", 2);
            intent.putExtra("type", getIntent().getStringExtra("type"));
            intent.putExtra("sub_type", 5);
            intent.putExtra("title", mTitle + "相关视频");
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void embDetailClick(String url, String title) {
            try {
                title = URLDecoder.decode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                title = "";
            }
            if (!TextUtils.isEmpty(UserUtil.getUserToken())) {
                // 已经登录
                String url_params = url + "&token=" + UserUtil.getUserToken();
                DetailsIntent.startDetails(mContext,title,"",mKeyword,"20",url_params,"search_list_detail_click");
            } else {
                // getLoginIntent may return null, in which case nothing is started; mContext is
                // cast to Activity so startActivityForResult can be used.
                Intent intent = AccountUtil.getLoginIntent(mContext,"DoctorDetailActivity","专家详情-e脉播视频",null,null,false);
                if (intent != null) {
                    ((Activity) mContext).startActivityForResult(intent, 1);
                }
            }
        }
    }
}
