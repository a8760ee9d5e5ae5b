/*
 * Turns Chinese text into pinyin through pinyin4j with one shared lowercase, toneless output
 * format, giving either the full spelling or one letter per character. Both walk the string char
 * by char and keep as it is any char the lookup rejects.
 */
package com.pelralia.sanxing.widget;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（交给 pinyin4j），非汉字原样保留
 */
public class CharacterParser {

	/**
	 * An eager singleton, so the format is configured once before any call.
	 */
	private static CharacterParser instance = new CharacterParser();

	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü comes out as the letter v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 全拼，例如 "格力" -> "geli"
	 */
	public String getSpelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String py = toPinyin(c);
			sb.append(py == null ? String.valueOf(c) : py);
		}
		return sb.toString();
	}

	/**
	 * 首字母缩写，例如 "格力" -> "gl"
	 */
	public String getFirstSpell(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String py = toPinyin(c);
			// For "格力" the two readings give "gl"; a char with no reading, such as 'A', is
			// appended unchanged.
			sb.append(py == null ? c : py.charAt(0));
		}
		return sb.toString();
	}

	// 多音字取第一个读音；不是汉字返回 null
	private synchronized String toPinyin(char c) {
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (all != null && all.length > 0 && all[0].length() > 0) {
				return all[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
		}
		return null;
	}
}
