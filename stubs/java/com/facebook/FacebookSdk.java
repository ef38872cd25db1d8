// Stand-in for the Facebook SDK's FacebookSdk (facebook-core). The served SDK starts from a
// ContentProvider in its AAR manifest, which is not merged here (and Robolectric starts no providers),
// and then calls Facebook's servers. The app only asks it for the application context.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
