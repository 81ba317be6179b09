/*
 * Shows one doctor's profile in a WebView. The activity reads title, keyword and id from its
 * launch intent and fetches the doctor record on a background task. It parses the JSON field
 * "data.data_list" into a DoctorDetailBean, builds an HTML fragment from it, splices that fragment
 * into the doctor_details.html asset and loads the result. Taps inside the page call back into
 * Java through the object registered as "drugListener", which opens list, article, news or video
 * screens using the same id, keyword and title fields. Network, error and empty states are shown
 * by toggling inherited progress and placeholder views, and the refresh callback reruns the fetch.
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

public class DoctorDetailActivity extends SearchBaseActivity {
    private GetDoctorDetailAsyncTask mGetDoctorDetailTask;
    private String id;
    private String mKeyword;
    private String mTitle;
    /**
     * Holds the last parsed record and is never reset, so after one successful load a later failed
     * refresh keeps the old value and the no-data view stays hidden.
     */
    private DoctorDetailBean doctorDetailBean;
    private final static String mimeType = "text/html";
    private final static String encoding = "utf-8";
    /**
     * Token that each template line is searched for; the generated markup replaces it.
     */
    private static final String doctor_detail_content = "${content}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_results);
        // Must run before initAsyncTask: the task reads the id set here, and the JavaScript bridge
        // has to be registered before any page is loaded.
        initView();
        initAsyncTask();
    }

    private void initView() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mKeyword = intent.getStringExtra("keyword");
        id = intent.getStringExtra("id");

        initFooterView();
        initIntentData(mTitle, mKeyword, id, 18, 0, "", 0);
        setTopTitle(mTitle);
        setKeyword(mKeyword);
        // Exposes MyJavascriptInterface to page scripts under this name; its method names match
        // the onclick handlers that initWebView writes into the markup.
        mWebView.addJavascriptInterface(new MyJavascriptInterface(), "drugListener");
        setClickCallback(new ClickCallback() {
            @Override
            public void refreshClick() {
                // A retry builds a brand-new task, because an AsyncTask instance can be executed
                // only once.
                initAsyncTask();
            }
        });
    }

    private void initAsyncTask() {
        // The previous task is cancelled with interruption; a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so only the newest request updates the views.
        if (mGetDoctorDetailTask != null) {
            mGetDoctorDetailTask.cancel(true);
        }
        mGetDoctorDetailTask = new GetDoctorDetailAsyncTask();
        mGetDoctorDetailTask.execute();
    }

    private class GetDoctorDetailAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Per-task state: hasNetwork is set on the UI thread before the work starts, and
         * mException is set in the background; both are read later in onPostExecute.
         */
        private boolean hasNetwork = false;
        private Exception mException;

        /**
         * Runs on the UI thread. Any nonzero network state counts as connected. With no network
         * the progress bar is not shown, yet doInBackground still runs, and onPostExecute then
         * shows the no-network view.
         */
        protected void onPreExecute() {
            // 判断好网络连接状态
            if (DeviceUtil.getNetworkState(mContext) != 0) {
                hasNetwork = true;
            }
            // 有网络连接
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                //无网络情况
                layout_no_net.setVisibility(View.GONE);
                //无数据情况
                layout_no_data.setVisibility(View.GONE);
            }
        }

        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Exceptions are stored rather than thrown so that the UI thread can report them
                // in onPostExecute; result stays null in that case.
                result = DorvebexSearchApi.getDoctorDetail(id, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        /**
         * The checks run in a fixed order: no network first, then a stored exception, then
         * parsing. Each of the first two hides the progress bar and returns before
         * doctorDetailBean is examined.
         */
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(DoctorDetailActivity.this.mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            // Expects {"code":"200","data":{"data_list":...}}. getString also accepts an object
            // value and returns its JSON text, which Gson then parses. Any other code skips
            // rendering silently. A null result throws here and ends in the catch below.
            try {
                byte[] b1 = result.getBytes("UTF-8");
                String strUTF = new String(b1, "UTF-8");
                JSONObject jsonObject = new JSONObject(strUTF);
                if (jsonObject.optString("code").equals("200")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String dataList = dataObject.getString("data_list");
                    Gson gson = new Gson();
                    doctorDetailBean = gson.fromJson(dataList, DoctorDetailBean.class);
                    initWebView(doctorDetailBean);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
            // Also reached after a parse exception, so the error snackbar and the no-data view can
            // appear together.
            if (doctorDetailBean == null) {
                //无数据情况
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Builds the page body in this order: a header with photo, name, professional title, hospital
     * and an optional badge, then the intro and specialty blocks, then the papers, news and video
     * sections. Each of those sections is written only when its list is non-null and non-empty.
     * Every server string goes through escapeHtml, and every inline handler argument goes through
     * escapeJsArg.
     */
    private void initWebView(DoctorDetailBean doctorDetailBean) {
        StringBuilder detailBuilder = new StringBuilder();
        detailBuilder.append("<div class=\"flex1\" id=\"searchCon\"> <div class='detail_top' id='nav_top'>");
        detailBuilder.append("<div class='detail_top_head flex-h flex-vc'>");
        detailBuilder.append("<img class='detail_top_headimg' src='");
        detailBuilder.append(escapeHtml(doctorDetailBean.getBaseinfo().getDoctor_doc_url()));
        detailBuilder.append("'/>");
        detailBuilder.append("<div class='detail_top_name'>");
        detailBuilder.append("<p class='flex-h flex-vc'>");
        detailBuilder.append(escapeHtml(doctorDetailBean.getBaseinfo().getTitle()));
        detailBuilder.append("<span>");
        detailBuilder.append(escapeHtml(doctorDetailBean.getBaseinfo().getDoctor_zhicheng()));
        detailBuilder.append("</span></p>");
        detailBuilder.append("<p>");
        detailBuilder.append(escapeHtml(doctorDetailBean.getBaseinfo().getDoctor_yiyuan()));
        detailBuilder.append("</p> </div>");
        // The badge appears only for the exact value "Y"; null or any other value omits it.
        if (doctorDetailBean.getBaseinfo().getDoctor_dorvebex_certify() != null && doctorDetailBean.getBaseinfo().getDoctor_dorvebex_certify().equals("Y")) {
            detailBuilder.append("<img class='detail_top_img' src='");
            detailBuilder.append("file:///android_asset/img/ic_vip.png");
            detailBuilder.append("'/>");
        }
        detailBuilder.append("</div></div>");
        detailBuilder.append("<div class='detail_bot'>");
        detailBuilder.append("<div class='detail_con'>");
        detailBuilder.append("<div class='detail_one'>");
        detailBuilder.append("<p class='detail_title'>简介</p>");
        detailBuilder.append("<div class='detail_desc'>");
        detailBuilder.append(escapeHtml(doctorDetailBean.getModules().getJianjie()));
        detailBuilder.append("</div>");
        detailBuilder.append("</div> <div class='detail_one'><p class='detail_title'>专业擅长</p><div class='detail_desc'>");
        detailBuilder.append(escapeHtml(doctorDetailBean.getModules().getZysc()));
        detailBuilder.append("</div> </div>");
        // The "more" link calls paperWorkMoreClick, which opens the full paper list; the loop
        // below renders every item the server returned.
        if (doctorDetailBean.getModules().getLwzz() != null && doctorDetailBean.getModules().getLwzz().size() > 0) {
            detailBuilder.append("<div class='detail_one'>" +
                    "            <a class='detail_title flex-h flex-vc flex-hb' onclick='paperWorkMoreClick();' >" +
                    "                 论文著作" +
                    "                <span class='flex-h flex-vc'>更多 <img src='file:///android_asset/img/ic_right.png'/>" +
                    "                        </span>" +
                    "            </a>");
            detailBuilder.append("<div class='article_box'>");
            for (int i = 0; i < doctorDetailBean.getModules().getLwzz().size(); i++) {
                String title = "";
                try {
                    // The title is URL-encoded so that the handler argument carries only URL-safe
                    // characters; lwzzDetailClick decodes it back. For example, "A B" becomes
                    // "A+B" and is decoded to "A B". If encoding throws, for instance on a null
                    // title, the empty string is passed.
                    title = URLEncoder.encode(doctorDetailBean.getModules().getLwzz().get(i).getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The argument order (url, title) must match lwzzDetailClick(String url, String
                // title).
                detailBuilder.append(
                        "<div class='article_one' onclick=\"lwzzDetailClick('" + escapeJsArg(doctorDetailBean.getModules().getLwzz().get(i).getUrl()) + "','" + escapeJsArg(title) + "');\">");
                detailBuilder.append("<p class='article_one_title'>");
                detailBuilder.append(escapeHtml(doctorDetailBean.getModules().getLwzz().get(i).getTitle()));
                detailBuilder.append("</p>");
                detailBuilder.append(" <p class='article_one_name'>");
                detailBuilder.append(escapeHtml(doctorDetailBean.getModules().getLwzz().get(i).getPeriodical()));
                detailBuilder.append("</p>");
                detailBuilder.append("<p class='article_one_time'>");
                detailBuilder.append(" <span wx:if='{{articleItem.citedcount}}'>被引量: ");
                detailBuilder.append(escapeHtml(doctorDetailBean.getModules().getLwzz().get(i).getDownloadcount()));
                detailBuilder.append("，</span>");
                detailBuilder.append("<span wx:if='{{articleItem.year}}'>发表: ");
                detailBuilder.append(escapeHtml(doctorDetailBean.getModules().getLwzz().get(i).getYear()));
                detailBuilder.append("</span>");
                detailBuilder.append("</p>");
                detailBuilder.append("</div>");
            }
            detailBuilder.append("</div>");
            detailBuilder.append("</div>");
            detailBuilder.append("</div>");
        }

        // Same layout as the papers section; "more" calls newsReportsMoreClick.
        if (doctorDetailBean.getModules().getXwbd() != null && doctorDetailBean.getModules().getXwbd().size() > 0) {
            detailBuilder.append("<div class='detail_one'>\n" +
                    "            <a class='detail_title flex-h flex-vc flex-hb' onclick='newsReportsMoreClick();' >\n" +
                    "                新闻报道\n" +
                    "                <span class='flex-h flex-vc'>更多 <img src='file:///android_asset/img/ic_right.png'/>\n" +
                    "                        </span>\n" +
                    "            </a>");
            detailBuilder.append("<div class='article_box'> ");
            for (int i = 0; i < doctorDetailBean.getModules().getXwbd().size(); i++) {
                DoctorDetailBean.ModulesBean.XwbdBean xwbdBean = doctorDetailBean.getModules().getXwbd().get(i);
                String title = "";
                try {
                    title = URLEncoder.encode(xwbdBean.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Here the order is (title, contentId), which matches informationDetailClick; it
                // is the reverse of the other two sections.
                detailBuilder.append("<div class='news_one' onclick=\"informationDetailClick('" + escapeJsArg(title) + "','" + escapeJsArg(xwbdBean.getContentid()) + "');\">");
                detailBuilder.append("<p class='news_one_title'>");
                detailBuilder.append(escapeHtml(xwbdBean.getTitle()));
                detailBuilder.append("</p>");
                detailBuilder.append("<div class='flex-h flex-vc flex-hb'>");
                detailBuilder.append("<view class='news_one_left flex1 flex-v flex-hb'>");
                detailBuilder.append("<p class='overflow-two'>");
                detailBuilder.append(escapeHtml(xwbdBean.getContent()));
                detailBuilder.append("</p>");
                detailBuilder.append("<p class='news_one_from flex-h flex-vc'>");
                detailBuilder.append("<span class='news_one_from_left'>");
                detailBuilder.append(escapeHtml(xwbdBean.getModule_name()));
                detailBuilder.append("</span>");
                detailBuilder.append("<span>");
                detailBuilder.append(escapeHtml(xwbdBean.getInputtime()));
                detailBuilder.append("</span>");
                detailBuilder.append("</p>");
                detailBuilder.append("</view>");
                detailBuilder.append("<img mode='aspectFill' class='news_one_img' src='");
                detailBuilder.append(escapeHtml(xwbdBean.getThumb()));
                detailBuilder.append("'/></img></div></div>");
            }

            detailBuilder.append("</div> </div>");
        }
        // Video section; each row's click goes to embDetailClick, which requires a login.
        if (doctorDetailBean.getModules().getEmb() != null && doctorDetailBean.getModules().getEmb().size() > 0) {
            detailBuilder.append("<div class='detail_one'>\n" +
                    "            <a class='detail_title flex-h flex-vc flex-hb' onclick='videosMoreClick();' >\n" +
                    "                学术视频\n" +
                    "                <span class='flex-h flex-vc'>更多 <img src='file:///android_asset/img/ic_right.png'/>\n" +
                    "                        </span>\n" +
                    "            </a>");
            detailBuilder.append("<div class='article_box' >");
            for (int i = 0; i < doctorDetailBean.getModules().getEmb().size(); i++) {
                DoctorDetailBean.ModulesBean.EmbBean embBean = doctorDetailBean.getModules().getEmb().get(i);
                String title = "";
                try {
                    title = URLEncoder.encode(embBean.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailBuilder.append("<div class='video_one flex-h flex-vc flex-hb' onclick=\"embDetailClick('" + escapeJsArg(embBean.getUrl()) + "','" + escapeJsArg(title) + "');\">" +
                        "                    <div class='video_one_left flex1 flex-v flex-hb' >");
                detailBuilder.append("<p class='video_one_left_title  overflow-two'>");
                detailBuilder.append(escapeHtml(embBean.getTitle()));
                detailBuilder.append("</p>");
                detailBuilder.append("<p class='video_one_from flex-h flex-vc'>");
                detailBuilder.append("<span>");
                detailBuilder.append(escapeHtml(embBean.getSource()));
                detailBuilder.append("</span>");
                // Only the input time is guarded; other null fields reach escapeHtml and are shown
                // as the text "null".
                if (!TextUtils.isEmpty(embBean.getInputtime())) {
                    detailBuilder.append("<span>");
                    detailBuilder.append(escapeHtml(embBean.getInputtime()));
                    detailBuilder.append("</span>");
                }

                detailBuilder.append("</p> </div>");
                // The status picks the right-hand block: "video" shows the thumbnail with the
                // begin time, "ad" shows the thumbnail with the live icon and label, and "live"
                // shows the begin time under a label. Any other status gets no right-hand block,
                // but the row is still closed below.
                if ("video".equals(embBean.getStatus())) {
                    //视频
                    detailBuilder.append("<div class='video_one_right'>");

                    detailBuilder.append("<img class='video_one_right_img' lazy-load='true' src='");
                    detailBuilder.append(escapeHtml(embBean.getThumb()));
                    detailBuilder.append("' mode='aspectFill'/>");
                    detailBuilder.append("<p class='video_one_right_mask flex-h flex-he flex-ve'>");
                    detailBuilder.append("<span>");
                    detailBuilder.append(escapeHtml(embBean.getBegin_time()));
                    detailBuilder.append("</span>");
                    detailBuilder.append("</p>");
                    detailBuilder.append("</div>");
                } else if ("ad".equals(embBean.getStatus())) {
                    //广告
                    detailBuilder.append("<div class='video_one_right'>");
                    detailBuilder.append("<img class='video_one_right_img' lazy-load='true' src='");
                    detailBuilder.append(escapeHtml(embBean.getThumb()));
                    detailBuilder.append("' mode='aspectFill'/>");
                    detailBuilder.append("<p class=\"video_one_right_ad flex-h flex-hc flex-vc\">");
                    detailBuilder.append("<img src=\"");
                    detailBuilder.append("file:///android_asset/img/ic_video_live.png");
                    detailBuilder.append("\"/>直播中");
                    detailBuilder.append("</p>");
                    detailBuilder.append("</div>");
                } else if ("live".equals(embBean.getStatus())) {
                    //直播
                    detailBuilder.append("<div class='video_one_right'>");
                    detailBuilder.append("<img class='video_one_right_img' lazy-load='true' src='");
                    detailBuilder.append(escapeHtml(embBean.getThumb()));
                    detailBuilder.append("' mode='aspectFill'/>");
                    detailBuilder.append("<p class=\"video_one_right_live flex-h flex-hc flex-vc\">");
                    detailBuilder.append("<span>直播时间</span>");
                    detailBuilder.append(escapeHtml(embBean.getBegin_time()));
                    detailBuilder.append("</p>");
                    detailBuilder.append("</div>");
                }
                detailBuilder.append("</div>");
            }
            detailBuilder.append(" </div></div>");
        }

        // Closes the wrappers opened for the header container and the detail_bot/detail_con
        // blocks.
        detailBuilder.append("</div> </div></div>");
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            // 读取模板并替换其中的内容占位符
            inputReader = new InputStreamReader(getResources().getAssets().open("doctor_details.html"));
            bufReader = new BufferedReader(inputReader);
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            // readLine strips line terminators, so template lines are joined without newlines. A
            // line holding the token has every occurrence replaced by the full fragment.
            while ((line = bufReader.readLine()) != null) {
                if (line.contains(doctor_detail_content)) {
                    line = line.replace(doctor_detail_content, detailBuilder.toString());
                }
                stringBuilder.append(line);
            }

            mWebView.loadDataWithBaseURL(null, stringBuilder.toString(), mimeType, encoding, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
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
     * String.valueOf turns null into the text "null". htmlEncode then replaces <, >, &, quote and
     * apostrophe with entities so that the value stays inside its element or attribute.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private static String escapeJsArg(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return TextUtils.htmlEncode(sb.toString());
    }

    /**
     * Bridge methods invoked by the page's onclick handlers; each reads the activity's id,
     * mKeyword and mTitle as set in initView.
     */
    public class MyJavascriptInterface {
        @JavascriptInterface
        public void paperWorkMoreClick() {
            Intent intent = new Intent(mContext, DoctorWorksActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("keyword", mKeyword);
            intent.putExtra("doctorName", mTitle);
            intent.putExtra("detailType", 1);
            intent.putExtra("title", "论文著作");
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void lwzzDetailClick(String url, String title) {
            String str = "";
            try {
                str = URLDecoder.decode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Opens the article detail with type "21" and the paper's url.
            DetailsIntent.startDetails(mContext, str, "", mKeyword, "21", url);
        }

        @JavascriptInterface
        public void newsReportsMoreClick() {
            Intent intent = new Intent(mContext, DoctorWorksActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("keyword", mKeyword);
            intent.putExtra("doctorName", mTitle);
            intent.putExtra("detailType", 0);
            intent.putExtra("title", "新闻报道");
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void informationDetailClick(String title, String contentId) {
            String str = "";
            try {
                str = URLDecoder.decode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The keyword extra here is mTitle, not mKeyword, and the type is "7"; the id is the
            // news item's content id, not the doctor id.
            Intent intent = new Intent(mContext, InformationDetailsActivity.class);
            intent.putExtra("id", contentId);
            intent.putExtra("keyword", mTitle);
            intent.putExtra("type", "7");
            intent.putExtra("title", str);
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void videosMoreClick() {
            Intent intent = new Intent(mContext, DoctorWorksActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("keyword", mKeyword);
            intent.putExtra("doctorName", mTitle);
            intent.putExtra("detailType", 2);
            // The title extra is the doctor name followed by a fixed suffix, unlike the fixed
            // titles of the other two lists.
            intent.putExtra("title", mTitle + "相关视频");
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void embDetailClick(String url, String title) {
            String str = "";
            try {
                str = URLDecoder.decode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(UserUtil.getUserToken())) {
                DetailsIntent.startDetails(mContext, str, "", mKeyword, "20", url + "&token=" + UserUtil.getUserToken());
            } else {
                Intent loginIntent = AccountUtil.getLoginIntent(mContext, "DoctorDetailActivity", "专家详情-e脉播视频", null, null, false);
                if (loginIntent != null) {
                    ((Activity) mContext).startActivityForResult(loginIntent, 1);
                }
            }
        }
    }
}
