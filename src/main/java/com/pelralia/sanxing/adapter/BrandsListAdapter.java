/*
 * Gives LetterListAdapter each brand's sort letter as its section header and its name as the row
 * title.
 */
package com.pelralia.sanxing.adapter;

import android.content.Context;

import com.pelralia.sanxing.domain.Brands;

import java.util.List;

/**
 * 品牌列表：每组第一行显示首字母，品牌名去掉开头的 '#'
 */
public class BrandsListAdapter extends LetterListAdapter<Brands> {

	public BrandsListAdapter(Context ctx, List<Brands> list) {
		super(ctx, list);
	}

	@Override
	String letter(Brands brands) {
		return brands.getSortLetters();
	}

	@Override
	String title(Brands brands) {
		String name = brands.getBrandname();
		// Only one leading '#' goes: "#Foo" gives "Foo", "##Foo" gives "#Foo"; a null name stays
		// null.
		if (name != null && name.startsWith("#")) {
			name = name.substring(1);
		}
		return name;
	}
}
