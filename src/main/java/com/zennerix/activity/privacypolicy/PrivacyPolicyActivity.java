/*
 * Hosts the policy screen. It builds the fragment from the policy type in the launch bundle and
 * sets the bar title by that same type, with a close icon and no navigation drawer.
 */
package com.zennerix.activity.privacypolicy;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;

public class PrivacyPolicyActivity extends PPStylishTopBarActivity {

    public static final String ARG_POLICY_TYPE = "policy_type";

    public PrivacyPolicyActivity() {
    }

    @Override
    protected Fragment getDefaultFragment(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, and 0 matches neither policy type constant.
        return PrivacyPolicyFragment.newInstance(bundle.getInt(ARG_POLICY_TYPE));
    }

    @Override
    public void setupOptionsMenu(Menu menu) {
        Bundle args = getIntent().getExtras();
        int privacyPolicyType = args.getInt(ARG_POLICY_TYPE);
        // Only the terms-of-use type gets its own title; any other value, including 0, gets the
        // privacy policy title.
        if (PrivacyPolicyFragment.POLICY_TYPE_TERMS_OF_USE == privacyPolicyType) {
            setActionBarTitle(getString(R.string.privacy_policy_terms_of_use_title));
        } else {
            setActionBarTitle(getString(R.string.privacy_policy_title));
        }
    }

    @Override
    public int getActionBarBackButtonResId() {
        return R.drawable.ic_nav_close;
    }

    @Override
    public boolean hasNavDrawer() {
        return false;
    }

}
