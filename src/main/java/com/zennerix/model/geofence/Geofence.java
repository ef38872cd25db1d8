/*
 * Holds a geofence record whose type string decides polygon versus circle, and turns polygon
 * coords text into a cached flat list of latitude and longitude values.
 */
package com.zennerix.model.geofence;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Geofence {
    public static final String GEOFENCE_TYPE_VALUE_POLYGON = "polygon";
    private static final String TAG = Geofence.class.getSimpleName();

    private static final String POLYGON_COORDS_CONTAINER_NAME = "POLYGON";

    public enum GeofenceType {
        GeofenceTypeUnknown,
        GeofenceTypeCircular,
        GeofenceTypePolygon
    }

    public String id;
    public String type;  // See GeofenceType enum.
    public String coords;
    private List<Double> coordsList;

    /**
     * Only the exact string "polygon" gives the polygon type; null or any other value, including a
     * different case, falls back to circular, so the unknown constant is never returned.
     */
    public GeofenceType getGeofenceType() {
        if (type != null && type.equals(GEOFENCE_TYPE_VALUE_POLYGON)) {
            return GeofenceType.GeofenceTypePolygon;
        }

        return GeofenceType.GeofenceTypeCircular;
    }

    public boolean isPolygonGeofence() {
        return getGeofenceType() == GeofenceType.GeofenceTypePolygon;
    }

    /**
     * Parses once and reuses the list; an empty result is parsed again on the next call.
     */
    public List<Double> getCoordsList() {
        if (coordsList == null || coordsList.size() == 0) {
            if (TextUtils.isEmpty(coords) || !coords.contains(POLYGON_COORDS_CONTAINER_NAME)) {
                return null;
            }

            coordsList = new ArrayList<>();
            String containerStr = String.format("%s((", POLYGON_COORDS_CONTAINER_NAME);
            // For example "POLYGON((10 20,30 40))" becomes entries "10 20" and "30 40", stored as
            // 20, 10, 40, 30, latitude first.
            String[] coordArray = coords.replace(containerStr, "").replace("))", "").split(",");

            if (coordArray.length > 0) {
                for (String coordStr : coordArray) {
                    String[] latLonStr = coordStr.split(" ");
                    // Each entry must split on single spaces into exactly two parts; anything else
                    // is logged and dropped.
                    if (latLonStr.length != 2) {
                        Log.e(TAG, "ERROR: Invalid (lon,lat) coord in Geofence::getCoordsList: " + coordStr);
                        continue;
                    }
                    coordsList.add(Double.parseDouble(latLonStr[1]));   // Lat
                    coordsList.add(Double.parseDouble(latLonStr[0]));   // Lon
                }
            }
        }

        return coordsList;
    }
}
