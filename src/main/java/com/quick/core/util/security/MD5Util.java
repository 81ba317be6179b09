package com.quick.core.util.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	public static String authPassword(String key){
		String pass = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(key.getBytes());
			byte[] digestRs = md.digest();
			pass = bytes2Hex(digestRs).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			pass = "";
		}
		return pass;
	}
	
	public static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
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
			e.printStackTrace();
		}
		return md5code.toString();
	}

}
