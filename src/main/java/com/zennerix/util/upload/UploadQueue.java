/*
 * Keeps a persistent, ordered queue of pending uploads plus a separate list of failed ones, and
 * counts pending items per event ID. The constructor rebuilds both lists from SharedPreferences.
 * Each mutator updates the lists and counts under one lock, informs UploadPhotoUtil of the item's
 * state, rewrites the saved ID lists through saveQueue, and then (except in addFailedItem and the
 * load-time path) posts an UploadQueueCountChangedEvent with the new pending size. Items move from
 * pending to failed through moveItemToFailedList and back through retryFailedItem. Removal either
 * keeps the item's files (removeUploadItemById, deleteAllItems) or deletes them (deleteItem).
 */
package com.zennerix.util.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zennerix.ZenneRixApp;
import com.zennerix.busevents.count_changed_events.UploadQueueCountChangedEvent;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.model.upload.UploadQueueItem;
import com.zennerix.model.upload.UploadQueueItemImage;
import com.zennerix.model.upload.UploadQueueItemMyStory;
import com.zennerix.model.upload.UploadQueueItemStory;
import com.zennerix.model.upload.UploadQueueItemVideo;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadQueue
{
    private static final String TAG = UploadQueue.class.getSimpleName();

    /**
     * Pending items in upload order; getNextUploadQueueItem scans from the front, so list order
     * decides which item is handed out next.
     */
    private List<UploadQueueItem> m_uploadQueue;
    /**
     * Multiset of event IDs over pending items only: each pending item adds 1 per entry in its
     * eventIds, so two pending items both tagged "7" give "7" -> 2. Failed items are not counted.
     */
    private Map<String, Integer> m_eventIdCounts;
    /**
     * Items taken out of the pending list after failing; they keep their saved data and are saved
     * alongside the pending list.
     */
    private List<UploadQueueItem> m_failedQueue;

    /**
     * Static, so one lock guards the lists and counts of every UploadQueue instance. The lock is
     * reentrant, which lets locked methods call other locked methods such as addFailedItem and
     * removeUploadItemById.
     */
    private static final Object m_queueLock = new Object();

    private static final String UPLOAD_QUEUE_SAVE_PREFERENCES =  "upload_queue_preferences";
    private static final String UPLOAD_QUEUE_SAVE_KEY_COUNT = "upload_queue_count";
    /**
     * Holds a JSON array of pending item identifiers; each identifier also names that item's own
     * type and data keys.
     */
    private static final String UPLOAD_QUEUE_SAVE_KEY_ITEM_IDS = "upload_queue_ids";

    private static final String FAILED_QUEUE_SAVE_KEY_COUNT = "failed_queue_count";
    /**
     * Same JSON ID array format as the pending list, stored in the same preferences file.
     */
    private static final String FAILED_QUEUE_SAVE_KEY_ITEM_IDS = "failed_queue_ids";

    public UploadQueue()
    {
        super();
        // Still have to load all the saved items, just treat them like new items added.
        loadQueue();
    }

    /**
     * Rebuilds both lists from preferences. For each saved ID it reads "upload_queue_type_<id>"
     * and "upload_queue_dictionary_<id>", picks the loader by type, and keeps the item only if it
     * parses and reports isValid. IDs with a missing type or data string, or an unknown type, are
     * skipped.
     */
    private void loadQueue()
    {
        synchronized (m_queueLock)
        {
            // Fresh collections are created before reading, so a queue with nothing saved starts
            // empty rather than null.
            m_uploadQueue = new ArrayList<>();
            m_eventIdCounts = new HashMap<>();

            SharedPreferences prefs = ZenneRixApp.getAppContext().getSharedPreferences(UPLOAD_QUEUE_SAVE_PREFERENCES, Context.MODE_PRIVATE);
            String jsonString = prefs.getString(UPLOAD_QUEUE_SAVE_KEY_ITEM_IDS, "");
            if (!TextUtils.isEmpty(jsonString))
            {
                Type listStringType = new TypeToken<ArrayList<String>>(){}.getType();
                // Yields null or an empty list when the stored JSON holds no IDs; both cases are
                // guarded below.
                ArrayList<String> itemIdArray = GsonUtil.fromJson(jsonString, listStringType);

                if (null != itemIdArray && itemIdArray.size() > 0)
                {
                    for (String itemId: itemIdArray)
                    {
                        UploadQueueItem queueItem = null;

                        String typeKey = "upload_queue_type_" + itemId;
                        String dictionaryKey = "upload_queue_dictionary_" + itemId;

                        String itemType = prefs.getString(typeKey, "");
                        String itemDictionary = prefs.getString(dictionaryKey, "");

                        if (!TextUtils.isEmpty(itemType) && !TextUtils.isEmpty(itemDictionary))
                        {
                            if (itemType.equals(UploadQueueItemImage.sItemType()))
                            {
                                queueItem = UploadQueueItemImage.loadDataFromJson(itemDictionary);
                            }
                            else if (itemType.equals(UploadQueueItemVideo.sItemType()))
                            {
                                queueItem = UploadQueueItemVideo.loadDataFromJson(itemDictionary);
                            }
                            else if (itemType.equals(UploadQueueItemStory.sItemType()))
                            {
                                queueItem = UploadQueueItemStory.loadDataFromJson(itemDictionary);
                            }
                            else if (itemType.equals(UploadQueueItemMyStory.sItemType()))
                            {
                                queueItem = UploadQueueItemMyStory.loadDataFromJson(itemDictionary);
                            }
                            else
                            {
                                Log.e(TAG, "Loading Queue, invalid queue item type : " + itemType);
                                // An unknown type skips only this ID; the remaining IDs still
                                // load.
                                continue;
                            }

                            if (null != queueItem && queueItem.isValid())
                            {
                                // Don't save the queue here
                                addUploadItem(queueItem, true);
                            }
                        }
                    }
                }
            }

            // Failed items use the same per-item key names as pending ones, so one ID never has
            // separate pending and failed data.
            m_failedQueue = new ArrayList<>();
            jsonString = prefs.getString(FAILED_QUEUE_SAVE_KEY_ITEM_IDS, "");
            if (!TextUtils.isEmpty(jsonString))
            {
                Type listStringType = new TypeToken<ArrayList<String>>(){}.getType();
                ArrayList<String> itemIdArray = GsonUtil.fromJson(jsonString, listStringType);

                if (null != itemIdArray && itemIdArray.size() > 0)
                {
                    for (String itemId: itemIdArray)
                    {
                        UploadQueueItem queueItem = null;

                        String typeKey = "upload_queue_type_" + itemId;
                        String dictionaryKey = "upload_queue_dictionary_" + itemId;

                        String itemType = prefs.getString(typeKey, "");
                        String itemDictionary = prefs.getString(dictionaryKey, "");

                        if (!TextUtils.isEmpty(itemType) && !TextUtils.isEmpty(itemDictionary))
                        {
                            if (itemType.equals(UploadQueueItemImage.sItemType()))
                            {
                                queueItem = UploadQueueItemImage.loadDataFromJson(itemDictionary);
                            }
                            else if (itemType.equals(UploadQueueItemVideo.sItemType()))
                            {
                                queueItem = UploadQueueItemVideo.loadDataFromJson(itemDictionary);
                            }
                            else if (itemType.equals(UploadQueueItemStory.sItemType()))
                            {
                                queueItem = UploadQueueItemStory.loadDataFromJson(itemDictionary);
                            }
                            else if (itemType.equals(UploadQueueItemMyStory.sItemType()))
                            {
                                queueItem = UploadQueueItemMyStory.loadDataFromJson(itemDictionary);
                            }
                            else
                            {
                                Log.e(TAG, "Loading Queue, invalid queue item type : " + itemType);
                                continue;
                            }

                            if (null != queueItem && queueItem.isValid())
                            {
                                synchronized (m_queueLock)
                                {
                                    Log.i(TAG, "(UPLOAD_DEBUG) Calling addUploadItem from FailedQueue");
                                    // Unlike the pending path, addFailedItem saves the queue for
                                    // every restored item and marks it failed in UploadPhotoUtil.
                                    addFailedItem(queueItem);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void addUploadItem(final UploadQueueItem uploadQueueItem)
    {
        addUploadItem(uploadQueueItem, false);
    }

    /**
     * Appends an item to the end of the pending list unless an existing pending item already
     * matches its identifier. It then bumps the per-event counts and registers the item with
     * UploadPhotoUtil. When doNotSaveQueue is false, it also saves and posts the new pending size.
     */
    public void addUploadItem(final UploadQueueItem uploadQueueItem, final boolean doNotSaveQueue)
    {
        if (containsItemWithIdentifier(uploadQueueItem.identifier))
        {
            Log.e(TAG, "ERROR: addUploadItem: Item already in queue");
            return;
        }

        // Captured inside the lock so the posted event carries the size at the moment of this add,
        // not a later size from another thread.
        int newQueueSize = -1;

        synchronized (m_queueLock)
        {
            m_uploadQueue.add(uploadQueueItem);

            for (String eventId: uploadQueueItem.eventIds)
            {
                // A first occurrence of an event ID stores 1; otherwise the stored count plus 1,
                // e.g. a stored 2 becomes 3.
                int addEventIdCount = 1;

                Integer eventIdCount = m_eventIdCounts.get(eventId);
                if (null != eventIdCount)
                {
                    addEventIdCount = eventIdCount + 1;
                }

                m_eventIdCounts.put(eventId, addEventIdCount);
            }

            newQueueSize = m_uploadQueue.size();
        }

        // Also make sure the UploadPhotoUtil knows we added this to the list so we can accurately
        // track progress and success/failure of this queue item.
        UploadPhotoUtil.sharedInstance().addUploadPhotoFromQueueItem(uploadQueueItem);

        if (!doNotSaveQueue)
        {
            Log.i(TAG, "(UPLOAD_DEBUG) addUploadItemCalled New Queue Size = " + m_uploadQueue.size());
            saveQueue(ZenneRixApp.getAppContext());
            // Notify the UI that we added the item to the upload queue
            BusProvider.get().post(new UploadQueueCountChangedEvent(newQueueSize));
        }
    }

    //for failed queue item
    public void addFailedItem(UploadQueueItem uploadQueueItem)
    {
        if (containsFailedItemWithIdentifier(uploadQueueItem.identifier))
        {
            Log.e(TAG, "ERROR: addFailedItem: Item already in failed queue");
            return;
        }

        synchronized (m_queueLock)
        {
            m_failedQueue.add(uploadQueueItem);
        }

        // Also make sure the UploadPhotoUtil knows we added this to the list so we can accurately
        // track progress and success/failure of this queue item.
        UploadPhotoUtil.sharedInstance().addUploadPhotoFromQueueItem(uploadQueueItem);

        UploadPhotoUtil.sharedInstance().notifyUploadStateChanged(uploadQueueItem.identifier, UploadPhoto.UploadPhotoState.UploadPhotoStateFailed);

        saveQueue(ZenneRixApp.getAppContext());
    }

    /**
     * Moves the first pending item that matches the identifier to the end of the failed list. It
     * takes that item's event IDs out of the counts and marks it failed in UploadPhotoUtil. The
     * queue is saved and the count event posted even when nothing matched.
     */
    public void moveItemToFailedList(String itemIdentifier)
    {
        int newQueueSize = -1;

        synchronized (m_queueLock)
        {
            UploadQueueItem queueItem = null;

            for (int idx = 0; idx < m_uploadQueue.size(); ++idx)
            {
                queueItem = m_uploadQueue.get(idx);

                if (queueItem.includesIdentifier(itemIdentifier))
                {
                    m_uploadQueue.remove(idx);
                    break;
                }
                // Reset on each miss so that, after the loop, queueItem is non-null only when a
                // match broke out of it.
                queueItem = null;
            }

            if (null != queueItem)
            {
                for (String eventId : queueItem.eventIds)
                {
                    // Decrements are floored at zero, and the key is kept: a count of 1 becomes 0,
                    // and an absent or zero count is stored as 0.
                    int removeEventIdCount = 0;

                    Integer eventIdCount = m_eventIdCounts.get(eventId);
                    if (null != eventIdCount && eventIdCount > 0)
                    {
                        removeEventIdCount = eventIdCount - 1;
                    }

                    m_eventIdCounts.put(eventId, removeEventIdCount);
                }

                m_failedQueue.add(queueItem);
                UploadPhotoUtil.sharedInstance().notifyUploadStateChanged(queueItem.identifier, UploadPhoto.UploadPhotoState.UploadPhotoStateFailed);
            }

            newQueueSize = m_uploadQueue.size();
        }

        saveQueue(ZenneRixApp.getAppContext());

        BusProvider.get().post(new UploadQueueCountChangedEvent(newQueueSize));
    }

    /**
     * Drops the first matching pending item, its event counts, its saved preference data and its
     * UploadPhotoUtil tracking. Its files stay, and the failed list is not searched. Callers such
     * as retryFailedItem use it when an ID is not in the failed list.
     */
    public void removeUploadItemById(final String identifier)
    {
        int newQueueSize = -1;

        synchronized (m_queueLock)
        {
            UploadQueueItem queueItem = null;

            for (int idx = 0; idx < m_uploadQueue.size(); ++idx)
            {
                queueItem = m_uploadQueue.get(idx);

                if (queueItem.includesIdentifier(identifier))
                {
                    m_uploadQueue.remove(idx);
                    break;
                }
                queueItem = null;
            }

            if (null != queueItem)
            {
                for (String eventId : queueItem.eventIds)
                {
                    int removeEventIdCount = 0;

                    Integer eventIdCount = m_eventIdCounts.get(eventId);
                    if (null != eventIdCount && eventIdCount > 0)
                    {
                        removeEventIdCount = eventIdCount - 1;
                    }

                    m_eventIdCounts.put(eventId, removeEventIdCount);
                }

                // Removes the item's own saved entries; saveQueue below only rewrites the ID
                // lists, so without this the per-item keys would remain.
                queueItem.removeSavedQueueItem(ZenneRixApp.getAppContext());
                UploadPhotoUtil.sharedInstance().removeUploadPhotoForQueueItem(queueItem);
            }

            newQueueSize = m_uploadQueue.size();
        }

        saveQueue(ZenneRixApp.getAppContext());

        BusProvider.get().post(new UploadQueueCountChangedEvent(newQueueSize));
    }

    /**
     * Returns the earliest pending item that is neither on hold nor still in pre-upload setup, or
     * null if every item is blocked or the list is empty. The item stays in the list; removal
     * happens through the other methods.
     */
    public UploadQueueItem getNextUploadQueueItem()
    {
        UploadQueueItem queueItem = null;

        synchronized (m_queueLock)
        {
            for (UploadQueueItem item : m_uploadQueue)
            {
                if (!item.onHold && !item.preUploadSetupProcessing)
                {
                    queueItem = item;
                    break;
                }
            }
        }

        return queueItem;
    }

    /**
     * Sends an item to the back so getNextUploadQueueItem reaches the others first. contains and
     * remove use the item's equals. The move is neither saved nor announced, so the saved order
     * changes only on the next saveQueue.
     */
    public void moveItemToEnd(UploadQueueItem queueItem)
    {
        synchronized (m_queueLock)
        {
            if (m_uploadQueue.contains(queueItem))
            {
                m_uploadQueue.remove(queueItem);
                m_uploadQueue.add(queueItem);
            }
        }
    }

    /**
     * Exact identifier match on pending items only, unlike the includesIdentifier matching used
     * elsewhere; failed items are never returned.
     */
    public UploadQueueItem getUploadQueueItemWithIdentifier(String identifier)
    {
        UploadQueueItem uploadQueueItem = null;

        synchronized (m_queueLock)
        {
            for (UploadQueueItem queueItem : m_uploadQueue)
            {
                if (queueItem.identifier.equals(identifier))
                {
                    uploadQueueItem = queueItem;
                    break;
                }
            }
        }

        return uploadQueueItem;
    }

    /**
     * Retries the current head of the failed list once for each item present at the start. A
     * successful retry removes the head, so three failed items mean three calls, each on the next
     * item.
     */
    public void retryAllFailedItems(){
    int size = m_failedQueue.size();
        while(size > 0){
            String identifier = m_failedQueue.get(0).identifier;
            retryFailedItem(identifier);
            size--;
        }
    }

    /**
     * Moves a failed item back to the end of the pending list and restores its event counts. It
     * resets the item's retryCount and marks it waiting in UploadPhotoUtil. Returns false when no
     * failed item matches, after first removing any pending item with that identifier.
     */
    public boolean retryFailedItem(String itemIdentifier)
    {
        int newQueueSize = -1;

        synchronized (m_queueLock)
        {
            UploadQueueItem queueItem = null;

            for (int idx = 0; idx < m_failedQueue.size(); ++idx)
            {
                queueItem = m_failedQueue.get(idx);

                if (queueItem.includesIdentifier(itemIdentifier))
                {
                    m_failedQueue.remove(idx);
                    break;
                }
                queueItem = null;
            }

            if (null == queueItem)
            {
                // Couldn't find the queue item?
                Log.e(TAG, "ERROR: Retry requested but upload queue item not found");
                removeUploadItemById(itemIdentifier);
                return false;
            }

            for (String eventId: queueItem.eventIds)
            {
                int addEventIdCount = 1;

                Integer eventIdCount = m_eventIdCounts.get(eventId);
                if (null != eventIdCount)
                {
                    addEventIdCount = eventIdCount + 1;
                }

                m_eventIdCounts.put(eventId, addEventIdCount);
            }

            // Reset the retry count when the item is retried
            queueItem.retryCount = 0;

            // Appended rather than inserted, so a retried item waits behind everything already
            // pending.
            m_uploadQueue.add(queueItem);

            UploadPhotoUtil.sharedInstance().notifyUploadStateChanged(queueItem.identifier, UploadPhoto.UploadPhotoState.UploadPhotoStateWaiting);

            newQueueSize = m_uploadQueue.size();
        }

        saveQueue(ZenneRixApp.getAppContext());

        BusProvider.get().post(new UploadQueueCountChangedEvent(newQueueSize));

        return true;
    }

    public void deleteAllItems()
    {
        // Clears both lists, each item's saved keys and the event counts. Files stay on disk.
        synchronized (m_queueLock)
        {
            // Counts can be cleared outright, because every pending item they track is removed
            // below.
            m_eventIdCounts.clear();
            // Remove all queue items and their saved data.
            while (m_uploadQueue.size() > 0)
            {
                // Taking index 0 until the list is empty removes each item once, without iterating
                // a list while it shrinks.
                UploadQueueItem queueItem = m_uploadQueue.get(0);
                m_uploadQueue.remove(0);
                queueItem.removeSavedQueueItem(ZenneRixApp.getAppContext());
                UploadPhotoUtil.sharedInstance().removeUploadPhotoForQueueItem(queueItem);
            }

            // Remove all failed queue items and their saved data.
            while (m_failedQueue.size() > 0)
            {
                UploadQueueItem queueItem = m_failedQueue.get(0);
                m_failedQueue.remove(0);
                queueItem.removeSavedQueueItem(ZenneRixApp.getAppContext());
                UploadPhotoUtil.sharedInstance().removeUploadPhotoForQueueItem(queueItem);
            }
        }

        // Save the changes
        saveQueue(ZenneRixApp.getAppContext());

        // Posts 0 directly, since both lists are empty at this point.
        BusProvider.get().post(new UploadQueueCountChangedEvent(0));
    }

    /**
     * Removes the item from whichever list holds it, checking pending items first, then deletes
     * its files, its saved entries and its UploadPhotoUtil tracking. A missing identifier changes
     * nothing but still saves and posts the current size.
     */
    public void deleteItem(String itemIdentifier)
    {
        int newQueueSize = -1;

        synchronized (m_queueLock)
        {
            UploadQueueItem queueItem = null;

            for (int idx = 0; idx < m_uploadQueue.size(); ++idx)
            {
                queueItem = m_uploadQueue.get(idx);

                if (queueItem.includesIdentifier(itemIdentifier))
                {
                    m_uploadQueue.remove(idx);
                    break;
                }
                queueItem = null;
            }

            // Check the failed queue list (if it wasn't in the regular pending upload queue)
            boolean wasPending = (null != queueItem);
            if (null == queueItem)
            {
                for (int idx = 0; idx < m_failedQueue.size(); ++idx)
                {
                    queueItem = m_failedQueue.get(idx);
                    if (queueItem.includesIdentifier(itemIdentifier))
                    {
                        m_failedQueue.remove(idx);
                        break;
                    }
                    queueItem = null;
                }
            }

            if (null != queueItem)
            {
                // Failed items had their counts removed when they left the pending list, so
                // decrementing again would undercount other pending items.
                if (wasPending)
                {
                    for (String eventId: queueItem.eventIds)
                    {
                        int removeEventIdCount = 0;

                        Integer eventIdCount = m_eventIdCounts.get(eventId);
                        if (null != eventIdCount && eventIdCount > 0)
                        {
                            removeEventIdCount = eventIdCount - 1;
                        }

                        m_eventIdCounts.put(eventId, removeEventIdCount);
                    }
                }

                queueItem.deleteFromFileSystem();
                queueItem.removeSavedQueueItem(ZenneRixApp.getAppContext());
                UploadPhotoUtil.sharedInstance().removeUploadPhotoForQueueItem(queueItem);
            }

            newQueueSize = m_uploadQueue.size();
        }

        saveQueue(ZenneRixApp.getAppContext());

        BusProvider.get().post(new UploadQueueCountChangedEvent(newQueueSize));
    }

    /**
     * The Long is turned into a string to match the stored keys, so 42L looks up "42". An event
     * with no pending items, or whose count fell to 0, returns 0.
     */
    public int getItemsInQueueForEvent(Long eventId)
    {
        int numItems = 0;

        synchronized (m_queueLock)
        {
            Integer eventCount = m_eventIdCounts.get(String.valueOf(eventId));
            if (null != eventCount)
            {
                numItems = eventCount;
            }
        }

        return numItems;
    }

    /**
     * Uses includesIdentifier, so what counts as a duplicate follows each item's own matching rule
     * rather than plain string equality.
     */
    private boolean containsItemWithIdentifier(String itemIdentifier)
    {
        boolean containsItem = false;

        synchronized (m_queueLock)
        {
            for (UploadQueueItem uploadQueueItem : m_uploadQueue)
            {
                if (uploadQueueItem.includesIdentifier(itemIdentifier))
                {
                    containsItem = true;
                    break;
                }
            }
        }

        return containsItem;
    }

    public boolean containsFailedItemWithIdentifier(String itemIdentifier)
    {
        boolean containsItem = false;

        synchronized (m_queueLock)
        {
            for (UploadQueueItem uploadQueueItem : m_failedQueue)
            {
                if (uploadQueueItem.includesIdentifier(itemIdentifier))
                {
                    containsItem = true;
                    break;
                }
            }
        }

        return containsItem;
    }

    /**
     * Writes the count and JSON identifier array for each list and asks every item to save its own
     * data. It then applies the edit, so other readers of these preferences see it at once while
     * the disk write finishes in the background. Holding the lock keeps both lists consistent with
     * each other in one snapshot.
     */
    public void saveQueue(final Context context)
    {
        synchronized (m_queueLock)
        {
            SharedPreferences prefs = context.getSharedPreferences(UPLOAD_QUEUE_SAVE_PREFERENCES, Context.MODE_PRIVATE);

            SharedPreferences.Editor prefsEditor = prefs.edit();

            prefsEditor.putInt(UPLOAD_QUEUE_SAVE_KEY_COUNT, m_uploadQueue.size());
            ArrayList<String> itemIdList = new ArrayList<>(m_uploadQueue.size());
            for (UploadQueueItem uploadQueueItem : m_uploadQueue)
            {
                itemIdList.add(uploadQueueItem.identifier);
                // Each item saves through its own method; loadQueue later reads that data back
                // through the type and dictionary keys for its ID.
                uploadQueueItem.saveQueueItem(context);
            }
            String json = GsonUtil.toJson(itemIdList);
            prefsEditor.putString(UPLOAD_QUEUE_SAVE_KEY_ITEM_IDS, json);

            prefsEditor.putInt(FAILED_QUEUE_SAVE_KEY_COUNT, m_failedQueue.size());
            itemIdList = new ArrayList<>(m_failedQueue.size());
            for (UploadQueueItem uploadQueueItem : m_failedQueue)
            {
                itemIdList.add(uploadQueueItem.identifier);
                uploadQueueItem.saveQueueItem(context);
            }
            json = GsonUtil.toJson(itemIdList);
            prefsEditor.putString(FAILED_QUEUE_SAVE_KEY_ITEM_IDS, json);

            // Items that have left both lists lose only their ID here; their own keys go only
            // through removeSavedQueueItem.
            prefsEditor.apply();
        }
    }

    /**
     * Pending count only; failed items are reported separately. Returns 0 if the list has not been
     * created yet.
     */
    public int getQueueSize()
    {
        int uploadQueueSize = 0;
        if (null != m_uploadQueue)
        {
            uploadQueueSize = m_uploadQueue.size();
        }
        return uploadQueueSize;
    }

    /**
     * Size of the failed list, or 0 if it has not been created yet; this count is never posted as
     * an event.
     */
    public int getFailedQueueSize() {
        int failedQueueSize = 0;
        if (null != m_failedQueue)
        {
            failedQueueSize = m_failedQueue.size();
        }
        return failedQueueSize;
    }
}
