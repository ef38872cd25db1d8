// Stand-in for the Facebook SDK's LoginManager (facebook-login; see com.facebook.FacebookSdk): the app
// never signs in with Facebook here: a login is reported as cancelled, and there is no session to end.
package com.facebook.login;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager s_instance;

    public static synchronized LoginManager getInstance() {
        if (s_instance == null) {
            s_instance = new LoginManager();
        }
        return s_instance;
    }

    private FacebookCallback<LoginResult> m_callback;

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        m_callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        if (m_callback != null) {
            m_callback.onCancel();
        }
    }

    public void logOut() {
    }
}
