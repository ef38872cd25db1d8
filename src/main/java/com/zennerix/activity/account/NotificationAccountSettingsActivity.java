package com.zennerix.activity.account;

import android.content.Intent;

import com.zennerix.ZenneRixApp;
import com.zennerix.activity.home.HomeActivity;

public class NotificationAccountSettingsActivity extends AccountSettingsActivity {
  @Override
  public boolean handleBackPress(boolean rootFragment) {
    // PPActivity passes true only when a pushed fragment is about to be popped; the root is an empty back stack.
    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
      // start home activity if this is the last activity
      if (((ZenneRixApp) getApplication()).getActivityCount() == 1) {
        Intent intent = new Intent(NotificationAccountSettingsActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    }
    return false;
  }
}
