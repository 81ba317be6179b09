/*
 * Shows a guide or clinical-pathway detail page. The intent supplies an id, title, keyword, type
 * and sub-type, a background task fetches the record as JSON, and the parsed bean fills an HTML
 * template from assets that is loaded into the inherited WebView. Type "6" selects the
 * clinical-pathway request, and any other value uses the guide request, which also sends the
 * sub-type. Page script can call back through a bridge registered as "guideListener", which opens
 * a mini program for the same id and sub-type. A refresh click cancels any running fetch and
 * starts a new one.
 */
package cn.dorvebex.search.home.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.share.OpenWXMIni;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.model.GuideDetailBean;

import com.chenenyu.router.annotation.Route;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 指南详情；类型 6 时为临床路径详情
 */
@Route("guide_detail")
public class GuideDetailActivity extends SearchBaseActivity {
    /**
     * Placeholders in the asset template; each one is replaced by the matching bean field on every
     * line where it occurs.
     */
    private static final String detail_account_id = "${accountId}";
    private static final String detail_title = "${title}";
    private static final String detail_inputtime = "${inputtime}";
    private static final String detail_content = "${content}";
    private static final String detail_copyfrom = "${copyfrom}";
    private static final String mimeType = "text/html";
    private static final String encoding = "utf-8";
    /**
     * The fetch in flight, kept so that a refresh can cancel it before starting another.
     */
    private GetGuideAsyncTask mGetGuideAsyncTask;
    /* 当前页面传递过来的标题、关键字 */
    private String mTitle, mKeyword = "";
    /* 详情id*/
    private String detailId;
    /**
     * Defaults to 0 when the extra is missing; it is sent only with guide requests and is appended
     * to the mini program path.
     */
    private int sub_type;
    /* 3 指南，6 临床路径 */
    private int detailType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        initView();
        // The first fetch starts only after initView, so the bridge and the refresh callback are
        // in place before any page content loads.
        initAsyncTask();
    }
    
    private void initView() {
        // 获取传递过来的参数并进行初始化
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mKeyword = intent.getStringExtra("keyword");
        detailId = intent.getStringExtra("id");
        sub_type = intent.getIntExtra("sub_type",0);
        // Any value other than the string "6", including a missing extra, gives 3: "6" selects the
        // clinical-pathway API, while null or "3" selects the guide API.
        detailType = "6".equals(intent.getStringExtra("type")) ? 6 : 3;
        //初始化页脚
        initFooterView();
        initIntentData(mTitle, mKeyword, detailId, detailType, 0, "",sub_type);
        // 设置标题
        setTopTitle(mTitle);
        setKeyword(mKeyword);
        //JavaScriptInterface需要在setContentView和WebSettings设置后即初始化webview后添加
        mWebView.addJavascriptInterface(new MyJavascriptInterface(), "guideListener");
        
        // Retrying from the base page's refresh control reruns the whole fetch.
        setClickCallback(new SearchBaseActivity.ClickCallback() {
            @Override
            public void refreshClick() {
                initAsyncTask();
            }
        });
    }
    
    private void initAsyncTask() {
        if (mGetGuideAsyncTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task
            // cannot change the views after the new one starts.
            mGetGuideAsyncTask.cancel(true);
        }
        mGetGuideAsyncTask = new GetGuideAsyncTask();
        mGetGuideAsyncTask.execute();
    }
    
    private class GetGuideAsyncTask extends AsyncTask<String, Integer, String> {
        
        private Exception mException;
        /**
         * Captured on the UI thread before the request, and onPostExecute uses it rather than the
         * response to decide whether to show the no-network layout.
         */
        private boolean hasNetwork = false;
        
        @Override
        protected void onPreExecute() {
            // A state of 0 counts as offline; the progress and error layouts are then left as they
            // are, but doInBackground still runs the request.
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
                // Runs off the UI thread, and an exception is stored rather than thrown so that
                // onPostExecute can report it.
                result = detailType == 6 ? DorvebexSearchApi.getClinicalPathway(detailId, DeviceUtil.getAndroidID(mContext))
                        : DorvebexSearchApi.getGuide(detailId, sub_type,DeviceUtil.getAndroidID(mContext));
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
            // A null result means either the request threw or the API returned nothing. Either way
            // it is shown as "no data", so the exception branch below only runs when a result exists.
            if (null == result) {
                layout_no_data.setVisibility(View.VISIBLE);
                return;
            }
            // 程序出现异常
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte[] bytes = result.getBytes("UTF-8");
                result = new String(bytes, "UTF-8");
                JSONObject json = new JSONObject(result);
                // optString gives an empty string when code is absent, so a missing code behaves
                // like any non-200 code: nothing is rendered and no layout changes.
                String code = json.optString("code");
                if (code.equals("200")) {
                    // A 200 response whose data is missing or is not a JSON object counts as no
                    // data.
                    if (json.optJSONObject("data") == null) {
                        layout_no_data.setVisibility(View.VISIBLE);
                        return;
                    }
                    GuideDetailBean guideDetailBean = new Gson().fromJson(json.getString("data"),GuideDetailBean.class);
                    initWebView(guideDetailBean);
                }
            } catch (Exception e) {
                // A JSON or Gson failure appears as a short snackbar with the exception message
                // and no network icon.
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }
    
    /*初始化WebView*/
    private void initWebView(GuideDetailBean guideDetailBean) {
        /*数据存入*/
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            // The template is read line by line, and readLine drops line terminators, so the lines
            // are joined with no separator.
            inputReader = new InputStreamReader(getResources().getAssets().open("guide_detail.html"));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                if (line.contains(detail_title)) {
                    // Uses title_cn, and falls back to title only when title_cn is null.
                    line = line.replace(detail_title, guideDetailBean.getTitle_cn() == null ? guideDetailBean.getTitle() : guideDetailBean.getTitle_cn());
                }
                // A null field here makes String.replace throw; the catch below logs it and
                // nothing is loaded.
                if (line.contains(detail_content)) {
                    line = line.replace(detail_content, guideDetailBean.getContent());
                }
                if (line.contains(detail_copyfrom)) {
                    line = line.replace(detail_copyfrom, guideDetailBean.getAuthor());
                }
                if (line.contains(detail_inputtime)) {
                    line = line.replace(detail_inputtime, guideDetailBean.getPublish_date());
                }
                if (line.contains(detail_account_id)) {
                    line = line.replace(detail_account_id, String.valueOf(guideDetailBean.getAccount_id()));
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
    
    // 定义 JavaScript 方法所在类
    public class MyJavascriptInterface {
        // 由于安全原因，JS调用Android必须要声明这个注释，否则JS不可调用
        @JavascriptInterface
        public void guideMiniClick() {
            // Runs when page script calls it, on a WebView thread. It builds the path from the
            // current id and sub-type, for example id 42 and sub_type 1 give
            // pages/detail/guidedetail/guidedetail?id=42&sub_type=1.
            String parms = "pages/detail/guidedetail/guidedetail?id=" + detailId + "&sub_type=" + sub_type;
            OpenWXMIni.openWXMIni(mContext, getResources().getString(R.string.mini_medsearch_user_name), parms);
        }
    }
    
}
