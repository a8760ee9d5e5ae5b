/*
 * Row callbacks for checkbox toggles and edit selection, each keyed by list position.
 */
package com.pelralia.sanxing.listener;

/**
 * 列表中可选框的点击事件
 */
public interface OnClickCheckBoxListener {

	void onCheckBoxClicked(boolean checked, int position);

	void onCheckEditIndex(int position);

}
