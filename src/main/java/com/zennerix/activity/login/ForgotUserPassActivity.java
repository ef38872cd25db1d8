/*
 * Opens the forgot-password flow with a ForgotUserPassFragment and sets the action bar title to
 * the forgot-password string when the options menu is set up.
 */
package com.zennerix.activity.login;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zennerix.R;

public class ForgotUserPassActivity extends BaseLoginActivity implements BaseLoginFragment.Listener {

    @Override
    protected Fragment getDefaultFragment(Bundle extras) {
        return ForgotUserPassFragment.newInstance();
    }

    @Override
    public void setupOptionsMenu(final Menu menu) {
        setActionBarTitle(getString(R.string.forgot_password_title));
    }
}
