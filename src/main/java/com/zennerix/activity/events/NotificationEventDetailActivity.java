package com.zennerix.activity.events;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.ZenneRixApp;
import com.zennerix.activity.home.HomeActivity;

public class NotificationEventDetailActivity extends EventDetailActivity {

    public static final String ARG_EVENT_ID = "EVENT_ID";

    @Override
    protected Fragment getDefaultFragment(final Bundle extras) {
        // Always starts outside multi-select mode with nothing selected.
        m_multiSelectMode = false;
        m_selectedCount = 0;

        // Without ARG_EVENT_ID, no fragment is supplied and null is returned.
        if (extras.containsKey(ARG_EVENT_ID)) {
            extras.getString(ARG_EVENT_ID);
            return super.getDefaultFragment(extras);
        }
        return null;
    }

    @Override
    public boolean handleBackPress(final boolean sourceOfLastFragment) {
        // if back was pressed on the root fragment and this is the only activity left, go back to home
        // PPActivity passes true only when a pushed fragment is about to be popped; the root is an empty back stack.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && ((ZenneRixApp)getApplication()).getActivityCount() == 1) {
            // Opens home only when this is the last activity. The method returns false in every
            // case, including after starting home.
            Intent intent = new Intent(this, HomeActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return false;
    }
}
