/*
 * Shows one drug's details in a web view. The screen reads a title, keyword and id from the
 * launching intent, then starts a background task that fetches the record for that id through
 * DorvebexSearchApi. When the response reports code "200", its "data" field is parsed with Gson
 * into a DrugDetailsBean. initWebView turns that bean into HTML sections, splices them into the
 * drug_detail.html asset at the ${content} placeholder, and loads the result. Progress, no-network
 * and no-data layouts from the base activity are toggled around the request, and the base class
 * refresh callback reruns the same task.
 */
package cn.dorvebex.search.home.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.model.DrugDetailsBean;

import com.chenenyu.router.annotation.Route;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * The router opens this screen by this name; the caller supplies "title", "keyword" and "id"
 * string extras, which initView reads.
 */
@Route("drugs_detail")
public class DrugDetailsActivity extends SearchBaseActivity {
    //收藏ID
    private int mBookmarkId = 0;
    //标题
    private String mTitle;
    //收藏使用关键词
    private String mKeyword = "";
    /**
     * Assigned only after a successful parse; onPostExecute treats null here as no data and shows
     * the empty layout.
     */
    private DrugDetailsBean drugDetailsBean;
    // 点击药品上一级界面传过来药品的id
    private String detailId;
    /**
     * Keeps the latest task so a refresh can cancel the one still running before starting a new
     * one.
     */
    private GetDrugDetailAsyncTask mGetDrugDetailTask;
    /**
     * The charset and MIME type are handed to loadDataWithBaseURL along with the assembled page.
     */
    private static final String encoding = "utf-8";
    private static final String mimeType = "text/html";
    /**
     * Any asset line that contains this token has the token replaced by the whole generated
     * section markup.
     */
    private static final String detail_content = "${content}";//内容所在的占位符

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        // initView must run before initAsyncTask, because the task reads detailId, which initView
        // sets from the intent.
        initView();
        initAsyncTask();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so mKeyword can end up null even though
        // its field starts as "".
        mTitle = intent.getStringExtra("title");
        mKeyword = intent.getStringExtra("keyword");
        detailId = intent.getStringExtra("id");
        super.initFooterView();
        // Hands the intent values to the base activity before the title and keyword setters below
        // run.
        super.initIntentData(mTitle, mKeyword, detailId, 2, 0, "", 0);
        setTopTitle(mTitle);
        setKeyword(mKeyword);
        setClickCallback(new SearchBaseActivity.ClickCallback() {
            @Override
            public void refreshClick() {
                // A refresh goes through initAsyncTask, so any request still in flight is
                // cancelled first.
                initAsyncTask();
            }
        });

    }

    /**
     * 加载数据异步线程
     */
    private void initAsyncTask() {
        if (mGetDrugDetailTask != null) {
            // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask skips
            // onPostExecute, so a stale response never updates the layouts.
            mGetDrugDetailTask.cancel(true);
        }
        mGetDrugDetailTask = new GetDrugDetailAsyncTask();
        mGetDrugDetailTask.execute();
    }

    /**
     * Takes no parameters and reports no progress; the result is the raw response string, or null
     * when the API call throws.
     */
    private class GetDrugDetailAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            // The network state is sampled on the UI thread before the request, and any value
            // other than 0 counts as connected. When offline, the request still runs, but
            // onPostExecute shows only the no-network layout.
            hasNetwork = (DeviceUtil.getNetworkState(mContext) != 0);
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String val = null;
            try {
                // Any exception is stored rather than rethrown, so onPostExecute can report it on
                // the UI thread. The device's Android ID is sent along with the drug id.
                val = DorvebexSearchApi.getDrugDetail(detailId, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress bar is hidden on every path. The offline check comes before the
            // exception check, so offline wins when both apply.
            mProgress.setVisibility(View.GONE);
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            } else if (mException != null) {
                // Returns before parsing, so a failed request shows the network snackbar but not
                // the no-data layout.
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                // The string is converted to UTF-8 bytes and back before it is parsed as a JSON
                // object.
                byte[] bytes = result.getBytes("UTF-8");
                String value = new String(bytes, "UTF-8");
                JSONObject json;
                json = new JSONObject(value);
                // optString yields "" when code is missing and converts a numeric 200 to "200".
                // For example, {"code":200,"data":...} passes, while {"code":500} falls through to
                // the no-data check.
                if (json.optString("code").equals("200")) {
                    // getString throws if "data" is absent; the catch below turns that into a
                    // snackbar, and the bean stays null.
                    drugDetailsBean = new Gson().fromJson(json.getString("data"), DrugDetailsBean.class);
                    initWebView(drugDetailsBean);
                }
            } catch (Exception e) {
                // Parse failures and failures while building the sections are shown using only the
                // exception message.
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
            // This is reached after a non-200 code or a failed parse. When the bean was set, the
            // no-data layout stays hidden even if the page later fails to load.
            if (drugDetailsBean == null) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Builds the markup from the bean's getMenu_data() fields in a fixed order: a header with the
     * generic and corporation names, a name block, a pinyin block, and then one optional titled
     * section per field.
     */
    private void initWebView(DrugDetailsBean drugDetailsBean){
        StringBuilder content_html = new StringBuilder();
        content_html.append("<div class=\"drug flex1\" id=\"searchCon\">");
        content_html.append("<div class=\"title\">" +
                "<p class=\"drug_title\">"+drugDetailsBean.getMenu_data().getGenericName()+"</p>" +
                "<p class=\"drug_form\">"+drugDetailsBean.getMenu_data().getCorporationName()+"</p>" +
                "</div>");
        content_html.append("<div class=\"content\">");
        content_html.append("<div><p class=\"content_title\">药品名称</p><div class=\"content_desc\">");
        // Names in this block are skipped when they are null or empty.
        if(drugDetailsBean.getMenu_data().getTrademarkFormat()!=null
                &&!TextUtils.isEmpty(drugDetailsBean.getMenu_data().getTrademarkFormat())){
            content_html.append("<p>商品名称："+drugDetailsBean.getMenu_data().getTrademarkFormat()+"</p>");
        }
        if(drugDetailsBean.getMenu_data().getGenericName()!=null
                &&!TextUtils.isEmpty(drugDetailsBean.getMenu_data().getGenericName())){
            content_html.append("<p>通用名称："+drugDetailsBean.getMenu_data().getGenericName()+"</p>");
        }
        if(drugDetailsBean.getMenu_data().getEnglishNameFormat()!=null
                &&!TextUtils.isEmpty(drugDetailsBean.getMenu_data().getEnglishNameFormat())){
            content_html.append("<p>英文名称："+drugDetailsBean.getMenu_data().getEnglishNameFormat()+"</p>");
        }
        content_html.append("</div></div>");
        // The pinyin block is always emitted, and its value is inserted without any check.
        content_html.append("<div><p class=\"content_title\">汉语拼音</p><div class=\"content_desc\"><p>"+drugDetailsBean.getMenu_data().getChinesePhoneticAlphabet()+"</p></div></div>");
        // From here on, each section is added only when its field is non-null. An empty string
        // still produces a titled section with an empty body, and field values are inserted
        // unescaped, so they render as HTML.
        if(drugDetailsBean.getMenu_data().getIngredients()!=null){
            content_html.append("<div><p class=\"content_title\">成份</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getIngredients()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getCharacters()!=null){
            content_html.append("<div><p class=\"content_title\">性状</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getCharacters()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getIndications()!=null){
            content_html.append("<div><p class=\"content_title\">适应症</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getIndications()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getSpecification()!=null){
            content_html.append("<div><p class=\"content_title\">规格</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getSpecification()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getDosageAndAdministration()!=null){
            content_html.append("<div><p class=\"content_title\">用法用量</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getDosageAndAdministration()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getAdverseReactions()!=null){
            content_html.append("<div><p class=\"content_title\">不良反应</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getAdverseReactions()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getContraindications()!=null){
            content_html.append("<div><p class=\"content_title\">禁忌</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getContraindications()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getCautions()!=null){
            content_html.append("<div><p class=\"content_title\">注意事项</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getCautions()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getPregnancyAndNursingMothers()!=null){
            content_html.append("<div><p class=\"content_title\">孕妇及哺乳期妇女用药</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getPregnancyAndNursingMothers()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getPediatricUse()!=null){
            content_html.append("<div><p class=\"content_title\">儿童用药</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getPediatricUse()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getGeriatricUse()!=null){
            content_html.append("<div><p class=\"content_title\">老年用药</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getGeriatricUse()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getInteraction()!=null){
            content_html.append("<div><p class=\"content_title\">药物相互作用</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getInteraction()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getOverdosage()!=null){
            content_html.append("<div><p class=\"content_title\">药物过量</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getOverdosage()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getToxicological()!=null){
            content_html.append("<div><p class=\"content_title\">药理毒理</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getToxicological()+"</div></div>");
        }
        // The corporation name also appears in the header, so when it is set it is shown twice.
        if(drugDetailsBean.getMenu_data().getCorporationName()!=null){
            content_html.append("<div><p class=\"content_title\">生产企业</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getCorporationName()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getGravidityGrading()!=null){
            content_html.append("<div><p class=\"content_title\">妊娠分级</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getGravidityGrading()+"</div></div>");
        }
        if(drugDetailsBean.getMenu_data().getNursingGrading()!=null){
            content_html.append("<div><p class=\"content_title\">哺乳期分级</p><div class=\"content_desc\">" +
                    ""+drugDetailsBean.getMenu_data().getNursingGrading()+"</div></div>");
        }
        // Closes the content div and the outer searchCon div opened at the start.
        content_html.append("</div></div>");
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder resultBuilder = new StringBuilder();
        try {
            // The asset is read with the platform default charset, which on Android is UTF-8.
            inputStreamReader = new InputStreamReader(
                    getResources().getAssets().open("drug_detail.html"));
            reader = new BufferedReader(inputStreamReader);
            String line = "";
            // readLine drops line terminators and lines are appended without them, so the finished
            // page is a single line.
            while ((line = reader.readLine()) != null) {
                if (line.contains(detail_content)) {
                    // 替换每一行中的占位符
                    line = line.replace(detail_content, content_html.toString());
                }
                resultBuilder.append(line);
            }
            // Passing a null base URL means the page content comes entirely from this string.
            mWebView.loadDataWithBaseURL(null, resultBuilder.toString(), mimeType,encoding, null);
        } catch (Exception e) {
            // Asset and load failures are only printed; the user sees no message and no empty
            // layout.
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the asset stream is released either way.
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
