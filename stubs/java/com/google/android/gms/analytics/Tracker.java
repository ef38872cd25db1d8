// Stand-in for Google Analytics' Tracker (play-services-analytics, not usable here): drops the screen
// name and the hits, as there is no analytics service to send them to.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
