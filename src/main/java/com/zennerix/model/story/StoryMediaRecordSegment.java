package com.zennerix.model.story;

/**
 * One recorded segment mapping media time to story time, in milliseconds.
 */
public class StoryMediaRecordSegment {
    public long segmentCreatedTimestamp; // the date and time the segment was created
    public long mediaStartMillis;
    public long mediaStopMillis;
    public long storyStartMillis;
    public long storyStopMillis;
}
