/*
 * Adapts an array of strings for a wheel, showing every item in 24-size sans-serif text and
 * colouring one chosen index. getItem records which index is being built before delegating to
 * ArrayWheelAdapter, so that configureTextView can tell whether that view belongs to the chosen
 * index.
 */
package com.pelralia.droid.ui.wheel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Date wheel array adapter
 */
public class DateArrayAdapter extends ArrayWheelAdapter<String> {
    // Index of current item
	int currentItem;
	// Index of item to be highlighted
	int currentValue = -1;
	
	/**
	 * Constructor
	 * @param context the current context
	 * @param items the items
	 * @param current the index of current
	 */
	public DateArrayAdapter(Context context, String[] items, int current) {
		super(context, items);
		// The index given here is the one shown in the highlight colour; the two-argument
		// constructor leaves it at -1, so nothing is highlighted.
		currentValue=current;
		setTextSize(24);
	}
	
	public DateArrayAdapter(Context context, String[] items) {
		super(context, items); 
		setTextSize(24);
	}
	
	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		// -1 means no highlight. Otherwise only the view whose index matches currentValue is
		// coloured.
		if (currentValue!=-1 && currentItem==currentValue) {
			view.setTextColor(0xFF0000F0);
		}
		view.setTypeface(Typeface.SANS_SERIF);
	}
	
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Set before the super call so that configureTextView, if it runs while this item is
		// built, compares against this index.
		currentItem=index;
		return super.getItem(index, cachedView, parent);
	}
}
