// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps; see GoogleMap). Sizes and
// paddings are in pixels.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(p -> new CameraPosition(latLng, p.m_camera.zoom, p.m_camera.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(p -> new CameraPosition(latLng, zoom, p.m_camera.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(p -> cameraPosition);
    }

    /** Fits the bounds in the map view, leaving padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(p -> fit(p, bounds, p.m_width, p.m_height, padding));
    }

    /** Fits the bounds in a width x height box at the map's centre, leaving padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(p -> fit(p, bounds, width, height, padding));
    }

    /** Moves the camera target by the given pixels (right and down are positive). */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(p -> new CameraPosition(p.fromScreen(p.m_width / 2.0 + xPixel, p.m_height / 2.0 + yPixel),
                p.m_camera.zoom, p.m_camera.bearing));
    }

    /** Zooms by amount levels, keeping the position under focus (a view pixel) where it is. */
    public static CameraUpdate zoomBy(float amount, Point focus) {
        return new CameraUpdate(p -> {
            double focusX = Projection.x(p.m_camera.target.longitude) + (focus.x - p.m_width / 2.0) / p.worldSize();
            double focusY = Projection.y(p.m_camera.target.latitude) + (focus.y - p.m_height / 2.0) / p.worldSize();
            double shrink = Math.pow(2, -amount);
            return new CameraPosition(Projection.latLng(focusX + (Projection.x(p.m_camera.target.longitude) - focusX) * shrink,
                    focusY + (Projection.y(p.m_camera.target.latitude) - focusY) * shrink), p.m_camera.zoom + amount, p.m_camera.bearing);
        });
    }

    private static CameraPosition fit(Projection p, LatLngBounds bounds, int width, int height, int padding) {
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        if (east < west) {
            east += 1; // across the 180th meridian
        }
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        double pixelsPerWorld = Math.min(Math.max(1, width - 2 * padding) / (east - west),
                Math.max(1, height - 2 * padding) / (south - north));
        float zoom = (float) (Math.log(pixelsPerWorld / Projection.worldSize(0, p.m_density)) / Math.log(2));
        return new CameraPosition(Projection.latLng((west + east) / 2, (north + south) / 2), zoom, p.m_camera.bearing);
    }
}
