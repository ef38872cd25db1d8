/*
 * Runs dictation requests one at a time. addDictationProcessRequest stores a request keyed by
 * local story id and calls startProcessingDictation. That method takes one pending request, checks
 * its input file, generates an output path and hands the request to the subclass's
 * processDictation on a new thread. The callback then either records the success and updates the
 * upload queue, or drops the request; both paths clear the busy state and start the next request.
 */
package com.zennerix.util.stories.dictation;

import android.util.Log;

import com.zennerix.ZenneRixApp;
import com.zennerix.model.story.DictationProcessingRequest;
import com.zennerix.model.story.StoryMediaRecordSegment;
import com.zennerix.util.FileUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.upload.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DictationProcessingUtil
{
    private static final String TAG = DictationProcessingUtil.class.getSimpleName();

    public interface ProcessDictationCallback
    {
        void onSuccess(final DictationProcessingRequest dictationProcessingRequest);

        void onFailed(final DictationProcessingRequest dictationProcessingRequest, final String error);
    }

    /**
     * Holds pending requests by localStoryId. Taking the first key from a HashMap iterator picks
     * an unspecified entry, so requests need not run in the order they were added.
     */
    private HashMap<String, DictationProcessingRequest> m_dictationProcessRequests =
            new HashMap<>();

    private HashMap<String, DictationProcessingRequest> m_completedRequests =
            new HashMap<>();

    private DictationProcessingRequest m_currentProcessRequest = null;
    /**
     * Set from the moment a request is picked until one of its callbacks arrives; while it is set,
     * startProcessingDictation returns at once, which keeps m_currentProcessRequest fixed for the
     * worker.
     */
    private boolean m_currentlyProcessing = false;


    public boolean addDictationProcessRequest(
            DictationProcessingRequest.DictationProcessingRequestType type,
            List<StoryMediaRecordSegment> mediaSegments,
            String dictationMediaFilePath,
            String localStoryId,
            String eventId,
            String storyOutputFilePath,
            String tellStoryId,
            boolean storyGenerationComplete
    ) {
        // Only pending ids are checked: a request already taken for processing is no longer in
        // this map, so the same localStoryId can be queued again.
        if (m_dictationProcessRequests.containsKey(localStoryId)) {
            Log.e(TAG, "ERROR: Error adding dictation process request, already a request for the specified id");
            return false;
        }

        DictationProcessingRequest newRequest = new DictationProcessingRequest();
        newRequest.type = type;
        // The list is copied so that later changes to the caller's list do not reach the queued
        // request; a null list makes this constructor throw NullPointerException.
        newRequest.mediaSegments = new ArrayList<>(mediaSegments);
        newRequest.mediaFilePath = dictationMediaFilePath;
        newRequest.localStoryId = localStoryId;
        newRequest.eventId = eventId;
        newRequest.tellStoryId = tellStoryId;
        newRequest.storyOutputFilePath = storyOutputFilePath;
        newRequest.storyGenerationComplete = storyGenerationComplete;
        m_dictationProcessRequests.put(localStoryId, newRequest);

        startProcessingDictation();

        return true;
    }

    private void startProcessingDictation()
    {
        if (m_currentlyProcessing) return;

        m_currentlyProcessing = true;
        Set<String> keySet = m_dictationProcessRequests.keySet();
        if (keySet.size() == 0)
        {
            m_currentlyProcessing = false;
            return;
        }

        String processRequestKey = keySet.iterator().next();
        DictationProcessingRequest processingRequest =
                m_dictationProcessRequests.get(processRequestKey);
        m_dictationProcessRequests.remove(processRequestKey);

        File file = new File(processingRequest.mediaFilePath);
        // A missing input file drops the request without any callback and recurses to the next
        // one, adding one level of recursion per skipped request.
        if (!file.exists())
        {
            Log.e(TAG, "ERROR: startProcessingDictation called but input file does not exist:" + file.getAbsolutePath());
            m_currentlyProcessing = false;
            m_currentProcessRequest = null;

            startProcessingDictation();
            return;
        }

        processingRequest.outputFilePath = FileUtil.generateNewStoryDictationFile(file.getName()).getAbsolutePath();
        if (processingRequest.outputFilePath.length() == 0)
        {
            Log.e(TAG, "ERROR: startProcessingDictation called but output file could not be created");

            m_currentlyProcessing = false;
            m_currentProcessRequest = null;

            startProcessingDictation();
            return;
        }

        m_currentProcessRequest = processingRequest;
        ThreadUtil.executeOnNewThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The field, not the local variable, is read when the thread runs; it still holds
                // this request because the busy flag blocks any other start until a callback
                // clears it.
                processDictation(m_currentProcessRequest, new ProcessDictationCallback()
                {
                    @Override
                    public void onSuccess(final DictationProcessingRequest dictationProcessingRequest)
                    {
                        onCurrentProcessRequestComplete();
                    }

                    @Override
                    public void onFailed(final DictationProcessingRequest dictationProcessingRequest, final String error)
                    {
                        onCurrentProgressRequestFailed();
                    }
                });
            }
        });
    }

    /**
     * Does nothing here and never calls the callback. Overrides must call exactly one callback
     * method, because only those calls clear m_currentlyProcessing and start the next request.
     */
    protected void processDictation(final DictationProcessingRequest dictationProcessRequest,
                                    final ProcessDictationCallback callback) {}


    private void onCurrentProcessRequestComplete()
    {
        m_currentProcessRequest.dictationProcessingComplete = true;

        // The media type string is "video" for video requests and "audio" for every other type.
        UploadManager.sharedInstance(ZenneRixApp.getAppContext())
                .updateStoryUploadQueueItemForStoryId(
                        m_currentProcessRequest.localStoryId,
                        m_currentProcessRequest.eventId,
                        true,
                        m_currentProcessRequest.storyOutputFilePath,
                        m_currentProcessRequest.tellStoryId,
                        m_currentProcessRequest.mediaSegments,
                        m_currentProcessRequest.type == DictationProcessingRequest.DictationProcessingRequestType.DictationProcessingRequestTypeVideo ? "video" : "audio");

        m_completedRequests.put(m_currentProcessRequest.localStoryId,
                                m_currentProcessRequest);

        m_currentProcessRequest = null;
        m_currentlyProcessing = false;

        startProcessingDictation();
    }

    private void onCurrentProgressRequestFailed()
    {
        // A failed request is neither requeued nor recorded in m_completedRequests; it is
        // discarded before the next one starts.
        m_currentlyProcessing = false;
        m_currentProcessRequest = null;

        startProcessingDictation();
    }
}
