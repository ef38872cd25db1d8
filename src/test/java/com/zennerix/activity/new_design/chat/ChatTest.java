package com.zennerix.activity.new_design.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.firebase.firestore.FirebaseFirestore;
import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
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
        String server = RestAPI.serverAddress().replace("/", "").replace(".", "");
        String room = "rm_" + (from.compareTo(to) < 0 ? from + "_" + to : to + "_" + from);
        Map<String, Object> ids = new HashMap<>();
        ids.put("id_one", from.compareTo(to) < 0 ? from : to);
        ids.put("id_two", from.compareTo(to) < 0 ? to : from);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(server + "_rooms").document(room).set(ids, com.google.firebase.firestore.SetOptions.merge());
        Map<String, Object> message = new HashMap<>();
        message.put("identifier", text);
        message.put("date", new Date());
        message.put("text", text);
        message.put("sender_user_id", from);
        message.put("sender_name", "bob");
        message.put("remote_id", to);
        message.put("remote_name", "ann");
        message.put("is_read_" + from, "1");
        db.collection(server + "_rooms").document(room).collection("messages").add(message);
        Map<String, Object> active = new HashMap<>();
        active.put("user_id", from);
        active.put("last_active", new Date());
        db.collection(server + "_user_active").document("user_id_" + from).set(active, com.google.firebase.firestore.SetOptions.merge());
    }

    @Test
    public void recentChatsThenChatWithAFollowedUser() throws Exception {
        Responses.Account bob = AppTestSupport.register("chatbob").account;
        Responses.Account ann = AppTestSupport.signedInAs("chatann");
        AppTestSupport.<Responses.FollowUser>call(cb -> RestAPI.followUser(bob.id, cb));
        remoteWrites(bob.id, ann.id, "hi ann");

        HomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.chat_click_capture_view).performClick();
        RecentChatsActivity recent = AppTestSupport.next(home, RecentChatsActivity.class);
        View list = recent.findViewById(R.id.recent_chats_recycler_view);
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(list).contains("<<hi ann"));
        System.out.println("RECENT " + AppTestSupport.texts(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.active_status_icon).getVisibility());

        list.findViewById(R.id.recent_chat_row_click_capture_view).performClick();
        MessagingActivity chat = AppTestSupport.next(recent, MessagingActivity.class);
        View messages = chat.findViewById(R.id.messages_list);
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(messages).toString().contains("hi ann"));
        EditText input = ((com.example.chatlibrary.commons.messages.MessageInput) chat.findViewById(R.id.message_input)).getInputEditText();
        input.setText("hello bob");
        ((android.view.ViewGroup) input.getParent()).getChildAt(1).performClick();
        remoteWrites(bob.id, ann.id, "how are you");
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(messages).toString().contains("how are you"));
        System.out.println("CHAT " + AppTestSupport.texts(messages));
        assertTrue(AppTestSupport.texts(messages).toString().contains("hello bob"));
    }
}
