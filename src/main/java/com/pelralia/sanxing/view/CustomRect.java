/*
 * Draws a single bar from the left edge whose length follows value against maxValue, and redraws
 * whenever either one changes.
 */
package com.pelralia.sanxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向柱条，长度 = value / maxValue 的宽度
 */
public class CustomRect extends View {

	private Paint paint = new Paint();
	private float maxValue;
	private float value;

	public CustomRect(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#2f9be0"));
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setValue(float value) {
		this.value = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (maxValue <= 0 || value <= 0) {
			return;
		}
		// Clamped to 1 so a value above the maximum fills the full width; for example, value 50,
		// max 200 and width 400 give a 100-pixel bar.
		float ratio = Math.min(value / maxValue, 1f);
		canvas.drawRect(0, 0, getWidth() * ratio, getHeight(), paint);
	}
}
