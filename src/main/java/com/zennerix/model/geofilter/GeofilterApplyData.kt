package com.zennerix.model.geofilter

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size

// This is an object we build and pass when we want to apply a geofilter to a bitmap
class GeofilterApplyData(bitmap: Bitmap?, destParentRect: Rect, parentSize: Size, geofilter: GeofilterPicture) {
    // This is the bitmap for the geofilter itself (which can be found via geofilter)
    var geofilterBitmap: Bitmap? = null;

    // The destination rectangle of the parent view
    val destParentRect: Rect = destParentRect;

    // The width/height of the parent view
    val parentSize: Size = parentSize;

    // Geofilter data
    val geofilter: GeofilterPicture = geofilter;

    /**
     * The bitmap may be null, while the geometry and the geofilter are always given.
     */
    init {
        geofilterBitmap = bitmap;
    }
}
