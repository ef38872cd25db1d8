package com.zennerix.model.geofilter

import android.graphics.Rect
import android.util.Size

// This object is used to keep track of information needed to create/upload the requests to the Geofilter API
class GeofilterUploadData(geofilterBitmapFilename: String, destParentRect: Rect, parentSize: Size) {
    // The local filename of the geofilter bitmap
    var geofilterBitmapFilename: String = "";

    // The destination rectangle of the parent view
    var destParentRect: Rect = destParentRect;

    // The width/height of the parent view
    var parentSize: Size = parentSize;

    // True if the parent view is wider than it is tall
    var geofilterIsLandscape: Boolean;

    /**
     * Starts false for every new upload data object.
     */
    var geofilterStepComplete: Boolean = false;

    init {
        this.geofilterBitmapFilename = geofilterBitmapFilename;
        // A square parent counts as portrait: 1080x1080 gives false and 1920x1080 gives true.
        geofilterIsLandscape = parentSize.width > parentSize.height;
    }
}
