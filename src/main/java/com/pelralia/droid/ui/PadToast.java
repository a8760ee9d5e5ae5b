/*
 * Builds but does not show a Toast whose whole view is the bugu_pad_toast layout with the text set
 * in its text view; the caller must call show(). With a custom view, the layout alone decides the
 * text size.
 */
package com.pelralia.droid.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.R;

/**
 * 平板上使用的大字体Toast
 */
public final class PadToast {

	public static Toast makeText(Context context, String text, int duration) {
		// A null parent is used because the Toast, not a view group, owns the inflated view.
		View view = LayoutInflater.from(context).inflate(R.layout.bugu_pad_toast, null);
		((TextView) view.findViewById(R.id.bugu_pad_toast_text)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}

}
