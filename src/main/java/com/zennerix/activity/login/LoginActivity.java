package com.zennerix.activity.login;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.UserData;

/**
 * The launcher. Shows the splash with the Sign in / Sign up choice (LoginFragment) without a top
 * bar, and pushes the sign-up form with one. A stored auth token means the user is still signed
 * in, so it goes straight on to HomeActivity.
 */
public class LoginActivity extends BaseLoginActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserData.getAuthenticationToken() != null) {
            onLoggedIn();
            return;
        }
        setStylishTopBarHidden(getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Override
    protected Fragment getDefaultFragment(Bundle extras) {
        return LoginFragment.newInstance();
    }

    @Override
    public void onSignUp() {
        setStylishTopBarHidden(false);
        super.onSignUp();
    }

    /**
     * Popping the last entry returns to the splash, which has no top bar.
     */
    @Override
    public boolean handleBackPress(boolean lastFragment) {
        if (lastFragment) {
            setStylishTopBarHidden(true);
        }
        return false;
    }
}
