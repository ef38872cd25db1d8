/*
 * Lazily created singleton that gives the data handlers one access point to the default Firestore
 * instance.
 */
package com.zennerix.data.datamanagers.firebase;

import com.google.firebase.firestore.FirebaseFirestore;

public class FirebaseDataManager {
    private static final String TAG = "FirebaseDataManager";

    private static FirebaseDataManager s_sharedInstance;

    public static FirebaseDataManager getSharedInstance() {
        if (s_sharedInstance == null) {
            s_sharedInstance = new FirebaseDataManager();
        }

        return s_sharedInstance;
    }

    private FirebaseDataManager() {

    }

    public FirebaseFirestore getFirestoreDatabase() {
        return FirebaseFirestore.getInstance();
    }
}
