// Stand-in for Firebase Auth's FirebaseUser (firebase-auth, not served): the signed-in user's uid.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String m_uid;

    FirebaseUser(String uid) {
        m_uid = uid;
    }

    public String getUid() {
        return m_uid;
    }
}
