package com.zennerix.model.story;

import java.util.ArrayList;

/**
 * Holds sync segments mapping source times onto the story timeline; the list may be null.
 */
public class StorySupplementalData {

    /**
     * Each segment pairs a source range with the story range it is shifted or stretched to.
     */
    public static class SyncSegment {
        // Start of this segment
        public double sync_start_point;
        public double story_start_point;

        // End of this segment
        public double sync_end_point;
        public double story_end_point;
    }

    // list of story sync points.
    public ArrayList<SyncSegment> sync_segments;
}

// Describes how source times map to story times.
// The segments here describe how the source time line should be shifted or
// lengthened to align with the story timeline.
