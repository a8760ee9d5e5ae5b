/*
 * Plots one or more Lines of LinePoints, scaled to the shared min/max of all points, and handles
 * taps on their points. onDraw works in passes: gridlines, a vertical guide through each point,
 * coloured segments, then point circles with name labels. The circle pass also stores a touch Path
 * and Region on each point. onTouchEvent hit-tests those shapes: a press selects a point and a
 * release reports it to OnPointClickedListener. The selected point can then show a tip bubble with
 * its value, unit and optionally the line's device name. Mutators set shouldUpdate and post a
 * redraw.
 */
package com.pelralia.sanxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelralia.sanxing.activity.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * This view draws a graph when given a set of {@link Line}s. This class should
 * be reused by calling removeAllLines and addLine or addLine2.
 */
public class LineGraph extends View {

	/**
	 * List order defines both the line index sent to the listener and the global point numbering
	 * used for selection.
	 */
	private ArrayList<Line> lines = new ArrayList<Line>();
	private int padding;/** The padding for this view. */
	private int lineWidth;/** Width of the line when we draw it */
	private int pointRadius;/** Radius of the point we draw */
	private Paint paint = new Paint();/** The Paint that is used for canvas drawing operations */
	private float minY = 0; // useful for keeping track of Y values
	private float minX = 0; // useful for keeping track of X values

	private float maxY = 0; // useful for keeping track of Y values
	private float maxX = 0; // useful for keeping track of X values

	/** Whether the Y range was set by the user. */
	private boolean isMaxYUserSet = false;
	private int lineToFill = -1;
	/**
	 * Position of the selected point, counted across all points of all lines in list order; -1
	 * means nothing is selected.
	 */
	private int indexSelected = -1;
	private boolean shouldUpdate = false;
	/**
	 * fullImage is never assigned here, so onDraw repaints on every call.
	 */
	private Bitmap fullImage;
	
	private int textSize;/** Size of the text in pixels*/
	private int selectRadius;/**  Size If the point selected Radius*/
	
	private boolean mShowTip;
	private boolean mShowName;
	private OnPointClickedListener listener;
	/** Decimal format for pesky doubles */
	private DecimalFormat df;
	
	private Drawable mdrawable;
	
	/** Colors of the lines */
	private int[] mColors;
	
	private String unit;
	
	/**
	 * Split index for colouring. The default Integer.MAX_VALUE keeps every point in the first
	 * colour set.
	 */
	private int mSubValue = Integer.MAX_VALUE;
	
	
	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public LineGraph(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		// show_tip enables the value tip and show_device_name adds the device name to it. Both
		// default to false.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineGraph);
		mShowTip = false;
		mShowName = false;
		
		if (a.hasValue(R.styleable.LineGraph_show_tip)) {
			mShowTip = a.getBoolean(R.styleable.LineGraph_show_tip, false);
		}
		if(a.hasValue(R.styleable.LineGraph_show_device_name)){
			mShowName = a.getBoolean(R.styleable.LineGraph_show_device_name, false);
		}
		
		mdrawable = context.getResources().getDrawable(R.drawable.tips_back);
		// The colour array is used in two halves. Line i (for i below half the length) draws
		// points before mSubValue in mColors[half + i].
		mColors = getResources().getIntArray(R.array.line_colors);
		
		final float scale = context.getResources().getDisplayMetrics().density;
		// Sizes are converted from dp to px with rounding. For example, density 2.0 gives padding
		// (int)(60 + 0.5) = 60 px.
		padding = (int) (30 * scale + 0.5f);
		lineWidth = (int) (2 * scale + 0.5f);
		pointRadius = (int) (4 * scale + 0.5f);
		textSize = (int)(15 * scale + 0.5f);
		selectRadius = (int)(15 * scale + 0.5f);
		df = new DecimalFormat("#0.0");
	}
	
	public void setUnit(String unit){
		this.unit = unit;
	}
	
	/**
	 * Remove all lines. This will force it to recompute min/max Y/x
	 */
	public void removeAllLines() {
		// Clearing the selection keeps a stale index from pointing into the new data.
		indexSelected = -1;
		while (lines.size() > 0)
			lines.remove(0);
		shouldUpdate = true;
		this.postInvalidate();
	}

	public void addLine(Line line) {
		// Replaces every existing line, so the view shows only this one.
		removeAllLines();
		lines.add(line);
		shouldUpdate = true;
		this.postInvalidate();
	}

	public void addLine2(Line line) {
		// Appends without clearing, for drawing several lines together.
		lines.add(line);
		shouldUpdate = true;
		this.postInvalidate();
	}

