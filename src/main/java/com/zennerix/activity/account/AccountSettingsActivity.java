/*
 * Shows the account settings fragment under a top bar with no refresh or nav drawer, opens the
 * privacy policy screen when the fragment reports a click, and passes a granted storage-read
 * permission on to the fragment. The fragment is kept when first created so the permission result
 * can reach it.
 */
package com.zennerix.activity.account;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;
import com.zennerix.activity.privacypolicy.PrivacyPolicyActivity;

/**
 * Hosts the account settings screen (AccountSettingsFragment)
 */

public class AccountSettingsActivity extends PPStylishTopBarActivity implements AccountSettingsFragment.Listener
{
    /**
     * Only permission results carrying this request code are passed on to the fragment.
     */
    public static final int PERMISSION_REQUEST_READ_STORAGE = 123;

    private AccountSettingsFragment m_accountSettingsFragment;

    @Override
    protected boolean refreshAvailable() {
        return false;
    }

    @Override
    protected Fragment getDefaultFragment(Bundle savedInstanceState)
    {
        // Keeping this reference lets onRequestPermissionsResult reach the fragment; it is null
        // until this runs, hence the null check there.
        m_accountSettingsFragment = AccountSettingsFragment.newInstance();
        return m_accountSettingsFragment;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    // Setup relevant options menu items
    @Override
    public void setupOptionsMenu(Menu menu)
    {
        setActionBarTitle(getString(R.string.settings_title));
    }

    @Override
    public boolean hasNavDrawer() {
        return false;
    }

    @Override
    public void onPrivacyProfileClicked()
    {
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);

        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra("policy_type", 1);
        startActivity(intent, options.toBundle());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first grant result is checked, and an empty result array, as from an
        // interrupted request, is ignored.
        if (requestCode == PERMISSION_REQUEST_READ_STORAGE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            if (m_accountSettingsFragment != null) {
                m_accountSettingsFragment.onReadExternalStoragePermissionGranted();
            }
        }
    }
}
