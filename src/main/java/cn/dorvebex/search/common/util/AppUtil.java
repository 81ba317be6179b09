/*
 * Reads the running app's own package data through PackageManager to give its version code and
 * name, whether any running task belongs to it, and the first signing certificate as bytes.
 * getVerCode and getVerName both go through getPackageInfo, which logs the NameNotFoundException
 * and returns null when the lookup fails. On that null they fall back to -1 and an empty string
 * instead of throwing.
 */
package cn.dorvebex.search.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.util.List;

/**
 * app相关的常用工具方法
 */
public class AppUtil {
    private static final String TAG = AppUtil.class.getName();

    /**
     * 获取app的版本号
     */
    public static int getVerCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? -1 :packageInfo.versionCode;
    }

    /**
     * 获取app的版本名称
     */
    public static String getVerName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" :packageInfo.versionName;
    }

    public static PackageInfo getPackageInfo(Context mContext) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo()时，发生异常:" + e.getMessage());
        }
        return packageInfo;
    }

    /**
     * 判断应用是否有正在运行的任务
     */
    public static boolean getIsAppRunning(Context context) {
        String MY_PKG_NAME = context.getPackageName();
        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 200 running tasks and returns true at the first one whose top or base
        // activity is in this package. It returns false when no task matches or the list is empty.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(200);
        for(ActivityManager.RunningTaskInfo info : taskInfos) {
            if(info.topActivity.getPackageName().equals(MY_PKG_NAME) ||
                    info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                return  true;
            }
        }
        return false;
    }

    /**
     * Shortcut that reads the signature of this app's own package.
     */
    private static byte[] getAppSign(Context context) {
        return getAppSign(context, context.getPackageName());
    }

    /**
     * 获取应用的签名信息
     * @param context		上下文
     * @param packageName	包名
     * @return				该应用的签名
     */
    private static byte[] getAppSign(Context context, String packageName) {

        byte[] sign = null;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signs = pkgInfo.signatures;
            // Keeps the first signature whose byte form is not null. With an empty signatures
            // array the loop never runs, so the result stays null.
            for (int i = 0; i<signs.length;i++) {
                Signature signature = signs[i];
                sign = signature.toByteArray();
                if (sign != null) break;
            }
        } catch (Exception e) {
            // Any failure, including an unknown package name, gives null instead of an exception.
            return null;
        }
        return sign;
    }
}
