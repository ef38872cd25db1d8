/*
 * Lazily created process-wide holder for the leaderboard location and radius, kept in public
 * mutable fields; the location is null and the radius 0 until set.
 */
package com.zennerix.util;

import com.google.android.gms.maps.model.LatLng;

public class SessionVariables {
    private static SessionVariables s_sharedInstance;

    public static SessionVariables sharedInstance() {
        if (s_sharedInstance == null) {
            s_sharedInstance = new SessionVariables();
        }

        return s_sharedInstance;
    }

    private SessionVariables() {}

    public LatLng m_leaderboardLocation = null;
    public double m_leaderboardRadius;
}
