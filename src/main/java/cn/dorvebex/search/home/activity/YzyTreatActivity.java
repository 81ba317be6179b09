/*
 * Shows a detail page in a WebView. On creation it reads title, keyword and id from the launching
 * Intent, then runs a background task that fetches JSON for that id. When the response code is
 * "200", the task turns the "data" object into two HTML fragments: tab headers with an optional
 * author card and numbered entries, and a table of contents that links to those entries through
 * "li_i_j" anchors. Both fragments are spliced into a bundled asset template at the ${content} and
 * ${label} placeholders, and the result is loaded into the WebView. The progress, no-network and
 * no-data layouts are toggled around each fetch, and the refresh callback restarts it.
 */
package cn.dorvebex.search.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class YzyTreatActivity extends SearchBaseActivity {

  /**
   * Holds the running fetch so initAsyncTask can cancel it before starting another; only the
   * latest request is tracked.
   */
  private GetYzyTreatAsyncTask mGetYzyTreatTask;


  /**
   * getStringExtra returns null when an extra is absent, so after initView these three fields can
   * hold null despite their empty defaults.
   */
  private String mKeyword = "";
  private String mTitle;
  private String detailId = "";
  private static final String mimeType = "text/html";
  private static final String encoding = "utf-8";

  /**
   * Placeholder tokens searched for line by line in the asset template: content receives the entry
   * body and label receives the table of contents.
   */
  private static final String detail_content = "${content}";
  private static final String detail_label = "${label}";

  /**
   * The layout must be set first so the inherited views exist before initView wires them, and the
   * fetch starts only after the WebView client is in place.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_results);
    this.initView();
    this.initAsyncTask();
  }

  private void initView() {
    Intent intent = getIntent();
    mTitle = intent.getStringExtra("title");
    mKeyword = intent.getStringExtra("keyword");
    detailId = intent.getStringExtra("id");
    this.initFooterView();
    // Passes the intent values to the base class together with fixed arguments.
    super.initIntentData(mTitle, mKeyword, detailId,
        17,
        0,"",0);

    this.setTopTitle(mTitle);
    this.setKeyword(mKeyword);
    // Exposes MyJavascriptInterface to page script as "yzyListener"; its only method has an empty
    // body.
    mWebView.addJavascriptInterface(new MyJavascriptInterface(), "yzyListener");
    mWebView.setWebViewClient(new WebViewClient() {
      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mProgress.setVisibility(View.VISIBLE);
      }

      @Override public void onPageFinished(WebView view, String url) {
        mProgress.setVisibility(View.GONE);
      }

      // Returning true stops the WebView from loading any URL a link asks for, so the view stays
      // on the generated page.
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
      }
    });
    // The base class's refresh action re-runs the whole fetch and render.
    super.setClickCallback(new ClickCallback() {
      @Override public void refreshClick() {
        initAsyncTask();
      }
    });
  }

  private void initAsyncTask() {
    // cancel(true) may interrupt the old task's thread, and a cancelled AsyncTask skips
    // onPostExecute, so a stale response cannot overwrite the page.
    if (mGetYzyTreatTask != null) mGetYzyTreatTask.cancel(true);
    mGetYzyTreatTask = new GetYzyTreatAsyncTask();
    mGetYzyTreatTask.execute();
  }
  /**
   * Set only on a "200" response and never cleared, so a successful earlier load keeps the no-data
   * layout hidden on later runs.
   */
  private JSONObject dataJSONObject;

  /**
   * Takes no parameters and yields the raw response string, or null when the call threw.
   */
  private class GetYzyTreatAsyncTask extends AsyncTask<String, Integer, String> {
    private Exception mException;
    private boolean hasNetwork = false;

    @Override protected void onPreExecute() {
      // Read on the UI thread before the request; any nonzero state from DeviceUtil counts as
      // connected.
      hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
      if (hasNetwork) {
        mProgress.setVisibility(View.VISIBLE);//进度条
        layout_no_net.setVisibility(View.GONE);//断网
        layout_no_data.setVisibility(View.GONE);//无数据
      }

    }

    /**
     * Errors are stored rather than thrown so onPostExecute, back on the UI thread, can show the
     * message.
     */
    @Override protected String doInBackground(String... arg0) {

      String jsonString = null;
      try {
        jsonString = DorvebexSearchApi.getYzyTreatDetail(
            detailId, DeviceUtil.getAndroidID(mContext)
        );
      } catch (Exception e) {
        mException = e;
      }
      return jsonString;
    }

    @Override protected void onPostExecute(final String result) {
      mProgress.setVisibility(View.GONE);
      // Without network only the no-network layout is shown, even though doInBackground still ran.
      if (!hasNetwork) {//断网
        layout_no_net.setVisibility(View.VISIBLE);
        return;
      }
      // On a failed request the message is shown with the NET icon and the no-data layout is left
      // untouched.
      if (mException != null) {
        SnackbarUtil.showSingletonShort(mContext, mException.getMessage(),
            SnackbarIconEnum.NET);
        return;
      }
      try {
        // Encoding and decoding with the same charset yields the same text, so the JSON parser
        // sees the response unchanged.
        byte[] bytes = result.getBytes("UTF-8");
        String retString = new String(bytes, "UTF-8");
        JSONObject json = new JSONObject(retString);
        String code = json.optString("code");
        // Any code other than "200" leaves dataJSONObject as it was, so no new page is rendered.
        if (code.equals("200")) {
          dataJSONObject = json.getJSONObject("data");
          initWebView(dataJSONObject);
        }
      } catch (Exception e) {
        // initWebView catches its own exceptions, so errors reaching here come from parsing the
        // response or reading "data".
        SnackbarUtil.showSingletonShort(mContext, e.getMessage());
      }
      // Shows the no-data layout only when no "data" object has ever been stored.
      if (dataJSONObject==null) {
        layout_no_data.setVisibility(View.VISIBLE);
      }
    }
  }

 /**
  * Expects "data_list" as an array whose items each carry "wiki_detail_name" and a "title_list"
  * array. A missing required key makes getString or getJSONArray throw, which aborts the whole
  * render into the catch below.
  */
 private void initWebView(JSONObject jsonObject) {
   StringBuilder stringBuilder = new StringBuilder();
   StringBuilder diagnostic = new StringBuilder();
   InputStreamReader isr = null;
   BufferedReader br = null;
   try {
     stringBuilder.append("<div class=\" flex1\"> <div class=\"know_title\">");
     JSONArray tabArr = jsonObject.getJSONArray("data_list");
     for (int i = 0; i < tabArr.length(); i++) {
       JSONObject data_JO = tabArr.getJSONObject(i);
       // Marks the first tab header "active", matching the first body tab, which is the only one
       // given display:block.
       if (i == 0){
         stringBuilder.append("<span class=\"active\">")
             .append(data_JO.getString("wiki_detail_name"))
             .append("</span>");
       }else {
         stringBuilder.append("<span>")
             .append(data_JO.getString("wiki_detail_name"))
             .append("</span>");
       }
     }
     stringBuilder.append("</div>");
     // The author card is built only for a present, non-null, non-empty "authors" array, and only
     // its first element is used; it must have "thumb", "name" and "hospital".
     if (!jsonObject.isNull("authors") &&
         jsonObject.has("authors") && jsonObject.getJSONArray("authors").length() != 0) {
       stringBuilder.append("<div class=\"know_content\">")
           .append("<div class=\"know_head flex-h flex-vc\">")
           .append("<img src='")
           .append(jsonObject.getJSONArray("authors").getJSONObject(0).getString("thumb"))
           .append("' alt=\"\">")
           .append("<div class=\"flex1 flex-v flex-hb\">")
           .append("<p class=\"know_head_p1\">")
           .append(jsonObject.getJSONArray("authors").getJSONObject(0).getString("name"))
           .append("</p>")
           .append("<p class=\"know_head_p2\">")
           .append(jsonObject.getJSONArray("authors").getJSONObject(0).getString("hospital"))
           .append("</p>")
           .append("</div> </div>");
     }
     stringBuilder.append("<div class=\"know_body\">");
     for (int i = 0; i < tabArr.length(); i++) {
       JSONObject data_JO = tabArr.getJSONObject(i);
       if (i == 0){
         // Every tab div gets the same id; only the first is made visible inline, and the others
         // rely on the template's styling.
         stringBuilder.append("<div class=\"know_tab\" style=\"display: block;\" id=\"searchCon\">");
       }else {
         stringBuilder.append("<div class=\"know_tab\" id=\"searchCon\">");
       }
       //条目
       JSONArray title_list = data_JO.getJSONArray("title_list");
       for (int j = 0; j < title_list.length(); j++) {
         JSONObject title_list_JO = title_list.getJSONObject(j);
         // The anchor id pairs tab and entry indexes, so tab 1, entry 2 gives "li_1_2", which the
         // table-of-contents link built later points to.
         stringBuilder.append("<div class=\"know_one\" id='li_").append(i).append("_").append(j).append("'>");
         stringBuilder.append("<div>");
         //条目title
         stringBuilder.append("<div class=\"know_one_title\">").append(getIndex(j)+title_list_JO.getString("wiki_detail_name")).append("</div>");
         //条目体
         stringBuilder.append("<div class=\"know_one_desc\">");
         if (title_list_JO.opt("content") != null) {
           JSONArray content_Arr = title_list_JO.getJSONArray("content");
           for (int k = 0; k < content_Arr.length(); k++) {
             JSONObject content_JO = content_Arr.getJSONObject(k);
             String s = "";
             // Text comes from the first non-empty field among "content", "desc" and "cn". For
             // example {"desc":"x","cn":"y"} renders "x", and with none of them an empty span is
             // still written.
             if (content_JO.opt("content") != null && !TextUtils.isEmpty(content_JO.getString("content"))) {
               s = content_JO.getString("content");
             } else if (content_JO.opt("desc") != null && !TextUtils.isEmpty(content_JO.getString("desc"))) {
               s = content_JO.getString("desc");
             } else if (content_JO.opt("cn") != null && !TextUtils.isEmpty(content_JO.getString("cn"))) {
               s = content_JO.getString("cn");
             }
             stringBuilder.append("<span>").append(s).append("</span>");

             // The item's "name" is written after its text span as a sub-title ending in a colon.
             if (content_JO.opt("name") != null && !TextUtils.isEmpty(content_JO.getString("name"))) {
               stringBuilder.append("<div class=\"know_one_title\">").append(content_JO.getString("name") + ":").append("</div>");
             }

             if (content_JO.opt("info") != null) {
               // "info" may be an array of items or an object keyed "1", "2" and "3"; in object
               // form only those three keys are read.
               if (content_JO.get("info") instanceof JSONArray) {
                 JSONArray info_Arr = content_JO.getJSONArray("info");
                 for (int l = 0; l < info_Arr.length(); l++) {
                   JSONObject info_JO = info_Arr.getJSONObject(l);
                   // With a non-empty "iscommon", the name and the bracketed "iscommon" value are
                   // written as inline spans; with only a name, the name becomes a block div.
                   if (info_JO.opt("name") != null && !TextUtils.isEmpty(info_JO.getString("name")) && info_JO.opt("iscommon") != null && !TextUtils.isEmpty(info_JO.getString("iscommon"))) {
                     stringBuilder.append("<span class='last_info_title'>").append(info_JO.getString("name") + ":").append("</span>")
                         .append("<span class='small_text'>").append(" （" + info_JO.getString("iscommon") + "）").append("</span>");
                   } else if (info_JO.opt("name") != null && !TextUtils.isEmpty(info_JO.getString("name"))) {
                     stringBuilder.append("<div class='last_info_title'>").append(info_JO.getString("name") + ":").append("</div>");
                   }
                   if (info_JO.opt("content") != null && !TextUtils.isEmpty(info_JO.getString("content"))) {
                     stringBuilder.append("<div class='last_info_con'>").append(info_JO.getString("content")).append("</div>");
                   }
                   // One more level of nested "info" is handled with the same array-or-object
                   // shapes; deeper levels are ignored.
                   if (info_JO.opt("info") != null) {
                     if (info_JO.get("info") instanceof JSONArray) {
                       JSONArray info_Arr1 = info_JO.getJSONArray("info");
                       for (int m = 0; m < info_Arr1.length(); m++) {
                         JSONObject info_JO1 = info_Arr1.getJSONObject(m);
                         if (info_JO1.opt("name") != null && !TextUtils.isEmpty(info_JO1.getString("name"))) {
                           stringBuilder.append("<div class='last_info_title'>").append(info_JO1.getString("name") + ":").append("</div>");
                         }
                         if (info_JO1.opt("content") != null && !TextUtils.isEmpty(info_JO1.getString("content"))) {
                           stringBuilder.append("<div class='last_info_con'>").append(info_JO1.getString("content")).append("</div>");
                         }
                       }
                     } else {
                       // In this object form, name and content are written independently: the name
                       // as a div with a colon, the content as a span.
                       JSONObject info_JO1 = info_JO.getJSONObject("info");
                       if (info_JO1.opt("1") != null) {
                         JSONObject info_JO2 = info_JO1.getJSONObject("1");
                         if (info_JO2.opt("name") != null && !TextUtils.isEmpty(info_JO2.getString("name"))) {
                           stringBuilder.append("<div>").append(info_JO2.getString("name") + ":").append("</div>");
                         }
                         if (info_JO2.opt("content") != null && !TextUtils.isEmpty(info_JO2.getString("content"))) {
                           stringBuilder.append("<span>").append(info_JO2.getString("content")).append("</span>");
                         }
                       }
                       if (info_JO1.opt("2") != null) {
                         JSONObject info_JO2 = info_JO1.getJSONObject("2");
                         if (info_JO2.opt("name") != null && !TextUtils.isEmpty(info_JO2.getString("name"))) {
                           stringBuilder.append("<div>").append(info_JO2.getString("name") + ":").append("</div>");
                         }
                         if (info_JO2.opt("content") != null && !TextUtils.isEmpty(info_JO2.getString("content"))) {
                           stringBuilder.append("<span>").append(info_JO2.getString("content")).append("</span>");
                         }
                       }
                       if (info_JO1.opt("3") != null) {
                         JSONObject info_JO2 = info_JO1.getJSONObject("3");
                         if (info_JO2.opt("name") != null && !TextUtils.isEmpty(info_JO2.getString("name"))) {
                           stringBuilder.append("<div>").append(info_JO2.getString("name") + ":").append("</div>");
                         }
                         if (info_JO2.opt("content") != null && !TextUtils.isEmpty(info_JO2.getString("content"))) {
                           stringBuilder.append("<span>").append(info_JO2.getString("content")).append("</span>");
                         }
                       }
                     }
                   }
                 }
               } else {
                 // In first-level object form both "name" and "content" are required, and they
                 // share one div. For example {"1":{"name":"A","content":"B"}} gives "<div>A:
                 // B</div>".
                 JSONObject info_JO = content_JO.getJSONObject("info");
                 if (info_JO.opt("1") != null) {
                   JSONObject info_JO1 = info_JO.getJSONObject("1");
                   if (info_JO1.opt("name") != null && !TextUtils.isEmpty(info_JO1.getString("name"))
                       && info_JO1.opt("content") != null && !TextUtils.isEmpty(info_JO1.getString("content"))) {
                     stringBuilder.append("<div>").append(info_JO1.getString("name") + ":  ")
                         .append(info_JO1.getString("content")).append("</div>");
                   }
                 }
                 if (info_JO.opt("2") != null) {
                   JSONObject info_JO1 = info_JO.getJSONObject("2");
                   if (info_JO1.opt("name") != null && !TextUtils.isEmpty(info_JO1.getString("name"))
                       && info_JO1.opt("content") != null && !TextUtils.isEmpty(info_JO1.getString("content"))) {
                     stringBuilder.append("<div>").append(info_JO1.getString("name") + ":  ")
                         .append(info_JO1.getString("content")).append("</div>");
                   }
                 }
                 if (info_JO.opt("3") != null) {
                   JSONObject info_JO1 = info_JO.getJSONObject("3");
                   if (info_JO1.opt("name") != null && !TextUtils.isEmpty(info_JO1.getString("name"))
                       && info_JO1.opt("content") != null && !TextUtils.isEmpty(info_JO1.getString("content"))) {
                     stringBuilder.append("<div>").append(info_JO1.getString("name") + ":  ")
                         .append(info_JO1.getString("content")).append("</div>");
                   }
                 }
               }
             }
           }
         }
         // Closes the description div and the wrapper opened at the start of the entry, before the
         // references are added.
         stringBuilder.append("</div></div>");
         //参考文献
         Object docArrInfo = title_list_JO.opt("document");
         // References are rendered only when "document" is an array; each item prints as
         // "order.source", so order "1" and source "X" give "1.X".
         if (title_list_JO.opt("document") != null && docArrInfo instanceof JSONArray) {
           JSONArray docArr = title_list_JO.getJSONArray("document");
           stringBuilder.append("<div class=\"title_reference\">").append("<div>参考文献：</div>");
           for (int k = 0; k < docArr.length(); k++) {
             JSONObject docArr_JO = docArr.getJSONObject(k);
             stringBuilder.append("<div>").append(docArr_JO.getString("order") + "." + docArr_JO.getString("source")).append("</div>");
           }
           stringBuilder.append("</div>");
         }
         // Closes the entry div that carries the li_i_j anchor.
         stringBuilder.append("</div> ");
       }
       // Closes the tab div opened for index i.
       stringBuilder.append("</div> ");
     }
     stringBuilder.append("</div></div></div>");

     // The table of contents walks the same tabArr in the same order as the body, so its i and j
     // indexes match the body's anchors.
     diagnostic.append("<div class=\"label_box\">目录</div>\n")
         .append("<div class=\"label_container\">")
         .append("<div class=\"label_con\">")
         .append("<div class=\"label_close\">\n" +
             "            <span></span>\n" +
             "        </div>")
         .append("<div class=\"label_list\">");
     for (int i = 0; i < tabArr.length(); i++) {
       JSONObject data_JO = tabArr.getJSONObject(i);

       diagnostic.append("<div class=\"label_one\">")
           .append("<p class=\"label_title1\">")
           .append(data_JO.getString("wiki_detail_name"))
           .append("</p>");
       JSONArray data = data_JO.getJSONArray("title_list");
       for (int j = 0; j < data.length(); j++) {
         JSONObject datum_JO = data.getJSONObject(j);
         // Only the very first entry of the first tab gets the label_blue class.
         if (i == 0 && j == 0) {
           diagnostic.append("<div>")
               .append("<a class='label_title2 label_blue' href='#li_").append(i).append("_")
               .append(j).append("'>")
               .append(getIndex(j)+datum_JO.getString("wiki_detail_name"))
               .append("</a>")
               .append("</div>");
         } else {
           diagnostic.append("<div>")
               .append("<a class='label_title2' href='#li_").append(i).append("_")
               .append(j).append("'>")
               .append(getIndex(j)+datum_JO.getString("wiki_detail_name"))
               .append("</a>")
               .append("</div>");
         }
       }
       diagnostic.append("</div> ");
     }
     diagnostic.append("</div></div></div>");
     // readLine drops line terminators, so the template lines are joined with no newlines. A line
     // that holds both placeholders gets only ${content} replaced.
     isr = new InputStreamReader(getResources().getAssets().open("wiki_detail.html"));
     br = new BufferedReader(isr);
     StringBuilder wikiHtml = new StringBuilder();
     String line;
     while ((line = br.readLine()) != null) {
       //判断是否含有填充字符并处理
       if (line.contains(detail_content)) {
         line = line.replace(detail_content, stringBuilder.toString());
       } else if (line.contains(detail_label)) {
         line = line.replace(detail_label, diagnostic.toString());
       }
       wikiHtml.append(line);
     }
     // The page is loaded from a string with no base URL and no history URL.
     mWebView.loadDataWithBaseURL(null, wikiHtml.toString(), mimeType, encoding,null);
   } catch (Exception e) {
     // Any failure leaves the WebView without a new page and only prints the stack trace. The
     // caller has already stored dataJSONObject, so the no-data layout stays hidden.
     e.printStackTrace();
   } finally {
     try {
       // Both readers are closed in finally, whether the template load succeeded or failed.
       if (isr != null) {
         isr.close();
       }
       if (br != null) {
         br.close();
       }
     } catch (Exception e) {
       e.printStackTrace();
     }
   }
 }

  /**
   * Maps indexes 0 to 9 to the Chinese ordinals one through ten, each followed by an enumeration
   * comma; any other index returns "", so an eleventh entry (j = 10) gets no prefix.
   */
  private String getIndex(int i) {
    String index = "";
    if (i == 0) {
      index = "一、";
    } else if (i == 1) {
      index = "二、";
    } else if (i == 2) {
      index = "三、";
    } else if (i == 3) {
      index = "四、";
    } else if (i == 4) {
      index = "五、";
    } else if (i == 5) {
      index = "六、";
    } else if (i == 6) {
      index = "七、";
    }  else if (i == 7) {
      index = "八、";
    }  else if (i == 8) {
      index = "九、";
    }  else if (i == 9) {
      index = "十、";
    }
    return index;
  }

  /**
   * Bridge object registered as "yzyListener"; calls to openAdvertising from the page have no
   * effect.
   */
  public class MyJavascriptInterface {
    @JavascriptInterface public void openAdvertising() {}
  }
}
