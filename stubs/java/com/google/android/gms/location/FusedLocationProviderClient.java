// Stand-in for the fused location client (play-services-location, needs Play services): answers from
// android.location.LocationManager's enabled providers.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers from android.location.LocationManager, not Play services' fused provider: the last
 * location is the newest fix of the enabled providers, and each non-passive enabled provider sends
 * its own fixes, one per result.
 */
@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final LocationManager m_locationManager;
    private final Map<LocationCallback, LocationListener> m_listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the enabled providers; null when there is none. */
    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            for (String provider : m_locationManager.getProviders(true)) {
                Location location = m_locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** A null looper means the calling thread's. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        try {
            for (String provider : m_locationManager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue; // it repeats the other providers' fixes
                }
                // Only the interval is taken from the request, with a minimum distance of 0.
                m_locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                        looper != null ? looper : Looper.myLooper());
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        m_listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = m_listeners.remove(callback);
        if (listener != null) {
            m_locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
