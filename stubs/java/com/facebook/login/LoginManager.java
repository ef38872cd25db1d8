// Stand-in for the Facebook SDK's LoginManager (facebook-login; see com.facebook.FacebookSdk): the app
// never signs in with Facebook here, so there is no session to end.
package com.facebook.login;

public class LoginManager {
    private static LoginManager s_instance;

    public static synchronized LoginManager getInstance() {
        if (s_instance == null) {
            s_instance = new LoginManager();
        }
        return s_instance;
    }

    public void logOut() {
    }
}
