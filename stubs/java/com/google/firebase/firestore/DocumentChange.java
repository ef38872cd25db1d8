// Stand-in for Firestore's DocumentChange (firebase-firestore, not served): one document added to,
// changed in or removed from a query's results.
package com.google.firebase.firestore;

public class DocumentChange {
    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type m_type;
    private final DocumentSnapshot m_document;

    DocumentChange(Type type, DocumentSnapshot document) {
        m_type = type;
        m_document = document;
    }

    public Type getType() {
        return m_type;
    }

    public DocumentSnapshot getDocument() {
        return m_document;
    }
}
