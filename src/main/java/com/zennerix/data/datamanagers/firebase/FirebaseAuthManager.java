/*
 * Signs the app into Firebase Auth with a custom token that the app's REST API issues, and keeps
 * the signed-in user on a lazily created shared instance. authenticateWithFirebase first asks
 * RestAPI for the token, then passes it to FirebaseAuth.signInWithCustomToken, and reports the
 * outcome through FirebaseAuthCallback. isAuthenticated only turns true after that chain succeeds,
 * so callers run authenticateWithFirebase before relying on it.
 */
package com.zennerix.data.datamanagers.firebase;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zennerix.ZenneRixApp;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;

public class FirebaseAuthManager {
    /**
     * On success userUid holds the Firebase uid and errorMessage is null; on every failure path
     * userUid is null and errorMessage names the step that failed.
     */
    public interface FirebaseAuthCallback {
        void firebaseAuthComplete(final String userUid, final String errorMessage);
    }

    private static final String TAG = "FirebaseAuthManager";

    private static FirebaseAuthManager s_sharedInstance;

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static FirebaseAuthManager sharedInstance() {
        if (s_sharedInstance == null) {
            s_sharedInstance = new FirebaseAuthManager();
        }

        return s_sharedInstance;
    }

    /**
     * Stays null until a custom-token sign-in completes with a current user, and is never cleared
     * here.
     */
    private FirebaseUser m_localFirebaseUser;

    private FirebaseAuthManager() {

    }

    public boolean isAuthenticated() {
        return m_localFirebaseUser != null;
    }

    /**
     * Runs asynchronously in two stages: the REST token request, then the Firebase sign-in. The
     * callback may be null, and it fires exactly once on whichever of the three failure paths or
     * the success path is reached.
     */
    public void authenticateWithFirebase(final FirebaseAuthCallback firebaseAuthCallback) {
        RestAPI.retrieveFirebaseAuthToken(new RetrofitCallback<Responses.RetrieveFirebaseAuthTokenResponse>(ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.RetrieveFirebaseAuthTokenResponse response) {
                // A null response or an empty token skips the sign-in and reports "Could not
                // authenticate with Firebase".
                if (response != null && ! TextUtils.isEmpty(response.token)) {
                    FirebaseAuth.getInstance().signInWithCustomToken(response.token)
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    // The task can succeed yet leave getCurrentUser null, so both
                                    // are checked before the user is stored.
                                    if (task.isSuccessful() && FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        m_localFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                                        if (firebaseAuthCallback != null) {
                                            firebaseAuthCallback.firebaseAuthComplete(m_localFirebaseUser.getUid(), null);
                                        }
                                    } else {
                                        Log.e(TAG, "authenticateWithFirebase: Firebase authentication failed", task.getException());

                                        if (firebaseAuthCallback != null) {
                                            firebaseAuthCallback.firebaseAuthComplete(null, "Firebase authentication failed");
                                        }
                                    }
                                }
                            });

                } else {
                    Log.e(TAG, "authenticateWithFirebase: authToken retrieve success but auth token is empty");
                    if (firebaseAuthCallback != null) {
                        firebaseAuthCallback.firebaseAuthComplete(null, "Could not authenticate with Firebase");
                    }
                }
            }

            @Override
            public void failure() {
                // Failure of the REST token call itself, so Firebase is never contacted on this
                // path.
                if (firebaseAuthCallback != null) {
                    firebaseAuthCallback.firebaseAuthComplete(null, "Failed to authenticate with Firebase");
                }
            }
        });
    }
}
