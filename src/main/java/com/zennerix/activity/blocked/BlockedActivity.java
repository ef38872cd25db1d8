/*
 * Hosts the blocked-users screen. The default fragment is built from a JSON list of blocked users
 * read from the bundle passed to getDefaultFragment. The top bar shows a fixed title, with no
 * navigation drawer and no refresh.
 */
package com.zennerix.activity.blocked;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;

public class BlockedActivity extends PPStylishTopBarActivity {

    /**
     * Holds the same string as the fragment's argument key, so the JSON passes through under one
     * name.
     */
    public static final String KEY_BLOCKED_USERS_JSON = BlockedFragment.ARG_BLOCKED_USERS_JSON;

    @Override
    protected Fragment getDefaultFragment(Bundle savedInstanceState) {
        // If the bundle lacks the key, no fragment is returned.
        if (savedInstanceState.containsKey(KEY_BLOCKED_USERS_JSON)) {
            String blockedUsersJson = savedInstanceState.getString(KEY_BLOCKED_USERS_JSON);
            return BlockedFragment.newInstance(blockedUsersJson);
        } else {
            return null;
        }
    }

    @Override
    public void setupOptionsMenu(Menu menu) {
        setActionBarTitle(getString(R.string.blocked_title));
    }

    @Override
    public boolean hasNavDrawer() {
        return false;
    }

    @Override
    protected boolean refreshAvailable() {
        return false;
    }
}
