// Stand-in for play-services-location's LocationCallback (not usable without Play services).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
