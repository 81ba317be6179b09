/*
 * Shows toast-style messages with TSnackbar on the Activity's root view, in the app's toast
 * colours and with an icon. Every overload funnels into the five-argument showSingletonShort. The
 * Context versions first find the hosting Activity through DeviceUtil.scanForActivity, and a null
 * icon enum defaults to INFO.
 */
package cn.dorvebex.search.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;

import com.trycatch.mysnackbar.TSnackbar;

/**
 * 美观样式Toast
 */
public class SnackbarUtil {

    // 显示Toast
    public static void showSingletonLong(Activity activity, String hint) {
        if (android.text.TextUtils.isEmpty(hint)) return;
        if (activity == null) return;
        // 0 为长显示
        int duration = 0;
        showSingletonText(activity, hint, duration);
    }

    /**
     * 替换原始Toast
     */
    public static void showSingletonShort(Activity activity, String hint) {
        showSingletonShort(activity, hint, SnackbarIconEnum.INFO);
    }

    public static void showSingletonShort(Context context, String hint) {
        Activity activity = DeviceUtil.scanForActivity(context);
        showSingletonShort(activity, hint, SnackbarIconEnum.INFO);
    }

    // 显示Toast
    public static void showSingletonText(Context context, String hint, int duration) {
        Activity activity = DeviceUtil.scanForActivity(context);
        // showSingletonText always uses the INFO icon and type 0, with the caller's duration.
        showSingletonShort(activity, hint, SnackbarIconEnum.INFO.getResIcon(), 0, duration);
    }

    // 显示Toast
    public static void showSingletonShort(Activity activity, String hint, SnackbarIconEnum snackbarIconEnum) {
        if (snackbarIconEnum == null) {
            snackbarIconEnum = SnackbarIconEnum.INFO;
        }
        showSingletonShort(activity, hint, snackbarIconEnum.getResIcon(), 0, -1);
    }

    // 显示Toast
    public static void showSingletonShort(Context context, String hint, SnackbarIconEnum snackbarIconEnum) {
        if (snackbarIconEnum == null) {
            snackbarIconEnum = SnackbarIconEnum.INFO;
        }

        Activity activity = DeviceUtil.scanForActivity(context);
        showSingletonShort(activity, hint, snackbarIconEnum.getResIcon(), 0, -1);
    }

    // 显示Toast
    public static void showSingletonShort(Activity activity, String hint, int resIcon, int type, int duration) {
        // An empty hint, or a Context that does not lead to an Activity, shows nothing and fails
        // silently.
        if (android.text.TextUtils.isEmpty(hint)) return;
        if (activity == null) return;

        //利用TSnackbar的toast样式
        TSnackbar snackbar = TSnackbar
                .make((ViewGroup) activity.findViewById(android.R.id.content).getRootView(), hint, duration, type);
        // Background and text colours come from app resources, so they follow the resource values
        // rather than the theme.
        snackbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.toast_bg_color));
        snackbar.setMessageTextColor(ContextCompat.getColor(activity, R.color.white));
        snackbar.addIcon(resIcon);
        snackbar.show();
    }
}
