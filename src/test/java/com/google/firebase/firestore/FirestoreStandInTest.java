package com.google.firebase.firestore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat rule: what the handlers write comes back to the room's snapshot listener, dates as Timestamps. */
@RunWith(RobolectricTestRunner.class)
public class FirestoreStandInTest {
    @Test
    public void messagesWrittenComeBackToTheRoomListener() throws Exception {
        CollectionReference messages = FirebaseFirestore.getInstance().collection("localhost_rooms")
                .document("rm_1_2").collection("messages");
        List<String> heard = new ArrayList<>();
        messages.addSnapshotListener((snapshot, error) -> {
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                Map<String, Object> data = change.getDocument().getData();
                heard.add(change.getType() + " " + data.get("text") + " " + ((Timestamp) data.get("date")).toDate().getTime());
            }
        });
        Map<String, Object> message = new HashMap<>();
        message.put("text", "hello");
        message.put("date", new Date(1000));
        // written off the main thread, as MessagingDataHandler does
        Thread writer = new Thread(() -> messages.add(message).addOnSuccessListener(added ->
                added.set(Collections.singletonMap("is_read_2", "1"), SetOptions.merge())));
        writer.start();
        writer.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("ADDED hello 1000", "MODIFIED hello 1000"), heard);
        messages.get().addOnSuccessListener(snapshot -> heard.add(snapshot.getDocuments().get(0).getData().get("is_read_2") + ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", heard.get(2));
    }
}
