/*
 * A horizontally scrolling tab strip tied to a ViewPager. setAllTitle inflates one tab per title
 * into the LinearLayout that must be this view's first child, and setTabStyle highlights the tab
 * at currentIndex. Tapping a tab moves the pager. When the pager reports a new page, the strip
 * restyles and scrolls so the selected tab sits near the middle of displayWidth. Scroll edges are
 * tracked in onScrollChanged, and the tab width and view width are captured once by a global
 * layout listener; the centering math assumes every tab is as wide as the first one.
 */
package cn.dorvebex.search.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.dorvebex.search.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollTabView extends HorizontalScrollView {

    /**
     * Screen width in pixels, later reduced by setRightWidth; half of it is the target center for
     * the selected tab.
     */
    private int displayWidth;
    private int scrollViewWidth;
    private int currentIndex;
    /**
     * Width of the first tab, used as the width of every tab when centering.
     */
    private int width;
    /**
     * Left and right scroll edges of the visible area, updated in onScrollChanged.
     */
    private int left;
    private int right;
    private int width_right;
    private LinearLayout horizontalLayout;
    private Activity mContext;
    private ViewPager viewPager;
    private List<String> titleList = new ArrayList<>();
    private int selectedTextColor;
    private OnScrollTabPageSelected onScrollTabPageSelected;

    private boolean isAnim;
    private OnItemClick mClick;
    private boolean mShowBottomLine;

    public interface OnItemClick {
        void itemClick(int position);
    }

    public HorizontalScrollTabView(Context context) {
        super(context);
        // The context must be an Activity, since its window manager and layout inflater are used.
        mContext = (Activity) context;
        initView(mContext, null);
    }

    public HorizontalScrollTabView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = (Activity) context;
        initView(mContext, attr);
    }

    private void initView(Activity context, AttributeSet attr) {
        if (attr != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.HorizontalScrollTabView);
            // Reads the selected text color from the first attribute of the styleable, falling
            // back to text_color.
            selectedTextColor = typedArray.getColor(0, getResources().getColor(R.color.text_color));
        } else {
            selectedTextColor = getResources().getColor(R.color.text_color);
        }

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (horizontalLayout == null) {
                    horizontalLayout = (LinearLayout) HorizontalScrollTabView.this.getChildAt(0);
                }
                // Waits until tabs exist before capturing sizes, then unregisters so the sizes are
                // read only once.
                if (horizontalLayout.getChildCount() > 0) {
                    width = horizontalLayout.getChildAt(0).getWidth();
                    scrollViewWidth = getWidth();
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void setViewPager(ViewPager viewpager) {
        this.viewPager = viewpager;
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (onScrollTabPageSelected != null)
                    onScrollTabPageSelected.onScrollTabPageSelected(position);
                // The selected tab's center relative to the visible left edge. Example: tab width
                // 100, position 5 and scroll 0 give 550; with displayWidth 1080 the center is 540,
                // so the strip scrolls right by 10.
                int leftCenterX = (width * position + width / 2) - left;
                int rightCenterX = right - (width * position + width / 2);
                Log.e("tag", "rightCenterX = " + rightCenterX);
                int center = displayWidth / 2;
                Log.e("tag", "center = " + center);
                currentIndex = position;
                // Restyling must follow the currentIndex update, since setTabStyle reads it.
                setTabStyle();
                scrollBy(leftCenterX - center, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        left = l;
        // right depends on scrollViewWidth, which stays 0 until the layout listener has fired.
        right = left + scrollViewWidth;
    }

    /**
     * Needs setViewPager first. If the page changes, onPageSelected also restyles and scrolls; the
     * style is applied here as well, apart from that callback.
     */
    public void setCurrent(int index) {
        viewPager.setCurrentItem(index);
        currentIndex = index;
        setTabStyle();
    }

    public boolean isAnim() {
        return isAnim;
    }

    public void setAnim(boolean anim) {
        isAnim = anim;
    }

    /**
     * Each positive call subtracts from the current displayWidth, so repeated calls add up.
     */
    public void setRightWidth(int right) {
        width_right = right;
        if (right > 0) {
            displayWidth = displayWidth - right;
        }
    }

    public void setAllTitle(List<String> list) {
        setAllTitle(list, 0);
    }

    /**
     * An index of zero or below selects the first tab; a larger index is used as given, so it must
     * fall within the list.
     */
    public void setAllTitle(List<String> list, int index) {
        titleList.clear();
        titleList.addAll(list);
        if (horizontalLayout == null) {
            horizontalLayout = (LinearLayout) this.getChildAt(0);
        }
        horizontalLayout.removeAllViews();
        int itemWidth;
        if (!titleList.isEmpty() && titleList.size() <= 4) {
            // itemWidth is computed but not applied to the items.
            itemWidth = displayWidth / titleList.size();
        }
        for (int i = 0; i < titleList.size(); i++) {
            View itemView = mContext.getLayoutInflater().inflate(R.layout.dialog_header_tab_item, this, false);
            TextView tv = itemView.findViewById(R.id.header_tab_title);
            tv.setText(titleList.get(i));
            // The tag holds the position that the click handler reads back.
            itemView.setTag(i);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    // Clicks need a ViewPager to be set; the page change then drives styling and
                    // scrolling through onPageSelected.
                    viewPager.setCurrentItem(pos, true);
                    if (mClick != null) {
                        mClick.itemClick(pos);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
            horizontalLayout.addView(itemView);
        }
        if (index > 0) {
            currentIndex = index;
        } else {
            currentIndex = 0;
        }
        // An empty list leaves no tab to highlight, so styling is skipped.
        if (!titleList.isEmpty()) {
            setTabStyle();
        }
    }

    /**
     * 设置tab样式
     */
    private void setTabStyle() {
        // Unselected tabs get this grey, normal weight, 14sp text and a hidden indicator.
        int color = mContext.getResources().getColor(R.color.color_999999);
        for (int i = 0; i < titleList.size(); i++) {
            if (i != currentIndex) {
                View view = horizontalLayout.getChildAt(i);
                TextView tv = view.findViewById(R.id.header_tab_title);
                TextView iv = view.findViewById(R.id.iv_tab_bottom);
                tv.setTextColor(color);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                iv.setVisibility(View.INVISIBLE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            }
        }
        View currentView = horizontalLayout.getChildAt(currentIndex);
        TextView currentTextView = currentView.findViewById(R.id.header_tab_title);
        currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        TextView currentImageView = currentView.findViewById(R.id.iv_tab_bottom);
        // The selected tab gets the configured color. When the bottom line is shown, a fixed color
        // overrides it and the indicator is shown in the primary color.
        currentTextView.setTextColor(selectedTextColor);
        if (mShowBottomLine) {
            currentImageView.setVisibility(View.VISIBLE);
            currentTextView.setTextColor(Color.parseColor("#4275ff"));
            currentImageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            currentImageView.setVisibility(View.INVISIBLE);
        }

    }

    public void setOnItemClick(OnItemClick click) {
        mClick = click;
    }

    public void setOnScrollTabPageSelected(OnScrollTabPageSelected onScrollTabPageSelected) {
        this.onScrollTabPageSelected = onScrollTabPageSelected;
    }

    public interface OnScrollTabPageSelected {
        void onScrollTabPageSelected(int position);
    }

    /**
     * Returns null before the tab container is known; an index out of range also yields null from
     * getChildAt.
     */
    public View getChildViewAt(int position) {
        if (horizontalLayout == null) {
            return null;
        }
        return horizontalLayout.getChildAt(position);
    }

    // 是否显示底部横线
    public void showBottomLine(boolean showBottomLine) {
        mShowBottomLine = showBottomLine;
    }
}
