/*
 * Formats a seconds timestamp with the given pattern in the device's default time zone.
 */
package cn.dorvebex.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 把秒级时间戳按 pattern（如 "yyyy-MM-dd"）格式化为本地时间
     */
    public static String intToString(int seconds, String pattern) {
        // 1000L widens to long before the multiply, so large second counts do not overflow int.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
