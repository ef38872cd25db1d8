// Stand-in for Firestore's DocumentReference (firebase-firestore, not served): a document of the
// in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore m_firestore;
    final String m_path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        m_firestore = firestore;
        m_path = path;
    }

    public String getId() {
        return m_path.substring(m_path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(m_firestore, m_path + "/" + collectionPath);
    }

    /** Merges, the only option there is. */
    public Task<Void> set(Map<String, ?> data, SetOptions options) {
        m_firestore.write(m_path, data, true);
        return Tasks.forResult(null);
    }

    /** Changes the given fields of an existing document; fails when there is none. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (m_firestore) {
            if (!m_firestore.m_documents.containsKey(m_path)) {
                return Tasks.forException(new FirebaseFirestoreException("No document to update: " + m_path));
            }
            m_firestore.write(m_path, data, true);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (m_firestore) {
            return Tasks.forResult(new DocumentSnapshot(getId(), m_firestore.m_documents.get(m_path)));
        }
    }
}
