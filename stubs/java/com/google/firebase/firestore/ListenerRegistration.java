// Stand-in for Firestore's ListenerRegistration (firebase-firestore, not served).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener; snapshots not yet delivered are dropped. */
    void remove();
}
