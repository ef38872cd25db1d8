package com.zennerix.ppstorieslib.model;

import android.graphics.RectF;

/**
 * One photo or clip of a story. Crop values are fractions of the turned picture, times are in
 * milliseconds; a clip with trimEndMillis 0 runs to its end.
 */
public class PPStoriesStoryItem {

    public enum PPStoriesStoryItemTransitionEffect {
        PPStoriesStoryItemTransitionEffectFade
    }

    public String filePath;
    public boolean isVideo;
    public long durationMillis;
    public long trimStartMillis;
    public long trimEndMillis;
    public RectF crop = new RectF(0, 0, 1, 1);
    /** Degrees the picture or the decoded frames are turned clockwise. */
    public int rotation;
    public PPStoriesStoryItemTransitionEffect transitionIn;
    public PPStoriesStoryItemTransitionEffect transitionOut;
}
