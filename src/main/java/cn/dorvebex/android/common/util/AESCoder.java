/*
 * Encrypts UTF-8 text with AES under the fixed key and returns the cipher bytes as single-line
 * Base64, or null on any failure.
 */
package cn.dorvebex.android.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密（AES/ECB/PKCS5Padding，结果 Base64）
 */
public class AESCoder {
    // 占位密钥（16 字节），发布时换成与服务端约定的密钥
    private static final String KEY = "YOUR_AES_KEY_16B";

    /**
     * 加密 UTF-8 文本，返回 Base64（不换行）；失败时返回 null
     */
    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is the UTF-8 bytes of KEY; AES accepts only 16, 24 or 32 bytes, otherwise
            // init throws and the catch returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            // A null content also throws here and ends in null.
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
