/*
 * Draws a fixed map preview of an event's area, either a circle around a centre point or a
 * polygon. Both methods wait for the map through getMapAsync and stop with callback(false, null)
 * when the fragment is null. They then clear the map and turn off zoom controls, gestures and the
 * my-location button. Next they draw the shape with fill and stroke colours that EventUtil picks
 * from the privacy type, fit the camera to it with 5 pixels of padding, and call callback(true,
 * null). The callback is optional in both cases, and its second argument is always null.
 */
package com.zennerix.util.event;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;
import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.util.common.SimpleCallback;

import java.util.List;

public class StaticMapUtil {
    private static final String TAG = StaticMapUtil.class.getSimpleName();

    /**
     * radius is multiplied by Constants.MILES_TO_METERS before it is used both as the
     * SphericalUtil offset distance and as the CircleOptions radius, both of which take meters.
     */
    public static void setupMapWithLatLng(final Fragment fragment, final SupportMapFragment mapFragment,
                                  final LatLng centerCoords, final double radius,
                                  final Constants.PrivacyType privacyType, final int pinDrawableId,
                                  final SimpleCallback callback) {

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // fragment is a captured final parameter, so this only catches a null passed by
                // the caller; nothing is drawn in that case.
                if (fragment == null) {
                    Log.e(TAG, "Parent Fragment is null on initializing google maps");
                    if (callback != null)
                        callback.onComplete(false, null);

                    return;
                }
                // Clears shapes and markers from an earlier setup on the same map, so repeated
                // calls do not stack circles or pins.
                googleMap.clear();
                UiSettings settings = googleMap.getUiSettings();
                settings.setZoomControlsEnabled(false);
                settings.setAllGesturesEnabled(false);
                settings.setMyLocationButtonEnabled(false);

                // Takes the four points one radius away at headings 0, 90, 180 and 270 degrees
                // (north, east, south, west), so the bounds just enclose the circle. The 5 is
                // padding in pixels.
                final CameraUpdate zoom = CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                        .include(SphericalUtil.computeOffset(centerCoords,
                                radius * Constants.MILES_TO_METERS,
                                0))
                        .include(SphericalUtil.computeOffset(centerCoords,
                                radius * Constants.MILES_TO_METERS,
                                90))

                        .include(SphericalUtil.computeOffset(centerCoords,
                                radius * Constants.MILES_TO_METERS,
                                180))

                        .include(SphericalUtil.computeOffset(centerCoords,
                                radius * Constants.MILES_TO_METERS,
                                270))
                        .build(), 5);

                googleMap.moveCamera(zoom);
                // Anchor (0.5, 0.73) puts the point 73% of the way down the icon, centred
                // horizontally, on centerCoords.
                googleMap.addMarker(new MarkerOptions().position(centerCoords).anchor(.5f, 0.73f)
                        .icon(BitmapDescriptorFactory.fromResource(pinDrawableId)));

                // The fill helper's result goes through getResources().getColor as a colour
                // resource id, while the stroke helper's result is used as a colour value
                // directly; the two helpers must keep returning those kinds.
                final int mapFillColor = fragment.getResources().getColor(EventUtil.getFillColorForPrivacyType(fragment.getActivity(), privacyType));
                final int mapStrokeColor = EventUtil.getStrokeColorForPrivacyType(fragment.getActivity(), privacyType);
                // Draw Circle
                CircleOptions circle = new CircleOptions();
                circle.radius(radius * Constants.MILES_TO_METERS);
                circle.center(centerCoords);
                circle.fillColor(mapFillColor);
                circle.strokeColor(mapStrokeColor);
                // Stroke width comes from the same integer resource as the polygon outline, so
                // both shapes match.
                circle.strokeWidth(fragment.getResources().getInteger(R.integer.MAP_GEOFENCE_stroke_width));

                googleMap.addCircle(circle);

                if (callback != null)
                    callback.onComplete(true, null);
            }
        });
    }

    public static void setupMapWithPolygonCoords(final Fragment fragment, final SupportMapFragment mapFragment,
                                          final List<Double> polygonCoords, final Constants.PrivacyType privacyType,
                                          final SimpleCallback callback) {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (fragment == null) {
                    Log.e(TAG, "Parent Fragment is null on initializing google maps");
                    if (callback != null)
                        callback.onComplete(false, null);
                    return;
                }
                googleMap.clear();
                UiSettings settings = googleMap.getUiSettings();
                settings.setZoomControlsEnabled(false);
                settings.setAllGesturesEnabled(false);
                settings.setMyLocationButtonEnabled(false);

                final int mapFillColor = fragment.getResources().getColor(EventUtil.getFillColorForPrivacyType(fragment.getActivity(), privacyType));
                final int mapStrokeColor = EventUtil.getStrokeColorForPrivacyType(fragment.getActivity(), privacyType);

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                PolygonOptions polygonOptions = new PolygonOptions();
                polygonOptions.fillColor(mapFillColor);
                polygonOptions.strokeColor(mapStrokeColor);
                polygonOptions.strokeWidth(fragment.getResources().getInteger(R.integer.MAP_GEOFENCE_stroke_width));

                // Coordinates are stored as consecutive latitude/longitude pairs
                for(int i = 0; i < polygonCoords.size(); i+=2) {
                    LatLng latLng = new LatLng(polygonCoords.get(i), polygonCoords.get(i + 1));
                    polygonOptions.add(latLng);
                    // Every vertex also widens the bounds, so the camera frames the whole polygon.
                    builder.include(latLng);
                }

                googleMap.addPolygon(polygonOptions);

                // Move camera with padding on side
                final int zoomPadding = 5;
                // With an empty coordinate list the builder holds no points and build() throws
                // IllegalStateException.
                final CameraUpdate zoom = CameraUpdateFactory.newLatLngBounds(builder.build(), zoomPadding);
                googleMap.moveCamera(zoom);

                if (callback != null)
                    callback.onComplete(true, null);
            }
        });
    }
}
