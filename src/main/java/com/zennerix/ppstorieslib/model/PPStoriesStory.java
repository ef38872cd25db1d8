/*
 * Holds the output settings of one story render and builds its items. Both add methods go through
 * newItem, which sets the fields they share and appends the item, and then each sets the timing of
 * its own kind. Photos carry a fixed length and a crop; clips carry only a trim, and PPStories
 * works out their length when it renders.
 */
package com.zennerix.ppstorieslib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A story to render: the output file and its size and frame rate, and its items in order. Each
 * item's file is its path followed by its file name.
 */
public class PPStoriesStory {
    public final String outputPath;
    public final int width;
    public final int height;
    public final int framesPerSecond;
    /**
     * Play order is the order of the add calls; PPStories reads the list front to back.
     */
    public final List<PPStoriesStoryItem> items = new ArrayList<>();

    public PPStoriesStory(final String outputPath, final int width, final int height, final int framesPerSecond) {
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.framesPerSecond = framesPerSecond;
    }

    public void addImageStoryItem(final String imagePath, final String imageFilename, final int durationMillis,
                                  final float left, final float top, final float right, final float bottom,
                                  final int rotation,
                                  final PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect transitionIn,
                                  final PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect transitionOut) {
        PPStoriesStoryItem item = newItem(imagePath + imageFilename, rotation, transitionIn, transitionOut);
        // Only photos get a length here; a clip's length stays 0 until PPStories derives it from
        // its trim.
        item.durationMillis = durationMillis;
        // Replaces the default crop of 0, 0, 1, 1, which is the whole picture.
        item.crop.set(left, top, right, bottom);
    }

    public void addVideoStoryItem(final String videoPath, final String videoFilename,
                                  final long trimStartMillis, final long trimEndMillis, final int rotation,
                                  final PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect transitionIn,
                                  final PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect transitionOut) {
        PPStoriesStoryItem item = newItem(videoPath + videoFilename, rotation, transitionIn, transitionOut);
        // Makes PPStories decode the file's frames instead of reading one picture.
        item.isVideo = true;
        item.trimStartMillis = trimStartMillis;
        item.trimEndMillis = trimEndMillis;
    }

    private PPStoriesStoryItem newItem(final String filePath, final int rotation,
                                       final PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect transitionIn,
                                       final PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect transitionOut) {
        PPStoriesStoryItem item = new PPStoriesStoryItem();
        item.filePath = filePath;
        // Photos and clips share the rotation, which coverFrame applies to each source picture.
        item.rotation = rotation;
        item.transitionIn = transitionIn;
        item.transitionOut = transitionOut;
        items.add(item);
        return item;
    }
}
