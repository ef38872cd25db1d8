package com.zennerix.ppstorieslib.model;

/**
 * How PPStories reports on a story video. Progress runs from 0 to 100; success and failure come
 * once, on a background thread.
 */
public interface PPStoriesCallback {
    void onSuccess(final String storyOutputPath);
    void onFailure(final String storyOutputPath, final String errorMessage, final int errorCode);
    void onProgressUpdate(final float progress);
}
