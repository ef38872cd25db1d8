/*
 * Queues story-building requests keyed by story id and renders each one, one at a time, into a
 * single video through the PPStories library. generateStoryFromStoryItems checks its input, rounds
 * the output size down to a multiple of 16, works out whether the first item is landscape, queues
 * the request and calls startGeneratingStory. On a new thread, that method takes one queued item,
 * adds each downloaded photo or video to a PPStories story and starts rendering. The render
 * callbacks report progress to the listener and the event bus. On success the file goes to
 * UploadManager, or the item waits in m_completeStoryItems until uploadStoryToCloud asks for it.
 * Success and failure both call startGeneratingStory again, so the next queued item runs;
 * m_generatingStory stops a second worker from starting, and m_generatingStoryStartTimestamp lets
 * a running loop notice a cancel or restart.
 */
package com.zennerix.util.stories;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.zennerix.ZenneRixApp;
import com.zennerix.busevents.story_events.StoryProcessProgressEvent;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.model.story.StoryDownloadItem;
import com.zennerix.model.upload.UploadQueueItem;
import com.zennerix.ppstorieslib.PPStories;
import com.zennerix.ppstorieslib.model.PPStoriesCallback;
import com.zennerix.ppstorieslib.model.PPStoriesStory;
import com.zennerix.ppstorieslib.model.PPStoriesStoryItem;
import com.zennerix.util.BusProvider;
import com.zennerix.util.FileUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoUtil;
import com.zennerix.util.upload.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StoryGenerationUtil {

    /**
     * Both callbacks are invoked on the main thread through ThreadUtil.executeOnMainThread;
     * onStoryComplete receives the absolute path of the generated video file.
     */
    public interface StoryGenerationUtilListener {
        public void onProgressUpdate(final float progress);
        public void onStoryComplete(final String storyPath);
    }

    private static final String TAG = "StoryGenerationUtil";
    /**
     * Frame rate passed to newStoryInstance for every story built here.
     */
    private static final int OUTPUT_STORY_FPS = 24;

    /**
     * True from the moment a worker thread is started until that worker ends: an empty queue, an
     * output-file failure, a detected restart, a success or failure callback, or resetStoryUtil
     * clears it.
     */
    private boolean m_generatingStory;
    /**
     * Millisecond time at which the current worker started. The worker copies it into dateStamp
     * and abandons its loop when the field changes; cancelGeneratingStory changes it by setting 0,
     * and a new startGeneratingStory sets a fresh time.
     */
    private long m_generatingStoryStartTimestamp;

    public StoryGenerationUtilListener m_listener;
    /**
     * Pending requests keyed by m_storyId, so queuing the same story id again replaces the pending
     * entry; the worker removes an entry as it takes it.
     */
    ConcurrentHashMap<String, StoryGenerationQueueItem> m_storyGenerationItemsMap = new ConcurrentHashMap<>();
    /**
     * Finished stories not yet handed to the uploader, keyed by story id; uploadStoryToCloud
     * removes the entry when it uploads it.
     */
    ConcurrentHashMap<String, StoryGenerationQueueItem> m_completeStoryItems = new ConcurrentHashMap<>();

    private static StoryGenerationUtil sStoryGenerationUtil;
    /**
     * Creates the instance on first call and returns that same instance on every later call.
     */
    public static StoryGenerationUtil sharedInstance() {
        if (sStoryGenerationUtil == null) {
            sStoryGenerationUtil = new StoryGenerationUtil();
        }
        return sStoryGenerationUtil;
    }

    private StoryGenerationUtil() {
    }

    /**
     * Per-request state: the rounded output size, the ids later passed to UploadManager, progress,
     * the completion and upload-on-completion flags, and the request's own list of items.
     */
    public static class StoryGenerationQueueItem {
        String m_outputFilePath;
        String m_storyId;

        String m_localStoryId;
        public String m_tellStoryId;

        int m_outputHeight;
        int m_outputWidth;

        float m_currentProgress;
        boolean m_storyGenerationComplete = false;
        boolean m_uploadOnCompletion = false;
        /**
         * Forwarded to UploadManager with the output file.
         */
        boolean m_firstItemLandscape;

        List<StoryCropPhoto> m_storyCropPhotos;
        Date m_storyCreationTime;
    }

    /**
     * Returns false without queuing when the list is null or empty or either dimension is not
     * positive. Otherwise it queues the request and returns true, even though rendering happens
     * later on another thread. The size is rounded down, so 1090 becomes 1088, and a positive
     * input below 16, such as 10, becomes 0.
     */
    public boolean generateStoryFromStoryItems(
            final int outputWidth,
            final int outputHeight,
            final String storyId,
            final String localStoryId,
            final String tellStoryId,
            final List<StoryCropPhoto> clonedItems) {

        List<StoryCropPhoto> localStoryCropPhotos = clonedItems;
        if (localStoryCropPhotos == null || localStoryCropPhotos.size() == 0) {
            Log.e(TAG, "generateStoryFromStoryItems, the storyCropPhotos provided is empty");
            return false;
        }

        if (outputWidth <= 0 || outputHeight <= 0) {
            Log.e(TAG, "generateStoryFromStoryItems, output Width and Height must be specified and valid positive integer values");
            return false;
        }

        int newMultipleOf16_W = getClosestMultipleOf16(outputWidth);
        int newMultipleOf16_H = getClosestMultipleOf16(outputHeight);

        StoryCropPhoto firstStoryItem = localStoryCropPhotos.get(0);
        // A video whose size is unknown gets its size and rotation read from the downloaded file's
        // metadata. They are stored on the item object itself, so the worker loop reuses videoSize
        // for this item.
        if (firstStoryItem.photo.isVideo() && firstStoryItem.videoSize == null) {
            firstStoryItem.videoSize = videoSizeFromMetadata(firstStoryItem);
            firstStoryItem.videoRotation = videoRotationFromMetadata(firstStoryItem);
        }

        boolean firstItemLandscape = false;
        if (firstStoryItem.photo != null && firstStoryItem.photo.isVideo()) {
            // Landscape when rotation is 0 and width exceeds height, or rotation is non-zero and
            // it does not. For example, 1920x1080 at rotation 90 gives false == true, so portrait;
            // 1080x1920 at rotation 90 gives false == false, so landscape. A null size leaves the
            // right side false, so the result then depends on rotation alone.
            firstItemLandscape = (firstStoryItem.videoRotation == 0) == (firstStoryItem.videoSize != null
                    && firstStoryItem.videoSize.getWidth() > firstStoryItem.videoSize.getHeight());
        } else {
            // An image counts as landscape when its bitmapRotation is non-zero.
            firstItemLandscape = firstStoryItem.bitmapRotation != 0;
        }

        StoryGenerationQueueItem storyGenerationItem = new StoryGenerationQueueItem();
        storyGenerationItem.m_currentProgress = 0;
        storyGenerationItem.m_outputWidth = newMultipleOf16_W;
        storyGenerationItem.m_outputHeight = newMultipleOf16_H;
        storyGenerationItem.m_firstItemLandscape = firstItemLandscape;
        storyGenerationItem.m_localStoryId = localStoryId;
        storyGenerationItem.m_tellStoryId = tellStoryId;
        storyGenerationItem.m_storyId = storyId;
        storyGenerationItem.m_currentProgress = 0;
        storyGenerationItem.m_storyCreationTime = new Date();
        // Copies the list so later changes to the caller's list do not alter the queued request;
        // the StoryCropPhoto objects themselves are shared.
        storyGenerationItem.m_storyCropPhotos = new ArrayList<>(localStoryCropPhotos);

        // Add to story Generation Queue
        m_storyGenerationItemsMap.put(storyGenerationItem.m_storyId, storyGenerationItem);

        // Starts a worker only if none is running; otherwise the running worker's completion calls
        // startGeneratingStory, which takes a pending entry such as this one.
        startGeneratingStory();
        return true;
    }

    /**
     * Looks up the downloaded file for the photo id and reads its width and height. Missing or
     * empty metadata becomes 0, giving Size(0, 0). The retriever is released in the finally block
     * whether or not reading worked, and a release error is only logged; an exception from
     * setDataSource still reaches the caller after the release.
     */
    private Size videoSizeFromMetadata(StoryCropPhoto storyItem) {
        StoryDownloadItem storyDownloadItem = StoryItemDownloadManager.sharedInstance().getStoryDownloadItemForId(storyItem.photo.getId());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String wString;
        String hString;
        try {
            retriever.setDataSource(ZenneRixApp.getAppContext(), Uri.fromFile(new File(storyDownloadItem.filename)));
            wString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            hString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "videoSizeFromMetadata, release failed", e);
            }
        }
        int w = wString != null && !wString.isEmpty() ? Integer.parseInt(wString) : 0;
        int h = hString != null && !hString.isEmpty() ? Integer.parseInt(hString) : 0;
        Size videoSize = new Size(w,h);
        return videoSize;
    }

    /**
     * Rounds the rotation that VideoUtil reports for the downloaded file to the nearest int.
     */
    private int videoRotationFromMetadata(StoryCropPhoto storyItem) {
        StoryDownloadItem storyDownloadItem = StoryItemDownloadManager.sharedInstance().getStoryDownloadItemForId(storyItem.photo.getId());
        return Math.round(VideoUtil.getVideoFileRotation(ZenneRixApp.getAppContext(), storyDownloadItem.filename));
    }

    /**
     * Drops the remainder, rounding toward zero: 100 gives 100 - 4 = 96, 33 gives 32. For a
     * negative input, Java's % yields a negative remainder, so -20 gives -16.
     */
    public int getClosestMultipleOf16(int input) {
        int remainder = input % 16;
        return input - remainder;
    }

    public void uploadStoryToCloud(final String storyGenerationItemId) {
        // First Check to see if the StoryItem is either the current story or
        // the stories currently waiting in the queue.
        // Otherwise if it's complete pull it from the completeStoryItems list

        StoryGenerationQueueItem updatedItem;
        if (m_currentStory != null && m_currentStory.m_storyId.equals(storyGenerationItemId)) {
            updatedItem = m_currentStory;
        }
        else {
            updatedItem = m_storyGenerationItemsMap.get(storyGenerationItemId);
        }

        // Finished items are looked up last, only when the id is neither the current story nor
        // pending.
        if (updatedItem == null) {
            updatedItem = m_completeStoryItems.get(storyGenerationItemId);
            // Removing the entry before uploading means a second call for the same id finds
            // nothing and only logs.
            m_completeStoryItems.remove(storyGenerationItemId);
            if (updatedItem == null) {
                Log.e(TAG, "Item to Upload is null, returning");
                return;
            }
        }

        // A finished item is handed straight to UploadManager. A pending or still-rendering one
        // gets m_uploadOnCompletion set instead, and the success callback then uploads it.
        if (updatedItem.m_storyGenerationComplete) {
            UploadManager.sharedInstance(ZenneRixApp.getAppContext()).addStoryUploadQueueItem(
                    updatedItem.m_outputFilePath,
                    updatedItem.m_localStoryId,
                    updatedItem.m_storyId,
                    updatedItem.m_tellStoryId,
                    updatedItem.m_firstItemLandscape,
                    new UploadManager.UploadQueueItemInitializationListener() {

                // Both initialization callbacks are empty, so the upload outcome is not acted on
                // here.
                @Override
                public void uploadQueueItemInitialized(UploadQueueItem uploadQueueItem) {
                }

                @Override
                public void uploadQueueItemInitializeFailed(UploadQueueItem uploadQueueItem, String errorMessage) {
                }
            });
        }
        else {
            updatedItem.m_uploadOnCompletion = true;
        }
    }

    public boolean isStoryGenerationComplete() {
        // Reports only on m_currentStory, which stays set after its success until a later worker
        // replaces it, so this can stay true while nothing is rendering.
        return m_currentStory != null && m_currentStory.m_storyGenerationComplete;
    }

    public boolean isStoryCurrentlyGenerating() {
        return m_generatingStory;
    }

    /**
     * Cancels the current story if one is rendering, then clears the flag in all cases; pending
     * requests stay in the map.
     */
    public void resetStoryUtil() {
        if (m_generatingStory && m_currentStory != null) {
            cancelGeneratingStory(m_currentStory.m_storyId);
        }
        m_generatingStory = false;
    }

    public void cancelGeneratingStory(final String storyGenerationItemId) {
        // Zeroing the timestamp makes a running worker loop stop at its next check, whatever id is
        // passed. With no current story the method then returns and removes nothing.
        m_generatingStoryStartTimestamp = 0;
        if (m_currentStory == null) {
            return;
        }

        // When the id matches the story being rendered, PPStories is told to cancel and
        // m_currentStory is cleared. Otherwise the id is removed from the pending map, which does
        // nothing if it is absent.
        if (m_generatingStory && m_currentStory.m_storyId.equals(storyGenerationItemId)) {
            PPStories.sharedInstance().cancelCreatingCurrentStory();
            m_currentStory = null;
        }
        else {
            m_storyGenerationItemsMap.remove(storyGenerationItemId);
        }
    }

    public void setListener(final StoryGenerationUtilListener listener) {
        m_listener = listener;
    }

    /**
     * The story the worker is building or last built. It is assigned only after the output path is
     * known, and read by uploadStoryToCloud, isStoryGenerationComplete and cancelGeneratingStory.
     */
    StoryGenerationQueueItem m_currentStory;
    private void startGeneratingStory() {
        // Does nothing while a worker is active; that worker starts the next one when it ends.
        if (m_generatingStory) {
            return;
        }

        m_generatingStory = true;
        m_generatingStoryStartTimestamp = new Date().getTime();
        // Captured so the background loop can compare it with the shared field and detect a cancel
        // or restart.
        final long dateStamp = m_generatingStoryStartTimestamp;
        ThreadUtil.executeOnNewThread( new Runnable() {
            @Override
            public void run() {
                // Take the next queued item and build its story video
                StoryGenerationQueueItem storyGenerationQueueItem = null;
                Set<Map.Entry<String, StoryGenerationQueueItem>> entries = m_storyGenerationItemsMap.entrySet();
                if (entries.size() == 0) {
                    m_generatingStory = false;
                    return;
                }
                else {
                    // Takes the first entry in ConcurrentHashMap iteration order, which is not
                    // insertion order, and removes it so no other worker picks it up.
                    for (Map.Entry<String, StoryGenerationQueueItem> itemKeyValue : entries) {
                        storyGenerationQueueItem = itemKeyValue.getValue();
                        m_storyGenerationItemsMap.remove(itemKeyValue.getKey());
                        break;
                    }
                }

                final File storyFile = FileUtil.generateNewStoryVideoFile();
                storyGenerationQueueItem.m_outputFilePath = storyFile.getAbsolutePath();
                // An empty path drops this request: the flag is cleared and startGeneratingStory
                // launches a fresh thread for the next pending item.
                if ( TextUtils.isEmpty(storyGenerationQueueItem.m_outputFilePath) ) {
                    Log.e( TAG, "startGeneratingStory called but storyFile could not be created" );
                    m_generatingStory = false;
                    startGeneratingStory();
                    return;
                }
                m_currentStory = storyGenerationQueueItem;

                // Start the Story generation process
                PPStories ppStories = PPStories.sharedInstance();
                // Builds the story at the rounded size and 24 fps, writing to the path chosen
                // above.
                PPStoriesStory story = ppStories.newStoryInstance(storyGenerationQueueItem.m_outputFilePath, storyGenerationQueueItem.m_outputWidth, storyGenerationQueueItem.m_outputHeight, StoryGenerationUtil.OUTPUT_STORY_FPS);

                for(StoryCropPhoto item : storyGenerationQueueItem.m_storyCropPhotos) {

                    StoryDownloadItem storyDownloadItem = StoryItemDownloadManager.sharedInstance().getStoryDownloadItemForId(item.photo.getId());
                    if (storyDownloadItem == null) {
                        Log.e(TAG, "Error: Story Download Item for photo: "+item.photo.getId()+" not found.");
                        // The same restart check as at the end of each item, so an abandoned run
                        // stops before the next item too.
                        if ( m_generatingStoryStartTimestamp != dateStamp ) {
                            // Generation was restarted or cancelled meanwhile (not thread safe)
                            m_generatingStory = false;
                            startGeneratingStory();
                            return;
                        }
                        continue;
                    }

                    if ( item.photo.isVideo() ) {

                        // Only items not already measured are read; generateStoryFromStoryItems
                        // may have filled this in for the first item.
                        if ( item.videoSize == null ) {
                            item.videoSize = videoSizeFromMetadata( item );
                        }

                        File inputFile = new File( storyDownloadItem.filename );
                        String parent = inputFile.getParent();
                        String fileName = inputFile.getName();
                        long trimStart = 0;
                        long trimEnd = 0;

                        // Trim times are seconds converted to milliseconds, e.g. 1.5 becomes 1500.
                        // They are used only when trimEnd is positive; otherwise both 0 values are
                        // passed.
                        if ( item.trimEnd > 0.0 ) {
                            trimStart = ((long) (item.trimStart * 1000.0));
                            trimEnd   = ((long) (item.trimEnd   * 1000.0));
                        }

                        // Unrotated portrait video: write a rotation-fixed copy and use it when that succeeds
                        if ( item.bitmapRotation == 0 && item.videoSize.getWidth() < item.videoSize.getHeight() ) {
                            // For example, clip.mp4 becomes clip.mp4_fxrot.mp4 in the same folder.
                            fileName += "_fxrot.mp4";
                            File rotationOutputFile = new File( parent, fileName );
                            Error fixedRotationVideoFile = StoryVideoUtil.getSharedInstance().fixRotationAtFilePathForEventStory(inputFile, rotationOutputFile, item.videoSize);
                            // A null Error means the fixed copy was written, so it replaces the
                            // input; on any error the original file is used.
                            if ( fixedRotationVideoFile == null ) {
                                inputFile = rotationOutputFile;
                            }
                        }

                        // Turns the item rotation into the angle passed to PPStories: 0 gives 90,
                        // 90 gives 0, 270 gives -180.
                        int rotation = 90 - Math.round(item.bitmapRotation);

                        // The directory, with a trailing slash, and the file name are passed
                        // separately.
                        story.addVideoStoryItem(
                                inputFile.getParent() + "/",
                                inputFile.getName(),
                                trimStart,
                                trimEnd,
                                rotation,
                                PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect.PPStoriesStoryItemTransitionEffectFade,
                                PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect.PPStoriesStoryItemTransitionEffectFade);
                    }
                    else {
                        float left, top, right, bottom;

                        // Crop rect is in percent; the story expects fractions
                        if ( item.cropRect != null ) {
                            // For example, a left edge of 25 percent becomes 0.25.
                            left = item.cropRect.left / 100.0f;
                            top = item.cropRect.top / 100.0f;
                            right = item.cropRect.right / 100.0f;
                            bottom = item.cropRect.bottom / 100.0f;
                        }
                        else {
                            // With no crop rect the full image, 0 to 1 on both axes, is used.
                            left = top = 0;
                            right = bottom = 1;
                        }

                        // Called with the downloaded file's path before that same path is added.
                        // Duration is seconds converted to milliseconds, so 3.0 becomes 3000. The
                        // rotation is passed only when orientationSwapped is set, and 0 otherwise.
                        ImageUtil.resizeImageFile(storyGenerationQueueItem.m_outputWidth, storyGenerationQueueItem.m_outputHeight, storyDownloadItem.filename);
                        story.addImageStoryItem(
                                storyDownloadItem.filename,
                                "",
                                (int) (item.getDuration() * 1000.0),
                                left,
                                top,
                                right,
                                bottom,
                                item.orientationSwapped ? Math.round(item.bitmapRotation) : 0,
                                PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect.PPStoriesStoryItemTransitionEffectFade,
                                PPStoriesStoryItem.PPStoriesStoryItemTransitionEffect.PPStoriesStoryItemTransitionEffectFade);
                    }

                    // Checked after every item, so a cancel or a newer worker ends this loop
                    // before rendering starts.
                    if ( m_generatingStoryStartTimestamp != dateStamp ) {
                        // Generation was restarted or cancelled meanwhile (not thread safe)
                        m_generatingStory = false;
                        startGeneratingStory();
                        return;
                    }
                }

                final StoryGenerationQueueItem queueItem = storyGenerationQueueItem;
                // Rendering runs inside PPStories, which reports back through these callbacks; the
                // queue item is captured in a final local for them.
                ppStories.createStoryVideo(story, new PPStoriesCallback() {
                    @Override
                    public void onSuccess(final String storyOutputPath) {
                        Log.i(TAG, "Story Created, Upload it to the backend");
                        // Cleared before posting to the main thread, so the startGeneratingStory
                        // call there is not skipped.
                        m_generatingStory = false;
                        ThreadUtil.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_listener != null) {
                                    // storyFile's path is the same value as m_outputFilePath.
                                    m_listener.onStoryComplete(storyFile.getAbsolutePath());
                                }
                                BusProvider.get().post(new StoryProcessProgressEvent(100.0f, true));

                                // Set on the main thread. An uploadStoryToCloud call made before
                                // this point sees the item unfinished and sets
                                // m_uploadOnCompletion instead, which is handled just below.
                                queueItem.m_storyGenerationComplete = true;
                                if (queueItem.m_uploadOnCompletion) {
                                    Log.i(TAG, "Story Completed, OutputFile = "+queueItem.m_outputFilePath);
                                    UploadManager.sharedInstance(ZenneRixApp.getAppContext()).addStoryUploadQueueItem(
                                            queueItem.m_outputFilePath,
                                            queueItem.m_localStoryId,
                                            queueItem.m_storyId,
                                            queueItem.m_tellStoryId,
                                            queueItem.m_firstItemLandscape,
                                            new UploadManager.UploadQueueItemInitializationListener() {

                                        @Override
                                        public void uploadQueueItemInitialized(UploadQueueItem uploadQueueItem) {
                                        }

                                        @Override
                                        public void uploadQueueItemInitializeFailed(UploadQueueItem uploadQueueItem, String errorMessage) {
                                        }
                                    });
                                }
                                else {
                                    // Kept until uploadStoryToCloud asks for it by story id.
                                    m_completeStoryItems.put(queueItem.m_storyId, queueItem);
                                }
                                // Starts the next pending request; startGeneratingStory spawns its
                                // own thread, so the main thread is not blocked.
                                startGeneratingStory();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String storyOutputPath, String errorMessage, int errorCode) {
                        // On failure the item is dropped: it is not kept in m_completeStoryItems,
                        // the listener is not called, and a 0 progress event is posted before the
                        // next request starts.
                        Log.e(TAG, "Story Failed");
                        m_generatingStory = false;
                        BusProvider.get().post(new StoryProcessProgressEvent(0.0f, false));
                        startGeneratingStory();
                    }

                    @Override
                    public void onProgressUpdate(final float progress) {
                        // Stored on the queue item before being forwarded on the main thread; the
                        // bus event is posted with completion false.
                        queueItem.m_currentProgress = progress;
                        Log.i(TAG, "ProgressUpdate: "+progress);
                        ThreadUtil.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_listener != null) {
                                    m_listener.onProgressUpdate(progress);
                                }
                                BusProvider.get().post( new StoryProcessProgressEvent( progress, false));
                            }
                        });
                    }
                });
            }
        } );
    }
}
