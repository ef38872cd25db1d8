package com.zennerix.util.media;

/**
 * Holds the callback through which the video writers (GeofilterVideoWriter) report.
 */
public class VideoWritingUtil {

    /**
     * onFailure gets the file that was being written, or the input when no output was made.
     */
    public interface VideoWritingUtilCallback {
        void onSuccess(final String outputVideoFilename);
        void onFailure(final String videoFilename, final String errorMessage);
        void onProgressUpdate(final float progress);
    }
}
