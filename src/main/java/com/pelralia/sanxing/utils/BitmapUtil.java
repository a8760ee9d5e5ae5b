/*
 * Loads device and user icons from the icon folder, with a bundled fallback image, and makes
 * rounded and grayscale copies for display. Each transform draws the source onto a new ARGB_8888
 * bitmap and leaves the input unchanged.
 */
package com.pelralia.sanxing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.storage.FileStorage;

import java.io.File;

public final class BitmapUtil {

	/**
	 * 读取图标目录下的图片；没有文件名或读不出时返回默认图标，从不返回null
	 */
	public static Bitmap getBitmapIcon(Context ctx, String imageName) {
		Bitmap bitmap = null;
		if (!StringUtil.isEmpty(imageName)) {
			// Creating FileStorage here also creates the icon folder if it does not exist.
			File file = new File(new FileStorage().getIconDir(), imageName);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		}
		// decodeFile returns null for data it cannot read, so a corrupt file also ends in the
		// default icon.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.photo_mark);
		}
		return bitmap;
	}

	/**
	 * 圆角图片，半径取宽的一半时为圆形
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, leaving the
		// corners transparent; a 100x100 image with radius 50 comes out as a circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 灰度图(离线设备)
	 */
	public static Bitmap convertGrayImage(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

}
