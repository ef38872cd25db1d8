/*
 * Exercises chat in Robolectric against the started backend and Firestore from
 * FirebaseFirestore.getInstance. The other user's phone is imitated by writing its room, message
 * and presence documents straight into Firestore under the same server-derived names the app
 * reads. One test drives the recent chats list and the chat screen; the other drives
 * MessagingDataHandler directly for both sides of a room. Both read the recent list through
 * RecentMessagesDataHandler and check the pushes through StubServer.pushState.
 */
package com.zennerix.activity.new_design.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.firebase.firestore.FirebaseFirestore;
import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.Screens;
import com.zennerix.UserData;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zennerix.data.datamanagers.firebase.messaging.MessagingDataHandler;
import com.zennerix.data.datamanagers.firebase.messaging.RecentMessagesDataHandler;
import com.zennerix.model.messaging.PPMessage;
import com.zennerix.stubserver.StubServer;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /** What the other user's phone writes: the room, a message, and its presence. */
    private static void remoteWrites(String from, String to, String text) {
        // Collection names start with the server address stripped of slashes and dots.
        String server = RestAPI.serverAddress().replace("/", "").replace(".", "");
        // The room id orders the two ids with compareTo, so both users get the same room: from
        // "b2", to "a1" gives "rm_a1_b2".
        String room = "rm_" + (from.compareTo(to) < 0 ? from + "_" + to : to + "_" + from);
        Map<String, Object> ids = new HashMap<>();
        // id_one is always the smaller id and id_two the larger, in the same order as the room id.
        ids.put("id_one", from.compareTo(to) < 0 ? from : to);
        ids.put("id_two", from.compareTo(to) < 0 ? to : from);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // merge keeps any fields the room document already has.
        db.collection(server + "_rooms").document(room).set(ids, com.google.firebase.firestore.SetOptions.merge());
        Map<String, Object> message = new HashMap<>();
        // The text also serves as the identifier, so two messages with the same text share one
        // identifier.
        message.put("identifier", text);
        message.put("date", new Date());
        message.put("text", text);
        message.put("sender_user_id", from);
        message.put("sender_name", "bob");
        message.put("remote_id", to);
        message.put("remote_name", "ann");
        // Only the sender is marked as having read it.
        message.put("is_read_" + from, "1");
        db.collection(server + "_rooms").document(room).collection("messages").add(message);
        Map<String, Object> active = new HashMap<>();
        active.put("user_id", from);
        active.put("last_active", new Date());
        // The sender's presence document, stamped now, is what the app reads for the active status
        // icon.
        db.collection(server + "_user_active").document("user_id_" + from).set(active, com.google.firebase.firestore.SetOptions.merge());
    }

    @Test
    public void recentChatsThenChatWithAFollowedUser() throws Exception {
        Responses.Account bob = AppTestSupport.register("chatbob").account;
        Responses.Account ann = Screens.signedInAs("chatann").account;
        // ann follows bob before any message, so the chat is with a followed user.
        AppTestSupport.<Responses.FollowUser>call(cb -> RestAPI.followUser(bob.id, cb));
        remoteWrites(bob.id, ann.id, "hi ann");

        HomeActivity home = Screens.home();
        home.findViewById(R.id.chat_click_capture_view).performClick();
        RecentChatsActivity recent = Screens.started(RecentChatsActivity.class);
        View list = recent.findViewById(R.id.recent_chats_recycler_view);
        // The row must show this exact text and bob's active icon, the latter from the presence
        // written by remoteWrites.
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(list).contains("<<hi ann")
                && list.findViewById(R.id.active_status_icon).getVisibility() == View.VISIBLE);
        System.out.println("RECENT " + AppTestSupport.texts(list));

        // The only row is bob's room.
        list.findViewById(R.id.recent_chat_row_click_capture_view).performClick();
        MessagingActivity chat = Screens.started(MessagingActivity.class);
        View messages = chat.findViewById(R.id.messages_list);
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(messages).toString().contains("hi ann"));
        EditText input = ((com.example.chatlibrary.commons.messages.MessageInput) chat.findViewById(R.id.message_input)).getInputEditText();
        input.setText("hello bob");
        ((android.view.ViewGroup) input.getParent()).getChildAt(1).performClick();
        // bob's reply is awaited so that ann's own message has had time to show.
        remoteWrites(bob.id, ann.id, "how are you");
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(messages).toString().contains("how are you"));
        System.out.println("CHAT " + AppTestSupport.texts(messages));
        assertTrue(AppTestSupport.texts(messages).toString().contains("hello bob"));
        // Index 1 of chatbob's push state is the list of pushed texts; waiting until it has an
        // entry lets the exact check follow.
        AppTestSupport.idleUntil(() -> !((List<?>) StubServer.pushState("chatbob").get(1)).isEmpty());
        // Only ann's message was pushed; bob's own Firestore writes add nothing.
        assertEquals(List.of("chatann: hello bob"), StubServer.pushState("chatbob").get(1));
    }

    /** A handler for one side of the room, its first load done. */
    private static MessagingDataHandler opened(Responses.Account me, Responses.Account other) {
        // Handler for me's side of the room with other; the listener ignores every event.
        MessagingDataHandler handler = new MessagingDataHandler(me.id, other.id, me.username, other.username);
        handler.setListener(new MessagingDataHandler.Listener() {
            @Override public void onMessagesLoaded(MessagingDataHandler h) { }
            @Override public void onMessageAdded(PPMessage message) { }
            @Override public void onMessageLoadFailed(MessagingDataHandler h, String reason) { }
        });
        handler.fetchMessages();
        // Returned only after the first load, so getMessages and later posts see the room's
        // history.
        AppTestSupport.idleUntil(handler::messagesLoaded);
        return handler;
    }

    private static void post(MessagingDataHandler handler, Responses.Account me, Responses.Account other, String text) {
        // The text doubles as the identifier, and the date is now.
        handler.postMessage(new PPMessage(text, new Date(), me.username, me.id, text, other.id, other.username, true, true, null, null));
        // Waits until the recent entry for the other user shows this text, so posts finish in
        // order.
        AppTestSupport.idleUntil(() -> text.equals(recent(other.id).text));
    }

    private static PPMessage recent(String remoteId) {
        AtomicReference<Map<String, PPMessage>> got = new AtomicReference<>();
        // The callback's map goes into an AtomicReference, which is polled until it is set.
        RecentMessagesDataHandler.sharedInstance().recentChatMessages(got::set);
        AppTestSupport.idleUntil(() -> got.get() != null);
        // An empty PPMessage stands in when there is no chat with remoteId.
        return got.get().getOrDefault(remoteId, new PPMessage());
    }

    @Test
    public void postedMessagesComeBackThroughTheHandlersAndArePushedOnlyWhileTheOtherIsAway() {
        Responses.Account bob = AppTestSupport.register("hbob").account;
        Responses.Account ann = Screens.signedInAs("hann").account;

        post(opened(ann, bob), ann, bob, "first");
        PPMessage first = recent(bob.id);
        // For the sender the latest message is local and already read.
        assertTrue(first.isLocal && first.isRead);
        MessagingDataHandler bobSide = opened(bob, ann);
        PPMessage seen = bobSide.getMessages().get(0);
        // Seen from bob's side the same message keeps its text and date but is not local.
        assertEquals(List.of("first", first.date, false), List.of(seen.text, seen.date, seen.isLocal));

        // bob is in the chat: no push; once he has left, pushes again
        bobSide.startUserInChatNotifications();
        MessagingDataHandler annSide = opened(ann, bob);
        // A new handler for ann waits until it has read bob's alive time before posting.
        AppTestSupport.idleUntil(() -> annSide.lastRemoteAliveTime() != null);
        post(annSide, ann, bob, "second");
        bobSide.stopUserInChatNotifications();
        MessagingDataHandler again = opened(ann, bob);
        // Once bob stops, ann's side reads an alive time of 0 ms, which the test treats as bob
        // having left.
        AppTestSupport.idleUntil(() -> again.lastRemoteAliveTime() != null && again.lastRemoteAliveTime().getTime() == 0);
        post(again, ann, bob, "third");
        AppTestSupport.idleUntil(() -> ((List<?>) StubServer.pushState("hbob").get(1)).size() == 2);
        // first was pushed because bob had not opened the chat; second was not, while he was in
        // it; third was, after he left.
        assertEquals(List.of("hann: first", "hann: third"), StubServer.pushState("hbob").get(1));
    }
}
