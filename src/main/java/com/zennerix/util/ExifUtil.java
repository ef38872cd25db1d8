package com.zennerix.util;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {

    /**
     * The ExifInterface orientation tag of the image file, 0 when it has none.
     */
    public static int getExifOrientation(String path) throws IOException {
        return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
    }
}