	public ArrayList<Line> getLines() {
		return lines;
	}

	public void setLineToFill(int indexOfLine) {
		lineToFill = indexOfLine;
		shouldUpdate = true;
		this.postInvalidate();
	}

	public int getLineToFill() {
		return lineToFill;
	}
	
	public void setLines(ArrayList<Line> lines) {
		// The list is swapped without setting shouldUpdate or posting a redraw, so the caller must
		// invalidate.
		this.lines = lines;
	}

	public Line getLine(int index) {
		return lines.get(index);
	}

	public int getSize() {
		return lines.size();
	}

	/**
	 * Use this to reset the selected point on the graph
	 */
	public void init() {
		indexSelected = -1;
		postInvalidate();
	}

	/**
	 * Use this to override the min/max Y values.
	 * 
	 * @param min
	 *            The minimum value for Y.
	 * @param max
	 *            The maximum value for Y.
	 */
	public void setRangeY(float min, float max) {
		// Both bounds are fixed once this is set, even though the flag is named for max. No redraw
		// is posted.
		minY = min;
		maxY = max;
		isMaxYUserSet = true;
	}

	public float getMaxY() {
		//if max y no set,	auto compute there 
		if(!isMaxYUserSet) {
			// Requires at least one line whose first line has a point; otherwise lines.get(0) or
			// getPoint(0) throws.
			maxY = lines.get(0).getPoint(0).getY();
			for (Line line : lines) {
				for (LinePoint p : line.getPoints()) {
					if (p.getY() > maxY)
						maxY = p.getY();
				}
			}
			return maxY;
		}
		else
			return maxY;
	}

	public float getMinY() {
		if(!isMaxYUserSet) {
			float min = lines.get(0).getPoint(0).getY();
			for (Line line : lines) {
				for (LinePoint p : line.getPoints()) {
					if (p.getY() < min)
						min = p.getY();
				}
			}
			minY = min;
			return minY;
		}
		else {
			return minY;
		}
	}

	public float getMaxX() {
		// Unlike Y, the X range is always recomputed from every point and cannot be overridden.
		float max = lines.get(0).getPoint(0).getX();
		for (Line line : lines) {
			for (LinePoint p : line.getPoints()) {
				if (p.getX() > max)
					max = p.getX();
			}
		}
		maxX = max;
		return maxX;
	}

	public float getMinX() {
		float min = lines.get(0).getPoint(0).getX();
		for (Line line : lines) {
			for (LinePoint p : line.getPoints()) {
				if (p.getX() < min)
					min = p.getX();
			}
		}
		maxX = min;
		return maxX;
	}
	
