/*
 * Hosts the username login screen, opening LoginWithUsernameFragment whatever extras arrive.
 */
package com.zennerix.activity.login;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zennerix.R;

public class LoginWithUsernameActivity extends BaseLoginActivity
{
//region Lifecycle Methods
    @Override
    protected Fragment getDefaultFragment(Bundle extras)
    {
        return LoginWithUsernameFragment.newInstance();
    }
//endregion

//region Options menu callbacks
    @Override
    public void setupOptionsMenu(Menu menu)
    {
        // Only the title is set here, so no menu items are added.
        setActionBarTitle(getString(R.string.login_sign_in_title));
    }
//endregion
}
