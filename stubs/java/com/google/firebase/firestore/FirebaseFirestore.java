// Stand-in for Firebase Firestore (firebase-firestore), which no registry serves: one in-memory database
// for the process. Documents live under slash-separated paths; writes apply at once and snapshot
// listeners hear of each change on the main thread. Dates are stored as Timestamps, whole numbers as
// Long and Floats as Double, as Firestore stores them.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore s_instance;

    /** Each document's fields by its path, in path order, so a collection's documents come in id order. */
    final Map<String, Map<String, Object>> m_documents = new TreeMap<>();
    final List<Query.SnapshotListener> m_listeners = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (s_instance == null) {
            s_instance = new FirebaseFirestore();
        }
        return s_instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Stores the fields (merged into the existing ones when merge is set) and tells the listeners. */
    synchronized void write(String path, Map<String, ?> fields, boolean merge) {
        Map<String, Object> document = new HashMap<>();
        if (merge && m_documents.containsKey(path)) {
            document.putAll(m_documents.get(path));
        }
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            document.put(field.getKey(), toStored(field.getValue()));
        }
        m_documents.put(path, document);
        for (Query.SnapshotListener listener : new ArrayList<>(m_listeners)) {
            listener.update();
        }
    }

    static Object toStored(Object value) {
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
