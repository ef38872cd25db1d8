package com.zennerix.view.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.squareup.picasso.Transformation;

public class PicassoCustomCropTransform implements Transformation {

    /**
     * Log tag
     */
    private final static String TAG = "PicassoTransformation";

    /**
     * Crop rect left X relative to image width
     */
    private float mLeftRatio;

    /**
     * Crop rect top Y relative to image height
     */
    private float mTopRatio;

    /**
     * Crop width relative to image width
     */
    private float mWidthRatio;

    /**
     * Crop height relative to image height
     */
    private float mHeightRatio;

    /**
     * CTOR
     *
     * @param leftRatio
     * @param topRatio
     * @param widthRatio
     * @param heightRatio
     */
    public PicassoCustomCropTransform(float leftRatio, float topRatio,
                                      float widthRatio, float heightRatio) {
        mLeftRatio = leftRatio;
        mTopRatio = topRatio;
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "transform(): called, " + key());
        }

        // Ratios scale to any decoded size: a 1000x800 image with left 0.1 and width 0.5 is
        // cropped from x 100, 500 px wide.
        int imageWidth = source.getWidth();
        int imageHeight = source.getHeight();

        // Get upper left point of crop rect
        int left = Math.round(imageWidth * mLeftRatio);
        int top = Math.round(imageHeight * mTopRatio);

        // Get width and height of crop rect
        int width = Math.round(imageWidth * mWidthRatio);
        int height = Math.round(imageHeight * mHeightRatio);

        // Bitmap.createBitmap rejects a zero size. A crop that rounds to 0 px (for example 100 px
        // wide times 0.004) returns the source uncropped.
        if (width > 0 && height > 0) {
            Rect srcRect = new Rect(left, top, left + width, top + height);
            Rect dstRect = new Rect(0, 0, width, height);

            Bitmap croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedBitmap);
            canvas.drawBitmap(source, srcRect, dstRect, null);
            // Picasso requires the source to be recycled when a different bitmap is returned. The
            // unchanged source returned below must stay unrecycled.
            source.recycle();

            return croppedBitmap;
        }

        return source;
    }

    @Override
    public String key() {
        return "CropTransformation(left=" + mLeftRatio + ", top=" + mTopRatio +
                ", width=" + mWidthRatio + ", height=" + mHeightRatio + ")";
    }

}
