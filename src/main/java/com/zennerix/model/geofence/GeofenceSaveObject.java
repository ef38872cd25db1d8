/*
 * Holds only a geofence type string and coordinate string.
 */
package com.zennerix.model.geofence;

public class GeofenceSaveObject {
    public String type;
    public String coords;
}
