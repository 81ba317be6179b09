/*
 * Lets the user pick up to four areas of expertise from a list of recommendations and returns the
 * picks to the caller. The starting selection and recommendations arrive as intent extras. If no
 * recommendations arrive, GetAreasTask fetches them for the profession code in the background.
 * Selected entries are stored with a "  ×" suffix so they show as removable chips. Tapping a chip
 * moves it between the two FlowLayouts, and both lists live in fields and are redrawn through
 * setViews after each change. Pressing done sends the selected list back as the activity result.
 */
package cn.dorvebex.android.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.widget.FlowLayout;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreasExpertiseActivity extends BaseActivity {

    private LinearLayout layout_selected, layout_no_data;
    private FlowLayout fl_selected_areas, fl_recommend_areas;
    private View mProgress;
    private Button btn_done;
    /**
     * When false, any selection passed in is cleared in onCreate, so the screen starts with
     * nothing selected.
     */
    private boolean isShowSelected;
    private String professionCode;
    private ArrayList<String> selectedAreasList = new ArrayList<>(); // 已经选择的擅长领域列表
    private ArrayList<String> recommendAreasList = new ArrayList<>(); // 推荐擅长领域列表
    private GetAreasTask mAreasTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_areas_expertise);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isShowSelected = bundle.getBoolean("isShowSelected");
            professionCode = bundle.getString("professionCode");
            selectedAreasList = bundle.getStringArrayList("mAreasData");
            recommendAreasList = bundle.getStringArrayList("areasData");
        }
        // getStringArrayList returns null when the key is absent, so both lists fall back to empty
        // lists here, before anything iterates them.
        if (selectedAreasList == null) {
            selectedAreasList = new ArrayList<>();
        }
        if (recommendAreasList == null) {
            recommendAreasList = new ArrayList<>();
        }
        if (!isShowSelected) {
            selectedAreasList.clear();
        }
        // Appends the display suffix to each selected entry in place, so "Java" becomes "Java  ×".
        // The selected-area click handler later strips this suffix by cutting the last three
        // characters.
        for (int i = 0; i < selectedAreasList.size(); i++) {
            String str = selectedAreasList.get(i) + "  ×";
            selectedAreasList.remove(i);
            selectedAreasList.add(i, str);
        }
        initViews();
        initListeners();
        if (selectedAreasList == null || selectedAreasList.size() == 0) {
            layout_selected.setVisibility(View.GONE);
        } else {
            layout_selected.setVisibility(View.VISIBLE);
        }
        fl_selected_areas.setViews(selectedAreasList);
        // With no recommendations passed in, they are fetched over the network. Otherwise the
        // passed list is filtered against the selection straight away.
        if (recommendAreasList == null || recommendAreasList.size() == 0) {
            mProgress.setVisibility(View.VISIBLE);
            mAreasTask = new GetAreasTask();
            mAreasTask.execute();
        } else {
            for (int i = 0; i < recommendAreasList.size(); i++) {
                for (int j = 0; j < selectedAreasList.size(); j++) {
                    // A recommendation is dropped when any selected entry contains it: selected
                    // ["Java  ×"] and recommended ["Java","Go"] leaves ["Go"]. The i-- keeps the
                    // index on the element that slid into slot i after the removal.
                    if (selectedAreasList.get(j).contains(recommendAreasList.get(i))) {
                        recommendAreasList.remove(i);
                        i--;
                        break;
                    }
                }
            }
            fl_recommend_areas.setViews(recommendAreasList);
        }
    }

    private void initViews() {
        setWin4TransparentStatusBar();
        setHeaderTitle("选择擅长领域");
        setHeaderBack();
        layout_selected = (LinearLayout) findViewById(R.id.layout_selected);
        fl_selected_areas = (FlowLayout) findViewById(R.id.fl_selected_areas);
        fl_recommend_areas = (FlowLayout) findViewById(R.id.fl_recommend_areas);
        mProgress = findViewById(R.id.progress);
        layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
        btn_done = (Button) findViewById(R.id.btn_done);
    }

    private void initListeners() {
        btn_done.setOnClickListener(v -> {
            // Done is refused only when recommendations remain and nothing is selected. With an
            // empty recommendation list, an empty selection can be returned.
            if (recommendAreasList.size() > 0 && selectedAreasList.size() == 0) {
                SnackbarUtil.showSingletonShort(this, "请至少选择一个擅长领域");
                return;
            }
            Bundle bundle = new Bundle();
            // The entries go back to the caller still carrying their "  ×" suffix.
            bundle.putStringArrayList("mAreasData", selectedAreasList);
            bundle.putInt("edit_type", 10);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        fl_recommend_areas.setItemClickListener((view, str) -> {
            layout_selected.setVisibility(View.VISIBLE);
            // At most four selections are allowed. The size check runs before adding, so a tap
            // with four already selected shows the limit message instead.
            if (selectedAreasList.size() < 4) {
                view.setBackgroundResource(R.drawable.shape_58a1ff_none_round4_bg);
                view.setTextColor(getResources().getColor(R.color.white));
                boolean flag = true;
                for (int i = 0; i < selectedAreasList.size(); i++) {
                    if (selectedAreasList.get(i).equals(str)) {
                        SnackbarUtil.showSingletonShort(this, "已选择");
                        flag = false;
                    }
                }
                // The tapped area is moved only when no selected entry equals the tapped text. It
                // is removed from the recommendations, suffixed and appended to the selection, and
                // both layouts are redrawn.
                if (flag) {
                    recommendAreasList.remove(str);
                    fl_recommend_areas.setViews(recommendAreasList);
                    String str1 = str + "  ×";
                    selectedAreasList.add(str1);
                    fl_selected_areas.setViews(selectedAreasList);
                }
            } else {
                SnackbarUtil.showSingletonShort(this, "最多选择四个擅长领域", SnackbarIconEnum.NET);
            }
        });
        fl_selected_areas.setItemClickListener((view, str) -> {
            // str is the displayed text with its suffix, which matches the stored entry exactly.
            selectedAreasList.remove(str);
            fl_selected_areas.setViews(selectedAreasList);
            if (selectedAreasList != null && selectedAreasList.size() > 0) {
                layout_selected.setVisibility(View.VISIBLE);
            } else {
                layout_selected.setVisibility(View.GONE);
            }
            // Drops the three-character suffix (two spaces and the cross) and puts the area back
            // at the front of the recommendations.
            int strlength = str.length();
            String str1 = str.substring(0, strlength - 3);
            recommendAreasList.add(0, str1);
            fl_recommend_areas.setViews(recommendAreasList);
        });
    }

    /**
     * Fetches the recommended areas for professionCode off the main thread and fills the
     * recommendation layout with the result.
     */
    class GetAreasTask extends AsyncTask<Object, Integer, String> {
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            // A network state of zero counts as no connection. The flag is read again in
            // doInBackground and onPostExecute, so offline the request is skipped and no result is
            // handled.
            hasNetwork = DeviceUtil.getNetworkState(AreasExpertiseActivity.this) != 0;
            if (hasNetwork) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                if (hasNetwork) {
                    return DorvebexUserApi.getProfessionList(professionCode);
                }
            } catch (Exception e) {
                // The exception is kept and reported from onPostExecute, which runs on the main
                // thread where the snackbar can be shown.
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);
            // When offline, only the progress view is hidden and nothing else changes.
            if (!hasNetwork) {
                return;
            }
            if (mException != null) {
                SnackbarUtil.showSingletonShort(AreasExpertiseActivity.this, mException.getMessage(), SnackbarIconEnum.NET);
            } else if (TextUtils.isEmpty(result)) {
            } else {
                try {
                    // Replaces the list wholesale. The response is read as an object whose data
                    // field holds a research array of strings, and any parse failure lands in the
                    // catch below.
                    recommendAreasList = new ArrayList<>();
                    JSONObject json = new JSONObject(result);
                    JSONArray jsonArray = json.optJSONObject("data").optJSONArray("research");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String str = jsonArray.getString(i);
                            recommendAreasList.add(str);
                        }
                        layout_no_data.setVisibility(View.GONE);
                        fl_recommend_areas.setVisibility(View.VISIBLE);
                        // Same filtering as in onCreate, so areas already selected are not offered
                        // again.
                        for (int i = 0; i < recommendAreasList.size(); i++) {
                            for (int j = 0; j < selectedAreasList.size(); j++) {
                                if (selectedAreasList.get(j).contains(recommendAreasList.get(i))) {
                                    recommendAreasList.remove(i);
                                    i--;
                                    break;
                                }
                            }
                        }
                        fl_recommend_areas.setViews(recommendAreasList);
                    } else {
                        // An empty or missing research array switches to the no-data view.
                        layout_no_data.setVisibility(View.VISIBLE);
                        fl_recommend_areas.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
