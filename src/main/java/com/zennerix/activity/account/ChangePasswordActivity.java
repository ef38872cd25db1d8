/*
 * Hosts ChangePasswordFragment as the default fragment of a PPActivity, turns refresh off, sets
 * the change-password title when the options menu is built, and closes itself once the fragment
 * reports a successful change.
 */
package com.zennerix.activity.account;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zennerix.PPActivity;
import com.zennerix.R;

public class ChangePasswordActivity extends PPActivity implements ChangePasswordFragment.Listener {
    @Override
    protected Fragment getDefaultFragment(Bundle savedInstanceState) {
        return ChangePasswordFragment.newInstance();
    }

    @Override
    protected boolean refreshAvailable() {
        return false;
    }

    @Override
    public void setupOptionsMenu(Menu menu) {
        setActionBarTitle(getString(R.string.change_password_title));
    }

    @Override
    public void onPasswordChangeSuccessful() {
        finish();
    }
}
