// Replacement for TSnackbar (com.trycatch.mysnackbar): a message bar with an optional icon, shown at the
// top of the given parent and removed again after its duration (-1 short, 0 long, else milliseconds).
package com.trycatch.mysnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TSnackbar {
    private static final int SHORT_MS = 2000;
    private static final int LONG_MS = 3500;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final TextView message;
    private final int durationMs;

    private TSnackbar(ViewGroup parent, String text, int duration) {
        this.parent = parent;
        durationMs = duration == -1 ? SHORT_MS : duration == 0 ? LONG_MS : duration;
        bar = new LinearLayout(parent.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(Color.DKGRAY);
        message = new TextView(parent.getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message);
    }

    /** The type picks a style in the original; this bar has one style. */
    public static TSnackbar make(ViewGroup parent, String text, int duration, int type) {
        return new TSnackbar(parent, text, duration);
    }

    public TSnackbar setBackgroundColor(int color) {
        bar.setBackgroundColor(color);
        return this;
    }

    public TSnackbar setMessageTextColor(int color) {
        message.setTextColor(color);
        return this;
    }

    public TSnackbar addIcon(int resId) {
        if (resId == 0) return this;
        ImageView icon = new ImageView(bar.getContext());
        icon.setImageResource(resId);
        icon.setPadding(0, 0, bar.getPaddingLeft(), 0);
        bar.addView(icon, 0);
        return this;
    }

    public void show() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        parent.addView(bar, lp);
        parent.postDelayed(() -> parent.removeView(bar), durationMs);
    }
}
