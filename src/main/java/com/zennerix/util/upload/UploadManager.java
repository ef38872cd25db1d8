/*
 * Queues media uploads (photos, videos, stories and multi-file "my story" batches) and runs them
 * one at a time. Each add method moves the media file into the upload directory, builds a typed
 * queue item with metadata, adds it to the queue, lifts any suspension and calls uploadNextItem.
 * uploadNextItem checks network and login, then either polls every 15 seconds until uploading is
 * possible or takes the next item. An item not yet set up gets its pre-upload setup on a new
 * thread; an item already set up gets performUploadAction with this manager as its listener. Setup
 * results and the item callbacks (complete, on hold, failed) all end in uploadActionFinished. That
 * method clears the shared current-item state and either continues with the next item or reports
 * that the suspension is complete.
 */
package com.zennerix.util.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.zennerix.LocationClientListener;
import com.zennerix.PPActivity;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.model.geofilter.GeofilterApplyData;
import com.zennerix.model.geofilter.GeofilterUploadData;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.model.story.StoryMediaRecordSegment;
import com.zennerix.model.upload.UploadQueueItem;
import com.zennerix.model.upload.UploadQueueItemImage;
import com.zennerix.model.upload.UploadQueueItemMyStory;
import com.zennerix.model.upload.UploadQueueItemStory;
import com.zennerix.model.upload.UploadQueueItemVideo;
import com.zennerix.util.FileUtil;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.PPNotificationManager;
import com.zennerix.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Single shared manager; two fields form the one-at-a-time guard: m_processingQueueItem and
 * m_currentUploadQueueItem. They are set together in uploadNextItem and cleared together in
 * uploadActionFinished, and every path that starts work has to end in uploadActionFinished, or the
 * queue stalls.
 */
