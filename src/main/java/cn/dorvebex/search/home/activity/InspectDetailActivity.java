/*
 * Shows an inspection or test detail page. A background task fetches the record by the id from the
 * intent, the JSON data is parsed into a bean, and its section labels and texts are built into an
 * HTML fragment. That fragment replaces the content placeholder of an asset template, which is
 * then loaded into the inherited WebView. There is no type choice and no JavaScript bridge, and
 * the base page data is set up with a fixed 9 and a sub-type of 0. A refresh click cancels any
 * running fetch and starts a new one.
 */
package cn.dorvebex.search.home.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.model.InspectDetailBean;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

/*
 * 检查检验
 * */
public class InspectDetailActivity extends SearchBaseActivity {
    
    private GetInspectAsyncTask mGetInspectTask;
    /* 当前页面传递过来的标题、关键字 */
    private String mTitle, mKeyword = "";
    /**
     * The only placeholder in the asset template; the whole generated fragment replaces it.
     */
    private static final String detail_content = "${content}";
    /**
     * Set by a successful parse and read afterwards to decide whether to show the no-data layout;
     * as a field it keeps its value across refreshes.
     */
    private InspectDetailBean inspectDetailBean;
    /* 详情id*/
    private String detailId;
    private static final String mimeType = "text/html";
    private static final String encoding = "utf-8";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        initView();
        // The fetch starts once the views and the refresh callback are set up.
        initAsyncTask();
    }
    
    private void initView() {
        // 获取传递过来的参数并进行初始化
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mKeyword = intent.getStringExtra("keyword");
        detailId = intent.getStringExtra("id");
        initFooterView();
        initIntentData(mTitle, mKeyword, detailId, 9, 0, "", 0);
        // 设置标题
        setTopTitle(mTitle);
        setKeyword(mKeyword);
        
        // Retrying from the base page's refresh control reruns the whole fetch.
        setClickCallback(new SearchBaseActivity.ClickCallback() {
            @Override
            public void refreshClick() {
                initAsyncTask();
            }
        });
    }
    
    
    private void initAsyncTask() {
        if (mGetInspectTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task
            // cannot change the views after a new one starts.
            mGetInspectTask.cancel(true);
        }
        mGetInspectTask = new GetInspectAsyncTask();
        mGetInspectTask.execute();
    }
    
    private class GetInspectAsyncTask extends AsyncTask<String, Integer, String> {
        
        private Exception mException;
        private boolean hasNetwork = false;
        
        @Override
        protected void onPreExecute() {
            // A state of 0 counts as offline; the layouts are left untouched, but doInBackground
            // still sends the request.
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
                // Runs off the UI thread, and an exception is stored so that onPostExecute can
                // report it, leaving result null.
                result = DorvebexSearchApi.getInspectDetail(detailId,DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // 隐藏进度框
            mProgress.setVisibility(View.GONE);
            // 当前网络是否可用
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                return;
            }
            // When the request threw, only the snackbar is shown, and the no-data check further
            // down is never reached.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                // A null result with no stored exception makes getBytes throw here; the catch
                // shows that message, and the bean check below then shows the no-data layout.
                byte[] bytes = result.getBytes("UTF-8");
                result = new String(bytes, "UTF-8");
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                // A missing code (optString gives an empty string) or any other code leaves the
                // bean untouched, so nothing is rendered.
                if (code.equals("200")) {
                    inspectDetailBean = new Gson().fromJson(json.getString("data"),InspectDetailBean.class);
                    initWebView(inspectDetailBean);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
            // Runs after both the success path and the catch, so a record that is absent or fails
            // to parse shows the no-data layout.
            if (inspectDetailBean == null) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /*初始化WebView*/
    private void initWebView(InspectDetailBean inspectDetailBean) {
        //拼接内容
        StringBuilder sb1 = new StringBuilder();
        // Builds one content_desc block per section, in a fixed order: intro, normal value,
        // prognosis, notes, check process, related diseases and related symptoms. Each block holds
        // a label from getMenus followed by a colon, then the matching text from getMenu_data.
        sb1.append("<div class=\"inspect flex1\" id=\"searchCon\">");
        sb1.append("<p class=\"title\">").append(inspectDetailBean.getName()).append("</p>");
        sb1.append("<div class=\"content\">");
        sb1.append("<div class=\"content_desc\">");
        // Values are appended unescaped, so markup in them renders as HTML, and a null String
        // value appears as the text null.
        sb1.append("<p>").append(inspectDetailBean.getMenus().getIntro()).append("：</p>");
        sb1.append("<div>").append(inspectDetailBean.getMenu_data().getIntro()).append("</div>");
        sb1.append("</div>");
        sb1.append("<div class=\"content_desc\">");
        sb1.append("<p>").append(inspectDetailBean.getMenus().getNormal_value()).append("：</p>");
        sb1.append("<div>").append(inspectDetailBean.getMenu_data().getNormal_value()).append("</div>");
        sb1.append("</div>");
        sb1.append("<div class=\"content_desc\">");
        sb1.append("<p>").append(inspectDetailBean.getMenus().getPrognosis()).append("：</p>");
        sb1.append("<div>").append(inspectDetailBean.getMenu_data().getPrognosis()).append("</div>");
        sb1.append("</div>");
        sb1.append("<div class=\"content_desc\">");
        sb1.append("<p>").append(inspectDetailBean.getMenus().getNotes()).append("：</p>");
        sb1.append("<div>").append(inspectDetailBean.getMenu_data().getNotes()).append("</div>");
        sb1.append("</div>");
        sb1.append("<div class=\"content_desc\">");
        sb1.append("<p>").append(inspectDetailBean.getMenus().getCheck_process()).append("：</p>");
        sb1.append("<div>").append(inspectDetailBean.getMenu_data().getCheck_process()).append("</div>");
        sb1.append("</div>");
        sb1.append("<div class=\"content_desc\">");
        sb1.append("<p>").append(inspectDetailBean.getMenus().getRelated_diseases()).append("：</p>");
        sb1.append("<div>").append(inspectDetailBean.getMenu_data().getRelated_diseases()).append("</div>");
        sb1.append("</div>");
        sb1.append("<div class=\"content_desc\">");
        sb1.append("<p>").append(inspectDetailBean.getMenus().getRelated_symptoms()).append("：</p>");
        sb1.append("<div>").append(inspectDetailBean.getMenu_data().getRelated_symptoms()).append("</div>");
        sb1.append("</div>");
        // Closes the content div and the outer searchCon div.
        sb1.append("</div> </div> ");
        
        /*数据存入*/
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            // The template is read line by line, and readLine drops line terminators, so the lines
            // are joined with no separator.
            inputReader = new InputStreamReader(getResources().getAssets().open("inspect_detail.html"));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                if (line.contains(detail_content)) {
                    // The fragment in sb1 replaces the placeholder on each line that contains it.
                    line = line.replace(detail_content, sb1.toString());
                }
                sb.append(line);
            }
            // With a null base URL the filled template is loaded as inline HTML with the given
            // MIME type and encoding.
            mWebView.loadDataWithBaseURL(null, sb.toString(), mimeType, encoding, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Each reader is closed only if it was created, so a failure while opening the
                // asset skips the close.
                if (inputReader != null)
                    inputReader.close();
                if (bufReader != null)
                    bufReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
