package com.pelralia.sanxing.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A ShapeDrawable whose shape is filled with a bitmap.
 */
public class MyShapeDrawable extends ShapeDrawable {

    /**
     * The bitmap to be drawn
     */
    private Bitmap mBitmap;

    /**
     * Constructor which adds a reference to the specified shape
     */
    public MyShapeDrawable(Shape shape) {
        super(shape);
    }

    /**
     * Constructor which adds references to the specified shape, and sets the
     * specified bitmap
     */
    public MyShapeDrawable(Shape shape, Bitmap bm) {
        super(shape);
        // bm must not be null, since setBitmap reads its size first. The other constructor leaves
        // getBitmap returning null and sets no shader.
        setBitmap(bm);
    }

    /**
     * Sets the bitmap to be drawn
     */
    private void setBitmap(Bitmap bm) {
        // the intrinsic size of the drawable follows the dimensions of the bitmap
        setIntrinsicWidth(bm.getWidth());
        setIntrinsicHeight(bm.getHeight());

        // set the bitmap for the paint shader associated with the shape
        this.getPaint().setShader(new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // The paint already holds the shader; CLAMP repeats the bitmap's edge pixels wherever the
        // shape extends beyond it.
        mBitmap = bm;
    }

    /**
     * Gets the bitmap drawn to the canvas
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

}
