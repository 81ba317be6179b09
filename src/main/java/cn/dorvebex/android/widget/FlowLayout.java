/*
 * Lays out child views left to right in rows, wrapping to a new row when the next child would pass
 * the available width. onMeasure measures every child, then compute walks them in order, stores
 * each child's final bounds as a Rect in its tag, and returns the content width and height.
 * onLayout only reads those tags back, so a measure pass must run after the last change to the
 * children. setViews replaces all children with clickable text tags that report to the listener
 * set by setItemClickListener.
 */
package cn.dorvebex.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.dorvebex.search.R;

public class FlowLayout extends ViewGroup{
    public FlowLayout(Context context){
        super(context);
    }
    public FlowLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public FlowLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Children must be measured first because compute reads each one's measured width and
        // height.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The wrap limit is the spec width minus right padding, and rows start at left padding.
        // For example, a 300px spec with 10px padding lets x run from 10 to 290.
        Map<String, Integer> result = compute(sizeWidth - getPaddingRight());

        int width = 0;
        int height = 0;
        if (modeWidth == MeasureSpec.EXACTLY){
            width = sizeWidth;
        }else if (modeWidth == MeasureSpec.AT_MOST){
            // Under AT_MOST the width comes from the flow pass: the end x of a single row, or the
            // full width limit once any child wrapped, plus right padding. UNSPECIFIED mode leaves
            // width and height at 0.
            width = result.get("allChildWidth") + getPaddingRight();
        }
        if (modeHeight == MeasureSpec.EXACTLY){
            height = sizeHeight;
        }else if (modeHeight == MeasureSpec.AT_MOST){
            // Height is the content height from compute, even when it exceeds the AT_MOST limit;
            // with no children it is just top plus bottom padding.
            height = result.get("allChildHeight");
        }
        setMeasuredDimension(width, height);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        for(int i = 0; i < getChildCount(); i++){
            View v = getChildAt(i);
            // Bounds come from the tag that compute wrote during measure, not from l, t, r and b.
            Rect rect = (Rect) getChildAt(i).getTag();
            v.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Returns allChildWidth and allChildHeight under fixed string keys; marginLeft and marginTop
     * are the running x and y cursors, not margins.
     */
    private Map<String,Integer> compute(int actualWidth){
        int marginLeft = getPaddingLeft();
        int marginTop = getPaddingTop();
        //ViewGroup的行高
        int lineHeight = 0;
        boolean singleRow = true;
        for(int i = 0; i < getChildCount(); i++){
            View v = getChildAt(i);
            //测量得出来的View宽和高
            int childWidth = v.getMeasuredWidth();
            int childHeight = v.getMeasuredHeight();
            //MarginLayoutParams有左右上下,及宽高
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
            //真实在ViewGroup占的位置大小
            int width = childWidth + lp.leftMargin + lp.rightMargin;
            int height = childHeight + lp.topMargin + lp.bottomMargin;
            //超出可以现实的宽度将进行换行
            if(marginLeft + width > actualWidth){
                //初始化当前左边的位置
                marginLeft = getPaddingLeft();
                //换行,当前行高矮不同,统一用最高的行高
                marginTop += lineHeight;
                // The wrapping child opens the new row, so its height is that row's starting
                // height.
                lineHeight = height;
                singleRow = false;
            }
            //获得行高(需要支持Margin)
            lineHeight = Math.max(lineHeight, height);
            marginLeft += width;
            // marginLeft has already moved past this child, so subtracting width gives its start,
            // and margins are then trimmed on each side. Example: cursor 10 and width 100 with 5px
            // margins give left 15 and right 105, and the next cursor is 110.
            Rect rect = new Rect(marginLeft - width + lp.leftMargin, marginTop + lp.topMargin,
                    marginLeft - lp.rightMargin, marginTop + height - lp.bottomMargin);
            v.setTag(rect);
        }
        Map<String,Integer> map = new HashMap<>();
        if (singleRow){
            // With one row, the width is where the last child ended, left padding included.
            map.put("allChildWidth",marginLeft);
        }else {
            map.put("allChildWidth",actualWidth);
        }
        // Adds the last row's height, which the loop never adds to marginTop.
        map.put("allChildHeight",marginTop + lineHeight + getPaddingBottom());
        return map;
    }

    public interface OnItemClickListener {
        void onItemClick(TextView view, String str);
    }

    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * 每个字符串一个标签
     */
    public void setViews(List<String> list) {
        removeAllViews();
        // Pixels for one dp, truncated to int. At density 2.75 each dp becomes 2px, so the padding
        // below is 24 by 12 px.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        for (final String str : list) {
            final TextView tv = new TextView(getContext());
            tv.setText(str);
            tv.setTextColor(getResources().getColor(R.color.text_color));
            tv.setBackgroundResource(R.color.status_bar_color_5);
            tv.setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
            // The lambda captures this item's view and string, and the listener field is read at
            // click time, so a listener set later still applies.
            tv.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(tv, str);
                }
            });
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(5 * dp, 5 * dp, 5 * dp, 5 * dp);
            addView(tv, params);
        }
    }
}
