/*
 * Masks email addresses and phone numbers for display by regex replacement; a null input gives
 * null.
 */
package cn.dorvebex.android.common.util;

/**
 * 敏感信息脱敏显示
 */
public class DesensitizationUtil {

    /**
     * 邮箱只显示首字符和 @ 之后部分，如 abcdef@x.com -> a****@x.com；不是邮箱格式时原样返回
     */
    public static String emailEncrypt(String email) {
        return email == null ? null : email.replaceAll("^(.)[^@]*(@.+)$", "$1****$2");
    }

    /**
     * 手机号隐藏中间四位，如 13812345678 -> 138****5678；不是 11 位数字时原样返回
     */
    public static String mobilePhoneEncrypt(String mobile) {
        return mobile == null ? null : mobile.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
    }
}
