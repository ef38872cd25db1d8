package com.zennerix.util.stories.dictation;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zennerix.ZenneRixApp;
import com.zennerix.model.story.StoryMediaCacheItem;
import com.zennerix.util.FileDownloader;
import com.zennerix.util.FileUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Caches downloaded story media in the temp cache directory. For each url it stores the item JSON
 * under "story_media_cache_item_<url>", and it also keeps a url-to-last-played map and the byte
 * total, all in the "pickpocket-session" preferences. Concurrent requests for one url share a
 * single download, and listeners are notified on the main thread.
 */
public class StoryMediaCache implements FileDownloader.FileDownloaderListener
{
    private static final String TAG = StoryMediaCache.class.getSimpleName();
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private static final long MAX_CACHE_SIZE = (long)100 * 1024 * 1024; // 100MB
    private static final String CURRENT_CACHE_SIZE_KEY = "current_cache_size";

    private static StoryMediaCache sStoryMediaCache;

    public static StoryMediaCache sharedInstance(final Context context)
    {
        if (sStoryMediaCache == null)
        {
            sStoryMediaCache = new StoryMediaCache(context);
        }

        return sStoryMediaCache;
    }

    // Interface for listening for downloader updates
    public interface StoryMediaCacheListener
    {
        void onStoryMediaReady(final String localFilename);
        void onStoryMediaDownloadFailed(final String localFilename);
        void onStoryMediaDownloadProgressUpdated(float percentDownloaded);
    }

    // Group download info into dataset
    private Map<String, Object> m_fileDownloads = new HashMap<>();
    private Map<String, ArrayList<StoryMediaCacheListener>> m_fileDownloadCallbacks = new HashMap<>();

    // Control size of and currently cached items
    private long m_maxCacheBytes = MAX_CACHE_SIZE;
    private long m_currentCacheBytes = 0;

    /**
     * Maps urls (strings) to last time played
     */
    private HashMap<String, Long> m_storyMediaCacheItems;

    /**
     * With no stored url map, the stored byte total is reset to 0 so it never counts files that
     * have no entry.
     */
    private StoryMediaCache(final Context context)
    {
        // Mode 0 is private to the app.
        SharedPreferences preferences = context.getSharedPreferences("pickpocket-session", 0);

        // Load current cache size
        m_currentCacheBytes = preferences.getLong(CURRENT_CACHE_SIZE_KEY,
                                                  0);

        // Load map of story media cache items
        String storedCachedItemsJson = preferences.getString("story_media_cached_items_map", "");
        if(!TextUtils.isEmpty(storedCachedItemsJson))
        {
            m_storyMediaCacheItems = GsonUtil.fromJson(storedCachedItemsJson, new TypeToken<HashMap<String, Long>>(){}.getType());
        }
        else
        {
            m_currentCacheBytes = 0; // reset current bytes to 0 also, if they don't have cached item map, even if bytes exist
            m_storyMediaCacheItems = new HashMap<>();
        }
    }

    /**
     * Each entry is removed through removeCachedItemForMediaUrl so its file is deleted and its
     * bytes subtracted. Then the maps are emptied, which drops listeners of in-flight downloads
     * without notifying them.
     */
    public void clearCache()
    {
        if(m_storyMediaCacheItems != null)
        {
            // Iterates over a copy of the keys because each removal also removes from
            // m_storyMediaCacheItems.
            ArrayList<String> allItems = new ArrayList<>(m_storyMediaCacheItems.keySet());
            for(String id : allItems)
            {
                removeCachedItemForMediaUrl(id);
            }

            m_storyMediaCacheItems.clear(); // in case remove wasn't called
            m_fileDownloadCallbacks.clear();
            m_fileDownloads.clear();
        }

        // After every entry is removed the total should be zero; any remainder is logged and then
        // overwritten with 0.
        if(m_currentCacheBytes != 0) // bookkeeping somewhere got messed up
        {
            Log.e(TAG, "ERROR: Cleared story media cache, stored byte inconsistency, bytes recorded: " + m_currentCacheBytes);
        }

        updateCurrentCacheBytes(0);

        File cacheDir = new File(FileUtil.getPrivateTempCacheDirectory());
        if(cacheDir.exists())
        {
            cacheDir.delete();
        }
    }

