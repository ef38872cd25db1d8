// Stand-in for Google Analytics (play-services-analytics): the served 16.x/17.x are empty shells and 8.4.0
// needs the pre-AndroidX basement 8.4.0. Analytics sends nothing here; only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics s_instance;
    private final Logger m_logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new GoogleAnalytics();
        }
        return s_instance;
    }

    public Logger getLogger() {
        return m_logger;
    }

    /** The tracker configuration (an XML resource id) is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
