package cn.dorvebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.dorvebex.search.R;

import java.util.List;

/**
 * 流式标签布局：每个字符串一个标签，点击时回调标签及其文字
 */
public class FlowLayout extends cn.dorvebex.search.widget.FlowLayout {

    public interface OnItemClickListener {
        void onItemClick(TextView view, String str);
    }

    private OnItemClickListener mListener;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setViews(List<String> list) {
        removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (final String str : list) {
            final TextView tv = new TextView(getContext());
            tv.setText(str);
            tv.setTextColor(getResources().getColor(R.color.text_color));
            tv.setBackgroundResource(R.drawable.shape_f5f5f5_round4_bg);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, pad, pad);
            tv.setOnClickListener(v -> {
                if (mListener != null) mListener.onItemClick(tv, str);
            });
            addView(tv, lp);
        }
    }
}
