/*
 * Keeps a size-capped cache of downloaded videos keyed by photo id, with its bookkeeping in shared
 * preferences: a JSON entry per item, a JSON map from photo id to last-played time, and a running
 * byte total. retrievePlayableUrl joins an in-flight download for the same URL, hands back an
 * existing file, or starts a FileDownloader whose callbacks return here. Finished files go through
 * addItemToCache, which records the item, grows the total and evicts least recently played items
 * past the cap. Listener callbacks run on the main thread, and a URL's listeners are dropped once
 * its download ends.
 */
package com.zennerix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zennerix.ZenneRixApp;
import com.zennerix.model.VideoCacheItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Receives FileDownloader callbacks for every download it starts, since it passes itself as the
 * downloader's listener.
 */
public class VideoCache implements FileDownloader.FileDownloaderListener {
    private static final String TAG = "VideoCache";

    /**
     * Callers get onVideoReady with a local path, or with null when no file is available or the
     * download failed.
     */
    public interface VideoCacheListener {
        void onVideoReady(final String remoteUrl, final String localVideoPath);
        void onVideoDownloadProgressUpdated(final float progress);
    }

    private static VideoCache s_videoCache;
    /**
     * Creates the single instance on the first call, which loads the stored cache state from
     * preferences and reconciles it with the files on disk.
     */
    public static VideoCache sharedInstance() {
        if (s_videoCache == null) {
            s_videoCache = new VideoCache();
        }
        return s_videoCache;
    }

    /**
     * Cap on the tracked total; eviction in checkCleanUpCache starts once it is exceeded and trims
     * toward 90% of it.
     */
    private long m_maxCachedBytes;
    /**
     * Running total of item sizes, mirrored to preferences by updateCurrentCacheBytes.
     */
    private long m_currentCachedBytes;
    /**
     * Photo id to last-played time in epoch milliseconds; eviction order comes from these values,
     * and the map is rewritten to preferences on every add and remove.
     */
    private HashMap<String, Long> m_videoCacheItems;
    /**
     * In-flight downloads keyed by remote URL, so a second request for the same URL joins the
     * running download instead of starting another.
     */
    private HashMap<String, FileDownloader> m_fileDownloads = new HashMap<>();
    /**
     * Callbacks waiting on each remote URL; several callers can wait on one download.
     */
    private HashMap<String, ArrayList<VideoCacheListener>> m_fileDownloadListeners = new HashMap<>();

    private VideoCache() {
        SharedPreferences prefs = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session",
                Context.MODE_PRIVATE);
        m_currentCachedBytes = prefs.getLong("cache_current_bytes", 0L);

