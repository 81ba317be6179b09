/*
 * Shows one inspection item in a WebView. onCreate reads the title, keyword and id from the
 * launching Intent and sets up the inherited header and footer with a fixed type of 9. It then
 * starts GetInspectAsyncTask, which fetches the item by id and device Android ID. On a "200" reply
 * the task parses "data" into an InspectDetailBean and passes it to initWebView. initWebView
 * builds seven labelled sections as HTML and puts them in place of the ${content} placeholder in
 * the bundled inspect_detail.html asset. The refresh callback reruns the fetch.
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

public class InspectDetailsActivity extends SearchBaseActivity {


    private static final String encoding = "utf-8";
    private static final String mimeType = "text/html";
    private static final String detail_content = "${content}";
    private String mTitle;
    private String mKeyword = "";
    private String detailId;
    /**
     * Assigned before initWebView runs, so if rendering then throws, the bean is non-null and the
     * no-data layout stays hidden; a snackbar shows the error instead.
     */
    private InspectDetailBean inspectDetailBean;
    private GetInspectAsyncTask mGetInspectTask;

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

        initFooterView();
        // The type argument is fixed here rather than read from the Intent.
        initIntentData(mTitle,mKeyword,detailId,9,0,"",0);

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
        // cancel(true) interrupts the worker thread, and a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so a stale fetch cannot update the views.
        if (mGetInspectTask != null) {
            mGetInspectTask.cancel(true);
        }
        mGetInspectTask = new GetInspectAsyncTask();
        mGetInspectTask.execute();
    }


    private class GetInspectAsyncTask extends AsyncTask<String, Integer, String> {

        private boolean hasNetwork = false;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            // A network state of 0 counts as offline; the progress and status layouts are then
            // left untouched.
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
                // The exception is kept for onPostExecute, because views may only be changed on
                // the UI thread.
                body = DorvebexSearchApi.getInspectDetail(detailId, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                mException = e;
            }
            return body;
        }

        @Override
        protected void onPostExecute(String body) {
            mProgress.setVisibility(View.GONE);
            if (!hasNetwork) {
                // No return follows, so when the bean is still null the no-data layout below
                // appears together with the no-network layout.
                layout_no_net.setVisibility(View.VISIBLE);
            } else if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
            } else {
                try {
                    byte[] binary = body.getBytes("UTF-8");
                    String encode = new String(binary, "UTF-8");
                    JSONObject json = new JSONObject(encode);
                    // optString yields an empty string for a missing "code", so such a reply fails
                    // this test instead of throwing.
                    if (json.optString("code").equals("200")) {
                        inspectDetailBean = new Gson().fromJson(json.getString("data"), InspectDetailBean.class);
                        initWebView(inspectDetailBean);
                    }
                } catch (Exception e) {
                    SnackbarUtil.showSingletonShort(mContext, e.getMessage());
                }
            }

            if (inspectDetailBean == null) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initWebView(InspectDetailBean inspectDetailBean) {
        StringBuilder b = new StringBuilder("<div class=\"inspect flex1\" id=\"searchCon\">");
        b.append("<p class=\"title\">").append(inspectDetailBean.getName()).append("</p>");
        b.append("<div class=\"content\">");
        // Each section pairs a label from getMenus() with a value from getMenu_data(), joined by a
        // full-width colon. Both objects must be non-null, or the call throws outside this
        // method's try and is caught in onPostExecute. Values are appended as-is, so HTML in them
        // renders as markup and a null string shows as the text null.
        b.append("<div class=\"content_desc\"><p>").append(inspectDetailBean.getMenus().getIntro()).append("：</p><div>").append(inspectDetailBean.getMenu_data().getIntro()).append("</div></div>");
        b.append("<div class=\"content_desc\"><p>").append(inspectDetailBean.getMenus().getNormal_value()).append("：</p><div>").append(inspectDetailBean.getMenu_data().getNormal_value()).append("</div></div>");
        b.append("<div class=\"content_desc\"><p>").append(inspectDetailBean.getMenus().getPrognosis()).append("：</p><div>").append(inspectDetailBean.getMenu_data().getPrognosis()).append("</div></div>");
        b.append("<div class=\"content_desc\"><p>").append(inspectDetailBean.getMenus().getNotes()).append("：</p><div>").append(inspectDetailBean.getMenu_data().getNotes()).append("</div></div>");
        b.append("<div class=\"content_desc\"><p>").append(inspectDetailBean.getMenus().getCheck_process()).append("：</p><div>").append(inspectDetailBean.getMenu_data().getCheck_process()).append("</div></div>");
        b.append("<div class=\"content_desc\"><p>").append(inspectDetailBean.getMenus().getRelated_diseases()).append("：</p><div>").append(inspectDetailBean.getMenu_data().getRelated_diseases()).append("</div></div>");
        b.append("<div class=\"content_desc\"><p>").append(inspectDetailBean.getMenus().getRelated_symptoms()).append("：</p><div>").append(inspectDetailBean.getMenu_data().getRelated_symptoms()).append("</div></div>");
        // Closes the content div and the outer searchCon div opened at the start.
        b.append("</div> </div> ");

        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStreamReader = new InputStreamReader(getResources().getAssets().open("inspect_detail.html"));
            reader = new BufferedReader(inputStreamReader);
            String tempString = null;
            StringBuilder sb = new StringBuilder();
            // Lines are joined without line terminators, and every ${content} on a line receives
            // the whole fragment built above.
            while ((tempString = reader.readLine()) != null) {
                if (tempString.contains(detail_content)) {
                    tempString = tempString.replace(detail_content, b.toString());
                }
                sb.append(tempString);
            }
            // A null base URL makes relative links in the template resolve against about:blank;
            // the page is decoded as UTF-8 HTML.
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
