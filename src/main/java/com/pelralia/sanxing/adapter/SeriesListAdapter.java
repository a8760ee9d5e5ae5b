/*
 * Adapts ModelShow items to LetterListAdapter by giving it each item's sort letter for grouping
 * and its display label as the row title.
 */
package com.pelralia.sanxing.adapter;

import android.content.Context;

import com.pelralia.sanxing.domain.ModelShow;

import java.util.List;

/**
 * 型号列表：每组第一行显示首字母
 */
public class SeriesListAdapter extends LetterListAdapter<ModelShow> {

	public SeriesListAdapter(Context ctx, List<ModelShow> list) {
		super(ctx, list);
	}

	@Override
	String letter(ModelShow model) {
		return model.getSortLetters();
	}

	@Override
	String title(ModelShow model) {
		return model.getM_label_show();
	}
}
