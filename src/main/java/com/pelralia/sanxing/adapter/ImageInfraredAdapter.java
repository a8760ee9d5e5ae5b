/*
 * Feeds a grid of bitmaps, drawing each one with rounded corners over a border image. One border
 * marks the selected position and a different border is used for every other position. The
 * selection is only an index stored here and set by the caller.
 */
package com.pelralia.sanxing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.utils.BitmapUtil;

import java.util.List;

public class ImageInfraredAdapter extends BaseAdapter{
	private Context mCtx;
	private List<Bitmap> imageList;
	private static final String TAG = "ImageInfraredAdapter";
	/**
	 * -1 means no selection, since no row has that position.
	 */
	private int clickPosition = -1;
	
	/**
	 * image create infrared adapter constructor
	 * @param context
	 */
	public ImageInfraredAdapter(Context context, List<Bitmap> imageList){
		this.mCtx=context;
		this.imageList = imageList;
	}
	
	@Override
	public int getCount() {
		return imageList.size();
	}
	
	/**
	 * Inserts before the current last entry so that entry stays at the end; with four images, the
	 * new one goes to index 3 and the old last one moves to 4.
	 */
	public void addCustomImage(Bitmap bitmap) {
		if ((imageList == null) || (bitmap == null)) 
			return;
		imageList.add(imageList.size() - 1, bitmap);
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the position itself, not the bitmap.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Does not redraw; the new border shows once the grid binds its rows again.
	 */
	public void setSelection(int position) {
		clickPosition = position;
	}
	
	public int getSelection() {
		return clickPosition;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a fresh row on every call and ignores convertView, so nothing from another
		// position carries over.
		View view = LayoutInflater.from(mCtx).inflate(R.layout.gv_image_item, parent,false);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		Bitmap currentBitmap = imageList.get(position);
		if (currentBitmap != null) {
			// The corner radius is half the width, so an image 120 px wide gets a radius of 60,
			// which turns a square image into a circle.
			currentBitmap = BitmapUtil.getRoundedCornerBitmap(currentBitmap, currentBitmap.getWidth() / 2);
		}
		if (currentBitmap != null) {
			iv_image.setImageBitmap(currentBitmap);
		}
		ImageView iv_background = (ImageView) view.findViewById(R.id.iv_background);
		if (clickPosition == position) {
			iv_background.setImageResource(R.drawable.device_image_select_border);
		} else {
			iv_background.setImageResource(R.drawable.device_image_noselect_border);
		}
		return view;
	}
}
