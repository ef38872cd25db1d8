/*
 * Callback reporting either a retrieved Location or that retrieval failed.
 */
package com.zennerix.util;

import android.location.Location;

public interface GetLocationCallback
{
	void onLocationRetrieved(final Location parLocation);
	void onLocationRetrieveFailed();
}
