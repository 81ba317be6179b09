/*
 * Static helpers that read device and display state, convert units, control the soft keyboard and
 * build input filters. Both InputFilter factories delegate to one private filter routine; the only
 * difference is whether line breaks are also dropped.
 */
package cn.dorvebex.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 设备相关工具
 */
public class DeviceUtil {

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 网络状态：0 无网络，1 WIFI，2 其他网络
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so a missing manager counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, such as mobile or ethernet, reports 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name at runtime; if it is not found the id is 0 and the
        // method returns 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 从 Context（可能是 ContextWrapper）中找到所属的 Activity，找不到返回 null
     */
    public static Activity scanForActivity(Context context) {
        // Follows getBaseContext down the wrapper chain until it reaches an Activity; a chain that
        // ends in a non-wrapper Context yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, so 28px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getScreenDpWidth(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Example: 1080px wide at density 2.75 is about 392.7dp.
        return dm.widthPixels / dm.density;
    }

    /**
     * SD卡（外部存储）是否可用
     */
    public static boolean checkSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdErrorString() {
        return "未检测到SD卡，请检查后重试";
    }

    /**
     * 搜索框输入过滤：去掉表情符号（代理对字符及 U+2600-U+27BF 的杂项符号）
     */
    public static InputFilter getInputFilter() {
        // The lambda implements InputFilter.filter; dest and its range are ignored, and only the
        // incoming text is checked.
        return (source, start, end, dest, dstart, dend) -> filter(source, start, end, false);
    }

    /**
     * 问题标题输入过滤：去掉表情符号，标题为单行，换行也去掉
     */
    public static InputFilter getQuestionInputFilter() {
        return (source, start, end, dest, dstart, dend) -> filter(source, start, end, true);
    }

    // null 表示接受原输入
    private static CharSequence filter(CharSequence source, int start, int end, boolean noLineBreak) {
        StringBuilder sb = new StringBuilder();
        boolean changed = false;
        // Only source from start to end is examined, and the returned builder replaces that range.
        // The surrogate test drops both halves of every character outside the Basic Multilingual
        // Plane, not only emoji.
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)
                    || (noLineBreak && (c == '\n' || c == '\r'))) {
                changed = true;
            } else {
                sb.append(c);
            }
        }
        // By the InputFilter contract, null keeps the input as typed. The builder is returned only
        // when something was dropped: "a\nb" with noLineBreak becomes "ab".
        return changed ? sb : null;
    }

    public static void hideInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token belongs to the whole window, so the keyboard hides whichever view
        // holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 弹出软键盘；在界面初始化时调用，窗口尚未获得焦点，所以稍作延迟
     */
    public static void showInputKeyboard(final View view, Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focusable flags are set first so that requestFocus can succeed on a view that was
        // not focusable.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.postDelayed(() -> imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT), 200);
    }
}
