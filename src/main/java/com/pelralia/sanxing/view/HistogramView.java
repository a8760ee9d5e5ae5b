/*
 * Draws an animated bar chart of 24 hourly columns over a white axis frame with five horizontal
 * gridlines, value labels on the left and hour labels along the bottom. setProgress stores the
 * target values and label set, then starts HistogramAnimation. Over 1000 ms the animation writes
 * progress scaled by elapsed time into aniProgress and posts a redraw, so onDraw grows each bar
 * from the axis. setText supplies per-column flags that decide whether a bar's number is printed
 * above it.
 */
package com.pelralia.sanxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.pelralia.sanxing.activity.R;

public class HistogramView extends View{  
    //坐标的纵          
    private String[] ySteps;
    //坐标的横 
    private String[] xWeeks;
    
    /**
     * Target values set by setProgress. The animation reads progress[i] for each of aniProgress's
     * 24 slots, so this array must hold at least 24 entries before the animation runs.
     */
    private int[] progress;  
    //动画效果可能需要用到上一状态的值  
    private int[] aniProgress;
      
    /**
     * Per-column flag read in onDraw for each of the 24 bars. Only entries equal to TRUE (1) print
     * the value above the bar, so any array passed to setText must have at least 24 entries.
     */
    private int[] text;
    private final  int TRUE=1;
    private Paint xLinePaint;  
    private Paint hLinePaint;  
    private Paint titlePaint;  
    private Paint paint;  
    private HistogramAnimation ani;  
    public HistogramView(Context context,AttributeSet attrs) {
    	super(context,attrs);
    	init(context,attrs);
    }
    
    public HistogramView(Context context) {        
        super(context);        
       
        init(context, null);    
    }  
    private void init(Context context, AttributeSet attrs) {
    	// Labels run from top to bottom. The first five sit on the five gridlines and the sixth
    	// lands on the x axis.
    	ySteps=new String[]{"12.5k","10k","7.5k","5k","2.5k","0"};
    	xWeeks=new String[]{"14:00","15:00","16:00","17:00","18:00","19:00","20:00","21:00",
        		"22:00","23:00","00:00","01:00","02:00","03:00","04:00","05:00","06:00",
        		"07:00","08:00","09:00","10:00","11:00","12:00","13:00"};
    	
        text=new int[24];
        aniProgress=new int[24];
        ani=new HistogramAnimation();  
    	// Bars reach their final height one second after setProgress.
    	ani.setDuration(1000);
    	
    	xLinePaint=new Paint();
        hLinePaint=new Paint();
        titlePaint=new Paint();
        paint=new Paint();
        xLinePaint.setColor(Color.WHITE);
        hLinePaint.setColor(Color.WHITE);
        titlePaint.setColor(Color.WHITE);
    }
    //是否显示数量
    public void setText(int[] text){
    	this.text=text;
    	postInvalidate();
    }
    
