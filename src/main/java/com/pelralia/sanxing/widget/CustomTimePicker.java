/*
 * Adds nothing to TimePicker but the two-argument constructor that layout inflation calls.
 */
package com.pelralia.sanxing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * 定时页面的时间选择器：setIs24HourView、set/getCurrentHour、set/getCurrentMinute 用 TimePicker 自带的
 */
public class CustomTimePicker extends TimePicker {

	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
