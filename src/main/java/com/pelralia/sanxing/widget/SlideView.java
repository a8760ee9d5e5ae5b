/*
 * A LinearLayout that inflates a left, middle and right ImageView carousel. The middle view shows
 * one bitmap from the list and the sides show its neighbours. Construction picks the layout
 * through a styled attribute, fills the list with setImageSource, then calls optionImage(0). The
 * middle field holds the current index, which getCurrIndex wraps into range. optionImage wraps
 * neighbour lookups around the list ends, so the first and last images count as adjacent. Two
 * helpers judge swipe direction and a 50-unit distance threshold from x coordinates.
 */
package com.pelralia.sanxing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class SlideView extends LinearLayout {
	private static final String TAG = "SlideView";

	private Context context;

	// 显示的图片数组
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	private ImageView iv_left;
	private ImageView iv_middle;
	private ImageView iv_right;
	private RelativeLayout rl;

	// 手指抚摸屏幕直接为多少时被判定为滑动
	private static final float SLIDE_LENGTH = 50;
	private float firstX = 0;
	private float lastX = 0;

	/**
	 * Index into bitmaps of the centred image; getCurrIndex folds it back into 0..size-1.
	 */
	private int middle = 0;
	/**
	 * Despite its name, this is the minimum count optionImage needs to fill all three views.
	 */
	private final static int MAX_IMAGE_SIZE = 3;

	private OnImageChanged onImageChanged;

	public interface OnImageChanged {
		public void onImageChanged(int index);
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void setOnImageChanged(OnImageChanged onImageChanged) {
		this.onImageChanged = onImageChanged;
	}

	public SlideView(Context context) {
		this(context, null);
		this.context = context;
	}

	public SlideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public SlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Reads the layout resource from the first SlideView attribute, defaulting to
		// R.layout.slide. The TypedArray is recycled as soon as it has been read.
		TypedArray attributesArray = context.obtainStyledAttributes(attrs,
				R.styleable.SlideView, defStyle, 0);
		int layoutResourceId = attributesArray.getResourceId(0,
				R.layout.slide);

		attributesArray.recycle();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this SlideView, so the lookups below search its
		// new children. iv_left and iv_right must exist, or setting their listeners throws.
		View view = inflater.inflate(layoutResourceId, this, true);

		iv_left = (ImageView) view.findViewById(R.id.iv_left);
		iv_middle = (ImageView) view.findViewById(R.id.iv_middle);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		rl = (RelativeLayout) view.findViewById(R.id.rl);

		iv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		iv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Loads the built-in bitmaps, then centres the first one.
		setImageSource(null);
		optionImage(0);
	}


	/**
	 * Decodes three drawable resources and appends them in order, so each call adds three more
	 * entries to the list.
	 */
	public void setImageSource(List<Bitmap> bitmapArr) {
		Bitmap bt1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.air_conditioning);
		Bitmap bt2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.tv);
		Bitmap bt4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.custom_mark);
		bitmaps.add(bt1);
		bitmaps.add(bt2);
		bitmaps.add(bt4);
	}

	private int getImageSize() {
		return bitmaps.size();
	}

	public int getCurrIndex() {

		// Example with 3 images: a middle of 3 becomes 0 and -1 becomes 2. Only one wrap step is
		// applied.
		if (middle >= getImageSize()) {
			middle = 0;
		} else if (middle < 0) {
			middle = getImageSize() - 1;
		}
		return middle;
	}

	private boolean isLeftSlide(float oldx, float newx) {
		// Equal coordinates count as a left slide.
		if (newx > oldx) {
			return false;
		} else {
			return true;
		}
	}

	private boolean checkIsMove(float oldx, float newx) {
		float all = Math.abs(oldx - newx);
		// The comparison is strict: a 50-unit move is not a slide, but 51 is.
		if (all > SLIDE_LENGTH) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 中间显示选中的图片，两侧显示相邻图片的灰色圆形版本
	 */
	private void optionImage(int index) {
		// With fewer than three bitmaps nothing is drawn, and the views keep whatever they showed
		// before.
		int imageSize = getImageSize();
		if (imageSize < MAX_IMAGE_SIZE) {
			return;
		}

		// Index 0 takes its left neighbour from the end of the list. With 3 images the views show
		// 2, 0, 1.
		if (index ==0) {
			// left image
			Bitmap bt = BitmapUtil.convertGrayImage(bitmaps
					.get(imageSize - 1));
			Bitmap bitmap = BitmapUtil.getRoundedCornerBitmap(bt, bt.getWidth() / 2);
			iv_left.setImageBitmap(bitmap);
			
			// middle image
			iv_middle.setImageBitmap(bitmaps.get(index));
			// right image
			bt = BitmapUtil.convertGrayImage(bitmaps.get(index + 1));
			bitmap = BitmapUtil.getRoundedCornerBitmap(bt, bt.getWidth() / 2);
			iv_right.setImageBitmap(bitmap);
		} else if (index == imageSize - 1) {
			// left image
			Bitmap bt = BitmapUtil.convertGrayImage(bitmaps
					.get(index - 1));
			Bitmap bitmap = BitmapUtil.getRoundedCornerBitmap(bt, bt.getWidth() / 2);
			iv_left.setImageBitmap(bitmap);
			
			// middle image
			iv_middle.setImageBitmap(bitmaps.get(index));
			// right image
			bt = BitmapUtil.convertGrayImage(bitmaps.get(0));
			bitmap = BitmapUtil.getRoundedCornerBitmap(bt, bt.getWidth() / 2);
			iv_right.setImageBitmap(bitmap);
		} else {
			// left image
			Bitmap bt = BitmapUtil.convertGrayImage(bitmaps
					.get(index - 1));
			Bitmap bitmap = BitmapUtil.getRoundedCornerBitmap(bt, bt.getWidth() / 2);
			iv_left.setImageBitmap(bitmap);
			// middle image
			iv_middle.setImageBitmap(bitmaps.get(index));
			// right image
			bt = BitmapUtil.convertGrayImage(bitmaps.get(index + 1));
			bitmap = BitmapUtil.getRoundedCornerBitmap(bt, bt.getWidth() / 2);
			iv_right.setImageBitmap(bitmap);
		}
	}


}
