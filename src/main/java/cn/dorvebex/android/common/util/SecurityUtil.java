/*
 * Hands MD5 hashing of a string straight to Md5Util without further processing.
 */
package cn.dorvebex.android.common.util;

import cn.dorvebex.search.common.util.Md5Util;

/**
 * 摘要工具
 */
public class SecurityUtil {

    /**
     * 小写十六进制 MD5，与 Md5Util.getMD5Value 相同
     */
    public static String getMD5(String str) {
        return Md5Util.getMD5Value(str);
    }
}
