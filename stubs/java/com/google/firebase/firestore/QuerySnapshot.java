// Stand-in for Firestore's QuerySnapshot (firebase-firestore, not served): a query's results and what
// changed since the listener's previous snapshot.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> m_documents;
    private final List<DocumentChange> m_changes;

    QuerySnapshot(List<DocumentSnapshot> documents, List<DocumentChange> changes) {
        m_documents = documents;
        m_changes = changes;
    }

    public List<DocumentSnapshot> getDocuments() {
        return m_documents;
    }

    public List<DocumentChange> getDocumentChanges() {
        return m_changes;
    }
}