    /**
     * Answers through the listener only, never by return value. A cache hit calls
     * onStoryMediaReady on the main thread; otherwise the listener waits for a download. An empty
     * url returns without calling the listener.
     */
    public void localFilePathForMediaUrl(String url, final StoryMediaCacheListener listener)
    {
        if(TextUtils.isEmpty(url))
        {
            Log.e(TAG, "Media Url required to download and store video.");
            return;
        }

        // A second request for a url already downloading joins that download instead of starting
        // another.
        if(m_fileDownloads.containsKey(url))
        {
            // Already being downloaded, add listener
            addFileDownloadListenerForUrl(url, listener);

            Log.e(TAG, "Media Already being downloaded, returning.");

            return;
        }

        // First, check if we have the media item stored already in our cache
        StoryMediaCacheItem storyMediaCacheItem = getMediaCacheItemForMediaUrl(url);
        if(storyMediaCacheItem != null)
        {
            // confirm cached video file exists
            File videoFile = null;
            String path = FileUtil.getFullTempCachePathForFilename(storyMediaCacheItem.localFileName);
            if (path != null) {
                videoFile = new File(path);
            }
            if(videoFile != null && videoFile.exists())
            {
                Log.i(TAG, "Story Media file found at path! " + storyMediaCacheItem.localFileName);

                // say it has downloaded complete, then return so we don't re-download the file
                ThreadUtil.executeOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(listener != null)
                        {
                            listener.onStoryMediaReady(storyMediaCacheItem.localFileName);
                        }
                    }
                });

