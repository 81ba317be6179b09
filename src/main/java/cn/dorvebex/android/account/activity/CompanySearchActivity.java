/*
 * Lets the user find a company by name, or type one in, and hands the choice back to the calling
 * activity through setResult. Typing at least two characters or pressing the keyboard's search key
 * starts a CompanySearchTask. The task fetches pages of ten results from
 * DorvebexUserApi.searchHospital, parses them with CertifyUtil and fills the shared
 * company_data_list shown by CompanyListAdapter. Tapping a row or the save button writes into
 * user_info.company, then packs the result according to search_from. The fields page,
 * has_more_item, keyword and mSearchTask are shared across tasks, and each new search cancels the
 * task still held in mSearchTask.
 */
package cn.dorvebex.android.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvebex.android.account.adapter.CompanyListAdapter;
import cn.dorvebex.android.account.model.Company;
import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.account.util.CertifyUtil;
import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.widget.ClearableEditText;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import com.paging.listview.PagingListView;
import com.paging.listview.PullToRefreshPagingListView;

import java.util.ArrayList;

/**
 * 修改单位信息
 */
public class CompanySearchActivity extends BaseActivity {
    /**
     * Values of the "search_from" extra; the click handlers compare search_from against the first
     * two to decide the shape of the result intent.
     */
    public static final String SEARCH_FROM_USER_COMPLETE_INFO = "user_complete_info";
    public static final String SEARCH_FROM_USER_INFO_EDIT = "user_info_edit";
    public static final String SEARCH_FROM_USER_CERTIFY = "user_certify";


