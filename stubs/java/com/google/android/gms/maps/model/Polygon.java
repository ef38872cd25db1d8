// Stand-in for Google Maps' Polygon (play-services-maps; see GoogleMap): what GoogleMap.addPolygon
// returns; the app keeps no handle on its polygons.
package com.google.android.gms.maps.model;

public final class Polygon {
}
