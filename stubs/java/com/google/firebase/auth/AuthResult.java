// Stand-in for Firebase Auth's AuthResult (firebase-auth, not served): the app uses it only as the
// result type of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
