package com.zennerix;

import android.location.Location;
import android.os.Bundle;

/**
 * Used to handle a event when getting location via a client
 */
public interface LocationClientListener {
  void onLocationClientConnected(Bundle connectionHint, PPActivity currentActivity);

  void onLocationRetrieved(final Location location);

  void onLocationClientDisconnected();

  /**
   * Lets the caller know whether to drop this listener once it has run.
   */
  boolean removeOnExcecuted();
}
