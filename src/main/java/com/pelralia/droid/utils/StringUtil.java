/*
 * String helpers for emptiness tests, MD5 hex digests, dotted version comparison, URL file names
 * and MAC formatting.
 */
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
		// Surrounding whitespace is ignored, but "{ }" with an inner space is not counted as
		// empty.
		return s.length() == 0 || s.equals("{}") || s.equals("[]") || s.equals("null");
	}

	/**
	 * UTF-8文本的MD5，32位小写十六进制
	 */
	public static String encodeMD5(String s) {
		try {
			// A 16-byte digest becomes 32 hex characters; any failure is rethrown unchecked, so
			// callers need no try block.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return ByteUtil.toHexString(md5).toLowerCase();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 点分版本号逐段按整数比较，缺少的段算0："1.10"高于"1.9"，"1.2.1"高于"1.2"。a高于b时大于0
	 */
	public static int compareVersion(String a, String b) {
		// split takes a regex, so the dot is escaped; a non-numeric segment such as "1.2b" throws
		// NumberFormatException.
		String[] x = a.split("\\."), y = b.split("\\.");
		int diff = 0;
		for (int i = 0; diff == 0 && i < Math.max(x.length, y.length); i++) {
			// "1.10" vs "1.9": segment 0 gives 1-1=0, segment 1 gives 10-9=1, the loop stops and
			// returns 1; "1.2" vs "1.2.1" reaches segment 2 with 0-1=-1.
			diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
		}
		return diff;
	}

	/**
	 * URL最后一个'/'之后的文件名
	 */
	public static String getFilename(String url) {
		// With no '/' lastIndexOf is -1, so the whole string comes back; a trailing '/' gives "".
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
			// An odd length leaves a one-character last group: "ABC" gives "AB:C"; an empty string
			// gives "".
			sb.append(s.substring(i, Math.min(i + 2, s.length())));
		}
		return sb.toString();
	}

}
