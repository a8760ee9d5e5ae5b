/*
 * Finds the code format of a learned IR code by searching it for each stored format's match
 * pattern. The first format whose pattern occurs wins, so the order the DAO returns decides which
 * format is chosen when several match.
 */
package com.pelralia.sanxing.utils;

import android.content.Context;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Formats;

/**
 * 智能匹配：由学习到的空调红外码找出码格式
 */
public final class IntelligenceStudyUtil {

	/**
	 * learnedHex为学习到的红外数据(十六进制)。返回第一个matchs特征码(十六进制)出现在其中的
	 * 空调码格式的fid，没有匹配时返回null
	 */
	public static String getID(Context ctx, String learnedHex) {
		String hex = learnedHex.toUpperCase();
		for (Formats f : new InfraredDeviceDao(ctx).getAllFormat(1)) {
			String m = f.getMatchs();
			// For example, matchs "aa, 5b" becomes "AA5B" before the search.
			if (!StringUtil.isEmpty(m) && hex.contains(m.replace(" ", "").replace(",", "").toUpperCase())) {
				return String.valueOf(f.getFid());
			}
		}
		return null;
	}

}
