/*
 * Runs the username and password sign-in screen, and can fill and submit the form from an account
 * stored for biometric login. After the view is created, it restores the last email used and hooks
 * text watchers that enable sign-in only when both fields are non-empty. On the fragment's first
 * view creation it may start a biometric prompt for that email. Every sign-in path, whether by
 * button, keyboard Done or biometric success, goes through onSignInClicked. That method calls
 * preTaskStarted to lock the inputs, and onTaskComplete unlocks them when the login request
 * finishes.
 */
package com.zennerix.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.auth.BiometricAuth;
import com.zennerix.view.authentication.BioAccountListDialog;

import java.util.ArrayList;
import java.util.Set;

import javax.crypto.Cipher;

public class LoginWithUsernameFragment extends BaseLoginFragment implements BioAccountListDialog.BioAccountListDialogListener {

    private static final String TAG = LoginWithUsernameFragment.class.getSimpleName();

    public static LoginWithUsernameFragment newInstance() {
        return new LoginWithUsernameFragment();
    }

    @BindView(R.id.email) EditText m_emailEditText;
    @BindView(R.id.password) EditText m_passwordEditText;
    @BindView(R.id.bio_auth_list_button) ImageButton m_bioAuthListButton;
    @BindView(R.id.show_password_button) ImageButton m_showPasswordButton;
    @BindView(R.id.sign_in_button) Button m_signInButton;
    @BindView(R.id.sign_in_button_spinner) ProgressBar m_signInButtonSpinner;

    /**
     * Accounts with stored biometric credentials for the current server address, loaded in
     * onViewCreated; the account-list button is visible only when this set is non-empty.
     */
    Set<String> m_availableBioAuthUsers;

    /**
     * Makes the automatic biometric prompt happen once per fragment instance, so rebuilding the
     * view does not prompt again.
     */
    private boolean m_performedInitialBioAuthCheck;

    /**
     * Tracks whether the password is shown in plain text; it starts false, so the password starts
     * masked.
     */
    private boolean m_showingPassword;

    /**
     * One watcher instance is shared by both fields, because either edit can change whether
     * sign-in is allowed.
     */
    SignInTextChangedListener m_signInTextChangedListener = new SignInTextChangedListener();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_with_username;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pre-fills the email saved by the last sign-in attempt, which also lets the biometric
        // check below match a stored account without any typing.
        final String lastEmailUsed = UserData.getPPLoginEmail();
        if( lastEmailUsed != null ) {
            m_emailEditText.setText( lastEmailUsed );
        }

        m_emailEditText.addTextChangedListener(m_signInTextChangedListener);
        m_passwordEditText.addTextChangedListener(m_signInTextChangedListener);

