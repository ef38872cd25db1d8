package com.zennerix.util.media.geofilters;

import com.zennerix.util.media.CompassVideoEncoder;

/**
 * Encodes the frames GeofilterVideoWriter has drawn the geofilter on. The frames keep the stored
 * orientation of the input video, and the rotation given to startEncoding tags the output the
 * same way.
 */
public class GeofilterVideoEncoder extends CompassVideoEncoder {

    public GeofilterVideoEncoder(final ICompassVideoEncoderCallback callback) {
        super(callback);
    }
}
