/*
 * Pairs a screen point with a mutable type: normal for a real geofence corner, split for a
 * midpoint that can later become normal.
 */
package com.zennerix.model.geofence;

import android.graphics.PointF;

public class ComplexGeofenceCoordinate {
    public enum ComplexGeofenceCoordinateType {
        ComplexGeofenceCoordinateTypeNormal,
        ComplexGeofenceCoordinateTypeSplit
    }

    public PointF point;
    public ComplexGeofenceCoordinateType type;

    public ComplexGeofenceCoordinate(final PointF point, final ComplexGeofenceCoordinateType type) {
        this.point = point;
        this.type = type;
    }
}
