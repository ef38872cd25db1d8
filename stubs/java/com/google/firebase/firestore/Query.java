// Stand-in for Firestore's Query (firebase-firestore, not served): filters, order and limit over one
// collection of the in-memory FirebaseFirestore. Values of different kinds never compare.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore m_firestore;
    final String m_path;
    private final List<Predicate<Map<String, Object>>> m_filters = new ArrayList<>();
    private String m_orderField;
    private Direction m_direction = Direction.ASCENDING;
    private long m_limit = -1;

    Query(FirebaseFirestore firestore, String path) {
        m_firestore = firestore;
        m_path = path;
    }

    public Query whereEqualTo(String field, Object value) {
        Object stored = FirebaseFirestore.toStored(value);
        // Numbers match here only when their stored types agree, so a field holding 1 misses
        // whereEqualTo with 1.0 and whereIn behaves the same way, whereas Firestore compares
        // integers and doubles by value.
        return where(document -> document.containsKey(field) && Objects.equals(document.get(field), stored));
    }

    public Query whereIn(String field, List<?> values) {
        List<Object> stored = new ArrayList<>();
        for (Object value : values) {
            stored.add(FirebaseFirestore.toStored(value));
        }
        // In this stub, an empty values list matches no document, while Firestore throws
        // IllegalArgumentException for an empty 'in' list.
        return where(document -> document.containsKey(field) && stored.contains(document.get(field)));
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        Object stored = FirebaseFirestore.toStored(value);
        return where(document -> {
            Integer order = compare(document.get(field), stored);
            return order != null && order >= 0;
        });
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    /** Documents without the field are left out, as Firestore does. */
    public Query orderBy(String field, Direction direction) {
        Query query = where(document -> document.containsKey(field));
        // In this stub, a second orderBy replaces the field and direction of the first, and only
        // the first's field-present filter stays, whereas Firestore keeps the first order and uses
        // the second to break ties.
        query.m_orderField = field;
        query.m_direction = direction;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // This stub accepts any limit: zero gives no results and a negative limit means no limit,
        // whereas Firestore throws IllegalArgumentException for a limit that is not positive.
        query.m_limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = run();
        List<DocumentChange> changes = new ArrayList<>();
        for (DocumentSnapshot document : documents) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        return Tasks.forResult(new QuerySnapshot(documents, changes));
    }

    /** The listener hears the current results at once, then every change to them. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        SnapshotListener snapshotListener = new SnapshotListener(listener);
        synchronized (m_firestore) {
            m_firestore.m_listeners.add(snapshotListener);
            snapshotListener.update();
        }
        return () -> {
            synchronized (m_firestore) {
                m_firestore.m_listeners.remove(snapshotListener);
            }
        };
    }

    private Query where(Predicate<Map<String, Object>> filter) {
        Query query = copy();
        query.m_filters.add(filter);
        return query;
    }

    private Query copy() {
        Query query = new Query(m_firestore, m_path);
        query.m_filters.addAll(m_filters);
        query.m_orderField = m_orderField;
        query.m_direction = m_direction;
        query.m_limit = m_limit;
        return query;
    }

    private List<DocumentSnapshot> run() {
        List<DocumentSnapshot> results = new ArrayList<>();
        synchronized (m_firestore) {
            String prefix = m_path + "/";
            for (Map.Entry<String, Map<String, Object>> entry : m_firestore.m_documents.entrySet()) {
                String id = entry.getKey().startsWith(prefix) ? entry.getKey().substring(prefix.length()) : null;
                if (id != null && !id.contains("/") && m_filters.stream().allMatch(filter -> filter.test(entry.getValue()))) {
                    results.add(new DocumentSnapshot(id, entry.getValue()));
                }
            }
        }
        if (m_orderField != null) {
            // a stable sort, so equal values keep the id order
            results.sort((a, b) -> {
                Integer order = compare(a.m_data.get(m_orderField), b.m_data.get(m_orderField));
                return order == null ? 0 : m_direction == Direction.ASCENDING ? order : -order;
            });
        }
        return m_limit >= 0 && results.size() > m_limit ? results.subList(0, (int) m_limit) : results;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return null;
    }

    /** A registered listener with the results it heard last. */
    class SnapshotListener {
        private final EventListener<QuerySnapshot> m_listener;
        private Map<String, Map<String, Object>> m_lastResults;

        SnapshotListener(EventListener<QuerySnapshot> listener) {
            m_listener = listener;
        }

        /** Called with the database locked; tells the listener, on the main thread, what changed. */
        void update() {
            List<DocumentSnapshot> documents = run();
            Map<String, Map<String, Object>> results = new HashMap<>();
            List<DocumentChange> changes = new ArrayList<>();
            for (DocumentSnapshot document : documents) {
                results.put(document.getId(), document.m_data);
                if (m_lastResults == null || !m_lastResults.containsKey(document.getId())) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                } else if (!m_lastResults.get(document.getId()).equals(document.m_data)) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                }
            }
            if (m_lastResults != null) {
                for (Map.Entry<String, Map<String, Object>> last : m_lastResults.entrySet()) {
                    if (!results.containsKey(last.getKey())) {
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED, new DocumentSnapshot(last.getKey(), last.getValue())));
                    }
                }
                if (changes.isEmpty()) {
                    return;
                }
            }
            m_lastResults = results;
            QuerySnapshot snapshot = new QuerySnapshot(documents, changes);
            FirebaseFirestore.runOnMainThread(() -> {
                boolean registered;
                synchronized (m_firestore) {
                    registered = m_firestore.m_listeners.contains(this);
                }
                if (registered) {
                    m_listener.onEvent(snapshot, null);
                }
            });
        }
    }
}
