/*
 * Shows one search-result article in a WebView. onCreate reads the title, keyword, id and type
 * from the launching Intent and passes them to the inherited header and footer setup. It then
 * starts a GetInformationAsyncTask, which fetches the article by id and device Android ID. On a
 * "200" reply the task parses "data" into a DataListBean, keeps it in informationBean and hands it
 * to initWebView, which fills the placeholders of the bundled information_detail.html asset and
 * loads the page. The refresh callback reruns the same task, and the inherited progress,
 * no-network and no-data views report each state.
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
import cn.dorvebex.search.home.model.SearchResultsBean;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class InformationDetailsActivity extends SearchBaseActivity {


    private static final String encoding = "utf-8";
    private static final String mimeType = "text/html";
    /**
     * Placeholder tokens in the asset template; initWebView replaces each one with the matching
     * bean field.
     */
    private static final String detail_title = "${title}";
    private static final String detail_content = "${content}";
    private static final String detail_copyfrom = "${copyfrom}";
    private static final String detail_inputtime = "${inputtime}";
    private String mTitle;
    private String detailId;
    private String type;
    private String mKeyword = "";
    /**
     * Set only after a "200" reply parses; onPostExecute checks it to decide whether to show the
     * no-data layout.
     */
    private SearchResultsBean.DataListBean informationBean;
    /**
     * Kept so that a refresh can cancel the running fetch before starting a new one.
     */
    private GetInformationAsyncTask mGetInformationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        initView();
        initAsyncTask();
    }

    private void initView() {
        Intent mIntent = getIntent();
        mTitle = mIntent.getStringExtra("title");
        mKeyword = mIntent.getStringExtra("keyword");
        detailId = mIntent.getStringExtra("id");
        type = getIntent().getStringExtra("type");

        initFooterView();
        // The type extra must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException before any fetch starts.
        initIntentData(mTitle,mKeyword,detailId,Integer.parseInt(type),0,"",0);

        setTopTitle(mTitle);
        setKeyword(mKeyword);
        setClickCallback(new ClickCallback() {
            @Override
            public void refreshClick() {
                initAsyncTask();
            }
        });
    }

    private void initAsyncTask() {
        if (mGetInformationTask != null) {
            // cancel(true) also interrupts the worker thread, and a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so the old task cannot overwrite the views
            // after the new one starts.
            mGetInformationTask.cancel(true);
        }
        mGetInformationTask = new GetInformationAsyncTask();
        mGetInformationTask.execute();
    }


    private class GetInformationAsyncTask extends AsyncTask<String, Integer, String> {

        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            // A network state of 0 counts as offline; the status layouts are then left as they
            // are, and onPostExecute shows the no-network view.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
                layout_no_net.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String body = null;
            try {

                // The exception is stored rather than thrown because only the UI thread may touch
                // views; onPostExecute reports it in a snackbar.
                body = DorvebexSearchApi.getInformation(detailId, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return body;
        }

        @Override
        protected void onPostExecute(String body) {
            mProgress.setVisibility(View.GONE);
            if (!hasNetwork) {
                layout_no_net.setVisibility(View.VISIBLE);
                // Returning here skips the no-data check below, so offline only the no-network
                // layout appears.
                return;
            } else if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
            } else {
                try {
                    byte[] binary = body.getBytes("UTF-8");
                    String encode = new String(binary, "UTF-8");
                    JSONObject json = new JSONObject(encode);
                    // optString gives an empty string when "code" is absent, so a missing code
                    // fails this test instead of throwing; a numeric 200 is converted to "200" and
                    // passes.
                    if (json.optString("code").equals("200")) {
                        informationBean = new Gson().fromJson(json.getString("data"), SearchResultsBean.DataListBean.class);
                        initWebView(informationBean);
                    }
                } catch (Exception e) {
                    SnackbarUtil.showSingletonShort(mContext, e.getMessage());
                }
            }

            // A failed parse, a non-200 code or a request error all leave the bean null, so the
            // empty-data layout is shown for each of them.
            if (informationBean == null) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initWebView(SearchResultsBean.DataListBean information) {
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStreamReader = new InputStreamReader(getResources().getAssets().open("information_detail.html"));
            reader = new BufferedReader(inputStreamReader);
            String tempString = null;
            StringBuilder sb = new StringBuilder();
            // readLine drops line terminators and none are added back, so the page is loaded as a
            // single line and the template must not depend on line breaks.
            while ((tempString = reader.readLine()) != null) {
                if (tempString.contains(detail_title)) {
                    // String.replace throws on a null field value; the catch below only logs it,
                    // so the WebView receives no page.
                    tempString = tempString.replace(detail_title, information.getTitle());
                }
                if (tempString.contains(detail_content)) {
                    tempString = tempString.replace(detail_content, information.getContent());
                }
                if (tempString.contains(detail_copyfrom)) {
                    tempString = tempString.replace(detail_copyfrom, information.getCopyfrom());
                }
                if (tempString.contains(detail_inputtime)) {
                    tempString = tempString.replace(detail_inputtime, information.getInputtime());
                }
                sb.append(tempString);
            }

            // With a null base URL, relative links in the template resolve against about:blank;
            // the page is read as UTF-8 HTML.
            mWebView.loadDataWithBaseURL(null, sb.toString(), mimeType, encoding, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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