        // A missing or empty stored map means a fresh cache.
        String storedCacheItems = prefs.getString("video_cached_items_map", "");
        if (!TextUtils.isEmpty(storedCacheItems)) {
            m_videoCacheItems = GsonUtil.fromJson(storedCacheItems, new TypeToken<HashMap<String, Long>>(){}.getType());
        } else {
            m_videoCacheItems = new HashMap<>();
        }
        // Fixed cap in bytes, independent of how much storage the device has.
        m_maxCachedBytes = 262144000L;
        // Runs last, after the map and total are loaded, because it walks the map and may rewrite
        // both.
        verifyCurrentCachedBytes();
    }

    /**
     * Recomputes the total from the items whose files still exist, drops entries whose file is
     * gone, and stores the result only if it differs from the loaded value.
     */
    private void verifyCurrentCachedBytes() {
        long verifiedBytes = 0L;

        // Iterates a copy of the keys because removeCachedItemForPhotoId deletes from the map
        // during the loop.
        ArrayList<String> itemIds = new ArrayList<>(m_videoCacheItems.keySet());
        for (String id : itemIds) {
            VideoCacheItem item = getVideoCacheItemForPhotoId(id);
            String fullPath = item.localFilename != null
                    ? FileUtil.getFullTempCachePathForFilename(item.localFilename) : null;
            if (fullPath != null && new File(fullPath).exists()) {
                verifiedBytes += item.byteSize;
            } else {
                Log.e(TAG, "ERROR: verifyCurrentCachedBytes: Cache item without associated file discovered.");
                // Removal also subtracts the item's size from the stored total, but the compare
                // below overwrites the total with the verified sum anyway.
                removeCachedItemForPhotoId(id);
            }
        }
        // Example: a stored total of 500 with entries of 200 and 100 bytes, where the 100-byte
        // file is missing, gives verifiedBytes 200, and the total is reset to 200.
        if (m_currentCachedBytes != verifiedBytes) {
            Log.e(TAG, "ERROR: verifyCurrentCachedBytes: Cached bytes invalid, "
                            + " updating to valid value");
            updateCurrentCacheBytes(verifiedBytes);
        }
    }

    /**
     * Deletes every tracked file and entry, forgets in-flight downloads and their listeners
     * without cancelling them, and resets the total to zero.
     */
    public void clearCache() {
        if (m_videoCacheItems != null) {
            ArrayList<String> cacheItems = new ArrayList<>(m_videoCacheItems.keySet());
            for (String videoId : cacheItems) {
                removeCachedItemForPhotoId(videoId);
            }
            m_videoCacheItems.clear();
            m_fileDownloadListeners.clear();
            m_fileDownloads.clear();
        }
        // Removing each item subtracts its size, so a nonzero total here means the stored total
        // and the items had drifted apart; it is logged and then forced to zero.
        if (m_currentCachedBytes != 0) {
            Log.e(TAG, "ERROR: Cleared cache, stored byte inconsistency, bytes recorded: " + m_currentCachedBytes);
        }
        updateCurrentCacheBytes(0);
        File cacheDir = new File(FileUtil.getPrivateTempCacheDirectory());
        if (cacheDir.exists()) {
            cacheDir.delete();
        }
    }

    /**
     * Creates the list for the URL on first use; adding the same listener twice is ignored, so it
     * is called back once per event.
     */
    public void addFileDownloadListenerForUrl(final String remoteUrl, final VideoCacheListener listener) {
        ArrayList<VideoCacheListener> listenerList = m_fileDownloadListeners.get(remoteUrl);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            m_fileDownloadListeners.put(remoteUrl, listenerList);
        }
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    /**
     * Drops all listeners for the URL; called after a download ends, so a later download of the
     * same URL starts with an empty list.
     */
    public void removeDownloadListenerForUrl(final String remoteUrl) {
        if (!TextUtils.isEmpty(remoteUrl)) {
            m_fileDownloadListeners.remove(remoteUrl);
        }
    }

    /**
     * Removes one listener only; the list stays in the map even when it becomes empty.
     */
    public void removeDownloadListenerForUrl(final String remoteUrl, final VideoCacheListener listener) {
        if (!TextUtils.isEmpty(remoteUrl)) {
             ArrayList<VideoCacheListener> listeners = m_fileDownloadListeners.get(remoteUrl);
             if (listeners != null) {
                 listeners.remove(listener);
             }
        }
    }

    /**
     * Sets the in-memory total and writes it to preferences with apply, which saves
     * asynchronously.
     */
    private void updateCurrentCacheBytes(final long newBytesSize) {
        m_currentCachedBytes = newBytesSize;
        final Context appContext = ZenneRixApp.getAppContext();
        SharedPreferences.Editor editor =appContext.getSharedPreferences(
                "pickpocket-session", Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putLong("cache_current_bytes", m_currentCachedBytes);
            editor.apply();
        }
    }

    /**
     * Resolves a playable path for the photo: an in-flight download for the URL is joined, a
     * cached file is returned, a missing file's entry is dropped, and then a new download starts
     * or null is reported depending on shouldCacheIfNotFound. A null photoId returns without any
     * callback.
     */
    public void retrievePlayableUrl(final String photoId, final String remoteVideoUrl, final boolean shouldCacheIfNotFound,
                                    final VideoCacheListener listener) {
        if (photoId == null) {
            Log.e(TAG, "playableUrlForPhotoId: photoId is invalid (photoId == null)");
            return;
        }

        // The in-flight check is by URL and comes before any cache lookup, so a second caller for
        // a URL already downloading just waits for that download's onVideoReady.
        FileDownloader fileDownloader = m_fileDownloads.get(remoteVideoUrl);
        if (fileDownloader != null) {
            addFileDownloadListenerForUrl(remoteVideoUrl, listener);
            Log.i(TAG, "playableUrlForPhotoId: File Already downloading, returning");
            return;
        }

        VideoCacheItem item = getVideoCacheItemForPhotoId(photoId);
        if (item != null) {
            String fullFilePath = FileUtil.getFullTempCachePathForFilename(item.localFilename);
            File localVideoFile = null;
            if (fullFilePath != null) {
                localVideoFile = new File(fullFilePath);
            }

            if (localVideoFile != null && localVideoFile.exists()) {
                Log.i(TAG, "Video found at path: " + localVideoFile.getAbsolutePath());
                // Even a found file is reported through a posted runnable, so this method never
                // calls a listener synchronously.
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onVideoReady(remoteVideoUrl, fullFilePath);
                        }
                    }
                });
                return;
            } else {
                Log.e(TAG, "Video file not found! " + item.localFilename + " removing related cache item.");
                // The stale entry is removed before falling through, so a new download can record
                // the photo again in addItemToCache.
                removeCachedItemForPhotoId(photoId);
            }
        }
        if (shouldCacheIfNotFound) {
            // The download is registered under the URL and the listener attached before
            // startDownloading, so progress and completion callbacks find both.
            File newCacheFile = FileUtil.generateNewCacheVideoFile();
            fileDownloader = new FileDownloader(ZenneRixApp.getAppContext(),
                    remoteVideoUrl, newCacheFile.getAbsolutePath(), this);
            fileDownloader.setItemId(photoId);
            m_fileDownloads.put(remoteVideoUrl, fileDownloader);
            addFileDownloadListenerForUrl(remoteVideoUrl, listener);
            fileDownloader.startDownloading();
        } else {
            // Not caching and nothing on disk: the listener gets a null path.
            ThreadUtil.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoReady(remoteVideoUrl, null);
                    }
                }
            });
        }
    }

    /**
     * Records a file already in the cache directory as an item: skips photo ids already present
     * and missing files, stores the item and updated map, adds its size to the total, then evicts
     * if over the cap. When streamed is true it also finishes any running download of the same URL
     * with this file.
     */
    public void addItemToCache(final String photoId, final String remoteVideoUrl,
                               final String localFileName, final boolean streamed) {
        VideoCacheItem existingItem = getVideoCacheItemForPhotoId(photoId);
        if (existingItem != null) {
            return;
        }
        // Low free space triggers cleanup before the new item is counted; the check runs again
        // after it is added.
        long availableBytes = FileUtil.getAvailableSpaceBytes();
        if (availableBytes < 52428800L) {
            checkCleanUpCache();
        }

        String fullFilePath = FileUtil.getFullTempCachePathForFilename(localFileName);
        if (fullFilePath == null) {
            Log.e(TAG, "Failed to cache item, fullpath is null");
            return;
        }
        File localFile = new File(fullFilePath);
        if (!localFile.exists()) {
            Log.e(TAG, "addCacheItem file does not exist in local storage");
            return;
        }

        // The recorded size is the file's length at this moment, and that same number is
        // subtracted on removal.
        long size = localFile.length();
        VideoCacheItem cacheItem = new VideoCacheItem();
        cacheItem.byteSize = size;
        cacheItem.remoteVideoUrl = remoteVideoUrl;
        cacheItem.localFilename = localFileName;
        cacheItem.ppPhotoId = photoId;
        cacheItem.identifier = UUID.randomUUID().toString();
        // A new item starts as the most recently played, so it is the last candidate for eviction.
        cacheItem.lastPlayedTime = new Date().getTime();

        final Context appContext = ZenneRixApp.getAppContext();
        SharedPreferences.Editor editor =appContext.getSharedPreferences(
                "pickpocket-session", Context.MODE_PRIVATE).edit();
        if (editor != null) {
            String cacheString = GsonUtil.toJson(cacheItem);
            String photoCacheKey = "video_cache_item_" + photoId;
            editor.putString(photoCacheKey, cacheString);
            // The map is updated only inside the editor branch, together with the per-item JSON,
            // so the two stored forms change together.
            m_videoCacheItems.put(photoId, cacheItem.lastPlayedTime);
            editor.putString("video_cached_items_map", GsonUtil.toJson(m_videoCacheItems));
            editor.apply();
        }
        // Example: a total of 250,000,000 plus a 20,000,000-byte file gives 270,000,000, which
        // exceeds the cap, so the cleanup below evicts.
        updateCurrentCacheBytes(m_currentCachedBytes + cacheItem.byteSize);

        checkCleanUpCache();

        if (streamed) {
            // Cancels the download of the same URL and hands its listeners this file.
            checkAndCompleteFileDownloadForVideoUrl(remoteVideoUrl, localFileName);
        }
    }

    /**
     * Reads the item from preferences on every call and returns null when no entry is stored for
     * the photo id.
     */
    public VideoCacheItem getVideoCacheItemForPhotoId(final String photoId) {
        final Context appContext = ZenneRixApp.getAppContext();
        SharedPreferences prefs =appContext.getSharedPreferences(
                "pickpocket-session", Context.MODE_PRIVATE);
        String cacheItemKey = "video_cache_item_" + photoId;
        String cacheString = prefs.getString(cacheItemKey, "");
        if (!TextUtils.isEmpty(cacheString)) {
            return GsonUtil.fromJson(cacheString, VideoCacheItem.class);
        }
        return null;
    }

    /**
     * Deletes the item's file if present, subtracts its recorded size from the total, and removes
     * both the per-item entry and the map key; unknown photo ids are ignored.
     */
    public void removeCachedItemForPhotoId(final String photoId) {
        VideoCacheItem item = getVideoCacheItemForPhotoId(photoId);
        if (item != null) {
            SharedPreferences.Editor editor =ZenneRixApp.getAppContext().getSharedPreferences(
                    "pickpocket-session", Context.MODE_PRIVATE).edit();
            if (editor != null) {
                File existingCacheItemFile = null;
                String fullCache = FileUtil.getFullTempCachePathForFilename(item.localFilename);
                if (fullCache != null) {
                    existingCacheItemFile = new File(fullCache);
                }

                if (existingCacheItemFile != null && existingCacheItemFile.exists()) {
                    Log.i(TAG, "(STORY_DOWNLOAD_DEBUG) StoryItemDownloadManager: Deleting file from cache: " + existingCacheItemFile.getAbsolutePath());
                    boolean deleteSuccess = existingCacheItemFile.delete();
                    if (!deleteSuccess) {
                        Log.e(TAG, "Failed to delete video file at: " + fullCache);
                    }
                }
                // The size is subtracted even when the file was already gone or failed to delete.
                updateCurrentCacheBytes(m_currentCachedBytes - item.byteSize);

                String photoCacheKey = "video_cache_item_" + photoId;
                editor.remove(photoCacheKey);
                editor.apply();
                // The map is rewritten after the key is removed, so the stored map no longer lists
                // the photo.
                m_videoCacheItems.remove(photoId);
                editor.putString("video_cached_items_map", GsonUtil.toJson(m_videoCacheItems));
                editor.apply();
            }
        }
    }

    /**
     * Evicts least recently played items once the total exceeds the cap, continuing toward 90% of
     * the cap; nothing is evicted while the total is at or under the cap, even when free space is
     * low.
     */
    public void checkCleanUpCache() {
        long availableBytes = FileUtil.getAvailableSpaceBytes();
        // Example: 30,000,000 free bytes give extraCleaning 22,428,800; the value is not reduced
        // as items go, so while it is positive the loop runs until the attempt limit or an empty
        // map.
        long extraCleaning = 0L;
        if (availableBytes < 52428800L) {
            extraCleaning = 52428800L - availableBytes;
        }
        if (m_currentCachedBytes > m_maxCachedBytes) {
            int numberOfAttempts = 0;
            // Limits the loop to one pass per item present at the start, so it ends even if a
            // removal does not shrink the map.
            int maxNumberOfAttempts = m_videoCacheItems.size();
            // Example: a cap of 262,144,000 makes the target 235,929,600; a total of 270,000,000
            // keeps removing items until it drops to or below that.
            while ((m_currentCachedBytes > m_maxCachedBytes * 0.9 || extraCleaning > 0)
                    && m_videoCacheItems.size() > 0 && numberOfAttempts < maxNumberOfAttempts) {
                Log.i(TAG, "(STORY_DOWNLOAD_DEBUG) StoryItemDownloadManager: Performing clean up");
                numberOfAttempts++;
                String lowestIdentifier = null;
                // Starting from now means any item played earlier qualifies; an item stamped later
                // than now is never chosen.
                long lastPlayed = new Date().getTime();
                // Find the least recently played item
                for (Map.Entry<String, Long> entry : m_videoCacheItems.entrySet()) {
                    System.out.println(entry.getKey() + " = " + entry.getValue());
                    String currentIdentifier = entry.getKey();
                    long currentPlayed = entry.getValue();
                    if (currentPlayed < lastPlayed) {
                        lowestIdentifier = currentIdentifier;
                        lastPlayed = currentPlayed;
                    }
                }
                // If no entry is older than now, nothing is chosen and cleanup stops.
                if (!TextUtils.isEmpty(lowestIdentifier)) {
                    removeCachedItemForPhotoId(lowestIdentifier);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Posted to the main thread: if a download for the URL is registered, it is cancelled, its
     * listeners receive the full path of the saved file, and the download and its listeners are
     * removed; otherwise nothing happens.
     */
    public void checkAndCompleteFileDownloadForVideoUrl(final String remoteUrl, final String savedLocalPath) {
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                FileDownloader fileDownloader = m_fileDownloads.get(remoteUrl);
                if (fileDownloader != null) {
                    fileDownloader.cancelDownload();
                    List<VideoCacheListener> listeners = m_fileDownloadListeners.get(remoteUrl);
                    if (listeners != null) {
                        String fullPath = FileUtil.getFullTempCachePathForFilename(savedLocalPath);
                        for (VideoCacheListener listener : listeners) {
                            listener.onVideoReady(remoteUrl, fullPath);
                        }
                    }
                    m_fileDownloads.remove(remoteUrl);
                    removeDownloadListenerForUrl(remoteUrl);
                }
            }
        });
    }

    /**
     * Raw data arrival needs no handling here; only progress and completion are forwarded.
     */
    @Override
    public void onDataReceived(FileDownloader fileDownloader) {

    }

    /**
     * Forwards progress to every listener on the download's URL, on the main thread.
     */
    @Override
    public void onProgressUpdate(final float progress, final FileDownloader fileDownloader) {
        if (fileDownloader != null) {
            ThreadUtil.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    List<VideoCacheListener> listeners = m_fileDownloadListeners.get(fileDownloader.getRemoteUrl());
                    if (listeners != null) {
                        for (VideoCacheListener listener : listeners) {
                            listener.onVideoDownloadProgressUpdated(progress);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports a null path as a failure; otherwise puts the file at its cache path, copying it when
     * the paths differ, records it with addItemToCache, and tells every listener on the URL,
     * giving null if the copy or the file check failed.
     */
    @Override
    public void onDownloadCompleteAtPath(final String localFilepath,
                                         final String remoteUrl,
                                         final FileDownloader fileDownloader) {
        if (fileDownloader != null) {
            // A null path is reported as a failure: listeners receive a null local path.
            if (localFilepath == null) {
                onDownloadFailedAtPath(localFilepath, remoteUrl, null, fileDownloader);
                return;
            }
            boolean fFileSucceeded = true;

            // A downloader that wrote straight into the cache directory already has the full cache
            // path, so no copy is made.
            final String fullOutputPath = FileUtil.getFullTempCachePathForFilename(localFilepath);
            if (!(fullOutputPath != null && fullOutputPath.equals(localFilepath))) {
                fFileSucceeded = FileUtil.copyFile(localFilepath, fullOutputPath);
            }

            File localVideoFile = null;
            if (fullOutputPath != null) {
                localVideoFile = new File(fullOutputPath);
            }

            if (localVideoFile != null && localVideoFile.exists()) {
                Log.i(TAG, "New download exists at path: " + fullOutputPath);
                // Passing false keeps addItemToCache from cancelling this same download and
                // notifying its listeners a second time.
                addItemToCache(fileDownloader.getItemId(), fileDownloader.getRemoteUrl(), fullOutputPath, false);
            } else {
                Log.e(TAG, "New download not found at path: " + fullOutputPath);
                fFileSucceeded = false;
            }
            // Copied into a final local so the main-thread runnable can read it.
            final boolean fileSucceeded = fFileSucceeded;
            ThreadUtil.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    List<VideoCacheListener> listeners = m_fileDownloadListeners.get(fileDownloader.getRemoteUrl());
                    if (listeners != null) {
                        for (VideoCacheListener listener : listeners) {
                            listener.onVideoReady(fileDownloader.getRemoteUrl(), fileSucceeded ? fullOutputPath : null);
                        }
                    }
                    // Removal happens on the main thread after notifying, so a main-thread
                    // retrievePlayableUrl call made before then joins this download and is
                    // notified here.
                    m_fileDownloads.remove(remoteUrl);
                    removeDownloadListenerForUrl(remoteUrl);
                }
            });
        }
    }

    /**
     * Notifies each listener on the URL with a null path and clears the download and its
     * listeners; the error text is not passed on.
     */
    @Override
    public void onDownloadFailedAtPath(String localFilepath, final String remoteUrl,
                                       String error, final FileDownloader fileDownloader) {
        if (fileDownloader != null) {
            ThreadUtil.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    List<VideoCacheListener> listeners = m_fileDownloadListeners.get(fileDownloader.getRemoteUrl());
                    if (listeners != null) {
                        for (VideoCacheListener listener : listeners) {
                            listener.onVideoReady(fileDownloader.getRemoteUrl(), null);
                        }
                    }
                    m_fileDownloads.remove(remoteUrl);
                    removeDownloadListenerForUrl(remoteUrl);
                }
            });
        }
    }
}
