/*
 * Converts between bytes and hex text, big-endian short and int byte arrays, single bits and
 * binary text. The paired helpers invert each other: toHexString(parseHexStringToArray("0A0B"))
 * gives "0A0B", and toInt(fromInt(n)) gives n.
 */
package com.pelralia.droid.utils;

/**
 * 字节工具：多字节数值一律高位在前(BIG-ENDIAN)，位序号0为最低位
 */
public final class ByteUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 每个字节两位大写十六进制，无分隔符
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(toHexString(b));
		}
		return sb.toString();
	}

	public static String toHexString(byte b) {
		// The shifted value is masked because a negative byte sign-extends: for (byte)0xDA, b >> 4
		// is -3, and & 0x0F leaves 13, giving 'D'.
		return "" + HEX[(b >> 4) & 0x0F] + HEX[b & 0x0F];
	}

	/**
	 * "DA" -> (byte)0xDA
	 */
	public static byte parseHexString(String s) {
		// Parsing as int then narrowing lets "FF" become -1; values above "FF" wrap silently, and
		// a non-hex character throws NumberFormatException.
		return (byte) Integer.parseInt(s, 16);
	}

	/**
	 * 偶数长度的十六进制字符串转为字节数组
	 */
	public static byte[] parseHexStringToArray(String s) {
		// An odd length drops the last character: "ABC" gives the single byte 0xAB.
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = parseHexString(s.substring(i * 2, i * 2 + 2));
		}
		return bytes;
	}

	public static byte[] fromShort(short n) {
		return new byte[] { (byte) (n >> 8), (byte) n };
	}

	public static byte[] fromInt(int n) {
		return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
	}

	public static short toShort(byte[] b) {
		// Each byte is masked to 0..255 before shifting so a negative low byte does not fill the
		// high bits with ones: {0x01, 0xFF} gives 511, not -1.
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}

	public static int toInt(byte[] b) {
		// Fewer than four bytes throws ArrayIndexOutOfBoundsException; bytes after the fourth are
		// ignored.
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/**
	 * 第i位(0为最低位)是否为1
	 */
	public static boolean getBit(byte b, int i) {
		// Only the lowest bit after the shift is tested, so sign extension does no harm:
		// getBit((byte)0x80, 7) is true.
		return ((b >> i) & 1) == 1;
	}

	public static byte setBit(byte b, int i, boolean value) {
		// 1 << i is an int, so for i from 8 to 31 the narrowed result equals b; setBit((byte)0x00,
		// 3, true) gives 0x08.
		return value ? (byte) (b | (1 << i)) : (byte) (b & ~(1 << i));
	}

	/**
	 * "10000101" -> (byte)0x85，高位在前
	 */
	public static byte parseBinaryString(String s) {
		// "10000101" parses to 133, which narrows to 0x85 (-123); more than eight digits wrap.
		return (byte) Integer.parseInt(s, 2);
	}

	public static boolean isEmpty(byte[] bytes) {
		return bytes == null || bytes.length == 0;
	}

}
