/*
 * Hex-encoding helpers built on MessageDigest. authPassword returns an upper-case SHA-1 hex
 * string, and encryptionMD5 returns a lower-case MD5 hex string.
 */
package com.quick.core.util.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	public static String authPassword(String key){
		String pass = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(key.getBytes());
			pass = bytes2Hex(md.digest()).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			// An unavailable algorithm yields an empty string.
			pass = "";
		}
		return pass;
	}
	
	public static String bytes2Hex(byte[] bytes) {
		String hex = "";
		String byteHex = null;
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps the signed byte to 0..255, so byte -1 gives "ff" rather than
			// "ffffffff".
			byteHex = (Integer.toHexString(bytes[i] & 0xFF));
			// Pads single-digit values so each byte takes two characters, e.g. 0x0a gives "0a".
			if (byteHex.length() == 1) {
				hex += "0";
			}
			hex += byteHex;
		}
		return hex;
	}
	
	public static String encryptionMD5(byte[] plainText){
		StringBuilder md5code = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(plainText);
			byte[] digest = md.digest();
			for(int i=0; i<digest.length; i++){
				if(Integer.toHexString(0xFF & digest[i]).length() == 1)
					md5code.append("0").append(Integer.toHexString(0xFF & digest[i]));
				else
					md5code.append(Integer.toHexString(0xFF & digest[i]));
			}
		} catch (NoSuchAlgorithmException e) {
			// If the algorithm is missing, the builder stays empty and "" is returned.
			e.printStackTrace();
		}
		return md5code.toString();
	}

}
