/*
 * Draws a dial gauge: a background drawable scaled to the view width and a pointer drawable
 * rotated about the view's top-centre square point. The drawables and scale come only from XML
 * attributes, so a meter built in code draws nothing. onLayout sets the text paints and both
 * drawables' bounds; onDraw paints the background, an optional value with a "W" caption under the
 * centre, then the rotated pointer. setScale changes the text without a redraw, so call it before
 * setDegree, which posts one.
 */
package com.pelralia.sanxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.R;

public class Meter extends View { 
	
	private Drawable mBackgroundDrawable;  
	private Drawable mPointerDrawable;  
	private int mRadius;
	private int mEndDegree = 0;
	/**
	 * Value that maps to the full 240 degree sweep; the attribute default is 20.
	 */
	private int mScale = 0; 

	private int BackgroundDrawableWidth = 0;  
	private int BackgroundDrawableHeight = 0;
	private int correction = 0;
	private int pointerWidth;
	private int pointerHeight;
	private int centerX;
	private int centerY;
	private String value;
	private Paint paint = new Paint();
	private Paint wPaint = new Paint();

	public Meter(Context context, AttributeSet attrs) {  
		super(context, attrs);  
        TypedArray a = context.getTheme().obtainStyledAttributes(  
        		attrs,  
                R.styleable.MeterLayout,  
                0, 0);  
        try { 
        	mBackgroundDrawable = a.getDrawable(R.styleable.MeterLayout_meter_background_drawable);
        	mPointerDrawable = a.getDrawable(R.styleable.MeterLayout_meter_point_drawable);
            BackgroundDrawableWidth = a.getInt(R.styleable.MeterLayout_meter_background_drawable_width, 100);
            BackgroundDrawableHeight = a.getInt(R.styleable.MeterLayout_meter_background_drawable_height, 100);
            // Without attributes the background aspect is 100 by 100 and the scale is 20.
            mScale = a.getInt(R.styleable.MeterLayout_meter_scale, 20);
        } finally {  
            a.recycle();  
        }  
	}
	
	public Meter(Context context) {  
        this(context, null);  
    } 
	
	@Override  
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){  
        super.onLayout(changed, left, top, right, bottom);
        // A meter made in code gets no attributes, so it has no drawables to place or draw.
        if (mBackgroundDrawable == null || mPointerDrawable == null) {
        	return;
        }

    	paint.setColor(getResources().getColor(R.color.sanxing_tv_color));
    	wPaint.setColor(getResources().getColor(R.color.black));
		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.CENTER);
		wPaint.setTextSize(45);
		wPaint.setTextAlign(Paint.Align.CENTER);
    	
		mRadius = (right - left) / 2;
		// The centre is half the width from both the left and top edges, so the pivot sits at the
		// centre of the top square of the view.
		centerX = centerY = mRadius;
  
		// Background keeps its aspect ratio at the view's width
		final int resizeLayoutWidth = getWidth();
		// Height keeps the attributes' aspect ratio. For example, view width 600 with attributes
		// 100 by 80 gives 80 * 600 / 100 = 480.
		final int resizeLayoutHeight = BackgroundDrawableHeight * resizeLayoutWidth / BackgroundDrawableWidth;
		mBackgroundDrawable.setBounds(0, 0, resizeLayoutWidth, resizeLayoutHeight);
		
		pointerWidth = mPointerDrawable.getIntrinsicWidth();
		pointerHeight = mPointerDrawable.getIntrinsicHeight();

		// The pointer is placed so its pivot lies 4/5 across and 3/10 down the image. For example,
		// a 50 by 100 image gets bounds centre-40, centre-30, centre+10, centre+70.
		mPointerDrawable.setBounds(centerX - (pointerWidth * 4 / 5), centerY - (pointerHeight * 3 / 10),
				centerX + (pointerWidth * 1 / 5), centerY + (pointerHeight * 7 / 10));
	}	
	
	@Override  
    protected void onDraw(Canvas canvas) {  
		if (mBackgroundDrawable == null || mPointerDrawable == null) {
			return;
		}
		mBackgroundDrawable.draw(canvas);
		
		if(!StringUtil.isEmpty(value)) {
			canvas.drawText(value, centerX, centerY + pointerHeight, paint);
			canvas.drawText("W", centerX, centerY + pointerHeight + (pointerWidth * 2 / 10), wPaint);
		}
		
		// save and restore limit the rotation to the pointer, so later drawing is not turned.
		canvas.save();
		canvas.rotate(mEndDegree, centerX,centerY);
		mPointerDrawable.draw(canvas);
		canvas.restore();
	}

	// Maps the value onto a 240 degree sweep of the pointer
	public void setDegree(int num) {
		if (num < 0)
			num = 0;
		else if (num > mScale)
			num = mScale;
		// The input is clamped to 0..mScale. For example, scale 20 and num 5 give 5 * 240 / 20 =
		// 60 degrees, while num 25 clamps to 240.
		mEndDegree = num * 240 / mScale;
		invalidate();
	}
	
	public void setScale(String scale) {
		// Only stores the text; it shows on the next redraw, such as the one setDegree posts.
		value = scale;
	}
}
