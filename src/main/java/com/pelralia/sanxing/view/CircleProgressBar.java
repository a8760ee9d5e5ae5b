/*
 * A touch-driven temperature dial. A point bitmap snaps to one of 15 positions, 22.5° apart, on a
 * circle of radius inner around the view center, and each position stands for an integer from 16
 * to 30. That integer is drawn in the middle with a ℃ label. onLayout derives the radius, center
 * and circle size from the width and places the point for the current value. During a touch,
 * getCirclePos maps the finger to a quadrant and angle and sets the point and value together. The
 * listener hears of a change only when the finger lifts, through setValue, while setDegree moves
 * the dial from code without notifying it.
 */
package com.pelralia.sanxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelralia.sanxing.activity.R;

public class CircleProgressBar extends View {

    private static final String TAG = "CircleProgressBar";
    private static final boolean DEBUG = true;

    private Paint mPaint = new Paint();
    private Paint mTextPaint = new Paint();

    private Drawable mBackgroundDrawable;
    private Bitmap mPointBitmap;
    private int pointWidth;

    private int mRadius;
    private int mStrokeWidth;
    private int mTextBaseLine;
    
    private int centerX, centerY;
    /**
     * Center of the drawn point bitmap in view pixels; onLayout, touch handling and setDegree
     * always change it together with value.
     */
    private int pointX=0, pointY=0;
    /**
     * Radius of the circle the point travels on; onLayout replaces this start value with a
     * fraction of mRadius.
     */
    private int inner = 330;
    private boolean enabled = false;
    /**
     * value is what the dial currently shows; firstValue is the last value reported to the
     * listener or set by setDegree. The two differ while a drag is in progress.
     */
    private int firstValue,value;
    private Paint paint =  new Paint();
    
    private OnValueChangeListener onValueChange;
    
    private int modeWidth, modeCenterY;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();

