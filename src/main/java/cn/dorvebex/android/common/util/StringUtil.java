/*
 * String helpers for validation, query-string lookup and comma joining. listToString and
 * stringToList form a pair through the shared separator.
 */
package cn.dorvebex.android.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import cn.dorvebex.search.common.util.Md5Util;

/**
 * 字符串工具
 */
public class StringUtil {
    // listToString / stringToList 使用同一个分隔符
    private static final String SEPARATOR = ",";
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 只保留汉字（姓名输入）
     */
    public static String filterChinese(String str) {
        // Keeps only characters in U+4E00..U+9FA5, so "张三abc" becomes "张三"; a null input throws.
        return str.replaceAll("[^\\u4E00-\\u9FA5]", "");
    }

    public static String getRandomString(int length) {
        return Md5Util.getRandomString(length);
    }

    /**
     * 取 url 查询串中 key 的值，没有时返回 null
     */
    public static String getUrlParamValue(String url, String key) {
        // Only the text between the first '?' and the '#' after it is searched, and values come
        // back as written, without URL decoding.
        int q = url.indexOf('?');
        if (q < 0) {
            return null;
        }
        int hash = url.indexOf('#', q);
        String query = hash < 0 ? url.substring(q + 1) : url.substring(q + 1, hash);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no key such as "=v" and pairs without '='; the first match
            // wins, so in "?a=1&a=2" key a gives "1".
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    public static String listToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            // An element that contains a comma cannot be restored by stringToList, which would
            // split it into several entries.
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    public static List<String> stringToList(String str) {
        if (str == null || str.isEmpty()) {
            // Empty input gives an empty list rather than the single empty entry that split would
            // return.
            return new ArrayList<>();
        }
        // Limit -1 keeps trailing empty entries: "a,,b," gives [a, "", b, ""]. Copying into a new
        // ArrayList makes the result resizable, unlike Arrays.asList.
        return new ArrayList<>(Arrays.asList(str.split(SEPARATOR, -1)));
    }
}
