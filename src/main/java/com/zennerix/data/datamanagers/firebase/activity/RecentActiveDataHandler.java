/*
 * Tracks when users were last active by reading and writing Firestore documents in a collection
 * named after the REST server address. fetchActivityRecords queries the ids given at construction
 * in batches and fills a map of user id to last-active date. Once every batch has answered, it
 * notifies the Listener on the main thread. isUserRecentlyActive and isUserCurrentlyActive then
 * compare those dates with the current time. notifyLocalUserActive is the write side, stamping the
 * local user's document with the current time.
 */
package com.zennerix.data.datamanagers.firebase.activity;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.zennerix.UserData;
import com.zennerix.data.datamanagers.firebase.FirebaseDataManager;
import com.zennerix.model.common.Counter;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentActiveDataHandler {
    public static final String TAG = "RecentActiveDataHandler";

    public interface Listener {
        void onRecentActivityLoaded(final RecentActiveDataHandler recentActiveDataHandler);
        void onRecentActiveLoadFailed(final RecentActiveDataHandler recentActiveDataHandler, final String errorMessage);

        void onRecentActiveUpdated(final String userId);
    }

    /**
     * 1800 seconds is 30 minutes; the recent window is 24 × 3600 = 86,400 seconds, one day.
     */
    private static final long CURRENT_ACTIVE_TIME_SECONDS = 1800;
    private static final long RECENT_ACTIVE_TIME_SECONDS = 24 * 3600;

    private static final String ACTIVE_COLLECTION_KEY = "user_active";
    /**
     * Writer documents are named this prefix plus the user id, while readers match on the user_id
     * field instead.
     */
    private static final String USER_ID_DOCUMENT_KEY = "user_id_";
    private static final String LAST_ACTIVE_KEY = "last_active";
    private static final String USER_ID_KEY = "user_id";

    /**
     * Drops every slash and dot from the server address and appends "_user_active", so each
     * backend server has its own collection and records from different servers never mix.
     */
    private static String getBaseActiveCollectionKey() {
        return RestAPI.serverAddress().replace("/", "").replace(".", "") + "_" + ACTIVE_COLLECTION_KEY;
    }

    private Listener m_listener;

    /**
     * Guards m_recentActiveRecords, which query callbacks write while the isUser…Active methods
     * may read it from other threads.
     */
    private final Object m_syncObject = new Object();
    private HashMap<String, Date> m_recentActiveRecords;
    private boolean m_performedLoad = false;

    /**
     * A private copy, so later changes to the caller's list do not alter which ids are fetched.
     */
    private List<String> m_fetchUserIds;

    private long m_fetchedTimestamp;

    @SuppressWarnings("unused")
    private EventListener<DocumentSnapshot> m_recentActiveListener;

    public RecentActiveDataHandler(final List<String> fetchUserIds) {
        m_fetchUserIds = fetchUserIds != null ? new ArrayList<>(fetchUserIds) : new ArrayList<String>();
        m_recentActiveRecords = new HashMap<>();
    }

    public void setListener(final Listener listener) {
        m_listener = listener;
    }

    /**
     * Results accumulate into the existing map, so a repeated fetch adds to or overwrites earlier
     * dates rather than clearing them. With an empty id list no batch is built and neither
     * listener method is called.
     */
    public void fetchActivityRecords() {
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<List<String>> callArrays = new ArrayList<>();

                // Split the user ids into batches of at most 10 per query
                for (int i = 0; i < m_fetchUserIds.size(); i += 10) {
                    // The last batch is clipped to what remains, e.g. 23 ids give batches [0,10),
                    // [10,20) and [20,23).
                    int lengthToAdd = 10;
                    if (m_fetchUserIds.size() < (i + lengthToAdd)) {
                        lengthToAdd = m_fetchUserIds.size() - i;
                    }

                    // subList returns views of the private copy, which is not modified while the
                    // queries run.
                    callArrays.add(m_fetchUserIds.subList(i, i + lengthToAdd));
                }

                // Counts finished batches, successes and failures alike, so completion is detected
                // once every query has answered.
                final Counter callsComplete = new Counter();
                callsComplete.count = 0;
                CollectionReference activeDataCollectionReference = FirebaseDataManager.getSharedInstance()
                        .getFirestoreDatabase().collection(getBaseActiveCollectionKey());

                for (int i = 0; i < callArrays.size(); i++) {
                    activeDataCollectionReference
                            .whereIn(USER_ID_KEY, callArrays.get(i))
                            .get()
                            .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                @Override
                                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                    m_fetchedTimestamp = new Date().getTime();

                                    // An empty result leaves the map unchanged but still counts
                                    // the batch as complete.
                                    if (queryDocumentSnapshots != null && queryDocumentSnapshots.getDocuments().size() > 0) {
                                        synchronized (m_syncObject) {
                                            for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                                                Map<String, Object> data = document.getData();
                                                if (data == null) {
                                                    Log.e(TAG, "RecentActiveDat document received but data is empty");
                                                    continue;
                                                }

                                                // Firestore returns a stored Date as a Timestamp,
                                                // which is why the field is cast to Timestamp and
                                                // converted back.
                                                String userId = (String) data.get(USER_ID_KEY);

                                                Date lastActive = null;
                                                Timestamp lastActiveTimestamp = (Timestamp) data.get(LAST_ACTIVE_KEY);
                                                if (lastActiveTimestamp != null) {
                                                    lastActive = lastActiveTimestamp.toDate();
                                                }

                                                // Documents missing either field are skipped, and a
                                                // later document for the same id overwrites the
                                                // earlier date.
                                                if (lastActive != null && ! TextUtils.isEmpty(userId)) {
                                                    m_recentActiveRecords.put(userId, lastActive);
                                                }
                                            }
                                        }
                                    }

                                    callsComplete.count++;

                                    // Whichever batch finishes last decides the notification, so
                                    // if the final batch succeeds onRecentActivityLoaded fires
                                    // even when an earlier batch failed.
                                    if (callsComplete.count == callArrays.size()) {
                                        ThreadUtil.executeOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                m_performedLoad = true;
                                                if (m_listener != null) {
                                                    m_listener.onRecentActivityLoaded(RecentActiveDataHandler.this);
                                                }
                                            }
                                        });
                                    }
                                }
                            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(final Exception e) {
                            callsComplete.count++;

                            // The failure notification only carries the message of the batch that
                            // completed last.
                            if (callsComplete.count == callArrays.size()) {
                                ThreadUtil.executeOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        m_performedLoad = true;
                                        if (m_listener != null) {
                                            m_listener.onRecentActiveLoadFailed(RecentActiveDataHandler.this, e.getMessage());
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Users with no record fall back to timestamp 0, so the difference from now is huge and the
     * result is false.
     */
    public boolean isUserRecentlyActive(final String userId) {
        long lastActiveTimestamp = 0;
        synchronized (m_syncObject) {
            Date lastActiveDate = m_recentActiveRecords.get(userId);
            if (lastActiveDate != null) {
                lastActiveTimestamp = lastActiveDate.getTime();
            }
        }

        long currentTime = new Date().getTime();
        // Recent means within 86,400,000 ms; a user last seen 20 hours ago gives 72,000,000 ms,
        // which is under that, so true.
        return currentTime - lastActiveTimestamp < (RECENT_ACTIVE_TIME_SECONDS * 1000);
    }

    public boolean isUserCurrentlyActive(final String userId) {
        long lastActiveTimestamp = 0;
        synchronized (m_syncObject) {
            Date lastActiveDate = m_recentActiveRecords.get(userId);
            if (lastActiveDate != null) {
                lastActiveTimestamp = lastActiveDate.getTime();
            }
        }

        long currentTime = new Date().getTime();
        // Current means within 1,800,000 ms; a user last seen 40 minutes ago gives 2,400,000 ms,
        // which is not under that, so false.
        return currentTime - lastActiveTimestamp < (CURRENT_ACTIVE_TIME_SECONDS * 1000);
    }

    /**
     * Static and fire-and-forget: it needs no loaded instance, and only failures are logged, with
     * no result returned to callers.
     */
    public static void notifyLocalUserActive() {
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                FirebaseFirestore firestore = FirebaseDataManager.getSharedInstance().getFirestoreDatabase();
                String userId = UserData.getLocalUserId();
                // A fixed document id per user means each call updates one document instead of
                // adding new ones.
                String documentId = USER_ID_DOCUMENT_KEY + userId;
                DocumentReference activeDataDocument = firestore.collection(getBaseActiveCollectionKey()).document(documentId);
                if (activeDataDocument != null) {
                    Date updateDate = new Date();
                    Map<String, Object> data = new HashMap<>();
                    // USER_ID_KEY is stored alongside the date because fetchActivityRecords
                    // filters on that field, not on the document id.
                    data.put(LAST_ACTIVE_KEY , updateDate);
                    data.put(USER_ID_KEY, userId);

                    // Merge mode rewrites only these two fields and keeps any other fields already
                    // in the document.
                    activeDataDocument.set(data, SetOptions.merge()).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "Failed to update active data on firestore", e);
                        }
                    });
                }
            }
        });

    }
}
