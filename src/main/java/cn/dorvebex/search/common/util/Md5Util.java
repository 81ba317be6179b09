/*
 * Produces lowercase hex MD5 digests, used by SignUtil for API signatures, and random lowercase
 * alphanumeric strings.
 */
package cn.dorvebex.search.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * MD5 工具类
 */
public class Md5Util {
    /**
     * MD5加密
     */
    public static String getMD5Value(String data) {
        // Each digest byte is masked to 0..255 and written as two hex digits. For example, -1
        // gives "ff" and 10 gives "0a", so the result is always 32 characters. getBytes uses the
        // platform default charset. A null data throws, and null is returned only when MD5 is
        // unavailable.
        StringBuffer sb = new StringBuffer();
        try {
            // 创建具有指定算法名称的信息摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
            md.update(data.getBytes());
            // 进行哈希计算并返回结果
            byte[] result = md.digest();
            for (byte byte1 : result) {
                // 将整数转换为十六进制
                int temp = byte1 & 0xff;
                String str = Integer.toHexString(temp);
                if (str.length() == 1) {
                    sb.append("0").append(str);
                } else {
                    sb.append(str);
                }
            }
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return sb.toString();
    }

    public static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        // A length of zero or less yields "". Each character is drawn uniformly from the 36
        // symbols in base using java.util.Random.
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }
}
