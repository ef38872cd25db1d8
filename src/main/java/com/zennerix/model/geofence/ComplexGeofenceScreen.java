package com.zennerix.model.geofence;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.zennerix.util.common.MathUtil;

import java.util.ArrayList;
import java.util.List;

// Keeps the editable outline of a geofence as a closed ring of coordinates.
// Normal coordinates are the real points of the geofence; each pair of neighbouring
// normal coordinates has a split coordinate at its midpoint, which can be switched
// to a normal coordinate to add a new point to the geofence.
public class ComplexGeofenceScreen {
    private static final String TAG = ComplexGeofenceScreen.class.getSimpleName();

    /**
     * After either setup method the ring alternates normal, split, normal, and so on, ending with
     * a split. For n normal points it holds 2n entries. insertCoordinate and
     * switchToNormalCoordAtIndex do not enforce this pattern.
     */
    private List<ComplexGeofenceCoordinate> m_coordinates;

    public ComplexGeofenceScreen() {
        m_coordinates = new ArrayList<>();
    }

    // Used when creating a geofence from scratch.
    // Creates the split points, and the starting normal points, so that the
    // caller can jump right into editing the geofence.
    public void setupAsNewGeofenceInRect(RectF rect) {
        // Corners go top-left, top-right, bottom-right, bottom-left, each followed by the midpoint
        // of the edge to the next corner. A rect from (0,0) to (100,50) gives 8 entries, with
        // splits at (50,0), (100,25), (50,50) and (0,25).
        m_coordinates.clear();

        ComplexGeofenceCoordinate coordinate = new ComplexGeofenceCoordinate(new PointF(rect.left, rect.top),
                ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal);
        m_coordinates.add(coordinate);

        coordinate = new ComplexGeofenceCoordinate(new PointF(rect.left + (rect.right - rect.left) / 2, rect.top),
                ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeSplit);
        m_coordinates.add(coordinate);

        coordinate = new ComplexGeofenceCoordinate(new PointF(rect.right, rect.top),
                ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal);
        m_coordinates.add(coordinate);

        coordinate = new ComplexGeofenceCoordinate(new PointF(rect.right, rect.top + (rect.bottom - rect.top) / 2),
                ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeSplit);
        m_coordinates.add(coordinate);

        coordinate = new ComplexGeofenceCoordinate(new PointF(rect.right, rect.bottom),
                ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal);
        m_coordinates.add(coordinate);

        coordinate = new ComplexGeofenceCoordinate(new PointF(rect.left + (rect.right - rect.left) / 2, rect.bottom),
                ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeSplit);
        m_coordinates.add(coordinate);

        coordinate = new ComplexGeofenceCoordinate(new PointF(rect.left, rect.bottom),
                ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal);
        m_coordinates.add(coordinate);

        coordinate = new ComplexGeofenceCoordinate(new PointF(rect.left, rect.top + (rect.bottom - rect.top) / 2),
                ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeSplit);
        m_coordinates.add(coordinate);
    }

    // Given a list of normal coordinates that compose the geofence,
    // create the tappable split / midpoints.
    public void setupAsGeofenceWithCoordinates(final List<ComplexGeofenceCoordinate> coords) {
        // The list is replaced, so null or empty input leaves an empty ring rather than the old
        // one.
        m_coordinates = new ArrayList<>();

        if (coords == null || coords.isEmpty()) {
            Log.e(TAG, "ERROR: setupAsGeofenceWithCoordinates, empty array provided");
            return;
        }

        // Start off by adding a normal coord, then iterate through the the rest
        // in order to add the proper spaced out normal coords and split coords.
        ComplexGeofenceCoordinate coordinate = coords.get(0);
        // The input types are ignored and every input point is stored as normal. The PointF
        // objects are shared with the caller's list, not copied.
        m_coordinates.add(new ComplexGeofenceCoordinate(coordinate.point,
                ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal));

        for (int i = 1; i < coords.size(); i++) {
            ComplexGeofenceCoordinate tmpCoordinate = coords.get(i);

            PointF midPoint = MathUtil.calculateMidPoint(coordinate.point, tmpCoordinate.point);
            m_coordinates.add(new ComplexGeofenceCoordinate(midPoint,
                    ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeSplit));
            m_coordinates.add(new ComplexGeofenceCoordinate(tmpCoordinate.point,
                    ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal));

            coordinate = tmpCoordinate;
        }

        // Make the last split coord (the last is wrapped around to the first).
        PointF midPoint = MathUtil.calculateMidPoint(coordinate.point, coords.get(0).point);
        m_coordinates.add(new ComplexGeofenceCoordinate(midPoint,
                ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeSplit));
    }

    /** Returns a copy of current set of coordinates. */
    public List<ComplexGeofenceCoordinate> getCoordinates() {
        // The list is new, but the coordinate objects are shared, so changing a type or point
        // through it changes this ring.
        return new ArrayList<>(m_coordinates);
    }

    public ComplexGeofenceCoordinate getCoordinateAtIndex(final int index) {
        return m_coordinates.get(index);
    }

    // Returns the index preceeding the given index, handles wrap-around.
    public int getCoordinateIndexPreceedingIndex(final int index) {
        // Index 0 wraps to the last index. On an empty ring this returns -1.
        int preceedingIndex = index - 1;
        if (preceedingIndex < 0) {
            preceedingIndex = m_coordinates.size() - 1;
        }
        return preceedingIndex;
    }

    // Returns the index following the given index, handles wrap-around.
    public int getCoordinateIndexFollowingIndex(final int index) {
        // The last index wraps to 0. An index past the end also yields 0.
        int followingIndex = index + 1;
        if (followingIndex >= m_coordinates.size()) {
            followingIndex = 0;
        }
        return followingIndex;
    }

    public void insertCoordinate(final ComplexGeofenceCoordinate coordinate, final int index) {
        // Every later entry shifts up by one, so indices held from before the insert point one
        // entry too early. Valid indices run from 0 to size.
        m_coordinates.add(index, coordinate);
    }

    public void switchToNormalCoordAtIndex(final int index) {
        // Only the type changes. The point stays where it was, and no new split coordinates are
        // added beside it.
        m_coordinates.get(index).type = ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal;
    }
}
