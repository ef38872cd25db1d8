// Stand-in for Google Analytics' Logger (play-services-analytics, not usable here): nothing is logged.
package com.google.android.gms.analytics;

public class Logger {
    public void setLogLevel(int level) {
    }
}