    /**
     * The new yStep labels only change the text. Bar height is not scaled by them: a value of 1000
     * always reaches the top gridline.
     */
    public void setProgress(int [] progress,String[] yStep){  
        this.progress=progress;
        this.ySteps=yStep;
        this.startAnimation(ani);
    }  
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	return super.onTouchEvent(event);
    }
  
    @SuppressLint("DrawAllocation")
	@Override    
    protected void onDraw(Canvas canvas) {    
        super.onDraw(canvas);  
          
        int width=getWidth();    
        // The bottom 100 px stay free for the hour labels, which are drawn at height + 30.
        int height=getHeight()-100;
        dip2px(getContext(), 50);  
        dip2px(getContext(), 10);    
        dip2px(getContext(), 50);   
        dip2px(getContext(), 320);    
        // Layout offsets are fixed pixel values
        int padLeft=50;
        int padTop=10;
        
        canvas.drawLine(padLeft, padTop, padLeft, height, xLinePaint);  
        canvas.drawLine(padLeft, height, width-padTop, height, xLinePaint); 
        // leftHeight spans from the top gridline at padTop*2 (20 px) down to the x axis and is
        // split into five equal bands.
        int leftHeight=height-padTop*2;
        //每段横线的高度  
        int hPerHeight=leftHeight/5;  
        //横线
        hLinePaint.setTextAlign(Paint.Align.CENTER) ;   
        for(int i=0;i<5;i++){ 
        	canvas.drawLine(padLeft, padTop*2+(i*hPerHeight), width-padTop, padTop*2+(i*hPerHeight), hLinePaint); 
        }
            
        //文字列
		titlePaint.setTextAlign(Paint.Align.RIGHT);  
		titlePaint.setTextSize(12);  
		titlePaint.setAntiAlias(true);    
		titlePaint.setStyle(Paint.Style.FILL);
		 
		 // Label i is placed at 20 + i*hPerHeight. For example, with leftHeight 400 the labels sit
		 // at 20, 100, 180, 260, 340 and 420, and 420 is the axis.
		 for(int i=0;i<ySteps.length;i++){
			 canvas.drawText(ySteps[i], padLeft-10, padTop*2+i*hPerHeight, titlePaint); 
		 }
		  int xStartLength=width-3*padTop; 
  	      // The width left after 30 px is cut into one more slot than there are labels. For
  	      // example, width 1080 gives 1050 / 25 = 42 px per column.
  	      int	xRowNumber =(xStartLength)/(xWeeks.length+1);
          
        //默认因为数据平均分配，每列间的间隔一样  
        for(int i=0;i<xWeeks.length;i++){ 
        
	  	    canvas.drawText(xWeeks[i], padLeft-4+(i+1)*xRowNumber, height+padTop+20, titlePaint); 
	  	    
        }
          
        if(aniProgress==null||aniProgress.length<=0){    
            return;    
        }    
          
        for(int i=0;i<aniProgress.length;i++){    
              
            int process=aniProgress[i];    
              
            paint.setAntiAlias(true);    
            paint.setStyle(Paint.Style.FILL);    
            paint.setTextSize(10);    
              
            paint.setColor(Color.parseColor("#6DCAEC"));  
              
            //画柱状图  
            Rect rect = new Rect();    
           
            // Each bar is 10 px wide and starts 25 px right of its column's slot edge.
            rect.left = (i+1)*xRowNumber+25;  
            rect.right = rect.left + 10;    
              
            // rh is the empty space above the bar. For example, leftHeight 400 and value 250 give
            // rh = 400 - 100 = 300, so the top is at 320 and the bar is 100 px tall.
            int rh=(int)(leftHeight-leftHeight*(process/1000.00));    
            rect.top = padTop*2+(rh);   
            rect.bottom = height;  
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.column);  
            canvas.drawBitmap(mBitmap, null, rect, paint);    
            if(text[i]==TRUE){
            	 canvas.drawText(process+"", (i+1)*xRowNumber, rect.top, paint);    
            }
        }  
          
    }    
     
    public static int dip2px(Context context, float dipValue){    
        float scale = context.getResources().getDisplayMetrics().density;    
        return (int)(dipValue * scale + 0.5f);    
    } 
    
    private class HistogramAnimation extends Animation{
    	@Override
    	protected void applyTransformation(float interpolatedTime, Transformation t) {
    		super.applyTransformation(interpolatedTime, t);
    		 // Before the end, each value is truncated to int, e.g. 999 at time 0.5 becomes 499.
    		 // The final frame copies the exact targets so the bars settle on the real values.
    		 if(interpolatedTime<1.0f){  
                 for(int i=0;i<aniProgress.length;i++){  
                     aniProgress[i]=(int)(progress[i]*interpolatedTime);  
                 }    
             }  
             else{  
                 for(int i=0;i<aniProgress.length;i++){  
                     aniProgress[i]=progress[i];  
                 }                  
             }  
              
             postInvalidate();  
    	}
    }    
}