public class UploadManager implements
        UploadQueueItem.UploadQueueItemListener,
        LocationClientListener {

    private static final String TAG = "UploadManager";

    /**
     * Told the outcome of pre-upload setup when one is passed to performPreUploadSetupForItem; the
     * call from uploadNextItem passes null, so no listener is told on that path.
     */
    public interface UploadQueueItemInitializationListener {
        void uploadQueueItemInitialized(final UploadQueueItem uploadQueueItem);
        void uploadQueueItemInitializeFailed(final UploadQueueItem uploadQueueItem, final String error);
    }

    /**
     * Called once, on the main thread, from uploadActionFinished when the in-flight item finishes
     * while the queue is suspended.
     */
    public interface SuspendCompletionListener {
        void suspendComplete();
    }

    /**
     * Keys of each item's metadata map. addLocationToMetadata writes the coordinates under the gps
     * latitude and longitude keys whichever source supplied them, and writes accuracy and time
     * under either the gps or the net keys.
     */
    private static final String KEY_GPS_ACCURACY = "gps_accuracy";
    private static final String KEY_GPS_ALTITUDE = "gps_altitude";
    private static final String KEY_GPS_LATITUDE = "gps_latitude";
    private static final String KEY_GPS_LONGITUDE = "gps_longitude";
    private static final String KEY_GPS_TIME = "gps_time";
    private static final String KEY_GPS_SATELLITE_COUNT = "gps_satellite_count";
    private static final String KEY_NET_ACCURACY = "net_accuracy";
    private static final String KEY_NET_ALTITUDE = "net_altitude";
    private static final String KEY_NET_LATITUDE = "net_latitude";
    private static final String KEY_NET_LONGITUDE = "net_longitude";
    private static final String KEY_NET_TIME = "net_time";
    private static final String KEY_PHOTO_CREATED = "photo_created";
    private static final String KEY_VIDEO_CREATED = "video_created";
    private static final String KEY_STORY_CREATED = "video_created";
    private static final String KEY_EVENT_ID = "event_id";

    /**
     * Built lazily by sharedInstance and kept for the life of the process.
     */
    private static UploadManager sUploadManager;

    /**
     * The first call builds the manager, whose constructor calls resume and so tries to start
     * uploading right away. Later calls return the same instance.
     */
    public static UploadManager sharedInstance(final Context context) {

        if (sUploadManager == null) {
            sUploadManager = new UploadManager(context);
        }

        return sUploadManager;
    }

    /**
     * Holds both the pending items and the failed list that retry methods move items back from.
     */
    private UploadQueue m_uploadQueue;
    /**
     * True from the moment uploadNextItem picks an item until uploadActionFinished; while set,
     * uploadNextItem returns at once, which keeps uploads and setups one at a time.
     */
    private boolean m_processingQueueItem;
    /**
     * Read by uploadActionFinished to stop chaining after the current item, and by isSuspended;
     * resume and every add method set it back to false.
     */
    private boolean m_suspendQueue;
    /**
     * The item in pre-upload setup or upload; null when nothing is running.
     */
    private UploadQueueItem m_currentUploadQueueItem;
    /**
     * Whether the delayed status check should keep rescheduling itself; clearing it lets a posted
     * check run once and stop.
     */
    private boolean m_queueStatusCheckTimerEnabled;
    /**
     * The one delayed check currently posted, or null; scheduleStatusCheckAction refuses to post a
     * second while this is set.
     */
    private Runnable m_queueStatusCheckRunnable;

    private SuspendCompletionListener m_suspendListener;
    private PPActivity m_activeLocationPPActivity;

    /**
     * 10 * 1000 + 5000 = 15000 ms, so the queue is re-checked every 15 seconds while uploading is
     * unavailable.
     */
    private static final long QUEUE_STATUS_CHECK_TIME = (10 * 1000) + 5000;

    private UploadManager(final Context context) {

        m_uploadQueue = new UploadQueue();
        m_suspendQueue = false;
        m_processingQueueItem = false;

        // Starts processing as soon as the manager exists, so items already in the queue begin
        // without an explicit resume.
        resume();
    }

    /**
     * Only sets the flags; an upload already running is not stopped. The listener is called only
     * from uploadActionFinished, when the current item reports back, and resume or any add method
     * clears it first.
     */
    public void suspendWithCompletion(final SuspendCompletionListener suspendListener) {
        m_suspendListener = suspendListener;
        m_suspendQueue = true;
    }

    /**
     * Lifts a suspension, drops any pending suspend listener so it is never called, and starts the
     * next upload if one is allowed.
     */
    public void resume() {

        // A processing flag with no current item is treated as stale and cleared, so the
        // uploadNextItem call below is not blocked by it. Pre-upload setup also sets the current
        // item, so it is not treated as stale.
        if (m_processingQueueItem && (m_currentUploadQueueItem == null)) {
            m_processingQueueItem = false;
        }

        // Resetting the listener here means a suspend that has not yet completed will not report
        // completion after resuming.
        m_suspendQueue = false;
        m_suspendListener = null;

        uploadNextItem();
    }

    public boolean isSuspended() {
        return m_suspendQueue;
    }

    public int getQueueItemCount() {
        return m_uploadQueue.getQueueSize();
    }

    public int getFailedQueueItemCount() {
        return m_uploadQueue.getFailedQueueSize();
    }

    /**
     * Counts items not yet being worked on: while one is in flight it is subtracted, e.g. 3 queued
     * with one processing gives 2. Math.max keeps the result at 0 if the flag is set while the
     * queue reports 0.
     */
    public int getQueueWaitingCount() {
        int waitingCount = 0;
        if (m_processingQueueItem) {
            waitingCount = Math.max(0, m_uploadQueue.getQueueSize() - 1);
        } else {
            waitingCount = m_uploadQueue.getQueueSize();
        }

        return waitingCount;
    }

    /**
     * Shows a single OK-button alert; as with any AlertDialog it must be called on the main thread
     * with a live Activity.
     */
    public void showUploadPathUnavailableError(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(activity.getString(R.string.cannot_create_upload_dir_title));
        alertDialogBuilder.setMessage(
                activity.getString(R.string.cannot_create_upload_dir_message));
        alertDialogBuilder.setPositiveButton(activity.getString(android.R.string.ok), null);
        alertDialogBuilder.show();
    }

    /**
     * Synchronized so two threads cannot both pass the processing check and start two items. Every
     * add method, retry, resume and the status check funnel through here.
     */
    public synchronized void uploadNextItem() {

        if (m_processingQueueItem) {
            return;
        }

        // Uploading needs all three: the Wi-Fi-only preference satisfied, a logged-in user, and an
        // internet connection.
        boolean uploadingAvailable = isUploadingAvailableOverNetwork()
                && UserData.isAuthenticated()
                && hasInternetConnection();
        if (!uploadingAvailable) {
            // When blocked, the processing flag stays false and the queue is polled every 15
            // seconds instead of failing items.
            startStatusCheckTimer();
        }
        else {

            // Set before the item is fetched so that any re-entry through the listener callbacks
            // sees a busy queue.
            m_processingQueueItem = true;
            UploadQueueItem nextUploadQueueItem = m_uploadQueue.getNextUploadQueueItem();
            if (nextUploadQueueItem != null) {
                // Setup and upload happen on separate passes: setup ends in uploadActionFinished,
                // which calls back here, and because setup moves the item to the end of the queue,
                // other items may run before its upload.
                if (!nextUploadQueueItem.preUploadSetupComplete) {
                    m_currentUploadQueueItem = nextUploadQueueItem;
                    performPreUploadSetupForItem(nextUploadQueueItem, null);
                }
                else {

                    m_currentUploadQueueItem = nextUploadQueueItem;
                    // Attaching the listener is what routes the item's result back to
                    // uploadItemComplete, uploadItemOnHold or uploadItemFailed.
                    nextUploadQueueItem.listener = this;
                    // A my-story item carries several local photos, so each one's state is
                    // reported by photo id; other items report under their own identifier.
                    if (m_currentUploadQueueItem instanceof UploadQueueItemMyStory) {
                        ArrayList<LocalPhoto> localPhotos = ((UploadQueueItemMyStory)m_currentUploadQueueItem).localPhotos;
                        if (localPhotos != null) {
                            for (LocalPhoto photo : localPhotos) {
                                UploadPhotoUtil.sharedInstance().notifyUploadStateChanged(photo.getId(), UploadPhoto.UploadPhotoState.UploadPhotoStateUploading);
                            }
                        }
                    }
                    else {
                        UploadPhotoUtil.sharedInstance().notifyUploadStateChanged(m_currentUploadQueueItem.identifier, UploadPhoto.UploadPhotoState.UploadPhotoStateUploading);
                    }

                    m_currentUploadQueueItem.performUploadAction(ZenneRixApp.getAppContext());
                }
            } else {
                // Empty queue: the guard is cleared and no timer is started, so nothing runs again
                // until an add, retry or resume.
                m_currentUploadQueueItem = null;
                m_processingQueueItem = false;
            }
        }
    }

    /**
     * Common end point for setup results and item callbacks. Both fields must be cleared before
     * uploadNextItem, or its busy check would return without starting anything.
     */
    public void uploadActionFinished() {

        m_currentUploadQueueItem = null;
        m_processingQueueItem = false;

        if (!m_suspendQueue) {
            uploadNextItem();
        }
        else {
            // Posted to the main thread; the listener field is read when the runnable runs, so a
            // resume or add in between clears it and no completion is reported.
            ThreadUtil.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (m_suspendListener != null) {
                        m_suspendListener.suspendComplete();
                    }
                    m_suspendListener = null;
                }
            });
        }
    }

    /**
     * Setup runs on a new thread and reports through the completion callbacks below. Success and
     * failure take the same path: the item goes to the end of the queue and the action finishes,
     * so an item whose setup fails does not stay at the head of the queue.
     */
    private void performPreUploadSetupForItem(final UploadQueueItem uploadQueueItem, final UploadQueueItemInitializationListener initializationListener) {
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                uploadQueueItem.preUploadSetup(ZenneRixApp.getAppContext(), new UploadQueueItem.UploadQueueItemPreUploadCompletion() {
                    @Override
                    public void onUploadQueueItemPreUploadComplete(final UploadQueueItem uploadQueueItem) {
                        // The queue item was initialized, update the item in the queue
                        if (initializationListener != null) {
                            initializationListener.uploadQueueItemInitialized(uploadQueueItem);
                        }
                        // Reordering happens before uploadActionFinished so the next pass already
                        // sees the item at the end.
                        m_uploadQueue.moveItemToEnd(uploadQueueItem);
                        Log.i(TAG, "(STORY_DEBUG) PreUploadComplete");
                        uploadActionFinished();
                    }

                    @Override
                    public void onUploadQueueItemPreUploadFailed(final UploadQueueItem uploadQueueItem, final String error) {
                        // There was a failure with this item, move it to the end of the queue
                        if (initializationListener != null) {
                            initializationListener.uploadQueueItemInitializeFailed(uploadQueueItem, error);
                        }
                        m_uploadQueue.moveItemToEnd(uploadQueueItem);
                        Log.i(TAG, "(STORY_DEBUG) PreUploadFailed");
                        uploadActionFinished();
                    }
                });
            }
        });
    }

    /**
     * True when Wi-Fi-only uploads are off, or when they are on and Wi-Fi is connected; e.g.
     * preference on and Wi-Fi down gives false.
     */
    private boolean isUploadingAvailableOverNetwork() {
        return !UserData.getWifiUploads()
                || ((ZenneRixApp) ZenneRixApp.getAppContext()).getWifiStateProvider().isConnected();
    }

    private boolean hasInternetConnection() {
        return NetworkUtil.hasInternetConnection(ZenneRixApp.getAppContext());
    }

    /**
     * The enabled flag keeps repeated calls from posting more than one check chain.
     */
    public void startStatusCheckTimer() {

        if (!m_queueStatusCheckTimerEnabled) {

            m_queueStatusCheckTimerEnabled = true;
            scheduleStatusCheckAction();
        }
    }

    /**
     * Only clears the flag; a check already posted still runs once, sees the flag off and does not
     * reschedule.
     */
    public void stopStatusCheckTimer() {
        m_queueStatusCheckTimerEnabled = false;
    }

    /**
     * Posts one delayed check on the main thread; the non-null field means a check is already
     * pending, so the call returns.
     */
    private void scheduleStatusCheckAction() {

        if (m_queueStatusCheckRunnable != null) {
            return;
        }

        m_queueStatusCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so the reschedule at the end of this run is not blocked by the
                // guard above.
                m_queueStatusCheckRunnable = null;

                if (m_queueStatusCheckTimerEnabled) {

                    // Checks network conditions only. If login is missing, uploadNextItem fails
                    // its own check and restarts the timer, which can post again because the field
                    // was cleared above.
                    boolean uploadingAvailable =
                            isUploadingAvailableOverNetwork() && hasInternetConnection();
                    if (uploadingAvailable) {

                        stopStatusCheckTimer();
                        uploadNextItem();
                    }

                    // Runs even after the timer was stopped just above; that extra check then
                    // finds the flag off and ends the chain.
                    scheduleStatusCheckAction();
                }
            }
        };

        ThreadUtil.executeOnMainThreadDelayed(m_queueStatusCheckRunnable, QUEUE_STATUS_CHECK_TIME);
    }

    /**
     * Coordinates come from the passed LatLng, else the last GPS fix, else the last network fix,
     * else 0.0. Accuracy and time come from the GPS fix if there is one, else from the network
     * fix. GPS values are stored as numbers and network values as strings. Example: no LatLng, no
     * GPS fix, network fix at (10, 20) gives gps_latitude 10.0, gps_longitude 20.0 plus the net
     * accuracy, altitude and time.
     */
    private void addLocationToMetadata(final HashMap<String,Object> metadata, final LatLng location) {

        LocationManager locationManager =
                (LocationManager)(ZenneRixApp.getAppContext().getSystemService(Context.LOCATION_SERVICE));

        Location gpsLocation = null;
        Location networkLocation = null;
        // Without location permission the first call throws, so both fixes stay null and the
        // coordinates fall back to the LatLng or 0.0.
        try {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Log.w(TAG, "Location permission not granted", e);
        }

        double latitude = 0.0;
        if (location != null) {
            latitude = location.latitude;
        } else if (gpsLocation != null) {
            latitude = gpsLocation.getLatitude();
        } else if (networkLocation != null) {
            latitude = networkLocation.getLatitude();
        }

        double longitude = 0.0;
        if (location != null) {
            longitude = location.longitude;
        } else if (gpsLocation != null) {
            longitude = gpsLocation.getLongitude();
        } else if (networkLocation != null) {
            longitude = networkLocation.getLongitude();
        }

        if (gpsLocation != null) {
            // Accuracy in metres rounded to a whole number, e.g. 12.6 becomes 13.
            metadata.put(KEY_GPS_ACCURACY, Math.round(gpsLocation.getAccuracy()));
            // The fix time in milliseconds since the epoch, as Location reports it.
            long timeDiff = gpsLocation.getTime();
            metadata.put(KEY_GPS_TIME, timeDiff);
        }
        else if (networkLocation != null) {
            metadata.put(KEY_NET_ACCURACY, Float.toString(networkLocation.getAccuracy()));
            metadata.put(KEY_NET_ALTITUDE, Double.toString(networkLocation.getAltitude()));
            long timeDiff = networkLocation.getTime();
            metadata.put(KEY_NET_TIME, Long.toString(timeDiff));
        }

        metadata.put(KEY_GPS_LATITUDE, latitude);
        metadata.put(KEY_GPS_LONGITUDE, longitude);
    }

    /**
     * Starts a pass only when the queue reports that the item was moved back from the failed list;
     * the return value tells the caller the same.
     */
    public boolean retryFailedUploadWithIdentifier(final String identifier) {

        boolean retrying = m_uploadQueue.retryFailedItem(identifier);
        if (retrying) {
            uploadNextItem();
        }

        return retrying;
    }

    /**
     * Also clears the failed-upload notification, then starts a pass even if nothing was moved.
     */
    public void retryAllFailedUploads() {

        m_uploadQueue.retryAllFailedItems();
        PPNotificationManager.get().cancelFailedRetryNotification();
        uploadNextItem();
    }

    /**
     * Only removes the item from the queue; no upload pass is started here.
     */
    public void cancelAndDeleteUploadWithIdentifier(final String identifier) {
        m_uploadQueue.deleteItem(identifier);
    }

    public void cancelAndDeleteAllUploads() {
        m_uploadQueue.deleteAllItems();
    }

    // region Queue Action Methods

    public void addImageUploadQueueItem(final String imageFilePath,
                                        final LatLng location,
                                        final Date timestamp,
                                        final String localSaveId,
                                        final UploadQueueItemInitializationListener initializationListener)
    {

        // All file work and queuing run on a new thread, so this returns before the item is
        // queued.
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {

                HashMap<String,Object> metadata = new HashMap<>();
                // The created time is the caller's timestamp, not the time of queuing.
                metadata.put(KEY_PHOTO_CREATED, FormattingUtil.formatDateWithTimezone(timestamp));
                addLocationToMetadata(metadata, location);
                metadata.put("type", "photo");

                // Built from the original path, before the file is moved below.
                LocalPhoto localPhoto = FileUtil.generateLocalPhotoFromFilepath(ZenneRixApp.getAppContext(), false, imageFilePath, localSaveId);
                File imageFile = new File(imageFilePath);
                String filename = imageFile.getName();
                String uploadDirPath = FileUtil.getUploadPath();
                // Without an upload directory nothing is queued and the file stays where it was.
                if (TextUtils.isEmpty(uploadDirPath)) {
                    Log.e(TAG, "ERROR: Unable to get upload path for uploading file: " + imageFile.getName());
                    return;
                }
                FileUtil.moveFile(imageFile.getParent(), filename, uploadDirPath, false);
                // The queued path is the upload directory plus the bare file name, e.g.
                // /a/b/IMG.jpg with upload dir /u becomes /u/IMG.jpg.
                String uploadFilePath = String.format(Locale.US, "%s/%s", uploadDirPath, filename);

                UploadQueueItemImage uploadQueueItem = new UploadQueueItemImage();
                // A fresh random identifier; upload state for this photo is later reported under
                // it.
                uploadQueueItem.identifier = UUID.randomUUID().toString();
                uploadQueueItem.filename = uploadFilePath;
                uploadQueueItem.metadata = metadata;
                uploadQueueItem.created = timestamp;
                uploadQueueItem.itemLocation = location;
                uploadQueueItem.localPhoto = localPhoto;
                Log.i(TAG, "(UPLOAD_DEBUG) Calling addUploadItem from addImageUploadQueueItem");
                m_uploadQueue.addUploadItem(uploadQueueItem);

                // Queuing an item cancels any suspension; a pending suspend listener is dropped
                // and will not be called.
                m_suspendQueue = false;
                m_suspendListener = null;

                uploadNextItem();
            }
        });
    }

    public void addVideoUploadQueueItem(final String videoFilename,
                                        final LatLng location,
                                        final Date timestamp,
                                        final String localSaveId,
                                        final GeofilterApplyData geofilterEmbedData,
                                        final UploadQueueItemInitializationListener initializationListener) {

        // Same flow as the image method, with an optional geofilter overlay saved next to the
        // video.
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {

                HashMap<String,Object> metadata = new HashMap<>();
                metadata.put(KEY_VIDEO_CREATED, FormattingUtil.formatDateWithTimezone(timestamp));
                addLocationToMetadata(metadata, location);
                metadata.put("type", "video");

                LocalPhoto localPhoto = FileUtil.generateLocalPhotoFromFilepath(ZenneRixApp.getAppContext(), true, videoFilename, localSaveId);
                File imageFile = new File(videoFilename);
                String filename = imageFile.getName();
                String uploadDirPath = FileUtil.getUploadPath();
                if (TextUtils.isEmpty(uploadDirPath)) {
                    Log.e(TAG, "ERROR: Unable to get upload path for uploading file: " + imageFile.getName());
                    return;
                }
                FileUtil.moveFile(imageFile.getParent(), filename, uploadDirPath, false);
                String uploadFilePath = String.format(Locale.US, "%s/%s", uploadDirPath, filename);

                UploadQueueItemVideo uploadQueueItem = new UploadQueueItemVideo();
                uploadQueueItem.identifier = UUID.randomUUID().toString();
                uploadQueueItem.filename = uploadFilePath;
                uploadQueueItem.metadata = metadata;
                uploadQueueItem.created = timestamp;
                uploadQueueItem.itemLocation = location;
                uploadQueueItem.localPhoto = localPhoto;

                // The overlay is written to a PNG in the upload directory; if saving fails the
                // stored file name is null while the rect and parent size are still copied.
                if (geofilterEmbedData != null && geofilterEmbedData.getGeofilterBitmap() != null) {

                    String geofilterBitmapFilename = saveGeofilterBitmapToUploadDirectory(filename, geofilterEmbedData);
                    uploadQueueItem.geofilterBitmapFilename = geofilterBitmapFilename;
                    uploadQueueItem.geofilterDestParentRect = geofilterEmbedData.getDestParentRect();
                    uploadQueueItem.parentSize = geofilterEmbedData.getParentSize();
                }
                m_uploadQueue.addUploadItem(uploadQueueItem);

                m_suspendQueue = false;
                m_suspendListener = null;

                uploadNextItem();
            }
        });
    }

    public void addStoryUploadQueueItem(final String storyFilename,
                                        final String localStoryId,
                                        final String eventId,
                                        final String tellStoryId,
                                        final boolean firstItemLandscape,
                                        final UploadQueueItemInitializationListener initializationListener) {

        // Runs on a new thread; the file move happens before the lock is taken.
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {

                File storyVideoFile = new File(storyFilename);
                String filename = storyVideoFile.getName();
                String uploadDirPath = FileUtil.getUploadPath();
                if (TextUtils.isEmpty(uploadDirPath)) {
                    Log.e(TAG, "ERROR: Unable to get upload path for uploading file: " + storyVideoFile.getName());
                    return;
                }
                FileUtil.moveFile(storyVideoFile.getParent(), filename, uploadDirPath, true);
                String uploadFilePath = String.format(Locale.US, "%s/%s", uploadDirPath, filename);

                // The story item is keyed by localStoryId, so this method and
                // updateStoryUploadQueueItemForStoryId find the same item. Whichever runs first
                // creates it on hold; the second fills in its part, releases the hold and saves
                // it. The two run on different threads, so they take their turns on the manager.
                synchronized (UploadManager.this) {
                    UploadQueueItem uploadQueueItem = m_uploadQueue.getUploadQueueItemWithIdentifier(localStoryId);
                    if (uploadQueueItem == null) {

                        // First arrival: the item is built from the video side and parked on hold
                        // until the dictation side calls in.
                        LocalPhoto localPhoto = FileUtil.generateLocalPhotoFromFilepath(ZenneRixApp.getAppContext(), false, uploadFilePath, localStoryId);

                        HashMap<String, Object> metadata = new HashMap<>();
                        metadata.put(KEY_EVENT_ID, eventId);
                        metadata.put(KEY_STORY_CREATED, FormattingUtil.formatDateWithTimezone(new Date()));

                        UploadQueueItemStory uploadQueueItemStory = new UploadQueueItemStory();
                        uploadQueueItemStory.identifier = localStoryId;
                        uploadQueueItemStory.storyFilename = uploadFilePath;
                        uploadQueueItemStory.filename = uploadFilePath;
                        uploadQueueItemStory.firstStoryItemLandscape = firstItemLandscape;
                        uploadQueueItemStory.storyId = tellStoryId;
                        ArrayList<String> eventIds = new ArrayList<String>();
                        eventIds.add(eventId);
                        uploadQueueItemStory.eventIds = eventIds;
                        uploadQueueItemStory.created = new Date();
                        uploadQueueItemStory.metadata = metadata;
                        uploadQueueItemStory.localPhoto = localPhoto;
                        uploadQueueItemStory.onHold = true;

                        Log.i(TAG, "(STORY_DEBUG) Calling addUploadItem from addStoryUploadQueueItem");
                        m_uploadQueue.addUploadItem(uploadQueueItemStory);

                        m_suspendQueue = false;
                        m_suspendListener = null;

                        uploadNextItem();
                    }
                    else {
                        Log.i(TAG, "(STORY_DEBUG) Calling addUploadItem from addStoryUploadQueueItem Item exists");
                        UploadQueueItemStory uploadQueueItemStory = (UploadQueueItemStory)uploadQueueItem;
                        uploadQueueItemStory.storyFilename = uploadFilePath;
                        uploadQueueItemStory.filename = uploadFilePath;
                        uploadQueueItemStory.firstStoryItemLandscape = firstItemLandscape;
                        uploadQueueItemStory.onHold = false;
                        // Saved after the fields change so the stored item includes the video path
                        // and released hold.
                        uploadQueueItemStory.saveQueueItem(ZenneRixApp.getAppContext());

                        m_suspendQueue = false;
                        m_suspendListener = null;

                        uploadNextItem();
                    }
                }
            }
        });
    }

    /**
     * Synchronized on the manager, the same lock the story block in addStoryUploadQueueItem takes,
     * so the two halves of a story cannot interleave their lookup and creation. An empty dictation
     * file name still marks dictation as assigned, with a null media file.
     */
    public synchronized void updateStoryUploadQueueItemForStoryId(String localStoryId,
                                                     String eventId,
                                                     boolean dictationSelected,
                                                     String dictationFilename,
                                                     String tellStoryId,
                                                     List<StoryMediaRecordSegment> mediaSegments,
                                                     String mediaType) {

        String newDictationFilename = null;
        String uploadDirPath = null;

        if (! TextUtils.isEmpty(dictationFilename)) {

            File storyDictationAudioFile = new File(dictationFilename);
            // A missing file is only logged; the move and the new path are still attempted.
            if (storyDictationAudioFile.exists() == false) {
                Log.i(TAG, "(AUDIO_DEBUG) Dictataion file does not exist!!!");
            }
            String filename = storyDictationAudioFile.getName();
            uploadDirPath = FileUtil.getUploadPath();
            if (TextUtils.isEmpty(uploadDirPath)) {
                Log.e(TAG, "ERROR: Unable to get upload path for uploading file: " + storyDictationAudioFile.getName());
                // Returns before the queue is touched, so the story item is neither created nor
                // released.
                return;
            }
            FileUtil.moveFile(storyDictationAudioFile.getParent(), filename, uploadDirPath, true);
            newDictationFilename = String.format(Locale.US, "%s/%s", uploadDirPath, filename);
        }

        UploadQueueItem uploadQueueItem = m_uploadQueue.getUploadQueueItemWithIdentifier(localStoryId);

        if (uploadQueueItem == null) {

            HashMap<String, Object> metadata = new HashMap<>();
            metadata.put(KEY_EVENT_ID, eventId);
            metadata.put(KEY_STORY_CREATED, FormattingUtil.formatDateWithTimezone(new Date()));

            UploadQueueItemStory uploadQueueItemStory = new UploadQueueItemStory();
            uploadQueueItemStory.identifier = localStoryId;
            ArrayList<String> eventIds = new ArrayList<String>();
            eventIds.add(eventId);
            uploadQueueItemStory.storyId = tellStoryId;
            uploadQueueItemStory.eventIds = eventIds;
            uploadQueueItemStory.created = new Date();
            uploadQueueItemStory.metadata = metadata;
            uploadQueueItemStory.onHold = true;
            uploadQueueItemStory.dictationMediaFilename = newDictationFilename;
            uploadQueueItemStory.dictationAssigned = true;
            uploadQueueItemStory.dictationMediaType = mediaType;
            // The segment list is copied, and a null list becomes empty.
            uploadQueueItemStory.dictationMediaSegments = mediaSegments != null ? new ArrayList<>(mediaSegments) : new ArrayList<StoryMediaRecordSegment>();

            Log.i(TAG, "(STORY_DEBUG) Calling addUploadItem from updateStoryUploadQueueItem (for Dictation)");
            m_uploadQueue.addUploadItem(uploadQueueItemStory);

            m_suspendQueue = false;
            m_suspendListener = null;

            uploadNextItem();

        } else if (uploadQueueItem instanceof UploadQueueItemStory) {

                Log.i(TAG, "(STORY_DEBUG) Calling addUploadItem from updateStoryUploadQueueItem (for Dictation) Item exists");
                UploadQueueItemStory uploadQueueItemStory = (UploadQueueItemStory)uploadQueueItem;
                uploadQueueItemStory.dictationMediaFilename = newDictationFilename;
                uploadQueueItemStory.dictationAssigned = true;
                uploadQueueItemStory.dictationMediaType = mediaType;
                uploadQueueItemStory.dictationMediaSegments = mediaSegments != null ? new ArrayList<>(mediaSegments) : new ArrayList<StoryMediaRecordSegment>();
                uploadQueueItemStory.onHold = false;
                uploadQueueItemStory.saveQueueItem(ZenneRixApp.getAppContext());

                m_suspendQueue = false;
                m_suspendListener = null;

                uploadNextItem();
        }
    }

    /**
     * Runs on the calling thread and moves no files; the file names list is stored as given, while
     * photos and crop photos are copied. itemFilenames must not be null, since its size becomes
     * the total count.
     */
    public void addMyStoryMediaItems(final ArrayList<String> itemFilenames, final ArrayList<LocalPhoto> localPhotos, final ArrayList<StoryCropPhoto> storyCropPhotos, final boolean addToMyGallery) {

        UploadQueueItemMyStory uploadQueueItem = new UploadQueueItemMyStory();
        uploadQueueItem.identifier = UUID.randomUUID().toString();
        uploadQueueItem.filenames = itemFilenames;
        uploadQueueItem.localPhotos = localPhotos != null ? new ArrayList<>(localPhotos) : new ArrayList<LocalPhoto>();
        uploadQueueItem.storyCropPhotos = storyCropPhotos != null ? new ArrayList<>(storyCropPhotos) : new ArrayList<StoryCropPhoto>();
        uploadQueueItem.totalUploadCount = itemFilenames.size();
        uploadQueueItem.addToMyGallery = addToMyGallery;

        m_uploadQueue.addUploadItem(uploadQueueItem);

        m_suspendQueue = false;
        m_suspendListener = null;

        uploadNextItem();
    }

    /**
     * Wraps one captured image as a single-file my-story batch that is added to the gallery; runs
     * on the calling thread.
     */
    public void addTakenImageToMyStory(final String imageFilePath, final String localSaveId) {

        LocalPhoto localPhoto = FileUtil.generateLocalPhotoFromFilepath(ZenneRixApp.getAppContext(), false, imageFilePath, localSaveId);
        File imageFile = new File(imageFilePath);
        String filename = imageFile.getName();
        String uploadDirPath = FileUtil.getUploadPath();
        if (TextUtils.isEmpty(uploadDirPath)) {
            Log.e(TAG, "ERROR: Unable to get upload path for uploading file: " + imageFile.getName());
            return;
        }
        FileUtil.moveFile(imageFile.getParent(), filename, uploadDirPath, false);
        String uploadFilePath = String.format(Locale.US, "%s/%s", uploadDirPath, filename);

        UploadQueueItemMyStory uploadQueueItem = new UploadQueueItemMyStory();
        uploadQueueItem.identifier = UUID.randomUUID().toString();
        uploadQueueItem.filenames = new ArrayList<>();
        uploadQueueItem.filenames.add(uploadFilePath);
        uploadQueueItem.localPhotos = new ArrayList<>();
        uploadQueueItem.localPhotos.add(localPhoto);
        uploadQueueItem.totalUploadCount = 1;
        uploadQueueItem.addToMyGallery = true;

        m_uploadQueue.addUploadItem(uploadQueueItem);

        m_suspendQueue = false;
        m_suspendListener = null;

        uploadNextItem();
    }

    /**
     * Like addTakenImageToMyStory, but for video and with an optional geofilter overlay.
     */
    public void addTakenVideoToMyStory(final String videoFilePath, final String localSaveId, final GeofilterApplyData geofilterEmbedData) {

        LocalPhoto localPhoto = FileUtil.generateLocalPhotoFromFilepath(ZenneRixApp.getAppContext(), true, videoFilePath, localSaveId);
        File videoFile = new File(videoFilePath);
        String filename = videoFile.getName();
        String uploadDirPath = FileUtil.getUploadPath();
        if (TextUtils.isEmpty(uploadDirPath)) {
            Log.e(TAG, "ERROR: Unable to get upload path for uploading file: " + videoFile.getName());
            return;
        }
        if (!videoFilePath.contains(uploadDirPath)) { // Don't move the file if it is already in the upload folder
            FileUtil.moveFile(videoFile.getParent(), filename, uploadDirPath, false);
        }
        String uploadFilePath = String.format(Locale.US, "%s/%s", uploadDirPath, filename);

        UploadQueueItemMyStory uploadQueueItem = new UploadQueueItemMyStory();
        uploadQueueItem.identifier = UUID.randomUUID().toString();
        uploadQueueItem.filenames = new ArrayList<>();
        uploadQueueItem.filenames.add(uploadFilePath);
        uploadQueueItem.localPhotos = new ArrayList<>();
        uploadQueueItem.localPhotos.add(localPhoto);
        uploadQueueItem.totalUploadCount = 1;
        uploadQueueItem.addToMyGallery = true;

        // Unlike addVideoUploadQueueItem, the overlay file name, rect and size are bundled into
        // one GeofilterUploadData.
        if (geofilterEmbedData != null && geofilterEmbedData.getGeofilterBitmap() != null) {
            String geofilterBitmapFilename = saveGeofilterBitmapToUploadDirectory(filename, geofilterEmbedData);
            GeofilterUploadData geofilterUploadData = new GeofilterUploadData(geofilterBitmapFilename, geofilterEmbedData.getDestParentRect(), geofilterEmbedData.getParentSize());
            uploadQueueItem.geofilterUploadData = geofilterUploadData;
        }

        m_uploadQueue.addUploadItem(uploadQueueItem);

        m_suspendQueue = false;
        m_suspendListener = null;

        uploadNextItem();
    }

    /**
     * Returns the PNG path, or null when there is no bitmap, no upload directory, or the write
     * fails. The name appends a fixed suffix to the video file name, e.g. clip.mp4 becomes
     * /u/clip.mp4geobitmap.png.
     */
    private String saveGeofilterBitmapToUploadDirectory(final String videoFilename, final GeofilterApplyData geofilterApplyData) {
        if (geofilterApplyData != null && geofilterApplyData.getGeofilterBitmap() != null) {
            String uploadDirPath = FileUtil.getUploadPath();
            if (TextUtils.isEmpty(uploadDirPath)) {
                Log.e(TAG, "ERROR: Unable to save geofilter bitmap to upload folder");
                return null;
            }
            String geofilterBitmapFilename = String.format(Locale.US, "%s/%s%s", uploadDirPath, videoFilename, "geobitmap.png");
            // try-with-resources closes the stream whether or not compress succeeds.
            try (FileOutputStream out = new FileOutputStream(geofilterBitmapFilename)) {
                geofilterApplyData.getGeofilterBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            catch (IOException e) {
                e.printStackTrace();
                geofilterBitmapFilename = null;
            }
            return geofilterBitmapFilename;
        }
        return null;
    }

    // endregion

    // region UploadQueueItemListener Methods

    @Override
    public void uploadItemComplete(final UploadQueueItem uploadQueueItem) {
        // The item is removed from the queue before finishing, so the next pass cannot pick it
        // again.
        m_uploadQueue.removeUploadItemById(uploadQueueItem.identifier);
        uploadActionFinished();
    }

    @Override
    public void uploadItemOnHold(final UploadQueueItem uploadQueueItem) {
        // The item stays in the queue; finishing only frees the guard so the next pass can run.
        uploadActionFinished();
    }

    /**
     * The failure notifications and the failed list both use the passed item, whether or not it is
     * still current.
     */
    @Override
    public void uploadItemFailed(final UploadQueueItem uploadQueueItem,
                                 final boolean finalAttempt,
                                 final String error) {

        // On the last attempt the item's photos are marked failed, the item moves to the failed
        // list, and the notification shows the new failed count, which includes this item.
        if (finalAttempt) {
            if (uploadQueueItem instanceof UploadQueueItemMyStory) {
                ArrayList<LocalPhoto> localPhotos = ((UploadQueueItemMyStory)uploadQueueItem).localPhotos;
                if (localPhotos != null) {
                    for (LocalPhoto photo : localPhotos) {
                        UploadPhotoUtil.sharedInstance().notifyUploadStateChanged(photo.getId(), UploadPhoto.UploadPhotoState.UploadPhotoStateFailed);
                    }
                }
            }
            else {
                UploadPhotoUtil.sharedInstance().notifyUploadStateChanged(uploadQueueItem.identifier, UploadPhoto.UploadPhotoState.UploadPhotoStateFailed);
            }
            m_uploadQueue.moveItemToFailedList(uploadQueueItem.identifier);
            PPNotificationManager.get().showFailedRetryNotification(getFailedQueueItemCount());
        }
        else {
            // Otherwise the item stays queued and its photos show as waiting for a later pass.
            if (uploadQueueItem instanceof UploadQueueItemMyStory) {
                ArrayList<LocalPhoto> localPhotos = ((UploadQueueItemMyStory)uploadQueueItem).localPhotos;
                if (localPhotos != null) {
                    for (LocalPhoto photo : localPhotos) {
                        UploadPhotoUtil.sharedInstance().notifyUploadStateChanged(photo.getId(), UploadPhoto.UploadPhotoState.UploadPhotoStateWaiting);
                    }
                }
            }
            else {
                UploadPhotoUtil.sharedInstance().notifyUploadStateChanged(uploadQueueItem.identifier, UploadPhoto.UploadPhotoState.UploadPhotoStateWaiting);
            }
        }



        // Reached on both branches, so a failure never leaves the guard set.
        uploadActionFinished();
    }

    // endregion

    // region LocationClientListener Methods

    @Override
    public void onLocationRetrieved(final Location location) {
        // TODO: decide if this is neccessary
    }

    @Override
    public void onLocationClientConnected(final Bundle connectionHint,
                                          final PPActivity context) {

        // Keeps the connected activity and asks it for the last location; both callbacks are
        // empty, so the result is not used here.
        m_activeLocationPPActivity = context;
        m_activeLocationPPActivity.getLastLocation(new GetLocationCallback() {
            @Override
            public void onLocationRetrieved(Location location) {
            }

            @Override
            public void onLocationRetrieveFailed() {
            }
        });
    }

    @Override
    public void onLocationClientDisconnected() {
        // Drops the activity so it is not referenced after the location client disconnects.
        m_activeLocationPPActivity = null;
    }

    @Override
    public boolean removeOnExcecuted() {
        return false;
    }

    // endregion
}
