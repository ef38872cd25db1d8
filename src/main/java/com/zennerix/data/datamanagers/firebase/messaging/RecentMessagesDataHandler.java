/*
 * Holds one newest chat message per remote user, read from Firestore on a background thread and
 * replaced as a whole on each load, and answers lookups and the unread test from that map. Local
 * posts and bus read notifications update single entries in place. One lock guards the map and the
 * set of non-followed users, whom the unread test skips. Load results go either to a callback or
 * out as a RecentChatMessagesUpdatedEvent on the main thread; onChatMessageRead is only called
 * after registerForBusNotifications.
 */
package com.zennerix.data.datamanagers.firebase.messaging;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.squareup.otto.Subscribe;
import com.zennerix.UserData;
import com.zennerix.busevents.chat_events.ChatMessageReadBusNotification;
import com.zennerix.busevents.chat_events.NewRecentChatMessageEvent;
import com.zennerix.busevents.chat_events.RecentChatMessagesUpdatedEvent;
import com.zennerix.data.datamanagers.firebase.FirebaseDataManager;
import com.zennerix.model.messaging.PPMessage;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the newest chat message of each room the local user is in, keyed by the remote user's id.
 * The messages are read from the same Firestore rooms MessagingDataHandler writes.
 */
public class RecentMessagesDataHandler {
    public static final String TAG = RecentMessagesDataHandler.class.getSimpleName();

    public interface GetRecentChatMessagesCallback {
        void onGotRecentChatMessages(Map<String, PPMessage> messages);
    }

    /**
     * Field names of the room and message documents; the room collection name also gets a prefix
     * built from the server address.
     */
    private static final String ROOM_COLLECTION_KEY = "rooms";
    private static final String MESSAGES_COLLECTION_KEY = "messages";
    private static final String ROOM_ID_ONE_KEY = "id_one";
    private static final String ROOM_ID_TWO_KEY = "id_two";
    private static final String MESSAGE_IDENTFIFIER_KEY = "identifier";
    private static final String MESSAGE_DATE_KEY = "date";
    private static final String MESSAGE_TEXT_KEY = "text";
    private static final String MESSAGE_SENDER_NAME_KEY = "sender_name";
    private static final String MESSAGE_SENDER_USER_ID_KEY = "sender_user_id";
    private static final String RECENT_MESSAGE_REMOTE_NAME_KEY = "remote_name";
    private static final String RECENT_MESSAGE_REMOTE_ID_KEY = "remote_id";

    /**
     * Created on the first sharedInstance call and kept from then on.
     */
    private static RecentMessagesDataHandler s_sharedInstance;

    /**
     * Guards both m_recentMessages and m_nonFollowingUserIds; the map reference itself is replaced
     * under it on each load.
     */
    private final Object m_syncObject = new Object();
    /**
     * Keyed by remote user id; the PPMessage objects are shared with the copies handed out, so
     * marking one read shows in those copies too.
     */
    private Map<String, PPMessage> m_recentMessages = new HashMap<>();
    /** Remote users the local user doesn't follow; their chats have no row, so they never alert. */
    private final Set<String> m_nonFollowingUserIds = new HashSet<>();

    public static RecentMessagesDataHandler sharedInstance() {
        if (s_sharedInstance == null) {
            s_sharedInstance = new RecentMessagesDataHandler();
        }
        return s_sharedInstance;
    }

    /**
     * Needed before onChatMessageRead receives anything.
     */
    public void registerForBusNotifications() {
        BusProvider.get().register(this);
    }

    public void unregisterForBusNotifications() {
        BusProvider.get().unregister(this);
    }

    /**
     * Reloads the messages, then posts RecentChatMessagesUpdatedEvent.
     */
    public void loadMostRecentMessages() {
        loadMessages(null);
    }

    /**
     * Reloads the messages and hands them to the callback on the main thread, without an update
     * event (the chat list refills on that event, which would start this again).
     */
    public void recentChatMessages(final GetRecentChatMessagesCallback callback) {
        loadMessages(callback);
    }

    /**
     * Null when no message with that user was loaded or posted.
     */
    public PPMessage messageForRemoteId(final String remoteUserId) {
        synchronized (m_syncObject) {
            return m_recentMessages.get(remoteUserId);
        }
    }

