/*
 * Hosts the chat screen for one remote user: the top-bar activity builds a MessagingFragment from
 * the JSON string in the launch extras under KEY_REMOTE_USER_JSON, and opts out of location
 * services.
 */
package com.zennerix.activity.new_design.chat;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.PPStylishTopBarActivity;

public class MessagingActivity extends PPStylishTopBarActivity {
    private static final String TAG = "MessagingActivity";

    public static final String KEY_REMOTE_USER_JSON = "remote_user_json";

    private MessagingFragment m_fragment;

    @Override
    protected boolean usesLocationServices() {
        return false;
    }

    @Override
    protected Fragment getDefaultFragment(final Bundle extras) {
        // If the extra is missing this passes null, and the fragment then throws when its view is
        // created.
        m_fragment = MessagingFragment.newInstance(extras.getString(KEY_REMOTE_USER_JSON));
        return m_fragment;
    }
}