        // Pressing Done on the keyboard while in the password field submits just like the button;
        // returning true consumes the action.
        m_passwordEditText.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if( actionId == EditorInfo.IME_ACTION_DONE ) {
                    onSignInClicked(m_passwordEditText);
                    return true;
                }
                return false;
            }
        });

        // Sets the button's initial state, since restoring the email with setText alone leaves the
        // password empty and sign-in disabled.
        checkEnableSignInButton();

        // Reloaded on every view creation, so accounts stored since the last view are picked up.
        m_availableBioAuthUsers = BiometricAuth.sharedInstance().authenticatedAccountsForServer(RestAPI.serverAddress());
        m_bioAuthListButton.setVisibility( (m_availableBioAuthUsers != null && m_availableBioAuthUsers.size() > 0) ? View.VISIBLE : View.INVISIBLE );

        if( !m_performedInitialBioAuthCheck ) {
            m_performedInitialBioAuthCheck = true;
            displayBiometricAuthIfAvailable();
        }
    }

    /**
     * Prompts only when the email field exactly matches a stored account, for example a restored
     * email or one chosen from the account dialog. On success it fills both fields with the stored
     * credentials and submits them.
     */
    private void displayBiometricAuthIfAvailable() {
        final String email = m_emailEditText.getText().toString();
        if( m_availableBioAuthUsers.contains(email) ) {

            BiometricAuth.sharedInstance().authenticateWithBioMetrics(LoginWithUsernameFragment.this,
                    "Please authenticate",
                    email,
                    RestAPI.serverAddress(),
                    2,
                    new BiometricAuth.BiometricAuthCallback() {
                        @Override
                        public void onBiometricAuthComplete(final boolean authenticated,
                                                            final BiometricPrompt.AuthenticationResult authenticationResult,
                                                            final Cipher cipher,
                                                            final String errorMsg) {
                            // The callback can arrive after the fragment has been detached;
                            // returning early avoids touching its views then.
                            if( isDetached() ) {
                                return;
                            }

                            if( authenticated ) {
                                // Reads the stored password using the authentication result and
                                // cipher from the prompt; an empty result counts as a failure even
                                // though the prompt succeeded.
                                String privateUserPassword = BiometricAuth.sharedInstance().getPrivatePassword(email, RestAPI.serverAddress(), authenticationResult, cipher);
                                if( TextUtils.isEmpty(privateUserPassword) ) {
                                    ToastUtil.show(ZenneRixApp.getAppContext(), "Failed to authenticate with biometrics");
                                } else {
                                    m_emailEditText.setText(email);
                                    m_passwordEditText.setText(privateUserPassword);
                                    // The view argument of onSignInClicked is not used, so null is
                                    // passed for this non-click submission.
                                    onSignInClicked(null);
                                }
                            } else {
                                ToastUtil.show(ZenneRixApp.getAppContext(), "Failed to authenticate with biometrics");
                            }
                        }
            });
        }
    }

    /**
     * Hides the spinner and unlocks the fields. The button is re-enabled only if both fields still
     * hold text, so an empty password after a failed login keeps it disabled.
     */
    @Override
    public void onTaskComplete( ) {
        super.onTaskComplete();
        m_signInButtonSpinner.setVisibility( View.GONE );

        m_emailEditText.setEnabled( true );
        m_passwordEditText.setEnabled( true );
        m_signInButton.setEnabled( isNeededTextEntered() );
    }

    /**
     * Disables the inputs and button while a login request is in flight, which blocks a second
     * request from a repeat tap or Done press.
     */
    @Override
    protected void preTaskStarted() {
        super.preTaskStarted();

        m_emailEditText.setEnabled( false );
        m_passwordEditText.setEnabled( false );
        m_signInButton.setEnabled( false );
    }

    @OnClick(R.id.sign_in_button)
    public void onSignInClicked( View view ) {
        final String email = m_emailEditText.getText().toString();
        final String password = m_passwordEditText.getText().toString();

        // The email is saved before the request is sent, so it is restored next time whether or
        // not the login succeeds.
        UserData.setPPLoginEmail( email );

        m_signInButtonSpinner.setVisibility( View.VISIBLE );

        // Lock down the UI
        preTaskStarted();

        // Replace any previously registered login callback with a fresh one
        m_loginCallback = registerRetrofitCallback( m_loginCallback, new LoginCallback( getActivity() ) );

        // And queue up our login attempt. All the magic is in the callback.
        RestAPI.login( email, password, m_loginCallback );
    }

    /**
     * The visibility check already hides this button when no accounts exist; this guard only logs
     * and returns if it is clicked anyway.
     */
    @OnClick(R.id.bio_auth_list_button)
    public void onBioAuthListClicked(final View view) {
        if( m_availableBioAuthUsers == null || m_availableBioAuthUsers.size() <= 0 ) {
            Log.e(TAG, "ERROR: onBioAuthListClicked but no bio auth users available");
            return;
        }

        BioAccountListDialog alertDialog = new BioAccountListDialog(getContext(), new ArrayList<>(m_availableBioAuthUsers));
        alertDialog.setListener(this);
        alertDialog.show();
    }

    /**
     * Toggles between plain text (no transformation) and masked text, and swaps the eye icon to
     * match.
     */
    @OnClick(R.id.show_password_button)
    public void onShowPasswordButtonClicked(final View view) {
        m_showingPassword = !m_showingPassword;

        m_passwordEditText.setTransformationMethod( m_showingPassword ? null : new PasswordTransformationMethod() );

        // Changing the transformation can move the cursor, so it is put back at the end of the
        // text.
        m_passwordEditText.setSelection( m_passwordEditText.length() );
        m_showPasswordButton.setImageResource(m_showingPassword ? R.drawable.thin_eye_visible_black : R.drawable.thin_eye_invisible_black);
    }

    @OnClick(R.id.forgot_password_text)
    public void onForgotPasswordClicked() {
        if( m_listener != null ) {
            m_listener.onForgotUserPassClicked();
        }
    }

    @OnClick(R.id.privacy_statement)
    public void onClickPrivacy(View view) {
        if( m_listener != null ) {
            m_listener.onClickPrivacy();
        }
    }

    @OnClick(R.id.terms_statement)
    public void onClickTerms(View view) {
        if( m_listener != null ) {
            m_listener.onTermsOfUseClicked();
        }
    }

    /**
     * Choosing an account replaces the email and immediately starts the biometric prompt; this
     * works because the chosen email comes from the stored-account set.
     */
    @Override
    public void onBioAuthUserSelected(final String email) {
        m_emailEditText.setText(email);
        displayBiometricAuthIfAvailable();
    }

    /**
     * Both fields must hold at least one character; for example, email "a" with an empty password
     * gives false.
     */
    protected boolean isNeededTextEntered()
    {
        return ( m_emailEditText.getText().length() > 0 && m_passwordEditText.getText().length() > 0 );
    }

    protected void checkEnableSignInButton()
    {
        m_signInButton.setEnabled( isNeededTextEntered() );
    }

    private class SignInTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        /**
         * Rechecks after every edit to either field, so clearing one field disables sign-in at
         * once.
         */
        @Override
        public void afterTextChanged(final Editable s) {
            checkEnableSignInButton();
        }
    }
}
