/*
 * Base for detail screens. Subclasses call setContentView, then initFooterView, which finds the
 * WebView, the progress view and the empty-state views and wires up the footer buttons. Refresh
 * taps from the footer or the no-network layout are routed to a ClickCallback the subclass
 * registers with setClickCallback; with none registered they do nothing. initIntentData records
 * the current detail's attributes in protected fields for subclasses to read.
 */
package cn.dorvebex.search.home.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseActivity;

/**
 * 详情页基类：标题栏、关键词、WebView（或列表），加载中、无网络、无数据三种状态，以及页脚的返回和刷新。
 * 子类 setContentView 后调用 initFooterView()。
 */
public class SearchBaseActivity extends BaseActivity {

    /**
     * Null when the layout has no web_view; initFooterView then skips the JavaScript setup, and
     * subclasses that use it must check.
     */
    protected WebView mWebView;
    protected View mProgress;
    /**
     * Found by initFooterView, which also attaches the retry click here, so the layout must
     * contain this view or that call throws.
     */
    protected View layout_no_net;
    protected View layout_no_data;

    /* 当前详情：标题、关键词、id 或 url、类型、是否搜索、筛选时间、子类型 */
    protected String mDetailTitle, mDetailKeyword, mDetailId, mDetailFilterDate;
    protected int mDetailType, mDetailIsSearch, mDetailSubType;

    /**
     * Holds at most one callback; a later setClickCallback replaces the earlier one.
     */
    private ClickCallback mClickCallback;

    public interface ClickCallback {
        void refreshClick();
    }

    /**
     * 查找公共视图，绑定页脚（返回、刷新）和无网络时的点击重试
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initFooterView() {
        mWebView = findViewById(R.id.web_view);
        mProgress = findViewById(R.id.progress);
        layout_no_net = findViewById(R.id.layout_no_net);
        layout_no_data = findViewById(R.id.layout_no_data);
        if (mWebView != null) {
            // Enables JavaScript for every page loaded into this WebView afterwards.
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
        // The two footer ids are required, because findViewById would return null and
        // setOnClickListener would throw.
        findViewById(R.id.text_footer_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.text_footer_refresh).setOnClickListener(v -> refresh());
        layout_no_net.setOnClickListener(v -> refresh());
    }

    /**
     * Each refresh path ends here, so a screen without a registered callback ignores refresh taps.
     */
    private void refresh() {
        if (mClickCallback != null) {
            mClickCallback.refreshClick();
        }
    }

    /**
     * Only stores the values; nothing in this class reads them back.
     */
    protected void initIntentData(String title, String keyword, String id, int type, int isSearch, String filterDate, int subType) {
        mDetailTitle = title;
        mDetailKeyword = keyword;
        mDetailId = id;
        mDetailType = type;
        mDetailIsSearch = isSearch;
        mDetailFilterDate = filterDate;
        mDetailSubType = subType;
    }

    protected void setTopTitle(String title) {
        setHeaderTitle(title);
    }

    protected void setKeyword(String keyword) {
        TextView textKeyword = findViewById(R.id.text_keyword);
        textKeyword.setText(keyword);
        // A null or empty keyword hides the view rather than showing a blank line.
        textKeyword.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
    }

    protected void setDoctorName(String doctorName) {
        TextView textName = findViewById(R.id.app_header_left_text);
        textName.setText(doctorName);
        // Reuses the header's left text view; a null or empty name hides it.
        textName.setVisibility(TextUtils.isEmpty(doctorName) ? View.GONE : View.VISIBLE);
    }

    protected void setClickCallback(ClickCallback clickCallback) {
        mClickCallback = clickCallback;
    }
}
