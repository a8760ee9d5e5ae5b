/*
 * Draws one vertical bar whose height is value/maxValue of the available height, over a baseline
 * with the displayMode text beneath it. The available height is known only after layout, so
 * setHeightTask polls until the view has a height. initHeight then either starts a thread that
 * sends a message every 20 ms, on which the handler raises the bar one step, or jumps straight to
 * the final height. RECT_HEIGHT and PADDING_TOP are static, so all instances share them, and each
 * instance's init and initHeight overwrite what the others draw with.
 */
package com.pelralia.sanxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ConfigurationView extends View{
	
	private final static String TAG = ConfigurationView.class.getSimpleName();
	
	private static float RECT_HEIGHT = 0f; 		//矩形最大高度
	private static int PADDING_TOP = 30; 		//顶部预留空间
	
	/**
	 * Y of the bar's top, without PADDING_TOP: equal to RECT_HEIGHT means an empty bar, and
	 * smaller values mean a taller bar.
	 */
	private float endHeight = RECT_HEIGHT;		
	
	private float value = 0.0f;
	
	private Paint linePaint,linePaint2,paint;
	private Paint font_Paint;
	
	public float maxValue  ;
	
	private String displayMode = "%"  ;
	
	private boolean mode = false;
	
	/**
	 * Keeps the animation thread looping; the handler clears it once the target height is reached.
	 */
	private boolean display = true;
	
	private boolean animMode = true;
	
	private boolean scaleShown = true;

	public ConfigurationView(Context context, float value,String displayMode,boolean mode,float maxValue) {
		super(context);
		
		this.value = value; 
		this.displayMode = displayMode;
		this.mode = mode;
		this.maxValue = maxValue;
		init(context);
		invalidate();
	}

	public ConfigurationView(Context context,int value,String displayMode,float maxValue) {
		super(context);
		
		this.value = value; 
		this.displayMode = displayMode;
		this.maxValue = maxValue;
		init(context);
		invalidate();
	}
	
	public ConfigurationView(Context context,int value,String displayMode,boolean mode,boolean animMode, float maxValue) {
		super(context);
		
		this.value = value; 
		this.displayMode = displayMode;
		this.mode = mode;
		this.animMode = animMode;
		this.maxValue = maxValue;
		init(context);
		invalidate();
	}
	
	private static int dp2px(Context context,int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(density * dp);
	}
	
	public void setScaleShown(boolean flag) {
		scaleShown = flag;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float viewWidth = getWidth();
		
		// The bar takes the middle two thirds.
		float width = viewWidth / 1.5f;
		float height = RECT_HEIGHT;
		
		canvas.drawRect((viewWidth - width) / 2, endHeight + PADDING_TOP, (viewWidth + width) / 2, height + PADDING_TOP, this.paint);
		canvas.drawLine(0, RECT_HEIGHT + PADDING_TOP, viewWidth, RECT_HEIGHT + PADDING_TOP, linePaint);
		if (scaleShown) {
			Paint.FontMetrics fontMetrics = font_Paint.getFontMetrics();
			// Subtracting fontMetrics.top, which is negative, puts the top of the text at the
			// baseline, so the label hangs just below it.
			canvas.drawText(displayMode, (int) viewWidth / 2, RECT_HEIGHT - fontMetrics.top + PADDING_TOP, font_Paint);
		}
	}
	
	private void init(Context context) {
		
		paint = new Paint();
		paint.setColor(0xff8a8a8a);
		
		font_Paint = new Paint();
		font_Paint.setARGB(255, 66, 66, 66);
		font_Paint.setTextSize(20);
		font_Paint.setTextAlign(Paint.Align.CENTER);
		font_Paint.setColor(context.getResources().getColor(android.R.color.darker_gray));
		linePaint = new Paint();
		linePaint.setColor(context.getResources().getColor(android.R.color.darker_gray));
		linePaint.setStrokeWidth(2);
		
		linePaint2 = new Paint();
		linePaint2.setColor(context.getResources().getColor(android.R.color.black));
		
		// Overwrites the shared padding with 10dp in pixels.
		PADDING_TOP = dp2px(context,10);
		
		handler.post(setHeightTask);
	}
	
	private void initHeight(int height) {
		// The strip below the baseline is left for the label.
		RECT_HEIGHT = height - PADDING_TOP - Math.round(27 * getResources().getDisplayMetrics().density); //预留27dp
		
		endHeight = RECT_HEIGHT;
		if (animMode) {
			// A Thread starts only once. setHeightTask calls this once per view.
			thread.start();
		} else {
			display = false;
			// Float division: with RECT_HEIGHT 300, value 50 and maxValue 100, the top lands at
			// 150. A maxValue of 0 throws nothing but gives a non-finite height.
			endHeight = RECT_HEIGHT * (1 - value / maxValue) ;
			invalidate();
		}
	}
	
	public void toInvalidate() {
		invalidate();
	}
	
		    
	private Runnable setHeightTask = new Runnable() {
		
		@Override
		public void run() {
			if (getHeight() > 0) {
				initHeight(getHeight());
			} else {
				// Not laid out yet, so this retries every 100 ms until a height exists.
				handler.postDelayed(setHeightTask, 100);
			}
		}
	};
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the view and
	 * handleMessage can call invalidate there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// this.invalidate() 必须是本方法，不能是刷新handler
			if (msg.what == 1 && endHeight > RECT_HEIGHT * (1 - value/maxValue )) {
				// Each step is 1/150 of the final bar height. With RECT_HEIGHT 300, value 50 and
				// maxValue 100, that is 1 px per message, so about 150 messages at 20 ms, roughly
				// 3 s.
				endHeight = endHeight - (RECT_HEIGHT * value)/maxValue / 150 ;
			} else {
				display = false;
			}
			
			invalidate();
		};
	};
	
	private Thread thread = new Thread() {
		
		public void run() {
			// Ends when the handler clears display or the thread is interrupted.
			while (!currentThread().isInterrupted() && display) {
				Message msg = new Message(); 
				msg.what = 1;
				handler.sendMessage(msg);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					System.err.println("InterruptedException！线程关闭");
					// Restores the interrupt flag that sleep cleared, so the loop condition sees
					// it and exits.
					interrupt();
				}
			}
		};
	};
	
	
	
	/**
     * Drawable转换成Bitmap
     * 
     * @param drawable
     *            Drawable对象
     * @return 转换成功的Bitmap对象
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Fails for drawables without an intrinsic size (-1). The drawable fills the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        // Drawables that are not opaque get ARGB_8888 so alpha is kept, and opaque ones use
        // RGB_565. The drawable is then painted into the bitmap through this canvas.
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
	
}
