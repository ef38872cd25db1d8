/*
 * Converts between packed ARGB ints and per-channel floats in 0..1, and reads one pixel from a
 * bitmap. Each getter shifts its channel down, masks 8 bits and divides by 255, so alpha's sign
 * bit never leaks into the result.
 */
package com.zennerix.ppdrawing.util;

import android.graphics.Bitmap;
import android.graphics.Point;

public class ColorUtil
{
    public static int getPixelColorFromBitmap (final Bitmap bitmap, final Point location)
    {
        return bitmap.getPixel(location.x, location.y);
    }

    public static int colorWithComponentFloatValues (final float alpha, final float red,
                                                     final float green, final float blue)
    {
        // Each channel is scaled to 0..255, rounded, capped at 255 and shifted into place; e.g.
        // alpha 1 and red 0.5 give 255 and 128 (127.5 rounds up), so 0xFF800000 before green and
        // blue are added.
        return Math.min(255, Math.round(alpha * 255f)) << 24 |
               Math.min(255, Math.round(red * 255f)) << 16 |
               Math.min(255, Math.round(green * 255f)) << 8 |
               Math.min(255, Math.round(blue * 255f));
    }

    public static float getAlphaFloatValueFromARGBColor (final int color)
    {
        return ((color >> 24) & 0xFF) / 255f;
    }

    public static float getBlueFloatValueFromARGBColor (final int color)
    {
        return (color & 0xFF) / 255f;
    }

    public static float getGreenFloatValueFromARGBColor (final int color)
    {
        return ((color & 0xFF00) >> 8) / 255f;
    }

    public static float getRedFloatValueFromARGBColor (final int color)
    {
        return  ((color & 0xFF0000) >> 16) / 255f;
    }
}