                return;
            } else
            {
                // The entry points at a file that no longer exists, so it is dropped and the media
                // downloaded again.
                Log.e(TAG, "Story Media file Not Found! " + storyMediaCacheItem.localFileName +  ",  removing related cache item");

                // Not found, remove cache item
                removeCachedItemForMediaUrl(storyMediaCacheItem.mediaUrl);
            }
        }

        // Media File hasn't been downloaded, start downloading now
        File localFile = FileUtil.generateNewStoryDictationCacheFile(FileUtil.getFilenameExtension(url));

        FileDownloader fileDownloader = new FileDownloader(ZenneRixApp.getAppContext(), url, localFile.getAbsolutePath(), this);
        fileDownloader.setItemId(url);
        // Registered before startDownloading so downloader callbacks find the url entry and its
        // listeners.
        m_fileDownloads.put(url, fileDownloader);

        // Add download listener for this media url
        addFileDownloadListenerForUrl(url, listener);

        // Download file
        fileDownloader.startDownloading();
    }

    // Cache management

    public void addItemToCache(final String mediaUrl, final String localFilename)
    {
        // Adding an existing url is a no-op, so its bytes are never counted twice.
        if(getMediaCacheItemForMediaUrl(mediaUrl) != null)
        {
            // already have cache item
            return;
        }

        // Clean up the cache if free space is low before continuing
        long spaceAvailable = FileUtil.getAvailableSpaceBytes();
        // 52428800 bytes = 50 * 1024 * 1024 (50 MB) of free device space.
        if(spaceAvailable < 52428800L)
        {
            checkCleanUpCache();
        }


        // count bytes of file, add that to current cache size
        String path = FileUtil.getFullTempCachePathForFilename(localFilename);
        if(path == null)
        {
            Log.e(TAG, "Failed to cache item, fullpath is null");
            return;
        }

        File videoFile = new File(path);
        if(!videoFile.exists())
        {
            Log.e(TAG, "addCacheItem file does not exist in local storage");
            return;
        }

        // This size is stored with the entry and subtracted from the total when the file is later
        // deleted.
        long fileBytes = videoFile.length();

        // create cache item
        StoryMediaCacheItem storyMediaCacheItem = new StoryMediaCacheItem();
        storyMediaCacheItem.byteSize = fileBytes;
        storyMediaCacheItem.mediaUrl = mediaUrl;
        storyMediaCacheItem.localFileName = localFilename;
        storyMediaCacheItem.id = UUID.randomUUID().toString();
        // Eviction removes the entry with the smallest last-played time first.
        storyMediaCacheItem.lastPlayedTime = new Date().getTime();

        // Update shared preferences for stored story media cache items
        SharedPreferences.Editor editor =
                ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", 0).edit();
        if(editor != null)
        {
            // update cache item
            String storyItemCacheJson = GsonUtil.toJson(storyMediaCacheItem);
            editor.putString("story_media_cache_item_" + mediaUrl, storyItemCacheJson);

            // update items in cache map; All we need is the url and last played time
            m_storyMediaCacheItems.put(mediaUrl, storyMediaCacheItem.lastPlayedTime);
            editor.putString("story_media_cached_items_map", GsonUtil.toJson(m_storyMediaCacheItems));

            editor.apply();
        }

        updateCurrentCacheBytes(m_currentCacheBytes + storyMediaCacheItem.byteSize);

        checkCleanUpCache();
    }

    /**
     * Parsed fresh from preferences on every call; null when no entry is stored for the url.
     */
    public StoryMediaCacheItem getMediaCacheItemForMediaUrl(final String url)
    {
        String storyItemCacheJson = ZenneRixApp.getAppContext()
                                                .getSharedPreferences("pickpocket-session", 0)
                                                .getString("story_media_cache_item_" + url,
                                                       "");

        if(!TextUtils.isEmpty(storyItemCacheJson))
        {
            return GsonUtil.fromJson(storyItemCacheJson, StoryMediaCacheItem.class);
        }

        return null;
    }

    /**
     * Deletes the file first. If deletion fails, it returns with the entry and byte total
     * unchanged. If the file is already gone, the entry is removed and its bytes subtracted too.
     */
    public void removeCachedItemForMediaUrl(final String url)
    {
        StoryMediaCacheItem cacheItem = getMediaCacheItemForMediaUrl(url);
        if(cacheItem != null)
        {
            // subtract its file size from current bytes
            SharedPreferences.Editor editor =
                    ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", 0).edit();
            if(editor != null)
            {
                // delete file on storage
                File videoFile = null;
                String path = FileUtil.getFullTempCachePathForFilename(cacheItem.localFileName);
                if(path != null)
                {
                    videoFile = new File(path);
                }

                if(videoFile != null && videoFile.exists())
                {
                    boolean deleted = videoFile.delete();
                    if(!deleted)
                    {
                        Log.e(TAG, "Failed to delete video file at: " + path);

                        return;
                    }
                }

                updateCurrentCacheBytes(m_currentCacheBytes - cacheItem.byteSize);

                // remove file from shared prefs
                editor.remove("story_media_cache_item_" + url);
                editor.apply();

                // remove url from map of cached items, save in prefs again
                m_storyMediaCacheItems.remove(url);
                editor.putString("story_media_cached_items_map", GsonUtil.toJson(m_storyMediaCacheItems));
                editor.apply();
            }
        }
    }

    /**
     * Keeps the in-memory total and the persisted total equal; every change to the total goes
     * through here.
     */
    private void updateCurrentCacheBytes(final long newValue)
    {
        m_currentCacheBytes = newValue;

        // update shared preferences
        SharedPreferences.Editor editor =
                ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", 0).edit();
        if(editor != null)
        {
            editor.putLong(CURRENT_CACHE_SIZE_KEY, m_currentCacheBytes);
            editor.apply();
        }
    }

    // Video Dictation Download Listeners

    public void addFileDownloadListenerForUrl(final String url, final StoryMediaCacheListener listener)
    {
        ArrayList<StoryMediaCacheListener> listenerList = m_fileDownloadCallbacks.get(url);
        if (listenerList == null)
        {
            listenerList = new ArrayList<>();
            m_fileDownloadCallbacks.put(url, listenerList);
        }

        // prevent duplicates
        if(!listenerList.contains(listener))
        {
            listenerList.add(listener);
        }
    }

    /**
     * Drops every listener for the url at once.
     */
    public void removeDownloadListenerForUrl(final String url)
    {
        if(!TextUtils.isEmpty(url))
        {
            m_fileDownloadCallbacks.remove(url);
        }
    }

    public void removeDownloadListenerForUrl(final String url, final StoryMediaCacheListener listener)
    {
        if(!TextUtils.isEmpty(url))
        {
            ArrayList<StoryMediaCacheListener> listenerList = m_fileDownloadCallbacks.get(url);
            if (listenerList != null)
            {
                listenerList.remove(listener);
            }
        }
    }

    /**
     * Eviction runs only when the byte total exceeds the maximum; low free space alone does not
     * start it. It then removes the oldest-played entries until the total falls to 90% of the
     * maximum (94,371,840 of 104,857,600 bytes) and free space is at least 50 MB. It also stops
     * when no entries are left or after one attempt per entry present at the start.
     */
    public void checkCleanUpCache()
    {
        // check cached size against max, maybe remove items
        long availableSpace = FileUtil.getAvailableSpaceBytes();
        long minSpaceNeeded = 52428800L;

        long amountFullNeedsDelete = 0;
        if(availableSpace < minSpaceNeeded)
        {
            // we need to delete some stuff
            amountFullNeedsDelete = minSpaceNeeded - availableSpace;
        }

        if(m_currentCacheBytes > m_maxCacheBytes)
        {
            int attempts = 0;
            // The cap ensures the loop ends even when removals fail to delete files.
            int maxattempts = m_storyMediaCacheItems.size(); // goes through list once

            // there are items that can be deleted / are outside of cache size
            while((m_currentCacheBytes > (m_maxCacheBytes * 0.9) /* clear some space */ || amountFullNeedsDelete > 0) && m_storyMediaCacheItems.size() > 0 && attempts < maxattempts)
            {
                attempts++;
                // Starting from now means any entry played earlier qualifies; ties keep the first
                // one found.
                long oldestLastPlayedTime = new Date().getTime(); // set to now, is newer than any file
                String keyForDeletion = null;

                // find oldest items first
                Iterator<Map.Entry<String, Long>> iterator = m_storyMediaCacheItems.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, Long> currentItem = iterator.next();

                    System.out.println(currentItem.getKey() + " = " + currentItem.getValue());

                    // For each item, grab its details, see if time is older
                    String currentItemId = currentItem.getKey();
                    long playedTime = currentItem.getValue();

                    if(playedTime < oldestLastPlayedTime)
                    {
                        oldestLastPlayedTime = playedTime;
                        keyForDeletion = currentItemId;
                    }
                }

                // No candidate means nothing to evict, so stop.
                if(!TextUtils.isEmpty(keyForDeletion))
                {
                    removeCachedItemForMediaUrl(keyForDeletion);
                } else
                {
                    // couldn't find an older item to remove, stop
                    break;
                }
            }
        }
    }

    // FileDownloaderListener

    @Override
    public void onProgressUpdate(final float progress, final FileDownloader fileDownloader)
    {
        // Progress reaches the listeners registered for the url at the time the runnable runs on
        // the main thread.
        ThreadUtil.executeOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Callbacks for dictation playback
                ArrayList<StoryMediaCacheListener> callbackList = m_fileDownloadCallbacks.get(fileDownloader.getRemoteUrl());
                if (callbackList != null)
                {
                    for(StoryMediaCacheListener listener : callbackList)
                    {
                        listener.onStoryMediaDownloadProgressUpdated(progress);
                    }
                }
            }
        });
    }

    @Override
    public void onDataReceived(
            FileDownloader fileDownloader)
    {

    }

    @Override
    public void onDownloadCompleteAtPath(final String localFilename, final String remoteUrl, final FileDownloader fileDownloader)
    {
        // A null downloader is ignored, and listeners are not notified.
        if(fileDownloader == null) return;

        // localpath is null, problem with incoming filepath because file should have already been generated by this point.
        // It is reported as a failure, so listeners are not left waiting.
        if(localFilename == null)
        {
            onDownloadFailedAtPath(localFilename, remoteUrl, null, fileDownloader);

            return;
        }

        boolean downloadSucceeded;

        // confirm file exists in same place it's supposed to
        String fullpath = FileUtil.getFullTempCachePathForFilename(localFilename);

        File videoFile = null;
        if(fullpath != null)
        {
            videoFile = new File(fullpath);
        }

        // The cache entry is added only once the file is confirmed on disk, keyed by the
        // downloader's remote url.
        if(videoFile != null && videoFile.exists())
        {
            Log.i(TAG, "New download exists at path: " + fullpath);
            downloadSucceeded = true;

            // Add cache item for file
            addItemToCache(fileDownloader.getRemoteUrl(), fullpath);
        } else
        {
            Log.e(TAG, "New download not found at path: " + fullpath);
            downloadSucceeded = false;
        }

        final boolean fileSucceeded = downloadSucceeded;

        ThreadUtil.executeOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Callbacks for dictation playback
                ArrayList<StoryMediaCacheListener> callbackList = m_fileDownloadCallbacks.get(fileDownloader.getRemoteUrl());
                if(callbackList != null)
                {
                    for(StoryMediaCacheListener listener : callbackList)
                    {
                        // Listeners receive the full path on success and null on failure.
                        listener.onStoryMediaReady(fileSucceeded ? fullpath : null); // return null if process failed
                    }
                }

                // Cleanup runs after notification, so listeners registered before this runnable
                // runs still get the result.
                m_fileDownloads.remove(remoteUrl);
                removeDownloadListenerForUrl(remoteUrl);
            }
        });
    }

    @Override
    public void onDownloadFailedAtPath(final String localFilename, final String remoteUrl, final String error, final FileDownloader fileDownloader)
    {
        if(fileDownloader == null)
        {
            return;
        }

        ThreadUtil.executeOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Callbacks for dictation playback
                ArrayList<StoryMediaCacheListener> callbackList = m_fileDownloadCallbacks.get(fileDownloader.getRemoteUrl());
                if(callbackList != null)
                {
                    for(StoryMediaCacheListener listener : callbackList)
                    {
                        // Failure reports the local file name as passed in by the downloader.
                        listener.onStoryMediaDownloadFailed(localFilename);
                    }
                }

                m_fileDownloads.remove(remoteUrl);
                removeDownloadListenerForUrl(remoteUrl);
            }
        });
    }
}