	public void setSubValue(int subValue){
		mSubValue = subValue;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (fullImage == null || shouldUpdate) {
			
			paint.reset();
			new Path();
			
			float bottomPadding = padding;
			float topPadding = padding;
			float sidePadding = padding + 5;

			float usableHeight = getHeight() - bottomPadding
					- topPadding;
			// sidePadding adds 5 px on each side beyond the top and bottom padding.
			float usableWidth = getWidth() - 2 * sidePadding;
			
			for (int i = 0; i < lines.size(); i++) {
				float x = 0;
				float y = 0;
				Line line = lines.get(i);
				float maxY = getMaxY();
				float minY = getMinY();
				float maxX = getMaxX();
				float minX = getMinX();
				paint.setStrokeWidth(1.0f);
				paint.setTextSize(textSize);
				paint.setColor(getResources().getColor(R.color.lide_blackgray));
				paint.setColor(0x7AFFFFFF);
				// Six gridlines, for l = 0 to 5. Each one is measured up from getHeight() -
				// sidePadding, so l = 5 sits usableHeight above that.
				for (int l = 0; l <= 5; l++) {
					float liney = (float) getHeight()
							- sidePadding - (((float) l / 5)* usableHeight);
					paint.setColor(getResources().getColor(R.color.lide_blackgray));
					canvas.drawLine(0, liney, getWidth() - sidePadding, liney, paint);
				}
				for (int j = 0; j < line.getPoints().size(); j++) {
					LinePoint p1 = line.getPoints().get(j);
					// Worked example: minY 0, maxY 50, y 25, usableHeight 400 and view height 460
					// give y = 460 - 30 - 200 = 230. When all Y values are equal, 0/0 is NaN,
					// which is reset to 0 so the point sits on the bottom edge.
					float yPercent = (p1.getY() - minY) / (maxY - minY);
					float xPercent = (p1.getX() - minX) / (maxX - minX);
					if(Float.isNaN(yPercent))
						yPercent = 0;
					if(i == 0) {
		                x = (sidePadding + (xPercent * usableWidth));
						y = (float) getHeight() - bottomPadding
								- (usableHeight * yPercent);
					}
					else {
						float x1 = (sidePadding + (xPercent * usableWidth));
						float y1 = (float) getHeight() - bottomPadding
								- (usableHeight * yPercent);
						x = x1;
						y = y1;
					}
	                canvas.drawLine(x, -bottomPadding, x, (float)getHeight()-bottomPadding, paint);
	            }
				
				paint.reset();
				paint.setColor(getResources().getColor(R.color.lide_blackgray));
				paint.setStrokeWidth(lineWidth);
				for (int j = 0; j < line.getPoints().size(); j++) {
					LinePoint p1 = line.getPoints().get(j);
					
					float yPercent = (p1.getY() - minY) / (maxY - minY);
					float xPercent = (p1.getX() - minX) / (maxX - minX);
					
					if(Float.isNaN(yPercent))
						yPercent = 0;
					
					// A segment ending at index j above mSubValue is drawn gray; one at or before
					// it uses the second-half colour. Lines with index at or above half the colour
					// array keep gray.
					if(j > mSubValue) {
						if(i < (mColors.length / 2))
							paint.setColor(mColors[i]);
						paint.setColor(getResources().getColor(R.color.lide_blackgray));
					}
					else {
						if(i < (mColors.length / 2))
							paint.setColor(mColors[(mColors.length / 2) + i]);
					}
						
					if (j == 0) {
						x = (sidePadding + (xPercent * usableWidth));
						y = (float) getHeight() - bottomPadding
								- (usableHeight * yPercent);
					} else {
						float x1 = (sidePadding + (xPercent * usableWidth));
						float y1 = (float) getHeight() - bottomPadding
								- (usableHeight * yPercent);
							canvas.drawLine(x, y, x1, y1, paint);
						
		                x = x1;
						y = y1;
					}
				}
			}
			
			// count numbers points across all lines in the same order onTouchEvent uses, so it can
			// be matched against indexSelected.
			int count = 0;
			LinePoint mPoint = null;
			String deviceName = "";
			for (int i = 0; i < lines.size(); i++) {
				Line line = lines.get(i);
				float maxY = getMaxY();
				float minY = getMinY();
				float maxX = getMaxX();
				float minX = getMinX();

				paint.setColor(line.getColor());
				paint.setStrokeWidth(6.0f);
				paint.setStrokeCap(Paint.Cap.ROUND);

				if (line.isShowingPoints()) {
					for (int j = 0; j < line
							.getPoints().size(); j++) {
						LinePoint p1 = line.getPoints()
								.get(j);

						float yPercent = (p1.getY() - minY)
								/ (maxY - minY);
						float xPercent = (p1.getX() - minX)
								/ (maxX - minX);
						if (Float.isNaN(xPercent))
							xPercent = 0.5f;
						if (Float.isNaN(yPercent))
							yPercent = 0;

						float x1 = (sidePadding + (xPercent * usableWidth));
						float y1 = (float) getHeight() - bottomPadding
								- (usableHeight * yPercent);
						
						// Circles before mSubValue use the line's second-half colour and later
						// ones turn gray. The comparison here is strict, unlike the segment pass.
						if(j < mSubValue) {
							if(i < (mColors.length / 2))
								paint.setColor(mColors[(mColors.length / 2) + i]);
						}
						else if(i < (mColors.length / 2))
							paint.setColor(getResources().getColor(R.color.lide_blackgray));
						
						canvas.drawCircle(x1, y1, pointRadius, paint);//draw points
						Path p = new Path();
						p.addCircle(x1, y1, selectRadius, Path.Direction.CW);
						p1.setPath(p);
						// The hit area is the selectRadius circle limited to a 60 px square around
						// the point. onTouchEvent combines the two with Region.setPath.
						p1.setRegion(new Region((int) (x1 - 30), (int) (y1 - 30),
								(int) (x1 + 30), (int) (y1 + 30))); 

						if(j < mSubValue)
							paint.setColor(Color.LTGRAY);
						else
							paint.setColor(getResources().getColor(R.color.lide_blackgray)); 
						paint.setTextSize(textSize);
						canvas.drawText(p1.getName(),
								x1
										- (paint.measureText(p1.getName()) / 2),
								getHeight() - 5, paint);
						// With tips on, the selected point gets a translucent selectRadius disc
						// and is kept in mPoint for the bubble drawn below.
						if (indexSelected == count && mShowTip) {
							mPoint = p1;
							deviceName = line.getDeviceName();
							paint.setAlpha(100);
							canvas.drawPath(p1.getPath(), paint);
						} else if (indexSelected == count && !mShowTip) {
							if(j > mSubValue) {
								if(i < (mColors.length / 2))
									paint.setColor(getResources().getColor(R.color.lide_blackgray));
							}
							else if(i < (mColors.length / 2)) {
								paint.setColor(mColors[(mColors.length / 2) + i]);
							}
							paint.setAlpha(150);
						}
						count++;
					}
				}
				
				if (mPoint != null) {
					float yPercent = (mPoint.getY() - minY) / (maxY - minY);
					// When all X values are equal, xPercent is NaN and the tip is centred
					// horizontally.
					float xPercent = (mPoint.getX() - minX) / (maxX - minX);
					if(Float.isNaN(xPercent))
						xPercent = 0.5f;
					if(Float.isNaN(yPercent))
						yPercent = 0;
					
					float x2 = (sidePadding + (xPercent * usableWidth));
					float y2 =  (float) getHeight() - bottomPadding
							- (usableHeight * yPercent);
					paint.setColor(Color.WHITE);
					float tmpSize = (float) (textSize * 0.8);
					paint.setTextSize(tmpSize);
					Log.i("tag1", String.valueOf(tmpSize));
					
					// The bubble needs a second text line only when names are shown and this line
					// has a non-empty device name.
					int lineNumber = 1;
					if(mShowName && !deviceName.equals("")) {
						lineNumber = 2;
					}
					
					float wid = 0;
					if(mShowName) {
						wid = Math.max(paint.measureText(deviceName),
								paint.measureText(Float.toString(mPoint.getY()) + " " + unit));
						
					} else
						wid = paint.measureText(Float.toString(mPoint.getY()) + " " + unit);
					
					// The bubble ends just above the point. For example, textSize 45 gives tmpSize
					// 36, and two lines set its top at y2 - pointRadius - 90; width is the wider
					// text plus 0.2*tmpSize on each side.
					mdrawable.setBounds((int)(x2 - wid/2.0f - tmpSize * 0.2), 
							(int)(y2 - pointRadius - tmpSize * (lineNumber + 0.5)), 
							(int)(x2 + wid/2.0f + tmpSize * 0.2),
							(int)(y2 - pointRadius));
					mdrawable.draw(canvas);
					
					if(mShowName && !deviceName.equals("")) {
						canvas.drawText(deviceName, 
								x2 - wid/2.0f,
								(float) (y2 - pointRadius - tmpSize * 1.6), paint);
						canvas.drawText(Float.toString(mPoint.getY()) + " " + unit, 
								x2 - wid/2.0f,
								(float) (y2 - pointRadius - tmpSize * 0.6), paint);
					}
					else {
						canvas.drawText(Float.toString(mPoint.getY()) + " " + unit, 
								x2 - wid/2.0f,
								(float) (y2 - pointRadius - tmpSize * 0.6), paint);
						Log.i("tag2",Float.toString(mPoint.getY()));
					}
				}
			}
			shouldUpdate = false;
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Points have a Path and Region only after a draw with isShowingPoints, so taps before
		// that match nothing.
		Point p = new Point();
		p.x = (int) event.getX();
		p.y = (int) event.getY();
		int count = 0, lineCount = 0;
		Region r = new Region();
		for (Line line : lines) {
			int pointCount = 0;
			for (LinePoint p1 : line.getPoints()) {
				if (p1.getPath() != null && p1.getRegion() != null) {
					r.setPath(p1.getPath(), p1.getRegion());
					// A press inside a point selects it by global index. A press elsewhere leaves
					// the earlier selection in place.
					if (r.contains(p.x, p.y) && event.getAction() == MotionEvent.ACTION_DOWN) {
						indexSelected = count;
					} else if (event.getAction() == MotionEvent.ACTION_UP
							&& r.contains(p.x, p.y) && listener != null) {
						// Reports the line's position in the list, the point's index within that
						// line, and its name and Y value.
						listener.onClick(lineCount, pointCount, p1.getName(), p1.getY());
					}
				}
				pointCount++;
				count++;
			}
			lineCount++;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			shouldUpdate = true;
			this.postInvalidate();
		}
		// Always consuming the event keeps ACTION_UP coming to this view, so a release can reach
		// the listener.
		return true;
	}

	public void setOnPointClickedListener(OnPointClickedListener listener) {
		this.listener = listener;
	}
	
	public interface OnPointClickedListener {
		void onClick(int lineIndex, int pointIndex, String name, float value);
	}
}
