/*
 * Downloads a queue of story photos and videos one at a time and reports each result to a single
 * listener. Callers enqueue items with the add methods. The first add on an idle manager starts a
 * chain where downloadNextItem pops the head of the queue and downloadItem fetches it: Picasso for
 * images, saved as JPEG files, and VideoCache for videos, whose metadata is then read. Each
 * finished or failed item calls downloadNextItem again, until the queue is empty and
 * onAllItemsComplete fires. Results are kept in a map by photo id, so an id that already has an
 * entry is never queued again. Listener calls are posted to the main thread.
 */
package com.zennerix.util.stories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.zennerix.ZenneRixApp;
import com.zennerix.model.story.StoryDownloadItem;
import com.zennerix.restapi.Responses;
import com.zennerix.util.FileUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class StoryItemDownloadManager {
    private static final String TAG = "StoryItemDownloadManager";

    /**
     * Callbacks are always posted through ThreadUtil.executeOnMainThread. itemsRemaining is the
     * queue size when the item finished, not counting the item itself.
     */
    public interface StoryItemDownloadManagerListener {
        void onItemComplete(final int itemsRemaining, final StoryDownloadItem item);
        void onProgressUpdate(final float progress);
        void onAllItemsComplete();

        void onItemFailed(final Responses.CommonPhoto item);
    }

    private static final String OUTPUT_STORIES_ITEMS_PATH  = "stories_store";
    /**
     * Directory holding saved images. Its direct contents are wiped when the manager is built and
     * on cleanUp.
     */
    private String                                  mFullOutputPath;

    /**
     * Lazily created shared instance that uses the shared stories directory itself.
     */
    private static StoryItemDownloadManager       sStoryItemDownloadManager;

    private StoryItemDownloadManagerListener    mListener;

    private final Object mStoryDownloadItemsLock = new Object();
    private final Object mStoryItemsLock = new Object();

    /**
     * Finished downloads keyed by the photo's getId(). A key here makes both add methods ignore
     * that id, even when the stored value is null after a failed image save.
     */
    private HashMap<String, StoryDownloadItem>  mStoryDownloadItemsMap = new HashMap<>();
    private ArrayList<Responses.CommonPhoto> mStoryItemsToDownload = new ArrayList<>();
    /**
     * True from the moment a download chain starts until downloadNextItem finds the queue empty.
     * It keeps a second add call from starting a parallel chain.
     */
    private boolean                             mDownloadingItems;
    /**
     * Total used as the denominator for progress. When it is 0, no progress updates are sent.
     */
    private int                                 mDownloadItemCount;
    private Context                             mContext;
    /**
     * Kept in a field because Picasso holds Targets only weakly. Without this strong reference the
     * target could be collected before the bitmap arrives.
     */
    private Target mBitmapDownloadTarget;

    private StoryItemDownloadManager() {
        mFullOutputPath = FileUtil.getPrivateExternalZenneRixDirectory() + "/" + OUTPUT_STORIES_ITEMS_PATH;
        clearTempStoryItemDirectory();
    }

    // Create a "standalone" instance of a story item download manager, which stores
    // its items in its own uniquely named subdirectory.
    private StoryItemDownloadManager(final boolean standAloneIntance) {
        if (standAloneIntance) {
            // Math.random() is below 1, so this is 0 to 99998. Together with the millisecond
            // timestamp, it gives each standalone manager its own subdirectory name.
            int randomNum = (int)(Math.random() * 99999);
            String dirName = String.format(java.util.Locale.US, "%d_%d", new Date().getTime(), randomNum);
            // The standalone directory is nested under the shared one. Its own clear and cleanUp
            // therefore touch only its own files.
            mFullOutputPath = FileUtil.getPrivateExternalZenneRixDirectory() + "/" + OUTPUT_STORIES_ITEMS_PATH + "/" + dirName;
        } else {
            mFullOutputPath = FileUtil.getPrivateExternalZenneRixDirectory() + "/" + OUTPUT_STORIES_ITEMS_PATH;
        }
        clearTempStoryItemDirectory();
    }

    public static StoryItemDownloadManager sharedInstance() {
        // The first call builds the instance, and building it wipes the shared directory. Any
        // files left from an earlier run are gone before the first download.
        if (sStoryItemDownloadManager == null) {
            sStoryItemDownloadManager = new StoryItemDownloadManager();
        }

        return sStoryItemDownloadManager;
    }

    public static StoryItemDownloadManager newStandAloneInstance() {
        return new StoryItemDownloadManager(true);
    }

    /**
     * The queue is cleared and the listener dropped first, so a download still in flight reports
     * to nobody and the chain stops at the empty queue. Both collections are then replaced with
     * fresh, empty ones.
     */
    public void cleanUp() {
        cancelAllDownloadsAndRemoveListener();
        clearTempStoryItemDirectory();
        mStoryDownloadItemsMap = new HashMap<>();
        mStoryItemsToDownload = new ArrayList<>();
    }

    /**
     * Deletes only the entries directly inside the directory and keeps the directory itself.
     * File.delete removes a subdirectory only when it is empty.
     */
    private void clearTempStoryItemDirectory() {
        File storiesCacheFile = new File(mFullOutputPath);
        if (storiesCacheFile.exists()) {
            String[] storiesCache = storiesCacheFile.list();
            for (int i = 0; i < storiesCache.length; i++) {
                new File(storiesCacheFile, storiesCache[i]).delete();
            }
        }
    }

    public void setListener(final StoryItemDownloadManagerListener listener) {
        mListener = listener;
    }

    /**
     * Counts only queued items. The item currently being downloaded has already been removed from
     * the queue.
     */
    public int getDownloadQueueSize() {
        return mStoryItemsToDownload != null ? mStoryItemsToDownload.size() : 0;
    }

    /**
     * Set this before downloads start, for example to the story's item count. With a count of 4,
     * finishing an image while 1 item is still queued reports 1 - 1/4 = 0.75.
     */
    public void setDownloadItemCount(final int count) {
        mDownloadItemCount = count;
    }

    /**
     * Returns null both for unknown ids and for ids whose image save failed. Only the unknown case
     * is logged.
     */
    public StoryDownloadItem getStoryDownloadItemForId(final String photoId) {
        if (!mStoryDownloadItemsMap.containsKey(photoId)) {
            Log.i(TAG, "getStoryDownloadItemForId: Item not found int map for id: " + photoId);
        }

        return mStoryDownloadItemsMap.get(photoId);
    }

    /**
     * Skips ids that already have a result, and ids already queued, including duplicates within
     * this same list. The chain is started only when none is running and something was queued.
     */
    public void addItemsToDownload(final ArrayList<Responses.CommonPhoto> items) {
        if (items == null) return;

        for (Responses.CommonPhoto item : items) {
            if (mStoryDownloadItemsMap.containsKey(item.getId())) {
                continue;
            }

            synchronized (mStoryItemsLock) {
                boolean skipItem = false;
                for (Responses.CommonPhoto queueItem : mStoryItemsToDownload) {
                    if (queueItem.getId().equals(item.getId())) {
                        skipItem = true;
                        break;
                    }
                }

                if (skipItem) {
                    continue;
                }

                mStoryItemsToDownload.add(item);
            }
        }

        int downloadQueueSize = mStoryItemsToDownload.size();

        if (!mDownloadingItems && downloadQueueSize > 0) {
            mDownloadingItems = true;
            downloadNextItem();
        }
    }

    /**
     * Same duplicate rules as addItemsToDownload for a single item. The busy flag is tested and
     * set inside the lock, so only one caller can start the chain.
     */
    public void addItemToDownload(final Responses.CommonPhoto item) {
        if (mStoryDownloadItemsMap.containsKey(item.getId())) {
            return;
        }

        int downloadQueueSize = 0;

        synchronized (mStoryItemsLock) {
            for (Responses.CommonPhoto queueItem : mStoryItemsToDownload) {
                if (queueItem.getId().equals(item.getId())) {
                    return;
                }
            }
            mStoryItemsToDownload.add(item);
            downloadQueueSize = mStoryItemsToDownload.size();
            if (mDownloadingItems || downloadQueueSize == 0) {
                return;
            }
            mDownloadingItems = true;
        }

        downloadNextItem();
    }

    /**
     * Removes only the first queued match. An item already taken from the queue keeps downloading.
     */
    public void removeItemToDownload(final Responses.BasePhoto item) {
        synchronized (mStoryItemsLock) {
            for (int i = 0; i < mStoryItemsToDownload.size(); i++) {
                Responses.CommonPhoto photo = mStoryItemsToDownload.get(i);
                if (photo.getId().equals(item.getId())) {
                    mStoryItemsToDownload.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Does not stop the current download. Its result still goes into the map, and the next
     * downloadNextItem finds an empty queue and clears mDownloadingItems.
     */
    public void cancelAllDownloadsAndRemoveListener() {
        synchronized (mStoryItemsLock) {
            mStoryItemsToDownload.clear();
        }
        mListener = null;
    }

    /**
     * Called to start the chain and again after each item ends, from whatever thread finished the
     * item. Popping the head and clearing the busy flag happen under the queue lock, so adds see a
     * consistent state.
     */
    private void downloadNextItem() {
        Responses.CommonPhoto itemToDownload = null;

        synchronized (mStoryItemsLock) {
            if (mStoryItemsToDownload.size() > 0) {
                itemToDownload = mStoryItemsToDownload.get(0);
                mStoryItemsToDownload.remove(0);
            } else {
                mDownloadingItems = false;
            }
        }

        if (itemToDownload == null) {
            // An empty queue ends the chain. The listener is told on the main thread.
            ThreadUtil.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onAllItemsComplete();
                    }
                }
            });


        } else {
            final Responses.CommonPhoto fItemToDownload = itemToDownload;
            // Picasso's into(Target) has to be called on the main thread, so the next download is
            // always started there.
            ThreadUtil.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    downloadItem(fItemToDownload);
                }
            });
        }
    }

    private void downloadItem(final Responses.CommonPhoto item) {
        Context context = ZenneRixApp.getAppContext();

        // An id already in the map with a non-null value is not fetched again. Completion is
        // reported only when its file is still on disk. Either way the chain moves on to the next
        // item.
        StoryDownloadItem storyItem = mStoryDownloadItemsMap.get(item.getId());
        if (storyItem != null) {
            Log.i(TAG, "(STORY_DOWNLOAD_DEBUG) StoryItemDownloadManager: storyItem exists: " + storyItem.filename);
            File storyItemFile = new File(storyItem.filename);
            if (storyItemFile.exists()) {
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onItemComplete(mStoryItemsToDownload.size(), storyItem);
                        }
                    }
                });

            }
            downloadNextItem();
            return;
        }

        if( !item.isVideo() ) {
            // Set up a target that will receive our downloaded bitmap
            mBitmapDownloadTarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Saving and JPEG encoding are slow file work, so they run off the main
                    // thread.
                    ThreadUtil.executeOnNewThread(new Runnable() {
                        @Override
                        public void run() {
                            final StoryDownloadItem newImageItem = saveBitmapToStorage(item, bitmap);

                            // TODO: Not exactly right, because all items aren't the same length
                            final float fProgress = 1.0f - (float)mStoryItemsToDownload.size() / (float)mDownloadItemCount;
                            final int fStoryItemsSize = mStoryItemsToDownload.size();
                            ThreadUtil.executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stored even when the save failed and newImageItem is null.
                                    // After that, add calls skip this id.
                                    mStoryDownloadItemsMap.put(item.getId(), newImageItem);
                                    if (mListener != null) {

                                        if (newImageItem != null) {
                                            if (mDownloadItemCount > 0) {
                                                mListener.onProgressUpdate(fProgress);
                                            }

                                            mListener.onItemComplete(fStoryItemsSize, newImageItem);
                                        } else {
                                            mListener.onItemFailed(item);
                                        }
                                    }
                                }
                            });

                            // Called from the background thread right after posting the results,
                            // without waiting for the listener.
                            downloadNextItem();
                        }
                    });
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    ThreadUtil.executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onItemFailed(item);
                            }
                        }
                    });

                    downloadNextItem();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            String urlToLoad;

            // Images are always fetched at the Large size.
            urlToLoad = item.getFullUrl(Responses.PhotoSize.Large);

            Picasso.with(context)
                        .load(urlToLoad)
                        .into(mBitmapDownloadTarget);
        }
        else {

            Log.i(TAG, "(STORY_DOWNLOAD_DEBUG) StoryItemDownloadManager: Retrieving playable url for id: " + item.photo_id);
            // The rest of the chain runs from these callbacks. downloadNextItem is called only
            // from onVideoReady.
            VideoCache.sharedInstance().retrievePlayableUrl(item.photo_id, item.getFullVideoUrl(), true, new VideoCache.VideoCacheListener() {

                        @Override
                        public void onVideoDownloadProgressUpdated(final float videoProgress) {
                            ThreadUtil.executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListener != null) {
                                        if (mDownloadItemCount > 0) {
                                            // The item being downloaded is no longer in the queue,
                                            // hence the +1. Its share of the total, 1/count, is
                                            // then scaled by videoProgress. For example, with
                                            // count 4, 1 item queued and videoProgress 0.5: 1 -
                                            // 2/4 + 0.25 * 0.5 = 0.625.
                                            mListener.onProgressUpdate(1.0f - (float)(mStoryItemsToDownload.size()+1) / (float)mDownloadItemCount + (1.0f / (float)mDownloadItemCount)*videoProgress);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onVideoReady(String requestId, final String fileUrl) {
                            // A missing or empty path, or a file that is not on disk, counts as
                            // failure. In that case no map entry is made, so the id can be
                            // retried.
                            if( TextUtils.isEmpty(fileUrl) || !(new File(fileUrl).exists()) ) {
                                ThreadUtil.executeOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mListener != null) {
                                            mListener.onItemFailed(item);
                                        }
                                    }
                                });
                            } else {
                                final StoryDownloadItem newVideoItem = storyDownloadItemFromVideo(item, fileUrl);

                                Log.i(TAG, "Attempting to retrieve metadata from: " + fileUrl);

                                // Metadata is read on the callback's own thread, before anything
                                // is posted to the main thread.
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                String rotationStr;
                                int videoWidth = 0;
                                int videoHeight = 0;
                                long duration = 0;
                                try {
                                    retriever.setDataSource(ZenneRixApp.getAppContext(), Uri.fromFile(new File(fileUrl)));
                                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                    String videoWidthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    String videoHeightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                                    // Missing width, height or duration values stay at 0 rather
                                    // than failing the item.
                                    if( videoWidthStr != null && !videoWidthStr.isEmpty()) {
                                        videoWidth = Integer.parseInt(videoWidthStr);
                                    }

                                    if( videoHeightStr != null && !videoHeightStr.isEmpty() ) {
                                        videoHeight = Integer.parseInt(videoHeightStr);
                                    }

                                    if( durationStr != null && !durationStr.isEmpty() ) {
                                        duration = Long.parseLong(durationStr);
                                    }
                                } finally {
                                    // The catch only covers the checked IOException declared by
                                    // release(). Any error from reading the metadata still
                                    // propagates after the finally block.
                                    try { retriever.release(); } catch (IOException ignored) { }
                                }

                                // Duration comes in milliseconds. For example, 15000 becomes 15.0
                                // seconds.
                                newVideoItem.videoDuration = (double) duration / 1000;
                                // When no rotation value is present, 90 is used.
                                newVideoItem.videoRotation = (rotationStr != null) ? Integer.parseInt(rotationStr) : 90;
                                newVideoItem.videoSize = new Size(videoWidth, videoHeight);

                                // Unlike the image path, the map is updated directly in this
                                // callback rather than on the main thread.
                                mStoryDownloadItemsMap.put(item.getId(), newVideoItem);

                                // Same progress formula as for images. Here it is read after the
                                // item is stored, still counting only the items left in the queue.
                                final float fProgress = 1.0f - (float)mStoryItemsToDownload.size() / (float)mDownloadItemCount;
                                final int fStoryItemsSize = mStoryItemsToDownload.size();
                                ThreadUtil.executeOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mListener != null) {

                                            if (newVideoItem != null) {
                                                if (mDownloadItemCount > 0) {
                                                    mListener.onProgressUpdate(fProgress);
                                                }

                                                mListener.onItemComplete(fStoryItemsSize, newVideoItem);
                                            } else {
                                                mListener.onItemFailed(item);
                                            }
                                        }
                                    }
                                });

                            }

                            downloadNextItem();
                        }
            });
        }
    }

    /**
     * Reads the flag without the queue lock.
     */
    public boolean isDownloadingItems() {
        return mDownloadingItems;
    }

    //
    // Private methods
    //
    private StoryDownloadItem saveBitmapToStorage(final Responses.CommonPhoto item, final Bitmap bitmap) {
        // Builds the result only after the file is fully written. Any exception during writing
        // returns null, which downloadItem reports as a failure.
        StoryDownloadItem downloadItem = new StoryDownloadItem();
        File f = new File(mFullOutputPath);
        // The directory may not exist yet, for example on first use or for a new standalone
        // instance.
        if (!f.exists()) {
            f.mkdirs();
        }

        // The file is named from photo_id, so re-downloading the same photo overwrites its earlier
        // file.
        String fileName = "story_" + item.photo_id + ".jpg";

        File photoFile = new File(mFullOutputPath, fileName);

        if (photoFile.exists()) {
            photoFile.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(photoFile);
            // Quality 100 keeps the highest JPEG quality. The Large image is re-encoded, not
            // copied byte for byte.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            downloadItem.dateTimestamp = new Date().getTime();
            downloadItem.filename = photoFile.getAbsolutePath();
            downloadItem.photo = item;

        } catch (Exception e) {
            Log.e(TAG, "Failed to save downloaded bitmap to file: " + e.getLocalizedMessage());
            downloadItem = null;
        }
        return downloadItem;
    }

    /**
     * Points at the file VideoCache produced rather than copying it into this manager's directory.
     * Clearing the directory therefore does not remove video files.
     */
    private StoryDownloadItem storyDownloadItemFromVideo(final Responses.CommonPhoto item, final String fileUrl) {
        StoryDownloadItem storyDownloadItem = new StoryDownloadItem();
        storyDownloadItem.dateTimestamp = new Date().getTime();
        storyDownloadItem.photo = item;
        storyDownloadItem.filename = fileUrl;
        return storyDownloadItem;
    }
}
