/*
 * Shows one dictionary entry. On create it reads the title and keyword from the intent, sets up
 * the shared detail views and starts an AsyncTask that fetches the entry by title and device id.
 * On a code 200 reply the task parses the data into a DictionaryBean and builds an HTML fragment
 * of the word, its phonetic symbol, six explanation groups and one sentence group. It splices that
 * fragment into the dictionary_detail.html asset at the placeholder and loads the page into the
 * WebView. A refresh through the base-class callback cancels any running fetch and starts a new
 * one, and failures end in a snackbar, the no-network layout or the no-data layout.
 */
package cn.dorvebex.search.home.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatConst;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.model.DictionaryBean;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/*
 * 医学词典：词条由标题（词本身）确定
 * */
public class DictionaryDetailActivity extends SearchBaseActivity {

    /**
     * At most one fetch task is kept; initAsyncTask cancels the previous one before replacing it.
     */
    private GetDictionaryAsyncTask mGetDictionaryTask;
    /* 当前页面传递过来的标题（词条）、关键字 */
    private String mTitle, mKeyword = "";
    /* dictionary_detail.html 中的占位符 */
    private static final String detail_content = "${content}";
    /**
     * Never reset to null, so after one successful load, later fetches that fail do not show the
     * no-data layout.
     */
    private DictionaryBean dictionaryBean;
    /**
     * Both constants go to loadDataWithBaseURL together with the filled template.
     */
    private static final String mimeType = "text/html";
    private static final String encoding = "utf-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the ids that initFooterView and setKeyword look up, or those
        // calls throw.
        setContentView(R.layout.activity_results);
        initView();
        initAsyncTask();
    }

    private void initView() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        // May be null if the extra is missing; setKeyword then hides the keyword view because
        // TextUtils.isEmpty treats null as empty.
        mKeyword = intent.getStringExtra("keyword");
        // Must run before the task starts, so that mProgress and the layout views already exist
        // when onPreExecute touches them.
        initFooterView();
        // The title is stored as both title and id, alongside type 11, isSearch 0, an empty filter
        // date and subType 0.
        initIntentData(mTitle, mKeyword, mTitle, 11, 0, "", 0);
        setTopTitle(mTitle);
        setKeyword(mKeyword);
        StatServiceUtil.statService(mContext, StatConst.MEDSEARCH_MEDDIC_VIEW, mTitle);

        // Clicks on the footer refresh button or the no-network layout restart the fetch.
        setClickCallback(new SearchBaseActivity.ClickCallback() {
            @Override
            public void refreshClick() {
                initAsyncTask();
            }
        });
    }

    private void initAsyncTask() {
        if (mGetDictionaryTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so an older result never reaches
            // the views.
            mGetDictionaryTask.cancel(true);
        }
        mGetDictionaryTask = new GetDictionaryAsyncTask();
        mGetDictionaryTask.execute();
    }

    private class GetDictionaryAsyncTask extends AsyncTask<String, Integer, String> {

        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            // A network state of 0 is treated as offline. When online, the spinner shows and both
            // error layouts hide; when offline, the request still runs and onPostExecute shows the
            // no-network layout.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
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
                // Runs off the main thread. Any exception is stored for onPostExecute instead of
                // being thrown, and result then stays null.
                result = DorvebexSearchApi.getDictionaryDetail(mTitle, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);
            // The network check made before the request takes priority over any result or
            // exception.
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // Only the code string "200" counts as success; any other code leaves
                // dictionaryBean as it was and shows no message.
                if (json.optString("code").equals("200")) {
                    // The data field is read as a JSON string and mapped by Gson onto
                    // DictionaryBean.
                    dictionaryBean = new Gson().fromJson(json.getString("data"), DictionaryBean.class);
                    initWebView(dictionaryBean);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
            // Reached after success, a non-200 code or a parse error; it shows no-data whenever no
            // entry has been loaded.
            if (dictionaryBean == null) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    /* 一组释义：词典名，再逐条列出词和释义 */
    private void appendSection(StringBuilder sb, String name, List<DictionaryBean.ExplainsBean.DictionaryData> list) {
        // Null or empty groups add no markup at all, not even a heading.
        if (list == null || list.isEmpty()) {
            return;
        }
        sb.append("<div class=\"content_desc\">");
        // Without a given name, the heading takes the first entry's dictionary name. The
        // explanation groups pass null, so a group whose first item has dicName X is headed "X：".
        sb.append("<p>").append(TextUtils.isEmpty(name) ? list.get(0).getDicName() : name).append("：</p>");
        for (DictionaryBean.ExplainsBean.DictionaryData data : list) {
            sb.append("<div>");
            if (!TextUtils.isEmpty(data.getWord())) {
                sb.append("<b>").append(data.getWord()).append("</b> ");
            }
            // The explanation is appended without a check, and StringBuilder writes a null value
            // as the text "null".
            sb.append(data.getExpl()).append("</div>");
        }
        sb.append("</div>");
    }

    /*初始化WebView*/
    private void initWebView(DictionaryBean dictionaryBean) {
        StringBuilder sb1 = new StringBuilder();
        // The word heading is always written; the bracketed phonetic line appears only when a
        // symbol is present.
        sb1.append("<p class=\"title\">").append(dictionaryBean.getWord()).append("</p>");
        if (!TextUtils.isEmpty(dictionaryBean.getPhoneticSymbol())) {
            sb1.append("<p class=\"phonetic\">[").append(dictionaryBean.getPhoneticSymbol()).append("]</p>");
        }
        DictionaryBean.ExplainsBean explains = dictionaryBean.getExplains();
        if (explains != null) {
            // The order of this list is the order of the groups on the page. Arrays.asList accepts
            // null elements, and appendSection skips them.
            for (List<DictionaryBean.ExplainsBean.DictionaryData> list : Arrays.asList(explains.getDataOne(), explains.getDataOneOne(),
                    explains.getDataTwo(), explains.getDataThree(), explains.getDataFour(), explains.getDataFive())) {
                appendSection(sb1, null, list);
            }
        }
        DictionaryBean.SentencesBean sentences = dictionaryBean.getSentences();
        if (sentences != null) {
            // Unlike the explanation groups, the sentence group supplies its own heading name.
            appendSection(sb1, sentences.getSci_two_name(), sentences.getSci_two());
        }

        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(getResources().getAssets().open("dictionary_detail.html"));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder sb = new StringBuilder();
            // readLine strips line endings and they are not added back, so the template's lines
            // are joined into one; every line containing the placeholder gets the fragment.
            while ((line = bufReader.readLine()) != null) {
                if (line.contains(detail_content)) {
                    line = line.replace(detail_content, sb1.toString());
                }
                sb.append(line);
            }
            // With a null base URL the page loads as about:blank, so relative references in the
            // template do not resolve against the assets folder.
            mWebView.loadDataWithBaseURL(null, sb.toString(), mimeType, encoding, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped InputStreamReader and the
                // asset stream beneath it.
                if (bufReader != null)
                    bufReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
