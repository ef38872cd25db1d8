// Stand-in for Google Maps' Circle (play-services-maps; see GoogleMap): what GoogleMap.addCircle
// returns; the app keeps no handle on its circles.
package com.google.android.gms.maps.model;

public final class Circle {
}
