/*
 * Captures views as bitmaps through their drawing cache; the image view result is a mutable
 * ARGB_8888 copy, while the edit text result is the cache bitmap itself.
 */
package com.zennerix.ppdrawing.util;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;

public class PPDrawImageUtil
{
    public static Bitmap bitmapWithEditText (final EditText editText)
    {
        editText.setCursorVisible(false);
        editText.buildDrawingCache();
        return editText.getDrawingCache();
    }

    public static Bitmap bitmapFromImageView (final ImageView imageView)
    {
        imageView.buildDrawingCache();
        return imageView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
    }
}