    public boolean hasUnreadRecentMessages() {
        synchronized (m_syncObject) {
            for (Map.Entry<String, PPMessage> entry : m_recentMessages.entrySet()) {
                PPMessage message = entry.getValue();
                // Only messages from the other user count; an empty map gives false.
                if (!message.isLocal && !message.isRead && !m_nonFollowingUserIds.contains(entry.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void unreadMessageFoundForNonFollowingUser(final String remoteUserId) {
        synchronized (m_syncObject) {
            // The set only grows and loads don't clear it, so a user stays excluded for the life
            // of the shared instance.
            m_nonFollowingUserIds.add(remoteUserId);
        }
    }

    /**
     * A message the local user posted becomes the newest of its room.
     */
    public void onNewMessagePosted(final PPMessage message) {
        synchronized (m_syncObject) {
            // Replaces the held entry without comparing dates.
            m_recentMessages.put(message.remoteUserIdentifier, message);
        }
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.get().post(new NewRecentChatMessageEvent(message.remoteUserIdentifier));
            }
        });
    }

    @Subscribe
    public void onChatMessageRead(final ChatMessageReadBusNotification notification) {
        PPMessage readMessage = notification.getReadMessage();
        boolean changed = false;
        synchronized (m_syncObject) {
            PPMessage recent = m_recentMessages.get(readMessage.remoteUserIdentifier);
            // Only a read of the message held as newest marks it; a read of an older message
            // leaves the entry as it was.
            if (recent != null && !recent.isRead && TextUtils.equals(recent.identifier, readMessage.identifier)) {
                recent.isRead = true;
                changed = true;
            }
        }
        if (changed) {
            // Posted outside the lock, and only when the flag changed, so a repeat read posts
            // nothing.
            BusProvider.get().post(new RecentChatMessagesUpdatedEvent());
        }
    }

    /**
     * Reads the rooms the local user is in (as id_one or id_two) and the newest message of each,
     * on a new thread. A failed read keeps the messages held before.
     */
    private void loadMessages(final GetRecentChatMessagesCallback callback) {
        // Tasks.await blocks and throws on the main thread, so the whole load runs on a new
        // thread.
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                String localUserId = UserData.getLocalUserId();
                CollectionReference rooms = FirebaseDataManager.getSharedInstance().getFirestoreDatabase()
                        .collection(RestAPI.serverAddress().replace("/", "").replace(".", "") + "_" + ROOM_COLLECTION_KEY);
                // whereIn with a one-element list matches rooms whose field equals the local id;
                // the user can be on either side of a room, so both fields are queried.
                List<String> ids = Collections.singletonList(localUserId);
                try {
                    List<DocumentSnapshot> roomDocuments = new ArrayList<>();
                    roomDocuments.addAll(Tasks.await(rooms.whereIn(ROOM_ID_ONE_KEY, ids).get()).getDocuments());
                    roomDocuments.addAll(Tasks.await(rooms.whereIn(ROOM_ID_TWO_KEY, ids).get()).getDocuments());

                    Map<String, PPMessage> loaded = new HashMap<>();
                    for (DocumentSnapshot room : roomDocuments) {
                        PPMessage newest = null;
                        // Every message of the room is read and the newest kept; on equal dates
                        // the first one read stays, since after is strict.
                        for (DocumentSnapshot document : Tasks.await(rooms.document(room.getId())
                                .collection(MESSAGES_COLLECTION_KEY).get()).getDocuments()) {
                            PPMessage message = messageFromDocument(document, room.getId(), localUserId);
                            if (message != null && (newest == null || message.date.after(newest.date))) {
                                newest = message;
                            }
                        }
                        if (newest != null) {
                            // Two rooms with the same remote id share one key, and the room read
                            // later wins.
                            loaded.put(newest.remoteUserIdentifier, newest);
                        }
                    }
                    synchronized (m_syncObject) {
                        // Assigned only after every room is read, so a failure midway leaves the
                        // previous map whole.
                        m_recentMessages = loaded;
                    }
                } catch (Exception e) {
                    // Errors are logged and the held messages stay; the callback or event below
                    // still runs.
                    Log.e(TAG, "ERROR: Failed to load recent chat messages", e);
                }

                final Map<String, PPMessage> messages;
                synchronized (m_syncObject) {
                    // A copy, so the callback's map is not changed by a later load or post.
                    messages = new HashMap<>(m_recentMessages);
                }
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a callback no update event is posted.
                        if (callback != null) {
                            callback.onGotRecentChatMessages(messages);
                        } else {
                            BusProvider.get().post(new RecentChatMessagesUpdatedEvent());
                        }
                    }
                });
            }
        });
    }

    /** Null for a document without data or date. */
    private static PPMessage messageFromDocument(final DocumentSnapshot document, final String roomName, final String localUserId) {
        Map<String, Object> data = document.getData();
        // The cast requires date to be a Firestore Timestamp; another type throws, which ends the
        // load in loadMessages' catch.
        Timestamp timestamp = data != null ? (Timestamp) data.get(MESSAGE_DATE_KEY) : null;
        if (timestamp == null) {
            return null;
        }
        String senderId = (String) data.get(MESSAGE_SENDER_USER_ID_KEY);
        String senderName = (String) data.get(MESSAGE_SENDER_NAME_KEY);
        // A null sender id counts as not local.
        boolean isLocal = localUserId.equals(senderId);
        // A message names the other user as its remote user, seen from its sender.
        String remoteId = isLocal ? (String) data.get(RECENT_MESSAGE_REMOTE_ID_KEY) : senderId;
        String remoteName = isLocal ? (String) data.get(RECENT_MESSAGE_REMOTE_NAME_KEY) : senderName;
        // Read when the local user's read field holds a non-empty string; an absent or empty value
        // means unread.
        boolean isRead = !TextUtils.isEmpty((String) data.get(MessagingDataHandler.isReadByLocalKey()));
        return new PPMessage((String) data.get(MESSAGE_IDENTFIFIER_KEY), timestamp.toDate(), senderName, senderId,
                (String) data.get(MESSAGE_TEXT_KEY), remoteId, remoteName, isLocal, isRead, document.getId(), roomName);
    }
}
