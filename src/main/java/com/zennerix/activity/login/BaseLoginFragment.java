package com.zennerix.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.ZenneRixApp;
import com.zennerix.busevents.UserAccountChangedEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ToastUtil;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Base of the sign-in screens. The host activity is the Listener. A successful login stores the
 * auth token, the checked-in event and (through UserAccountChangedEvent) the account and its
 * permissions, then tells the listener. Facebook sign-in starts from the optional Facebook button;
 * a Facebook user the server doesn't know yet goes to registerUserWithFacebookResponse.
 */
public abstract class BaseLoginFragment extends PPFragment {

    /**
     * Implemented by the host activity; bound in onAttach and cleared in onDetach.
     */
    public interface Listener {
        void onSignIn();

        void onSignUp();

        void onForgotUserPassClicked();

        void onClickPrivacy();

        void onTermsOfUseClicked();

        void onEditProfilePicClicked();

        void onCreatedAccount();

        void onLoggedIn();
    }

    @Nullable @BindView(R.id.facebook_login_button) View m_facebookLoginButton;

    protected Listener m_listener;
    protected LoginCallback m_loginCallback;
    private CallbackManager m_facebookCallbackManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            m_listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen reports back here.
        if (m_facebookCallbackManager != null) {
            m_facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Locks the inputs while a request runs; subclasses lock their own and call super.
     */
    protected void preTaskStarted() {
        if (m_facebookLoginButton != null) {
            m_facebookLoginButton.setEnabled(false);
        }
    }

    /**
     * Unlocks what preTaskStarted locked.
     */
    protected void onTaskComplete() {
        if (m_facebookLoginButton != null) {
            m_facebookLoginButton.setEnabled(true);
        }
    }

    @Optional @OnClick(R.id.facebook_login_button)
    public void onFacebookLoginClicked() {
        if (m_facebookCallbackManager == null) {
            m_facebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(m_facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    requestFacebookProfile(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    onTaskComplete();
                }

                @Override
                public void onError(FacebookException error) {
                    onTaskComplete();
                    ToastUtil.show(getContext(), "Facebook login failed");
                }
            });
        }
        preTaskStarted();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Reads the Facebook id, name and email, then logs in with them.
     */
    private void requestFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject facebookJson, GraphResponse graphResponse) {
                if (facebookJson == null) {
                    onTaskComplete();
                    ToastUtil.show(getContext(), "Facebook login failed");
                    return;
                }
                final String facebookId = facebookJson.optString("id");
                final String email = facebookJson.optString("email");
                m_loginCallback = registerRetrofitCallback(m_loginCallback, new FacebookLoginCallback(getActivity(), facebookJson, facebookId, email));
                RestAPI.loginWithFacebook(facebookId, email, false, m_loginCallback);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Called when no account has this Facebook id yet. Only the sign-up screen registers; the
     * others report the failed login.
     */
    protected void registerUserWithFacebookResponse(JSONObject facebookJson, String facebookId, String email) {
        onTaskComplete();
        ToastUtil.show(getContext(), "Login failed");
    }

    private void onLoginDone(final Responses.Account account, final Responses.AccountType accountType) {
        // UserData stores the account and its permissions from this event.
        BusProvider.get().post(new UserAccountChangedEvent(account, accountType));
        onTaskComplete();
        if (m_listener != null) {
            m_listener.onLoggedIn();
        }
    }

    protected class LoginCallback extends RetrofitCallback<Responses.Login> {

        public LoginCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(final Responses.Login response) {
            // The token is stored first: the permissions call already sends it.
            UserData.setAuthenticationToken(response.key);
            UserData.setCheckinEvent(response.checked_in_event);
            RestAPI.getAccountPermissions(response.account.type, new RetrofitCallback<Responses.GetAccountPermissions>(ZenneRixApp.getAppContext()) {
                @Override
                protected void success(Responses.GetAccountPermissions permissions) {
                    onLoginDone(response.account, permissions != null ? permissions.account_type : null);
                }

                @Override
                protected void failure() {
                    // Signed in all the same; the previously stored permissions stay.
                    onLoginDone(response.account, null);
                }
            });
        }

        @Override
        protected void failure() {
            onTaskComplete();
            ToastUtil.show(m_context, "Login failed");
        }
    }

    /**
     * A Facebook login that fails means the Facebook user has no account yet.
     */
    private class FacebookLoginCallback extends LoginCallback {
        private final JSONObject m_facebookJson;
        private final String m_facebookId;
        private final String m_email;

        FacebookLoginCallback(Context context, JSONObject facebookJson, String facebookId, String email) {
            super(context);
            m_facebookJson = facebookJson;
            m_facebookId = facebookId;
            m_email = email;
        }

        @Override
        protected void failure() {
            registerUserWithFacebookResponse(m_facebookJson, m_facebookId, m_email);
        }
    }
}
