/*
 * Turns a coordinate into a one-line street address with the platform Geocoder, on a background
 * thread, and delivers the text to a callback on the main thread.
 */
package com.zennerix.util.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.zennerix.util.ThreadUtil;
import com.zennerix.util.common.SimpleCallback;

import java.util.List;
import java.util.Locale;

public class LocationUtil {

    private static final String TAG = LocationUtil.class.getSimpleName();

    /**
     * The callback gets true in every path that reaches it: the result is the first address line,
     * or "" when the lookup throws, finds nothing or has no line.
     */
    public static void getAddressStringFromCoordinates(final Context context, final double latitude, final double longitude, final SimpleCallback callback) {
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                String addressString = "";
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    // Asking for at most one result is enough, since only the first address is
                    // used.
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (null != addresses && addresses.size() > 0) {
                        try {
                            addressString = addresses.get(0).getAddressLine(0);
                            if (null == addressString) {
                                addressString = "";
                            }
                        }
                        catch (IllegalArgumentException e) {
                            Log.e(TAG, "No address line for fetched address");
                        }
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "ERROR getting address from coordinate: " + e.getLocalizedMessage());
                }
                // An effectively final copy is needed to capture the value in the inner Runnable.
                String finalAddressString = addressString;
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(true, finalAddressString);
                    }
                });
            }
        });
    }

}
