// Stand-in for Firebase Auth (firebase-auth), which no registry serves: signs in with the custom token
// the app's backend gives (a JWT whose payload holds the user's "uid", as Firebase custom tokens do).
// The token's signature is not checked; there is no Firebase server here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseAuth {
    private static FirebaseAuth s_instance;

    private FirebaseUser m_currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (s_instance == null) {
            s_instance = new FirebaseAuth();
        }
        return s_instance;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        final FirebaseUser user;
        try {
            String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
            user = new FirebaseUser(new JSONObject(payload).getString("uid"));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The custom token format is incorrect", e));
        }
        m_currentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }

    public FirebaseUser getCurrentUser() {
        return m_currentUser;
    }
}
