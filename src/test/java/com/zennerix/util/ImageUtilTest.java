/*
 * Tests ImageUtil with Robolectric's native graphics, so bitmaps are really encoded, decoded and
 * measured. It covers saving and scaled decoding of a file, resizing a file in place, fractional
 * crops with optional rotation, and center-crop scaling. It also covers the helpers for crop
 * rects, color blending and image URLs. The bitmaps are solid red, so a sampled pixel shows the
 * crop kept image content.
 */
package com.zennerix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

    private static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    @Test
    public void imagesAreSavedDecodedAndResizedOnRealFiles() {
        String path = ImageUtil.saveBitmapToFileSystem(bitmap(400, 200));
        assertTrue(new File(path).exists());

        Bitmap decoded = ImageUtil.decodeScaledBitmap(path, 100, 50, false);
        assertEquals(100, decoded.getWidth());
        assertEquals(50, decoded.getHeight());
        // Stored sideways: 100x50 wanted of a 200x400 image gives half size.
        Bitmap sideways = ImageUtil.decodeScaledBitmap(path, 100, 50, true);
        assertEquals(200, sideways.getWidth());

        ImageUtil.resizeImageFile(100, 100, path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The saved 400x200 file, resized against a 100x100 target, ends at 200x100, so the 2:1
        // ratio is kept and the target is not a bound on both sides.
        assertEquals(200, options.outWidth);
        assertEquals(100, options.outHeight);
    }

    @Test
    public void cropsAndScalesGiveTheRequestedSizes() {
        // With a 100x50 source, the last two fractions 0.5 and 0.5 give 50x25; the 0.1 and 0.2
        // offsets move the window without changing its size.
        Bitmap cropped = ImageUtil.cropTransformBitmap(bitmap(100, 50), 0.1f, 0.2f, 0.5f, 0.5f);
        assertEquals(50, cropped.getWidth());
        assertEquals(25, cropped.getHeight());
        Bitmap turned = ImageUtil.cropTransformBitmap(bitmap(100, 50), 0f, 0f, 1f, 0.5f, true, 90);
        assertEquals(50, turned.getWidth());
        assertEquals(50, turned.getHeight());

        Bitmap filled = ImageUtil.scaleCenterCrop(bitmap(200, 100), 50, 50);
        assertEquals(50, filled.getWidth());
        assertEquals(50, filled.getHeight());
        assertEquals(Color.RED, filled.getPixel(25, 25));

        // The square takes the shorter side, 100, and is centred on the longer one: (200 - 100) /
        // 2 = 50 from the left.
        assertEquals(new Rect(50, 0, 150, 100), ImageUtil.centerSquareCropRectForImageDimens(new Rect(0, 0, 200, 100)));
        // Halfway between 0 and 255 on each channel is 127.5, which comes out as 128.
        assertEquals(Color.rgb(128, 128, 128), ImageUtil.interpolateColors(Color.BLACK, Color.WHITE, 0.5f));
    }

    @Test
    public void imageUrlsAreMadeLoadable() {
        assertNull(ImageUtil.compatibleImageUrl(""));
        assertNull(ImageUtil.compatibleImageUrl("https://host/pics/null"));
        // http is rewritten to https, while an empty URL and one whose last segment is null give
        // null.
        assertEquals("https://host/p.jpg", ImageUtil.compatibleImageUrl("http://host/p.jpg"));
        assertTrue(ImageUtil.isGenericZenneRixImage("generic_cover_2.jpg"));
    }
}
