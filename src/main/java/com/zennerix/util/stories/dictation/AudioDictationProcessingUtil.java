/*
 * Processes audio dictations by copying the recorded file to the story output path and then
 * deleting the original. The request queue in DictationProcessingUtil calls processDictation on a
 * worker thread. This subclass checks the request, copies the file and posts a single result to
 * the main thread, and that result lets the base class move on to its next request.
 */
package com.zennerix.util.stories.dictation;

import android.util.Log;

import com.zennerix.model.story.DictationProcessingRequest;
import com.zennerix.model.story.StoryMediaRecordSegment;
import com.zennerix.util.FileUtil;
import com.zennerix.util.ThreadUtil;

import java.io.File;
import java.util.List;

/**
 * Responsible for processing an audio dictation; copies the dictation audio file to the
 * story output path
 */
public class AudioDictationProcessingUtil extends DictationProcessingUtil
{
    private static final String TAG = AudioDictationProcessingUtil.class.getSimpleName();
    private static AudioDictationProcessingUtil sAudioDictationProcessingUtil;


    /**
     * The instance is created on the first call and the same object is returned afterwards, so
     * every caller of this method shares the one request queue held in the base-class fields.
     */
    public static AudioDictationProcessingUtil sharedInstance()
    {
        if(sAudioDictationProcessingUtil == null)
        {
            sAudioDictationProcessingUtil = new AudioDictationProcessingUtil();
        }

        return sAudioDictationProcessingUtil;
    }


    /**
     * Runs on the worker thread started by the base class. Every result, including the two early
     * failures below, reaches the callback on the main thread. Exactly one callback method is
     * called on every path, which the base class
     * queue needs in order to move on.
     */
    @Override
    protected void processDictation(final DictationProcessingRequest dictationProcessRequest,
                                    final ProcessDictationCallback callback)
    {
        // input media file and segment times provided
        List<StoryMediaRecordSegment> mediaSegments = dictationProcessRequest.mediaSegments;
        // Requests queued through addDictationProcessRequest always carry a non-null copied list,
        // so in practice this check is what catches an empty segment list.
        if(mediaSegments == null || mediaSegments.size() == 0)
        {
            Log.e(TAG, "ERROR: At least one media segment must be provided for processing a dictation media");

            ThreadUtil.executeOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onFailed(
                            dictationProcessRequest,
                            "ERROR: At least one media segment must be provided for processing a dictation media");
                }
            });

            return;
        }

        final String mediaFilePath = dictationProcessRequest.mediaFilePath;
        File file = new File(mediaFilePath);
        // The base class checked this file before starting the thread, but it is checked again
        // because it may have disappeared by the time the worker runs.
        if (!file.exists())
        {
            Log.e(TAG, "ERROR: File does not exist at path: " + mediaFilePath);

            ThreadUtil.executeOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onFailed(
                            dictationProcessRequest,
                            "ERROR: File does not exist at path: " + mediaFilePath);
                }
            });

            return;
        }

        double[] cutStartSeconds = new double[dictationProcessRequest.mediaSegments.size()];
        double[] cutStopSeconds = new double[dictationProcessRequest.mediaSegments.size()];

        for(int i = 0; i < dictationProcessRequest.mediaSegments.size(); i++)
        {
            StoryMediaRecordSegment recordSegment =
                    dictationProcessRequest.mediaSegments.get(i);

            cutStartSeconds[i] = (double)recordSegment.mediaStartMillis / 1000;
            cutStopSeconds[i] = (double)recordSegment.mediaStopMillis / 1000;
        }

        // The copy goes to storyOutputFilePath, which is the path later given to the upload queue,
        // and not to the outputFilePath that the base class generated.
        boolean success = FileUtil.copyFile(file.getAbsolutePath(),
                                            dictationProcessRequest.storyOutputFilePath);

        if(!success)
        {
            ThreadUtil.executeOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onFailed(
                            dictationProcessRequest,
                            "Failed to copy audio file");
                }
            });

            return;
        }

        // The source recording is deleted only after a successful copy, so every failure above
        // leaves it in place; the result of the delete does not change the outcome.
        file.delete();

        ThreadUtil.executeOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onSuccess(dictationProcessRequest);
            }
        });
    }
}
