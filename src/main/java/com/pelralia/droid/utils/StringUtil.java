package com.pelralia.droid.utils;

import java.security.MessageDigest;

/**
 * 字符串工具
 */
public final class StringUtil {

	/**
	 * null或空字符串返回true
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * null、空字符串或空的JSON文本("{}"、"[]"、"null")返回true，不解析JSON
	 */
	public static boolean isEmptyJson(String json) {
		if (json == null) {
			return true;
		}
		String s = json.trim();
		return s.length() == 0 || s.equals("{}") || s.equals("[]") || s.equals("null");
	}

	/**
	 * UTF-8文本的MD5，32位小写十六进制
	 */
	public static String encodeMD5(String s) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return ByteUtil.toHexString(md5).toLowerCase();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * URL最后一个'/'之后的文件名
	 */
	public static String getFilename(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * "ACCF23A1B2C3" -> "AC:CF:23:A1:B2:C3"
	 */
	public static String toMac(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i += 2) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(s.substring(i, Math.min(i + 2, s.length())));
		}
		return sb.toString();
	}

}