        mBackgroundDrawable = getResources().getDrawable(R.drawable.kedu3);
        mPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wendu_light_ico1);
        pointWidth = mPointBitmap.getWidth();
        // Both start equal, so nothing is reported until a drag ends on a value other than 26.
        firstValue = value = 26;

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(res.getDimension(R.dimen.sanxing_textview_size));
        mTextPaint.setColor(getResources().getColor(R.color.white));
        mTextPaint.setAntiAlias(true);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
        
        paint.setTextSize(res.getDimension(R.dimen.sanxing_textview_size2));
        paint.setColor(getResources().getColor(R.color.white));

        setLayerType(LAYER_TYPE_SOFTWARE, mPaint);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Both center coordinates come from half the width, so the height does not enter the dial
        // geometry.
        mRadius = (right - left) / 2;
        inner = (int) (mRadius * 0.45161292f);

        centerX = centerY = mRadius;

        final int width = getWidth();
        final int height = getHeight();
        mBackgroundDrawable.setBounds(0, 0, width, height);

        // text position
        Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
        int fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Centers the text box on mRadius: with top = -30 and bottom = 8, fontHeight is 38 and the
        // baseline is mRadius - 19 + 30 = mRadius + 11.
        mTextBaseLine = mRadius - fontHeight / 2 - fontMetrics.top;
        // inner has just changed, so the point is placed again from value; for 26 that is quadrant
        // 1 at 22.5°.
        int quadrant = getQuadrantByValue(value);
        float degree = getDegreeByValue(value);
        float[] pos = getPosByDegree(quadrant, degree);
        pointX = (int)pos[0];
		pointY = (int)pos[1];
		
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBackgroundDrawable.draw(canvas);
        
        Rect src = new Rect();
		src.left = 0;
		src.top = 0;
		// The source rectangle uses pointWidth for both sides, taking the bitmap as square.
		src.right = pointWidth;
		src.bottom = pointWidth;

		Rect dst = new Rect();
		// The bitmap is drawn 20 px inset on each side of its natural size; with pointWidth 80 it
		// becomes a 40 px square centered on pointX/pointY.
		dst.left = pointX - pointWidth / 2 + 20;
		dst.top = pointY - pointWidth / 2 + 20;
		dst.right = pointX + pointWidth / 2 - 20;
		dst.bottom = pointY + pointWidth / 2 - 20;
        
		canvas.drawBitmap(mPointBitmap, src, dst, null);
		
        // The number sits 20 px above the computed baseline, and the ℃ sign is drawn 20 px left of
        // center and pointWidth/2 below it.
        canvas.drawText(value + "", mRadius, mTextBaseLine - 20, mTextPaint);
        canvas.drawText("℃",mRadius - 20, mTextBaseLine + pointWidth / 2, paint);
    }
    
    public void setTouchEnabled(boolean flag) {
        enabled = flag;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is disabled, false is returned so the events go to other handlers.
        if (enabled) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();

            float[] pos = null;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Only touches inside the ring found by underRoller move the point; anywhere
                    // else the last snapped value stays.
                    if (underRoller(x, y)) {
                        pos = getCirclePos(x, y);
                        pointX = (int)pos[0];
						pointY = (int)pos[1];
                    }
                    attemptClaimDrag();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                	// The value reached by the drag is reported only here, on lift or cancel.
                	setValue(value);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (underRoller(x, y)) {
                        pos = getCirclePos(x, y);
                        pointX = (int)pos[0];
						pointY = (int)pos[1];
                    }
                    attemptClaimDrag();
                    break;
                default:
                    break;
            }
            invalidate();
            // Consuming the down event keeps MOVE and UP events coming to this view for the rest
            // of the gesture.
            return true;
        }
        return false;
    }
    
    /**
     * Stops the parent, such as a scroll container, from taking the gesture away mid-drag.
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
    
    /**
     * Converts the touch to coordinates with y pointing up (cY = centerY - y), takes the angle
     * from the horizontal as atan(|cY|/|cX|), and snaps it to the nearest 22.5° step. The point
     * position comes from getPosByDegree, and value is set as a side effect. For example, cX = 50
     * and cY = 50 give 45° in quadrant 1, so value is 25.
     */
    private float[] getCirclePos(float x,float y){
    	float[] pos = new float[2];
    	//四个象限以及边界的位置
    	//x+,y+   象限1
    	//x+,y-   象限4
    	//x-,y-   象限3
    	//x-,y+   象限2
    	float cX = x - centerX;
    	float cY = centerY - y;
    	//x轴，y轴上
    	if(cX == 0){
    		if(cY > 0){
    			pos[0] = x;
    			pos[1] = (mRadius - inner);
    			value = 23;
    		}
    		return pos;
    	}
    	if(cY == 0){
    		if(cX > 0){
    			pos[0] = (mRadius + inner);
    			pos[1] = mRadius;
    			value = 27;
    		}else if(cX < 0){
    			pos[0] = (mRadius - inner);
    			pos[1] = mRadius;
    			value = 19;
    		}
    		return pos;
    	}
    	//四个象限
    	float tan = Math.abs(cY) / Math.abs(cX);
    	float degree = (float)Math.toDegrees(Math.atan(tan));
    	float newDegree = 0;
    	// Lower left: the steeper the angle, the lower the value, from 19 at the horizontal down
    	// to 16. Angles near straight down stay at the 67.5° / 16 position, so the dial stops
    	// there instead of wrapping across the bottom.
    	if(getQuadrant(cX,cY) == 3){
    		//x-,y-   象限3
    		if(degree > 0 && degree <= 11.25f){
    			newDegree = 0;
    			value = 19;
    		}else if(degree > 11.25f && degree <= 33.75f){
    			newDegree = 22.5f;
    			value = 18;
    		}else if(degree > 33.75f && degree <= 56.25f){
    			newDegree = 45;
    			value = 17;
    		}else if(degree > 56.25f && degree <= 78.75f){	
    			newDegree = 67.5f;
    			value = 16;
    		}else if(degree > 78.25f && degree <= 90){
    			newDegree = 67.5f;
    			value = 16;
    		}
    		pos = getPosByDegree(3,newDegree);
    	}else if(getQuadrant(cX,cY) == 2){
    		//x-,y+   象限2
    		if(degree >= 0 && degree < 11.25f){
    			newDegree = 0;
    			value = 19;
    		}else if(degree >= 11.25f && degree < 33.75f){
    			newDegree = 22.5f;
    			value = 20;
    		}else if(degree >= 33.75f && degree < 56.25f){
    			newDegree = 45;
    			value = 21;
    		}else if(degree >= 56.25f && degree < 78.75f){
    			newDegree = 67.5f;
    			value = 22;
    		}else if(degree >= 78.75f && degree < 90){
    			newDegree = 90;
    			value = 23;
    		}
    		pos = getPosByDegree(2,newDegree);
    	}else if(getQuadrant(cX,cY) == 1){
    		//x+,y+   象限1 
    		if(degree > 78.75f && degree <= 90){	
    			newDegree = 90;
    			value = 23;
    		}else if(degree > 56.25f && degree <= 78.75f){	
    			newDegree = 67.5f;
    			value = 24;
    		}else if(degree > 33.75f && degree <= 56.25f){
    			newDegree = 45;
    			value = 25;
    		}else if(degree > 11.25f && degree <= 33.75f){
    			newDegree = 22.5f;
    			value = 26;
    		}else if(degree > 0 && degree <= 11.25f){
    			newDegree = 0;
    			value = 27;
    		}
    		pos = getPosByDegree(1,newDegree);
    	}else if(getQuadrant(cX,cY) == 4){
    		//x+,y-   象限4 
    		if(degree >= 0 && degree < 11.25f){	
    			newDegree = 0;
    			value = 27;
    		}else if(degree >= 11.25f && degree < 33.75f){
    			newDegree = 22.5f;
    			value = 28;
    		}else if(degree >= 33.75f && degree < 56.25f){
    			newDegree = 45;
    			value = 29;
    		}else if(degree >= 56.25f && degree < 78.75f){
    			newDegree = 67.5f;
    			value = 30;
    		}else if(degree >= 78.75f && degree < 90){
    			newDegree = 67.5f;
    			value = 30;
    		}
    		pos = getPosByDegree(4,newDegree);
    	}
    	return pos;
    }
    //根据value 获取四个象限
    private int getQuadrantByValue(int value){
    	// Values 19, 23 and 27 sit on axes and fall into the lower bucket; their angles, 0° or
    	// 90°, put them on the same spot either way. Values outside 16..30 fall back to quadrant
    	// 3.
    	int quadrant;
    	if(value >= 16 && value <= 19){
    		quadrant = 3;
    	}else if(value > 19 && value <= 23){
    		quadrant = 2;
    	}else if(value > 23 && value <= 27){
    		quadrant = 1;
    	}else if(value > 27 && value <= 30){
    		quadrant = 4;
    	}else{
    		quadrant = 3;
    	}
    	return quadrant;
    }
    //根据value 获取角度
    private float getDegreeByValue(int value){
    	// Angle inside the quadrant, measured from the horizontal; any unlisted value gets 22.5°.
    	float newDegree = 0;
    	switch (value) {
    	case 19:
		case 27:
			//x+ or x-，角度为0;
			newDegree = 0;
			break;
    	case 17:
		case 21:
		case 25:
		case 29:
			//角度为45
			newDegree = 45;
			break;
		case 16:
		case 22:
		case 24:
		case 30:
			//角度为67.5
			newDegree = 67.5f;
			break;
    	case 18:
		case 20:
		case 28:
		case 26:
			//象限内角度等差0,22.5，45，67.5，90
			newDegree = 22.5f;
			break;
		case 23:
			//y+ or y-，角度为90
			newDegree = 90;
			break;
		default:
			newDegree = 22.5f;
			break;
		}
    	return newDegree;
    }
    //根据象限+角度 获取坐标
    private float[] getPosByDegree(int quadrant,float newDegree) {
    	// Polar to screen coordinates: up and left are subtractions because screen y grows
    	// downward. With inner = 90 and 45°, dx = dy ≈ 63.6, so quadrant 1 gives (mRadius + 63.6,
    	// mRadius - 63.6). A quadrant outside 1..4 leaves (0, 0).
    	float newDy = (float) (inner * 1.0f * Math.sin(newDegree / 180 * Math.PI));
		float newDx = (float) (inner * 1.0f * Math.cos(newDegree / 180 * Math.PI));
		float pos[] = new float[2];
		if(quadrant == 3){
			//x-,y-   象限3
			pos[0] = mRadius - newDx;
			pos[1] = mRadius + newDy;
		}else if(quadrant == 2){
			//x-,y+   象限2
			pos[0] = mRadius - newDx;
			pos[1] = mRadius - newDy;
		}else if(quadrant == 1){
			//x+,y+   象限1 
			pos[0] = mRadius + newDx;
			pos[1] = mRadius - newDy;
		}else if(quadrant == 4){
			//x+,y-   象限4 
			pos[0] = mRadius + newDx;
			pos[1] = mRadius + newDy;
		}
		return pos;
	}
	//根据坐标系判断象限
	private int getQuadrant(float cX,float cY){
		if((cX < 0 && cY < 0)){
			//x-,y-   象限3
			return 3;
		}else if((cX < 0 && cY > 0)){
			//x-,y+   象限2
			return 2;
		}else if((cX > 0 && cY > 0)){
			//x+,y+   象限1 
			return 1;
		}else if((cX > 0 && cY < 0)){
			//x+,y-   象限4 
			return 4;
		}else {
			//x,y 非象限
			return 0;
		}
	}
	
    private void setValue(int value) {
        // With no listener set, firstValue is not updated. A repeat of the last reported value is
        // not sent again.
        if (onValueChange != null && firstValue != value) { 
            firstValue = value;
            onValueChange.valueChanged(value);
        }
    }
    
    /**
     * Accepts touches in a ring around the center: with mRadius 200, inner 90 and pointWidth 60, a
     * distance strictly between 60 and 200 qualifies.
     */
    private boolean underRoller(int x, int y) {
        boolean isUnderRoller = false;
        float cX = x - centerX;
    	float cY = centerY - y;
        if(cY <= 0){
        	if(cX == 0){
        		return isUnderRoller;
        	}
        	float tan = Math.abs(cY) / Math.abs(cX);
        	float degree = (float)Math.toDegrees(Math.atan(tan));
        }
        
        // The distance is truncated to an int before the ring test.
        int distance = (int) Math.sqrt((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y));
        Log.v(TAG, "distance=" + distance);
        if (distance > inner - pointWidth / 2 && distance < mRadius) {
        	System.out.println("1");
        	isUnderRoller = true;
        }
        return isUnderRoller;
    }
    
    
    public void setOnValueChangeListener(OnValueChangeListener l) {
        this.onValueChange = l;
    }

    public interface OnValueChangeListener {
        public void valueChanged(int value);
    }
    
    /**
     * 切换背景
     * @param index 等于1 使用kedu2 ; 否则使用kedu3
     */
    public void setBgBitmap(int index){
    	if(index == 1){
    		mBackgroundDrawable = getResources().getDrawable(R.drawable.kedu2);
    	}else{
    		mBackgroundDrawable = getResources().getDrawable(R.drawable.kedu3);
    	}
    	// Before layout the size is 0, but onLayout sets the bounds again on whichever drawable is
    	// current.
    	final int width = getWidth();
        final int height = getHeight();
        mBackgroundDrawable.setBounds(0, 0, width, height);
    	invalidate();
    }
    
    public void setPointColor(boolean air){
    	// Sets the color of the center number text. No redraw is requested, so the change appears
    	// on the next draw.
    	if(air){
    		mTextPaint.setColor(getResources().getColor(R.color.air_switch));
    	}else{
    		mTextPaint.setColor(getResources().getColor(R.color.about_bottom));
    	}
    }
    /**设置显示的度数
     */
    public void setDegree(int value){
    	// The position is computed from the raw argument before clamping. For 40, quadrant 3 and
    	// the default 22.5° put the point on the spot for 18, matching the 18 stored below. The
    	// listener is not called.
    	int quadrant = getQuadrantByValue(value);
		float degree = getDegreeByValue(value);
		float[] pos = getPosByDegree(quadrant, degree);
		pointX = (int)pos[0];
		pointY = (int)pos[1];
		if(value>=16 && value<=30){
			firstValue=value;
			this.value=value;
		}else{
			firstValue=18;
			this.value=18;
		}
		invalidate();
    }
}
