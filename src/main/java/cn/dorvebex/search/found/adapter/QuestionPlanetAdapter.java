/*
 * Feeds question titles to a PlanetAdapter. getCount reports the list size, and getView builds a
 * fresh single-line, end-ellipsized 13sp TextView for each position. setData swaps in a new list
 * and notifies the adapter, and a theme color change is applied as the text color.
 */
package cn.dorvebex.search.found.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorvebex.search.found.model.QuestionListBean;

import java.util.ArrayList;
import java.util.List;

import me.ixrotia.soulplanet.adapter.PlanetAdapter;

/**
 * 描述：问题星球，每个问题一个标题标签
 */
public class QuestionPlanetAdapter extends PlanetAdapter {

    private Context context;
    /**
     * Starts empty so getCount returns 0 before setData; setData replaces the reference, and a
     * null list would make getCount throw.
     */
    private List<QuestionListBean.DataBeanX> data = new ArrayList<>();

    public QuestionPlanetAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(Context context, int position, ViewGroup parent) {
        // Builds its views from the context passed to getView, not from the stored context field.
        TextView textView = new TextView(context);
        textView.setText(data.get(position).getTitle());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setMaxEms(8);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Converts 4dp to pixels: density 2.0 gives 8px, and density 1.5 gives 6px because the
        // cast truncates.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * The cast assumes every view came from getView as a TextView; any other view type would throw
     * ClassCastException.
     */
    @Override
    public void onThemeColorChanged(View view, int themeColor) {
        ((TextView) view).setTextColor(themeColor);
    }

    //设置数据
    public void setData(List<QuestionListBean.DataBeanX> data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
