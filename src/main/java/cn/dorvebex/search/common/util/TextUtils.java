/*
 * Colours search-result matches in a SpannableString and tests whether a view's top edge is on
 * screen.
 */
package cn.dorvebex.search.common.util;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索结果高亮显示工具类
 */
public class TextUtils {

    public static SpannableString highlight(String text, String target, String color, int wordIndexL, int wordIndexR) {
        SpannableString spannableString = new SpannableString(text);
        // quote makes the target match literally. Each match is widened by wordIndexL characters
        // before and wordIndexR after, clamped to the text. For "abcdef", target "cd" and 1/1,
        // positions 1 to 5 ("bcde") are coloured. An invalid colour string throws.
        Pattern pattern = Pattern.compile(Pattern.quote(target));
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), Math.max(0, matcher.start() - wordIndexL), Math.min(text.length(), matcher.end() + wordIndexR), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 绘制View是否是可见状态
     */
    public static boolean isVisibleLocal(View view) {
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        // The result is true when the visible part starts at the view's own top, meaning the top
        // edge is not clipped.
        return rect.top == 0;
    }

}
