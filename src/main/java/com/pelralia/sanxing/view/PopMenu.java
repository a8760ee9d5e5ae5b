/*
 * Builds a dropdown list inside a PopupWindow. The constructor inflates the layout and wires an
 * ArrayAdapter to a list that addItems appends to. The caller registers its click listener on the
 * ListView, and showAsDropDown places the window below an anchor view, shifted down by a dimension
 * resource.
 */
package com.pelralia.sanxing.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelralia.sanxing.activity.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 下拉菜单：在锚点下方弹出一列文字，点击时报告所点的位置
 */
public class PopMenu {

	/**
	 * The backing list handed to the adapter, so items added here appear once the adapter is
	 * notified.
	 */
	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private PopupWindow popupWindow;
	private int yoff;

	public PopMenu(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, itemList);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(view,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要背景，点外面才能关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		yoff = context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff);
	}

	public void addItems(String[] items) {
		// Appends in order and keeps duplicates; a null array throws from Arrays.asList.
		itemList.addAll(Arrays.asList(items));
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View parent) {
		// There is no horizontal shift; the vertical shift is yoff pixels, read once in the
		// constructor.
		popupWindow.showAsDropDown(parent, 0, yoff);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
