// Stand-in for Firestore's SetOptions (firebase-firestore, not served): only merge, which keeps the
// fields a set does not name.
package com.google.firebase.firestore;

public final class SetOptions {
    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
