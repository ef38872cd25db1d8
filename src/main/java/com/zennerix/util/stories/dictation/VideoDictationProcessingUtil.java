/*
 * Checks a video dictation request, trims the source video down to the request's segments, and
 * reports the outcome through the callback. Each segment's millisecond range is turned into
 * seconds for VideoUtil.trimVideoToTimes, which writes the result to the request's story output
 * path. On success the segment objects in the request are changed in place so their times match
 * the trimmed file. Every success or failure path reaches the callback through
 * ThreadUtil.executeOnMainThread.
 */
package com.zennerix.util.stories.dictation;

import android.util.Log;

import com.zennerix.model.story.DictationProcessingRequest;
import com.zennerix.model.story.StoryMediaRecordSegment;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoUtil;

import java.io.File;
import java.util.List;

/**
 * Utility for processing dictation for a video
 */
public class VideoDictationProcessingUtil extends DictationProcessingUtil {

    private static final String TAG = "VideoDictationProcessingUtil";

    /**
     * Created on the first sharedInstance call and returned by every later call.
     */
    private static VideoDictationProcessingUtil sVideoDictationProcessingUtil;

    public static VideoDictationProcessingUtil sharedInstance() {

        if (sVideoDictationProcessingUtil == null) {
            sVideoDictationProcessingUtil = new VideoDictationProcessingUtil();
        }

        return sVideoDictationProcessingUtil;
    }

    @Override
    protected void processDictation(final DictationProcessingRequest dictationProcessRequest, final ProcessDictationCallback callback) {

        List<StoryMediaRecordSegment> mediaSegments = dictationProcessRequest.mediaSegments;
        // These early failures, like the trim results, are posted to the main thread.
        if (mediaSegments == null || mediaSegments.size() == 0) {
            Log.e(TAG, "ERROR: At least one media segment must be provided for processing a dictation media");
            ThreadUtil.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(dictationProcessRequest, "ERROR: At least one media segment must be provided for processing a dictation media");
                }
            });
            return;
        }

        // The source file must exist before any trimming starts; otherwise the request fails with
        // the path in the message.
        final String mediaFilePath = dictationProcessRequest.mediaFilePath;
        File file = new File(mediaFilePath);
        if (!file.exists()) {
            Log.e(TAG, "ERROR: File does not exist at path: " + mediaFilePath);
            ThreadUtil.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(dictationProcessRequest, "ERROR: File does not exist at path: " + mediaFilePath);
                }
            });
            return;
        }

        // The two arrays run in parallel with the segment list, so index i in each holds segment
        // i's range.
        double[] startSeconds = new double[dictationProcessRequest.mediaSegments.size()];
        double[] stopSeconds = new double[dictationProcessRequest.mediaSegments.size()];
        for (int i=0; i < dictationProcessRequest.mediaSegments.size(); i++) {
            StoryMediaRecordSegment segment = dictationProcessRequest.mediaSegments.get(i);
            // Dividing by 1000.0 keeps fractions, so 1500 ms becomes 1.5 seconds.
            startSeconds[i] = segment.mediaStartMillis / 1000.0;
            stopSeconds[i] = segment.mediaStopMillis / 1000.0;
        }

        VideoUtil.trimVideoToTimes(file.getAbsolutePath(), startSeconds, stopSeconds, dictationProcessRequest.storyOutputFilePath, true, new VideoUtil.VideoEditingCallback() {
            @Override
            public void onSuccess(String outputFile) {
                // segments now follow each other back to back in the trimmed output
                long offset = 0;
                for (int i=0; i < dictationProcessRequest.mediaSegments.size(); i++) {

                    StoryMediaRecordSegment segment = dictationProcessRequest.mediaSegments.get(i);
                    // Each segment keeps its length but moves to start where the previous one
                    // ended. For example, 2000–5000 and 8000–9000 become 0–3000 and 3000–4000.
                    long originalDuration = segment.mediaStopMillis - segment.mediaStartMillis;
                    segment.mediaStartMillis = offset;
                    offset += originalDuration;
                    segment.mediaStopMillis = offset;
                }
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same request object is handed back, now carrying the rewritten
                        // segment times.
                        callback.onSuccess(dictationProcessRequest);
                    }
                });
            }

            @Override
            public void onFailed(String outputFile, final String errorResult) {
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The segment times are left unchanged when trimming fails.
                        callback.onFailed(dictationProcessRequest, errorResult);
                    }
                });
            }
        });
    }
}