    /**
     * The three strings come from the launching intent and are passed back unchanged in the
     * certify flow's result.
     */
    private String token, search_from, certify_from_spread, job_type;
    /**
     * Its company object is changed in place by a row click or by save, and is then sent back
     * either alone or inside the whole user.
     */
    private DorvebexUser user_info;
    private InputMethodManager mInputManager;
    private ClearableEditText et_search;
    private String keyword;
    private TextView tv_cancel, tv_save_edit;
    private PullToRefreshPagingListView lv_data_list;
    private CompanyListAdapter mCompanyListAdapter;
    private ArrayList<Company> company_data_list;
    private CompanySearchTask mSearchTask;
    private LinearLayout layout_no_net, layout_no_data;
    /**
     * Zero-based page index; a request asks from offset page * 10. It is reset to 0 before a first
     * load and incremented after each non-empty page, so after two full pages it is 2 and the next
     * request starts at offset 20.
     */
    private int page = 0;
    private View mProgress;
    /**
     * True only when the last page came back with at least ten items; it gates whether scrolling
     * to the end asks for another page.
     */
    private boolean has_more_item = false;
    /**
     * One-shot flag: set after a search started by typing, so that the next scroll-state change
     * hides the keyboard once and then clears the flag.
     */
    private boolean isHideInput = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_hospital_search);

        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                user_info = (DorvebexUser) bundle.getSerializable("dorvebex_user");
                certify_from_spread = bundle.getString("certify_from_spread");
                job_type = bundle.getString("job_type");
                search_from = bundle.getString("search_from");
            }
        }
        mContext = this;
        // The token is read once here and used by every search request this screen makes.
        token = UserUtil.getUserToken();
        // Without a "search_from" extra the certify flow is assumed, so a selection returns the
        // whole user to the certify picker that started this screen.
        if (TextUtils.isEmpty(search_from))
            search_from = SEARCH_FROM_USER_CERTIFY;
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Views must be bound before listeners are attached, because initListeners dereferences
        // them.
        initViews();
        initListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending result from being delivered to onPostExecute, which would
        // otherwise update views of a destroyed screen.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    private void initViews() {
        // 设置状态栏颜色
        setWin4TransparentStatusBar();
        et_search = (ClearableEditText) this.findViewById(R.id.et_search);
        tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);

        mProgress = this.findViewById(R.id.progress);
        lv_data_list = (PullToRefreshPagingListView) this.findViewById(R.id.paging_list_view);
        // Paging stays off until a result page reports that more may follow.
        lv_data_list.setHasMoreItems(false);
        layout_no_net = (LinearLayout) this.findViewById(R.id.layout_no_net);
        layout_no_data = (LinearLayout) this.findViewById(R.id.layout_no_data);
        tv_save_edit = (TextView) this.findViewById(R.id.tv_save_edit);

        // company_data_list is still null at this point; onPostExecute later hands the filled list
        // over through setDataList.
        mCompanyListAdapter = new CompanyListAdapter(mContext, company_data_list);
        lv_data_list.setAdapter(mCompanyListAdapter);
    }

    private void initListeners() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CompanySearchActivity.this.finish();
            }
        });
        /**
         * 保这个人自行输入的单位名称
         */
        tv_save_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed, so blank or whitespace-only input does nothing and the
                // screen stays open.
                String company_name = et_search.getText().toString().trim();
                if (!TextUtils.isEmpty(company_name)) {
                    Bundle b = new Bundle();
                    // The typed name goes into company_other; name and code keep whatever they
                    // held before.
                    user_info.company.company_other = company_name;
                    // The complete-info and info-edit flows return only the company object to the
                    // caller. Any other flow returns the whole user and the two extras.
                    if (SEARCH_FROM_USER_COMPLETE_INFO.equals(search_from)) {
                        b.putSerializable("company", user_info.company);
                        Intent intent = new Intent();
                        intent.putExtras(b);
                        CompanySearchActivity.this.setResult(Activity.RESULT_OK, intent);
                    } else if (SEARCH_FROM_USER_INFO_EDIT.equals(search_from)) {
                        b.putSerializable("company", user_info.company);
                        Intent intent = new Intent();
                        intent.putExtras(b);
                        CompanySearchActivity.this.setResult(Activity.RESULT_OK, intent);
                    } else {
                        b.putSerializable("dorvebex_user", user_info);
                        b.putString("certify_from_spread", certify_from_spread);
                        b.putString("job_type", job_type);
                        Intent intent = new Intent();
                        intent.putExtras(b);
                        CompanySearchActivity.this.setResult(Activity.RESULT_OK, intent);
                    }
                    CompanySearchActivity.this.finish();
                }
            }
        });
        // 编辑框绑定搜索事件
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
                // Only the search action triggers a query. Returning false leaves the editor's
                // default handling in place.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = et_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        et_search.clearFocus();
                        hideKeyboard(mInputManager);
                        if (mSearchTask != null) {
                            mSearchTask.cancel(true);
                        }
                        // A "load_first" task resets page to 0, so the query starts from the first
                        // page.
                        mSearchTask = new CompanySearchTask("load_first", keyword);
                        mSearchTask.execute();
                    }
                }
                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The threshold counts the raw text, spaces included, while the query is trimmed:
                // "  a" has length 3 and searches for "a". Shortening the text below two
                // characters starts no task and leaves the old results visible.
                if (s.length() >= 2) {
                    keyword = et_search.getText().toString().trim();
                    if (mSearchTask != null) {
                        mSearchTask.cancel(true);
                    }
                    mSearchTask = new CompanySearchTask("load_first", keyword);
                    mSearchTask.execute();
                    // 编辑状态下滑动了列表，隐藏键盘
                    isHideInput = true;
                }

            }
        });

        // 数据列表点击事件
        lv_data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position includes header views, so they are subtracted. Taps on headers or
                // past the data, such as a loading footer, fall outside the list and are ignored.
                int i = position - lv_data_list.getHeaderViewsCount();
                if (i < 0 || company_data_list == null || i >= company_data_list.size()) {
                    return;
                }
                Company company = company_data_list.get(i);
                // The row's name and code are copied into the user's company object; company4
                // receives the code.
                user_info.company.name = company.name;
                user_info.company.company4 = company.code;
                Bundle b = new Bundle();
                if (SEARCH_FROM_USER_COMPLETE_INFO.equals(search_from)) {
                    b.putSerializable("company", user_info.company);
                    Intent intent = new Intent();
                    intent.putExtras(b);
                    CompanySearchActivity.this.setResult(Activity.RESULT_OK, intent);
                } else if (SEARCH_FROM_USER_INFO_EDIT.equals(search_from)) {
                    b.putSerializable("company", user_info.company);
                    Intent intent = new Intent();
                    intent.putExtras(b);
                    CompanySearchActivity.this.setResult(Activity.RESULT_OK, intent);
                } else {
                    b.putSerializable("dorvebex_user", user_info);
                    b.putString("certify_from_spread", certify_from_spread);
                    b.putString("job_type", job_type);
                    Intent intent = new Intent();
                    intent.putExtras(b);
                    CompanySearchActivity.this.setResult(Activity.RESULT_OK, intent);
                }
                CompanySearchActivity.this.finish();
            }
        });

        // 数据列表分页继续加载事件
        lv_data_list.setPagingableListener(new PagingListView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                // Without more items, the list is told loading is over and gets no new data, so no
                // request is made.
                if (has_more_item) {
                    if (mSearchTask != null)
                        mSearchTask.cancel(true);
                    // A "load_more" task keeps page as it is, so it continues from the next offset
                    // with the last searched keyword.
                    mSearchTask = new CompanySearchTask("load_more", keyword);
                    mSearchTask.execute();
                } else {
                    lv_data_list.onFinishLoading(false, null);
                }
            }
        });

        lv_data_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isHideInput) {
                    et_search.clearFocus();
                    hideKeyboard(mInputManager);
                    isHideInput = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 根据关键字搜索数据
     */
    private class CompanySearchTask extends AsyncTask<Object, Integer, String> {
        /**
         * mLoadType is one of "load_first", "load_more" or "load_pull_refresh"; mQ is the query
         * text sent to the server.
         */
        private String mLoadType, mQ;
        private Exception mException;
        /**
         * Set on the UI thread in onPreExecute and read afterwards in doInBackground and
         * onPostExecute.
         */
        private boolean hasNetwork = false;

        CompanySearchTask(String load_type, String q) {
            this.mLoadType = load_type;
            this.mQ = q;
        }

        @Override
        public void onPreExecute() {
            layout_no_data.setVisibility(View.GONE);
            // A network state of 0 is treated as offline; in that case the no-network layout is
            // shown and no request is made.
            hasNetwork = DeviceUtil.getNetworkState(mContext) != 0;
            if (hasNetwork) {
                layout_no_net.setVisibility(View.GONE);
                if ("load_first".equals(mLoadType)) {
                    page = 0;
                } else if ("load_pull_refresh".equals(mLoadType)) {
                    mProgress.setVisibility(View.GONE);
                    page = 0;
                }
            } else {
                layout_no_net.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            String dataNewJson = null;
            try {
                if (hasNetwork) {
                    // Ten items per page starting at page * 10; for example, page 3 requests items
                    // from offset 30.
                    dataNewJson = DorvebexUserApi.searchHospital(token, mQ, page * 10, 10);
                }
            } catch (Exception e) {
                // The exception is kept so that onPostExecute can report it on the UI thread.
                mException = e;
            }
            return dataNewJson;
        }

        @Override
        protected void onPostExecute(String dataNewJson) {
            // Offline: the current list and page stay untouched, and the no-network layout shown
            // in onPreExecute stays visible.
            if (!hasNetwork) {
                // 没有网络直接return
                return;
            }
            mProgress.setVisibility(View.GONE);
            // A request error shows its message and leaves the list and paging state as they were.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(CompanySearchActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            if (TextUtils.isEmpty(dataNewJson)) {
                return;
            }
            // If parsing fails, dataNew stays null. A first load still clears the list below and
            // ends with the no-data layout.
            ArrayList<Company> dataNew = null;
            try {
                dataNew = CertifyUtil.getCompanyListFromJson(dataNewJson);
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(CompanySearchActivity.this, e.getMessage());
            }
            // First loads and refreshes replace the previous results, while "load_more" appends to
            // them.
            if ("load_first".equals(mLoadType) || "load_pull_refresh".equals(mLoadType)) {
                if (company_data_list == null) {
                    company_data_list = new ArrayList<Company>();
                } else {
                    company_data_list.clear();
                }
            }
            // 判断是否有更多
            if (dataNew != null && dataNew.size() > 0) {
                // A short page ends paging. For example, pages of 10 and then 4 items give true
                // and then false, with page ending at 2.
                if (dataNew.size() < 10) {
                    has_more_item = false;
                } else {
                    has_more_item = true;
                }
                company_data_list.addAll(dataNew);
                page++;
                // The paging list is handed the new items only when a page is non-empty. An empty
                // page just turns off has_more_item.
                lv_data_list.onFinishLoading(has_more_item, dataNew);
            } else {
                has_more_item = false;
            }
            lv_data_list.setHasMoreItems(has_more_item);
            mCompanyListAdapter.setDataList(company_data_list);
            mCompanyListAdapter.notifyDataSetChanged();
            // 没有数据显示的页面
            if (company_data_list == null || company_data_list.size() == 0) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }

}
