/*
 * Checks runtime permissions, either by asking ContextCompat about each name or by reading the
 * results array from a permission request callback.
 */
package cn.dorvebex.android.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 运行时权限工具
 */
public class PermissionUtil {

    /**
     * 是否已获得全部权限
     */
    public static boolean checkSelfPermission(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array skips the loop and returns
        // true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限申请结果是否全部允许（结果为空，即申请被打断时，视为未允许）
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Unlike the empty input of checkSelfPermission, empty results count as denied.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
