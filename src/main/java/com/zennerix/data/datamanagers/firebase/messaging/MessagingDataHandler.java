/*
 * Keeps a two-person chat in sync with a Firestore room document and that room's messages
 * subcollection. The constructor derives the rooms collection name from the server address and a
 * room id from the two user ids in sorted order, so both participants resolve the same room.
 * postMessage adds a message to the local list and then writes the room ids and the message on a
 * new thread. fetchMessages attaches a snapshot listener that loads every stored message once and
 * afterwards forwards only new remote messages to the Listener on the main thread. While started,
 * a keep-alive loop writes the local user's alive time to the room every 60 seconds, and the
 * remote user's alive time read back decides whether the server is asked to send a new-message
 * notification.
 */
package com.zennerix.data.datamanagers.firebase.messaging;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.zennerix.ZenneRixApp;
import com.zennerix.UserData;
import com.zennerix.busevents.chat_events.ChatMessageReadBusNotification;
import com.zennerix.data.datamanagers.firebase.FirebaseDataManager;
import com.zennerix.model.messaging.PPMessage;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MessagingDataHandler {

    /**
     * Field names of each message document; fetchMessages reads the same keys back, so renaming
     * one stops stored messages from being read.
     */
    private static final String MESSAGE_IDENTFIFIER_KEY = "identifier";
    private static final String MESSAGE_DATE_KEY = "date";
    private static final String MESSAGE_TEXT_KEY = "text";
    private static final String MESSAGE_SENDER_NAME_KEY = "sender_name";
    private static final String MESSAGE_SENDER_USER_ID_KEY = "sender_user_id";

    /**
     * Messages live at <base>_rooms/<roomName>/messages, where the base comes from the server
     * address.
     */
    private static final String ROOM_COLLECTION_KEY = "rooms";
    private static final String MESSAGES_COLLECTION_KEY = "messages";

    private static final String RECENT_MESSAGES_DOCUMENT_KEY = "recent";

    /**
     * Fields on the room document holding the two user ids in sorted order.
     */
    private static final String ROOM_ID_ONE_KEY = "id_one";
    private static final String ROOM_ID_TWO_KEY = "id_two";

    /**
     * A user id is appended to this prefix to form a per-user read flag on each message, stored as
     * "1".
     */
    private static final String RECENT_MESSAGE_IS_READ_KEY = "is_read_";
    private static final String RECENT_MESSAGE_REMOTE_NAME_KEY = "remote_name";
    private static final String RECENT_MESSAGE_REMOTE_ID_KEY = "remote_id";

    /**
     * A user id is appended to this prefix to form the room-document field holding that user's
     * last alive time.
     */
    private static final String USER_ALIVE_KEY = "alive_id_";

    public static final String TAG = MessagingDataHandler.class.getSimpleName();

    /**
     * Messages of this room; postMessage and the snapshot listener add to it under m_syncObject,
     * and getMessages hands out this same list.
     */
    private List<PPMessage> m_messages;
    private String m_localUserId;
    private String m_remoteUserId;
    private String m_localUsername;
    private String m_remoteUsername;
    private String m_roomName;
    private String m_baseRoomsCollectionKey;

    private String m_idUserOne;
    private String m_idUserTwo;

    /**
     * Remote user's last alive time as read from the room document; null until a read finds the
     * field, and the epoch-zero time once that user has left the chat.
     */
    private Date m_lastRemoteUserInChatTime;

    private EventListener<QuerySnapshot> m_messageDataListener;
    private EventListener<QuerySnapshot> m_aliveListener;

    private Listener m_listener;
    private ListenerRegistration m_messageFirebaseListener;
    private final Object m_syncObject = new Object();
    /**
     * Set on the main thread when the first load or a later added message has been delivered to
     * the Listener.
     */
    private boolean m_performedLoad = false;

    private boolean m_notifyAliveTimer;
    /**
     * Bumped on each start so that a delayed tick scheduled before a stop and restart sees a
     * different generation and does nothing, leaving only one keep-alive loop running.
     */
    private int m_aliveTimerGeneration;

    private static final long KEEP_ALIVE_INTERVAL_SECONDS = 60;
    /**
     * 60 + 10 = 70 seconds; postMessage uses the same span as 70000 ms to decide that the remote
     * user has left the chat.
     */
    private static final long INACTIVE_TIME_INTERVAL_SECONDS = KEEP_ALIVE_INTERVAL_SECONDS + 10;

    public MessagingDataHandler(final String localUserId, final String remoteUserId,
                                final String localUsername, final String remoteUsername) {
        m_localUserId = localUserId;
        m_remoteUserId = remoteUserId;
        m_localUsername = localUsername;
        m_remoteUsername = remoteUsername;
        // Slashes and dots are stripped so the address can serve as a collection name, e.g.
        // host.name/path becomes hostnamepath_rooms.
        m_baseRoomsCollectionKey = RestAPI.serverAddress().replace("/", "").
                replace(".", "") + "_" + ROOM_COLLECTION_KEY;
        // Must run after the user ids are assigned, since it reads them.
        initializeRoomName();
        m_messages = new ArrayList<>();
    }

    public void setListener(final Listener listener) {
        m_listener = listener;
    }

    private void initializeRoomName() {
        String idOne;
        String idTwo;
        // Sorting makes the name independent of which side is local: ids "b7" and "a3" give
        // "rm_a3_b7" on both devices.
        if (m_localUserId.compareTo(m_remoteUserId) < 0) {
            idOne = m_localUserId;
            idTwo = m_remoteUserId;
        } else {
            idOne = m_remoteUserId;
            idTwo = m_localUserId;
        }
        m_idUserOne = idOne;
        m_idUserTwo = idTwo;

        String id = "rm_" + idOne + "_" + idTwo;
        m_roomName = id;
    }

    /**
     * Built from UserData's local id rather than m_localUserId; for local id "u1" the key is
     * "is_read_u1".
     */
    public static String isReadByLocalKey() {
        String id = UserData.getLocalUserId();
        String idKey = String.format(Locale.US, "%s%s", RECENT_MESSAGE_IS_READ_KEY, id);
        return idKey;
    }

    public void startUserInChatNotifications() {
        // A second start while running is refused, otherwise two rescheduling chains would write
        // alive times.
        if (m_notifyAliveTimer) {
            Log.e(TAG, "startUserInChatNotifications called but already notifying");
            return;
        }
        m_notifyAliveTimer = true;
        m_aliveTimerGeneration++;
        // The first alive write happens at once; later ones are scheduled by onNotifyAlive itself.
        onNotifyAlive(false);
    }

    public void stopUserInChatNotifications() {
        // signal timer to stop doing what it is doing
        if (m_notifyAliveTimer) {
            m_notifyAliveTimer = false;
        } else {
            return;
        }

        // also go ahead and get rid of our alive timer, set the time to 0
        onNotifyAlive(true);
    }

    public void postMessage(final PPMessage message) {
        // Both ids come from the constructor, so this only trips when a user id was empty.
        if (TextUtils.isEmpty(m_idUserOne) || TextUtils.isEmpty(m_idUserTwo)) {
            Log.e(TAG, "Not initialized yet, cannot post a message.");
            return;
        }
        Date currentTime = new Date();
        // Decided from the cached remote alive time before any write; null counts as inactive.
        // With the remote alive at time T, a post at T+65 s gives 65000 ms and no server
        // notification, while T+75 s gives 75000 ms and triggers one.
        final boolean remoteUserInactive = m_lastRemoteUserInChatTime == null ||
                (currentTime.getTime() - m_lastRemoteUserInChatTime.getTime() > 70000);
        // Add to local array
        synchronized (m_syncObject) {
            // Added before the network write so the UI can show it at once; the listener later
            // skips messages from the local sender, so it is not added twice.
            m_messages.add(message);
        }

        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                FirebaseFirestore database = FirebaseDataManager.getSharedInstance().
                        getFirestoreDatabase();

                DocumentReference documentReference = database.collection(m_baseRoomsCollectionKey).
                        document(m_roomName);

                // set user id data on our new room
                {
                    Map<String, String> messageData = new HashMap<>();
                    String identifier = m_idUserOne;
                    String date = m_idUserTwo;
                    messageData.put(ROOM_ID_ONE_KEY, identifier);
                    messageData.put(ROOM_ID_TWO_KEY, date);

                    // Merge keeps the alive-time fields already on the room; the server is
                    // notified only after this write succeeds, so a failed write also skips the
                    // notification.
                    documentReference.set(messageData, SetOptions.merge()).
                            addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    if (remoteUserInactive) {
                                        notifyServerOfNewMessagePosted(message);
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "Failed to set user data on chat document", e);
                        }
                    });
                }

                CollectionReference collectionReference = documentReference.
                        collection(MESSAGES_COLLECTION_KEY);

                if (collectionReference != null) {
                    Map<String, Object> messageData = new HashMap<>();
                    String identifier = message.identifier;
                    String senderId = message.senderId;
                    String remoteUserId = message.remoteUserIdentifier;
                    messageData.put(MESSAGE_IDENTFIFIER_KEY, identifier);
                    messageData.put(MESSAGE_DATE_KEY, message.date);
                    messageData.put(MESSAGE_TEXT_KEY, message.text);
                    messageData.put(MESSAGE_SENDER_USER_ID_KEY, senderId);
                    messageData.put(MESSAGE_SENDER_NAME_KEY, message.senderName);
                    messageData.put(RECENT_MESSAGE_REMOTE_NAME_KEY, message.remoteUserName);
                    messageData.put(RECENT_MESSAGE_REMOTE_ID_KEY, remoteUserId);
                    // When we upload a message, the local user has automatically "Read" it
                    messageData.put(isReadByLocalKey(), "1");

                    // add() stores the message under a generated document id; only a successful
                    // save is reported to RecentMessagesDataHandler.
                    collectionReference.add(messageData).
                            addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                @Override
                                public void onSuccess(DocumentReference documentReference) {
                                    RecentMessagesDataHandler.sharedInstance().onNewMessagePosted(message);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "Failed to save new message to chat in firestore");
                        }
                    });
                }
            }});
    }

    private void notifyServerOfNewMessagePosted(final PPMessage message) {
        // Sends the remote user id and text to the server; the outcome is only logged.
        RestAPI.chatPosted(message.remoteUserIdentifier, message.text, new RetrofitCallback<Responses.BaseResponse>
                (ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.BaseResponse resp) {
                Log.i(TAG, "Successfully notified server of new chat message");
            }
            @Override
            public void failure() {
                Log.e(TAG, "Failed to notify server of new chat message: " +
                        m_rawResponse.getReason());
            }
        });
    }

    public void fetchMessages() {
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                FirebaseFirestore database = FirebaseDataManager.getSharedInstance().
                        getFirestoreDatabase();

                DocumentReference documentReference = database.collection(m_baseRoomsCollectionKey).
                        document(m_roomName);
                // Reads the remote alive time before listening, so postMessage has a value to test
                // soon after the chat opens.
                getLatestRemoteAliveTimeFromRoomDocument(documentReference);

                CollectionReference collectionReference = documentReference.
                        collection(MESSAGES_COLLECTION_KEY);

                m_messageDataListener = new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        // On a listener error the failure is reported on the main thread and the
                        // list is left untouched.
                        if (e != null) {
                            Log.e(TAG, "Failed to listen for chat messages", e);
                            final String reason = e.getMessage();
                            ThreadUtil.executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_listener.onMessageLoadFailed(MessagingDataHandler.this, reason);
                                }
                            });
                            return;
                        }
                        // The branch is chosen by whether the list is still empty; if the room
                        // holds no messages, each snapshot while it stays empty comes here and
                        // calls onMessagesLoaded again.
                        if (m_messages.size() == 0) {
                            // The first time we receive data, we want to grab all the messages at once
                            if (queryDocumentSnapshots != null && queryDocumentSnapshots.getDocuments().size() > 0) {
                                synchronized (m_syncObject) {

                                    for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                                        Map<String, Object> map = documentSnapshot.getData();
                                        if (map == null) {
                                            continue;
                                        }
                                        String senderUserId = (String) map.get(MESSAGE_SENDER_USER_ID_KEY);
                                        Timestamp dateTimestamp = (Timestamp) map.get(MESSAGE_DATE_KEY);
                                        Date date = null;
                                        if (dateTimestamp != null) {
                                            date = dateTimestamp.toDate();
                                        }
                                        String text = (String) map.get(MESSAGE_TEXT_KEY);
                                        boolean localUserMessage = m_localUserId.equals(senderUserId);
                                        // The sender name comes from the names given to the
                                        // constructor, chosen by comparing the stored sender id
                                        // with the local id, not from the stored sender_name
                                        // field.
                                        String senderName = localUserMessage ? m_localUsername : m_remoteUsername;
                                        String identifier = (String) map.get(MESSAGE_IDENTFIFIER_KEY);
                                        String isReadByLocal = (String) map.get(isReadByLocalKey());
                                        // A message without a date is skipped and never shown.
                                        if (date == null) {
                                            Log.e(TAG, "ERROR: Invalid message in firestore database, " +
                                                    "Sent Date is null");
                                            continue;
                                        }
                                        // Every message of the first load is created as read,
                                        // since opening the chat shows all of them.
                                        final PPMessage message = new PPMessage(identifier, date,
                                                senderName, senderUserId,
                                                text, m_remoteUserId, m_remoteUsername, localUserMessage,
                                                true, documentSnapshot.getId(), m_roomName);
                                        m_messages.add(message);
                                        // Only messages lacking this user's flag get a write and a
                                        // bus event, so reopening a chat does not repeat them.
                                        if (TextUtils.isEmpty(isReadByLocal)) {
                                            // mark the message as "read" since we're retrieving all of them
                                            notifyMessageReadByLocalUser(message, m_baseRoomsCollectionKey,
                                                    m_roomName, documentSnapshot.getId());
                                        }
                                    }
                                    // Orders by date with null dates last; Firestore's document
                                    // order is not relied on.
                                    m_messages.sort(new Comparator<PPMessage>() {
                                        @Override
                                        public int compare(PPMessage o1, PPMessage o2) {
                                            if (o1.date == null) {
                                                return 1;
                                            }
                                            if (o2.date == null) {
                                                return -1;
                                            }
                                            return o1.date.compareTo(o2.date);
                                        }
                                    });
                                }
                            }
                            ThreadUtil.executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_performedLoad = true;
                                    m_listener.onMessagesLoaded(MessagingDataHandler.this);
                                }
                            });
                        } else {
                            // After the first time we receive data, we listen for changes
                            // and handle each inserted message we find
                            if (queryDocumentSnapshots != null && queryDocumentSnapshots.getDocumentChanges().size() > 0) {
                                for (DocumentChange documentChange : queryDocumentSnapshots.getDocumentChanges()) {
                                    // Only insertions are handled; modifications such as read-flag
                                    // writes are ignored.
                                    if (documentChange.getType() == DocumentChange.Type.ADDED) {
                                        Map<String, Object> map = documentChange.getDocument().getData();
                                        String senderUserId = (String) map.get(MESSAGE_SENDER_USER_ID_KEY);
                                        Timestamp dateTimestamp = (Timestamp) map.get(MESSAGE_DATE_KEY);
                                        Date date = null;
                                        if (dateTimestamp != null) {
                                            date = dateTimestamp.toDate();
                                        }
                                        String text = (String) map.get(MESSAGE_TEXT_KEY);
                                        boolean localUserMessage = m_localUserId.equals(senderUserId);
                                        // The local user's own messages were already added by
                                        // postMessage.
                                        if (localUserMessage) {
                                            // if it's a message we posted, we already added it locally
                                            continue;
                                        }
                                        String senderName = localUserMessage ? m_localUsername : m_remoteUsername;
                                        String identifier = (String) map.get(MESSAGE_IDENTFIFIER_KEY);
                                        String isReadByLocal = (String) map.get(isReadByLocalKey());
                                        // Matches by identifier; a null identifier never matches,
                                        // so such a message is always added.
                                        if (hasMessage(identifier)) {
                                            // already held from an earlier load of this room
                                            continue;
                                        }
                                        // Unlike the first load, the read state here comes from
                                        // the stored flag, and no read write is made.
                                        final PPMessage eachMessage = new PPMessage(identifier, date,
                                                senderName, senderUserId,
                                                text, m_remoteUserId, m_remoteUsername, localUserMessage,
                                                !TextUtils.isEmpty(isReadByLocal), documentChange.getDocument().getId(), m_roomName);

                                        synchronized (m_syncObject) {
                                            m_messages.add(eachMessage);
                                        }
                                        // Each added message gets its own main-thread callback.
                                        ThreadUtil.executeOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                m_performedLoad = true;
                                                m_listener.onMessageAdded(eachMessage);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                };

                m_messageFirebaseListener = collectionReference.addSnapshotListener(m_messageDataListener);
            }
        });
    }

    /**
     * Static so it can run without a handler; the merge write sets only the local read flag.
     */
    public static void notifyMessageReadByLocalUser(final PPMessage message, final String baseRoomsCollectionKey,
                                                    final String roomName, final String messageDocumentPathId) {
        FirebaseFirestore database = FirebaseDataManager.getSharedInstance().
                getFirestoreDatabase();

        DocumentReference documentReference = database.collection(baseRoomsCollectionKey).
                document(roomName).collection(MESSAGES_COLLECTION_KEY).
                document(messageDocumentPathId);

        Map<String, String> messageData = new HashMap<>();
        messageData.put(isReadByLocalKey(), "1");

        documentReference.set(messageData, SetOptions.merge()).
                addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "ERROR: Failed to set chat message as read");
            }
        });

        // Posted right after the write is started, without waiting for it to succeed.
        BusProvider.get().post(new ChatMessageReadBusNotification(message));
    }

    private void getLatestRemoteAliveTimeFromRoomDocument(final DocumentReference documentReference) {
        // Without a remote id there is no alive field to look up.
        if (TextUtils.isEmpty(m_remoteUserId)) {
            // if our remote user ID isn't there, we never need to check for them
            return;
        }
        if (documentReference != null) {
            // One-shot read, not a listener; the cached time only changes when a read succeeds and
            // finds the field.
            documentReference.
                    get().
                    addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            Map<String, Object> map = documentSnapshot.getData();
                            // Reads the remote user's field, whereas onNotifyAlive writes the
                            // local user's.
                            String key = USER_ALIVE_KEY + MessagingDataHandler.this.m_remoteUserId;
                            if (map != null && map.get(key) != null) {
                                // update remote user in chat state, so we don't post new message notifications unless necessary
                                // a remote user who left the chat has this time set to 0
                                Timestamp lastAliveTimestamp = (Timestamp) map.get(key);
                                Date lastAliveTimeDate = null;
                                if (lastAliveTimestamp != null) {
                                    lastAliveTimeDate = lastAliveTimestamp.toDate();
                                }
                                MessagingDataHandler.this.m_lastRemoteUserInChatTime = lastAliveTimeDate;
                            }
                        }
                    });
        }
    }

    public Date lastRemoteAliveTime() {
        return m_lastRemoteUserInChatTime;
    }

    public void stopFetchingMessages() {
        // Nulling the registration makes a second call do nothing.
        if (m_messageFirebaseListener != null) {
            m_messageFirebaseListener.remove();
            m_messageFirebaseListener = null;
        }
    }

    /**
     * Linear scan under the lock, since the listener thread and postMessage add to the same list.
     */
    private boolean hasMessage(final String identifier) {
        if (identifier == null) {
            return false;
        }
        synchronized (m_syncObject) {
            for (PPMessage each : m_messages) {
                if (identifier.equals(each.identifier)) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<PPMessage> getMessages() {
        // Returns the list the handler keeps adding to, not a copy.
        return m_messages;
    }

    public boolean messagesLoaded() {
        return m_performedLoad;
    }

    // writes the local user's alive time to the room and reschedules itself while notifying
    private void onNotifyAlive(final boolean resetTime) {
        // A reset write goes through even after a stop; an ordinary tick ends the loop once
        // notifying is off.
        if (!resetTime && !m_notifyAliveTimer) {
            return;
        }

        if (TextUtils.isEmpty(m_idUserOne) || TextUtils.isEmpty(m_idUserTwo)) {
            return;
        }

        FirebaseFirestore database = FirebaseDataManager.getSharedInstance().
                getFirestoreDatabase();

        DocumentReference documentReference = database.collection(m_baseRoomsCollectionKey).
                document(m_roomName);
        // Each tick also refreshes the cached remote alive time, so while notifying it is reread
        // about once per interval.
        getLatestRemoteAliveTimeFromRoomDocument(documentReference);

        String key = String.format(Locale.US, "%s%s", USER_ALIVE_KEY, m_localUserId);

        Date aliveDate = new Date();
        if (resetTime) {
            // Epoch zero marks this user as having left the chat.
            aliveDate.setTime(0l);
        }

        Map<String, Date> data = new HashMap<>();
        data.put(key, aliveDate);
        documentReference.set(data, SetOptions.merge()).
                addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Failed to set alive time for chat room on document", e);
            }
        });

        if (m_notifyAliveTimer) {
            // The generation is captured now and compared when the delay ends, so a tick from an
            // older start does not reschedule.
            final int generation = m_aliveTimerGeneration;
            // Runs on the main thread after 60 × 1000 = 60000 ms and calls back into this method,
            // which continues the loop.
            ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (m_notifyAliveTimer && generation == m_aliveTimerGeneration) {
                        onNotifyAlive(false);
                    }
                }}, KEEP_ALIVE_INTERVAL_SECONDS * 1000);
        }
    }

    /**
     * All three callbacks are made on the main thread, and fetchMessages calls them without a null
     * check, so a listener must be set first.
     */
    public interface Listener {
        void onMessagesLoaded(final MessagingDataHandler handler);
        void onMessageAdded(final PPMessage message);
        void onMessageLoadFailed(final MessagingDataHandler handler, final String reason);
    }
}
