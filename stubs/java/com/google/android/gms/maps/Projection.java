// Stand-in for Google Maps' Projection (play-services-maps; see GoogleMap): turns positions into map
// view pixels and back with Web Mercator maths, a 256 dp world at zoom 0 doubling with each zoom
// level, the camera target at the view's centre, north up.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    final CameraPosition m_camera;
    final int m_width;
    final int m_height;
    final float m_density;

    Projection(CameraPosition camera, int width, int height, float density) {
        m_camera = camera;
        m_width = width;
        m_height = height;
        m_density = density;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(m_camera.target.longitude);
        dx -= Math.round(dx); // the nearer way round the world
        return new Point((int) Math.round(m_width / 2.0 + dx * worldSize()),
                (int) Math.round(m_height / 2.0 + (y(location.latitude) - y(m_camera.target.latitude)) * worldSize()));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, m_height), fromScreen(m_width, 0)));
    }

    LatLng fromScreen(double screenX, double screenY) {
        return latLng(x(m_camera.target.longitude) + (screenX - m_width / 2.0) / worldSize(),
                y(m_camera.target.latitude) + (screenY - m_height / 2.0) / worldSize());
    }

    /** The world's width in pixels at the camera's zoom. */
    double worldSize() {
        return worldSize(m_camera.zoom, m_density);
    }

    static double worldSize(double zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** Longitude to 0..1 from west to east. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to 0..1 from north to south. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        y = Math.max(0, Math.min(1, y));
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }
}
