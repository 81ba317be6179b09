/*
 * Lays out adapter tag views on a rotating sphere. initTags puts one point per item on a unit
 * sphere, rotate turns all points, and placeTags maps each point to a child's translation, scale,
 * alpha, theme color and draw order. A frame runnable reposts itself every FRAME_MS while attached
 * and rotates by speedX and speedY unless dragging or disabled; touch drags rotate the sphere
 * directly and set the new speed. onLayout centers every child and sets radius, so all tags sit at
 * the center until the first layout.
 */
package me.ixrotia.soulplanet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.Arrays;

import me.ixrotia.soulplanet.R;
import me.ixrotia.soulplanet.adapter.PlanetAdapter;

/**
 * 问题星球：把适配器的标签均匀摆在一个转动的球面上，近大远小、近亮远暗。
 * 属性（styleable SoulPlanetsView）：autoScrollMode 自动转动方式（disable 不转、decelerate 拖动后减速停下、
 * uniform 匀速一直转），manualScroll 可否拖动，radiusPercent 球半径占短边一半的比例，scrollSpeed 转速，
 * startAngleX / startAngleY 起始转动方向，lightColor / darkColor 正面与背面标签的颜色。
 */
public class SoulPlanetsView extends ViewGroup {

    public interface OnTagClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }

    /**
     * Values of the autoScrollMode attribute.
     */
    private static final int MODE_DISABLE = 0;
    private static final int MODE_DECELERATE = 1;
    private static final int MODE_UNIFORM = 2;
    /**
     * About 60 frames per second.
     */
    private static final long FRAME_MS = 16;

    private final int autoScrollMode;
    private final boolean manualScroll;
    private final float radiusPercent;
    private final float scrollSpeed;
    private final int lightColor;
    private final int darkColor;
    private final int touchSlop;

    private PlanetAdapter adapter;
    private OnTagClickListener onTagClickListener;
    // 各标签在单位球上的坐标，z 朝向观看者
    private double[] px = new double[0], py = new double[0], pz = new double[0];
    /**
     * Child indexes sorted by z ascending, so the farthest tag draws first and the nearest draws
     * last, on top.
     */
    private Integer[] drawOrder = new Integer[0];
    // 每帧绕 X、Y 轴转动的弧度
    private double speedX, speedY;
    /**
     * Sphere radius in pixels; zero until onLayout runs.
     */
    private float radius;
    private float downX, downY, lastX, lastY;
    /**
     * Set once a touch moves past touchSlop; pauses auto rotation until the finger lifts.
     */
    private boolean dragging;

    public SoulPlanetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SoulPlanetsView);
        autoScrollMode = a.getInt(R.styleable.SoulPlanetsView_autoScrollMode, MODE_UNIFORM);
        manualScroll = a.getBoolean(R.styleable.SoulPlanetsView_manualScroll, true);
        radiusPercent = a.getFloat(R.styleable.SoulPlanetsView_radiusPercent, 0.8f);
        scrollSpeed = a.getFloat(R.styleable.SoulPlanetsView_scrollSpeed, 2f);
        float startAngleX = a.getFloat(R.styleable.SoulPlanetsView_startAngleX, 0.5f);
        float startAngleY = a.getFloat(R.styleable.SoulPlanetsView_startAngleY, 0.5f);
        lightColor = a.getColor(R.styleable.SoulPlanetsView_lightColor, Color.WHITE);
        darkColor = a.getColor(R.styleable.SoulPlanetsView_darkColor, 0xFF7F8FB0);
        a.recycle();
        // Turns the start angles into a per-frame speed along that direction.
        setSpeed(startAngleX, startAngleY);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Required for getChildDrawingOrder to be consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setAdapter(PlanetAdapter adapter) {
        this.adapter = adapter;
        // Replaces any listener the adapter had, so the adapter drives only the view it was set on
        // last.
        adapter.setOnDataSetChangeListener(new PlanetAdapter.OnDataSetChangeListener() {
            @Override
            public void onChange() {
                initTags();
            }
        });
        initTags();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /** 一项一个标签，按黄金角螺旋均匀分布在球面上；子视图的下标即适配器位置。 */
    private void initTags() {
        // Rebuilds from scratch, so child index i is always adapter position i; a count of zero
        // leaves the view empty.
        removeAllViews();
        int n = adapter.getCount();
        px = new double[n];
        py = new double[n];
        pz = new double[n];
        drawOrder = new Integer[n];
        // The golden angle, about 2.39996 radians, spreads successive points evenly around the
        // axis.
        double golden = Math.PI * (3 - Math.sqrt(5));
        for (int i = 0; i < n; i++) {
            // y steps evenly and never reaches exactly plus or minus 1; for n = 4 it is 0.75,
            // 0.25, -0.25, -0.75, giving ring radii r of about 0.661 and 0.968.
            py[i] = 1 - 2 * (i + 0.5) / n;
            double r = Math.sqrt(1 - py[i] * py[i]);
            px[i] = r * Math.cos(golden * i);
            pz[i] = r * Math.sin(golden * i);
            drawOrder[i] = i;
            final View tag = adapter.getView(getContext(), i, this);
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onItemClick(SoulPlanetsView.this, v, position);
                    }
                }
            });
            addView(tag);
        }
        placeTags();
    }

    private void setSpeed(double x, double y) {
        // Keeps the direction and fixes the magnitude: for 0.5, 0.5 with scrollSpeed 2, step is 2
        // degrees / 4, about 0.00873 rad, so each axis gets about 0.00617 rad per frame; a zero
        // vector stops rotation.
        double length = Math.hypot(x, y);
        double step = Math.toRadians(scrollSpeed) / 4;
        speedX = length == 0 ? 0 : x / length * step;
        speedY = length == 0 ? 0 : y / length * step;
    }

    /** 绕 X 轴转 ax、绕 Y 轴转 ay（弧度）。 */
    private void rotate(double ax, double ay) {
        double cx = Math.cos(ax), sx = Math.sin(ax), cy = Math.cos(ay), sy = Math.sin(ay);
        for (int i = 0; i < px.length; i++) {
            // Rotates about X first, changing y and z, then about Y using the new z.
            double y = py[i] * cx - pz[i] * sx;
            double z = py[i] * sx + pz[i] * cx;
            double x = px[i] * cy + z * sy;
            // pz is assigned before px so it still reads the old x.
            pz[i] = -px[i] * sy + z * cy;
            px[i] = x;
            py[i] = y;
        }
        placeTags();
    }

    /** 按深度摆放标签：位置、大小、透明度、颜色与前后次序。 */
    private void placeTags() {
        // Bounded by both the child count and the point arrays, so a mismatch never indexes past
        // either.
        for (int i = 0; i < getChildCount() && i < px.length; i++) {
            View tag = getChildAt(i);
            // depth maps z from -1..1 onto 0..1: the front point (z = 1) gets scale 1, alpha 1 and
            // lightColor; the back (z = -1) gets scale 0.6, alpha 0.4 and darkColor; z = 0 gives
            // 0.8 and 0.7.
            float depth = (float) (pz[i] + 1) / 2;
            float scale = 0.6f + 0.4f * depth;
            tag.setTranslationX((float) px[i] * radius);
            tag.setTranslationY((float) py[i] * radius);
            tag.setScaleX(scale);
            tag.setScaleY(scale);
            tag.setAlpha(0.4f + 0.6f * depth);
            adapter.onThemeColorChanged(tag, blend(darkColor, lightColor, depth));
        }
        Arrays.sort(drawOrder, (a, b) -> Double.compare(pz[a], pz[b]));
        invalidate();
    }

    /**
     * Interpolates each ARGB channel linearly; f = 0 gives from, f = 1 gives to, 0.5 gives the
     * midpoint.
     */
    private static int blend(int from, int to, float f) {
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Positions past the order array fall back to plain child order.
        return drawingPosition < drawOrder.length ? drawOrder[drawingPosition] : drawingPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        // Each tag may take at most half the view's width and its full height.
        measureChildren(MeasureSpec.makeMeasureSpec(w / 2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = (r - l) / 2, cy = (b - t) / 2;
        // For a 1080 by 1200 view, the center is (540, 600) and radius is 540 × 0.8 = 432 with the
        // default percent.
        radius = Math.min(cx, cy) * radiusPercent;
        for (int i = 0; i < getChildCount(); i++) {
            View tag = getChildAt(i);
            int w = tag.getMeasuredWidth(), h = tag.getMeasuredHeight();
            // The extra w % 2 keeps odd sizes exact: a 101-pixel tag spans cx - 50 to cx + 51.
            tag.layout(cx - w / 2, cy - h / 2, cx + w / 2 + w % 2, cy + h / 2 + h % 2);
        }
        placeTags();
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Hidden views skip rotation but the loop keeps reposting.
            if (!dragging && autoScrollMode != MODE_DISABLE && isShown()) {
                if (autoScrollMode == MODE_DECELERATE) {
                    // Decelerate mode shrinks speed by 5% per frame; after 60 frames about 4.6% of
                    // it remains.
                    speedX *= 0.95;
                    speedY *= 0.95;
                }
                rotate(speedX, speedY);
            }
            // Reposts unconditionally, so the loop runs until onDetachedFromWindow removes it.
            postDelayed(this, FRAME_MS);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a re-attach from starting a second loop.
        removeCallbacks(frame);
        postDelayed(frame, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches are intercepted only once they pass touchSlop, so taps still reach the tags'
        // click listeners.
        if (!manualScroll) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!manualScroll) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Handles drags that start on empty space, where no child takes the touch, and
                // continues drags taken over by onInterceptTouchEvent.
                if (!dragging && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && radius > 0) {
                    // Stops ancestors from taking the gesture while the sphere is being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Dragging one radius of distance turns the sphere one radian; e.g. with
                    // radius 432 a 43.2-pixel move right gives ay = 0.1. Vertical moves turn about
                    // X and horizontal about Y, so the surface follows the finger.
                    double ax = -(ev.getY() - lastY) / radius, ay = (ev.getX() - lastX) / radius;
                    rotate(ax, ay);
                    // In decelerate mode the last drag step becomes the speed and then decays;
                    // other modes keep the drag direction at the configured speed, and a zero step
                    // leaves the old speed.
                    if (autoScrollMode == MODE_DECELERATE) {
                        speedX = ax;
                        speedY = ay;
                    } else if (ax != 0 || ay != 0) {
                        setSpeed(ax, ay);
                    }
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling ends the drag, letting the frame loop rotate again.
                dragging = false;
                break;
            default:
                break;
        }
        // Every event is consumed while manual scrolling is on, so the gesture stays with this
        // view.
        return true;
    }
}
