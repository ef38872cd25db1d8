// Stand-in for Firestore's DocumentSnapshot (firebase-firestore, not served): a document's fields as
// they were when it was read; null data when there was no document.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String m_id;
    final Map<String, Object> m_data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        m_id = id;
        m_data = data != null ? new HashMap<>(data) : null;
    }

    public String getId() {
        return m_id;
    }

    /** A new map on every call, which the caller may change. */
    public Map<String, Object> getData() {
        return m_data != null ? new HashMap<>(m_data) : null;
    }
}
