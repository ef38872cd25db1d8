/*
 * Wraps Google Play services location for one PPActivity. It connects a GoogleApiClient while the
 * activity is started, answers one-off last-location requests and streams periodic fixes to
 * registered LocationClientListeners. The constructor checks that Play services is available and
 * builds the client and a FusedLocationProviderClient. onActivityStarted connects and
 * onActivityStopped disconnects, so the activity must forward its start and stop. Last-location
 * requests made while connecting are queued, then replayed in onConnected or failed in
 * onConnectionFailed. Updates are requested only while listeners exist, and results that arrive
 * after stop are dropped by checking m_isStarted.
 */
package com.zennerix.util;

import android.app.Dialog;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SupportErrorDialogFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zennerix.LocationClientListener;
import com.zennerix.PPActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@SuppressWarnings("unused")
public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LocationHelper";

    private static final long LAST_LOCATION_ACCURACY_MILLIS = 60 * 1000;

    private final PPActivity m_parentActivity;
    /**
     * True between onActivityStarted and onActivityStopped. Asynchronous results check it and are
     * discarded when it is false.
     */
    private boolean m_isStarted;
    /**
     * Created on the first add and null until then, which is why every reader checks for null
     * before iterating.
     */
    private List<LocationClientListener> m_locationClientListeners;
    private final Object m_locationClientListenersLock = new Object();

    private FusedLocationProviderClient m_locationProviderClient;
    /**
     * Set in onConnected and cleared on suspension or stop, so each connect and disconnect
     * transition is handled once.
     */
    private boolean m_locationClientConnected;
    /**
     * Set together with m_locationRequest while updates are requested, and both are cleared
     * together. A non-null request makes registerForLocationUpdates do nothing.
     */
    private LocationCallback m_currentLocationCallback;
    private LocationRequest m_locationRequest;
    private GoogleApiClient m_googleApiClient;
    private Location m_lastLocation;
    private boolean m_highPrecision;

    /**
     * Callbacks from getLastLocation calls made while the client was still connecting, kept in
     * arrival order.
     */
    private ArrayList<GetLocationCallback> m_pendingLocationCallbacks;

    /**
     * Counts onGoogleApiConnectFailed calls; availability is rechecked only on the first two.
     */
    private int m_googlePlayServicesRetryCount;

    public LocationHelper(final PPActivity parentActivity, final boolean highPrecision) {
        m_highPrecision = highPrecision;
        m_parentActivity = parentActivity;
        m_pendingLocationCallbacks = new ArrayList<GetLocationCallback>();

        // Runs while m_isStarted is still false, so the client is built here but connects only in
        // onActivityStarted.
        checkGooglePlayServicesConnected();
    }

    public void getLastLocation(final GetLocationCallback getLocationCallback) {
        // There are three cases. A connected client goes to the provider; a connecting one queues
        // the callback for onConnected. With no client (Play services unavailable) or a
        // disconnected one, the request fails at once.
        if (m_googleApiClient == null || !m_googleApiClient.isConnected()) {
            if (m_googleApiClient != null && m_googleApiClient.isConnecting()) {
                m_pendingLocationCallbacks.add(getLocationCallback);
            } else {
                getLocationCallback.onLocationRetrieveFailed();
            }
            return;
        }

        // A successful task with a null location is still reported as a failure, via
        // actionOnLastLocationRetrieved.
        m_locationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                     @Override
                     public void onSuccess(Location location) {
                         actionOnLastLocationRetrieved(location, getLocationCallback);
                     }
                 })
                .addOnFailureListener(new OnFailureListener() {
                     @Override
                     public void onFailure(Exception e) {
                         // A failure after the activity stopped is dropped, so the caller receives
                         // no callback at all.
                         if (!m_isStarted) {
                             return;
                         }
                         getLocationCallback.onLocationRetrieveFailed();
                     }
                });
    }

    private void actionOnLastLocationRetrieved(final Location location, final GetLocationCallback getLocationCallback) {
        // The fix is cached before the started check, even when it is null or the activity has
        // stopped.
        m_lastLocation = location;

        if (!m_isStarted) {
            return;
        }

        if (location != null) {
            getLocationCallback.onLocationRetrieved(location);
        } else {
            getLocationCallback.onLocationRetrieveFailed();
        }
    }

    public void onActivityStarted() {
        m_isStarted = true;
        // The client is null when Play services was unavailable at construction; nothing connects
        // then.
        if (m_googleApiClient != null) {
            m_googleApiClient.connect();
        }
    }

    public void onActivityStopped() {
        // Listeners hear onLocationClientDisconnected only if onConnected had marked the client
        // connected.
        if (m_googleApiClient != null) {
            m_googleApiClient.disconnect();
            if (m_locationClientConnected) {
                m_locationClientConnected = false;
                if (m_locationClientListeners != null) {
                    for (LocationClientListener listener : m_locationClientListeners) {
                        listener.onLocationClientDisconnected();
                    }
                    if (m_currentLocationCallback != null) {
                        unregisterForLocationUpdates();
                    }
                }
            }
        }
        // Runs whatever the client state. When no callback is registered, it only clears the
        // callback and request fields.
        unregisterForLocationUpdates();
        m_isStarted = false;
    }

    public boolean isLocationClientConnected() {
        return m_locationClientConnected;
    }

    /**
     * Duplicate listeners are ignored. A listener added after the connection gets
     * onLocationClientConnected at once, with a null Bundle. Every add asks for updates, but the
     * request is made only if none exists yet.
     */
    public void addLocationClientListener(final LocationClientListener listener) {
        if (m_locationClientListeners == null) {
            m_locationClientListeners = new ArrayList<LocationClientListener>(2);
        }

        if (m_locationClientListeners.contains(listener)) {
            return;
        }

        m_locationClientListeners.add(listener);

        if (m_locationClientConnected) {
            listener.onLocationClientConnected(null, m_parentActivity);
        }

        registerForLocationUpdates();
    }

    public void removeLocationClientListener(final LocationClientListener listener) {
        if (m_locationClientListeners != null) {
            m_locationClientListeners.remove(listener);
            // Updates stop when the last listener is removed; the next add requests them again.
            if (m_locationClientListeners.size() == 0) {
                unregisterForLocationUpdates();
            }
        }
    }

    /**
     * When Play services is available, both clients are built, and the new client connects at once
     * only if the activity is already started, as on a retry. Otherwise the Play services error
     * dialog is shown and the existing client fields are left as they were.
     */
    private boolean checkGooglePlayServicesConnected() {
        // Check that Google Play services is available
        final int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_parentActivity);
        // If Google Play services is available
        if (resultCode == ConnectionResult.SUCCESS) {
            Timber.d("Google Play services is available.");
            m_locationProviderClient =
                    LocationServices.getFusedLocationProviderClient(m_parentActivity);

            m_googleApiClient = new GoogleApiClient.Builder(m_parentActivity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            if (m_isStarted) {
                m_googleApiClient.connect();
            }

            return true;
        } else {
            showErrorDialog(resultCode);
            return false;
        }
    }

    /**
     * Request code shared by the resolution flow and the error dialog, so results from both reach
     * the activity under one code.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private void registerForLocationUpdates() {
        // Needs a provider client and no active request; the second condition makes repeated calls
        // do nothing.
        if (m_locationProviderClient != null && m_locationRequest == null) {
            m_locationRequest = LocationRequest.create();
            // Use high accuracy
            if (m_highPrecision) {
                m_locationRequest.setInterval(1000);
                m_locationRequest.setFastestInterval(1000);
                m_locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            } else {
                m_locationRequest.setInterval(60 * 1000);
                m_locationRequest.setFastestInterval(60 * 1000);
                m_locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            }
            //Register to get location updates
            m_currentLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // Results delivered after the activity stopped are ignored.
                    if (!m_isStarted) {
                        return;
                    }

                    List<Location> locations = locationResult.getLocations();
                    if (locations.size() > 0) {
                        Location location = locations.get(locations.size()-1);//Use the most recent location
                        synchronized (m_locationClientListenersLock) {
                            // An index loop rather than an iterator, so that a listener whose
                            // removeOnExcecuted returns true can be removed inside the loop. The
                            // i-- keeps the next listener from being skipped. Example: with
                            // listeners A and B where A is one-shot, A is removed at i=0, i drops
                            // to -1 and returns to 0, which now points at B.
                            for (int i = 0; i < m_locationClientListeners.size(); i++) {
                                LocationClientListener listener = m_locationClientListeners.get(i);
                                listener.onLocationRetrieved(location);
                                if (listener.removeOnExcecuted()) {
                                    m_locationClientListeners.remove(i);
                                    i--;
                                }
                            }
                            // Once every listener has removed itself, the update request is
                            // withdrawn.
                            if (m_locationClientListeners.size() == 0) {
                                unregisterForLocationUpdates();
                            }
                        }
                    }
                }
            };

            // A null Looper makes the callbacks run on the calling thread.
            m_locationProviderClient.requestLocationUpdates(m_locationRequest, m_currentLocationCallback, null);
        }
    }

    private void unregisterForLocationUpdates() {
        if (m_currentLocationCallback != null) {
            m_locationProviderClient.removeLocationUpdates(m_currentLocationCallback);
        }

        // Both fields are cleared even when nothing was registered, so registerForLocationUpdates
        // can request again.
        m_currentLocationCallback = null;
        m_locationRequest = null;
    }

    /**
     * Retry entry point: rechecks availability and rebuilds the clients, on the first two calls
     * only.
     */
    public void onGoogleApiConnectFailed() {
        if (++m_googlePlayServicesRetryCount < 3) {
            checkGooglePlayServicesConnected();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The flag stops a repeated onConnected from replaying the queue or notifying listeners
        // twice.
        if (!m_locationClientConnected) {
            m_locationClientConnected = true;
            if (m_pendingLocationCallbacks.size() > 0) {
                // Drain the queue one at a time instead of iterating over it
                while (m_pendingLocationCallbacks.size() > 0) {
                    // Each callback is removed from the queue before getLastLocation runs, so none
                    // of them is handled twice.
                    final GetLocationCallback getLocationCallback = m_pendingLocationCallbacks.get(0);
                    m_pendingLocationCallbacks.remove(0);
                    getLastLocation(getLocationCallback);
                }
            }

            if (m_locationClientListeners != null) {
                for (LocationClientListener listener : m_locationClientListeners) {
                    listener.onLocationClientConnected(bundle, m_parentActivity);
                }
                // Starts the updates that a listener added before the connection asked for, or
                // that a suspension cleared.
                if (m_locationClientListeners.size() > 0) {
                    registerForLocationUpdates();
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Listeners are told only if a connection was active. The update request is dropped here
        // and made again on the next onConnected.
        if (m_locationClientConnected) {
            m_locationClientConnected = false;
            if (m_locationClientListeners != null) {
                for (LocationClientListener listener : m_locationClientListeners) {
                    listener.onLocationClientDisconnected();
                }
                if (m_currentLocationCallback != null) {
                    unregisterForLocationUpdates();
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Queued last-location callers fail before any resolution or dialog starts, because this
        // connection will not answer them.
        while (m_pendingLocationCallbacks.size() > 0) {
            m_pendingLocationCallbacks.remove(0).onLocationRetrieveFailed();
        }
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        m_parentActivity,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                // Log the error
                Timber.d("IntentSender.SendIntentException " + e.getMessage());
            }
        } else {
            /*
             * If no resolution is available, display a dialog to the
             * user with the error.
             */
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    /**
     * Uses the same request code as the resolution flow, and shows nothing when Play services
     * supplies no dialog for the error code.
     */
    private void showErrorDialog(int errorCode) {
        // Get the error dialog from Google Play services
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                errorCode,
                m_parentActivity,
                CONNECTION_FAILURE_RESOLUTION_REQUEST);

        // If Google Play services can provide an error dialog
        if (errorDialog != null) {
            // Create a new DialogFragment in which to show the error dialog
            SupportErrorDialogFragment errorFragment = SupportErrorDialogFragment.newInstance(errorDialog);

            // Show the error dialog in the DialogFragment

            errorFragment.show(m_parentActivity.getSupportFragmentManager(), "Location Updates");
        }
    }
}
