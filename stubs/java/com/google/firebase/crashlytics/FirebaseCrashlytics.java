// Stand-in for Firebase Crashlytics (firebase-crashlytics). The served artifact finds its parts through
// registrars in the merged AAR manifests, needs a FirebaseApp and a Crashlytics build id, and sends
// reports to Firebase; none of that is here. Reports go to the log instead.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics s_instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (s_instance == null) {
            s_instance = new FirebaseCrashlytics();
        }
        return s_instance;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
