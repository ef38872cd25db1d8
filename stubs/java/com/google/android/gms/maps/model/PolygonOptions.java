// Stand-in for Google Maps' PolygonOptions (play-services-maps; see GoogleMap): the outline's points in
// order.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> m_points = new ArrayList<>();
    private int m_fillColor;
    private int m_strokeColor = 0xff000000;
    private float m_strokeWidth = 10f;

    public PolygonOptions add(LatLng point) {
        m_points.add(point);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        m_fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        m_strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        m_strokeWidth = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return m_points;
    }

    public int getFillColor() {
        return m_fillColor;
    }

    public int getStrokeColor() {
        return m_strokeColor;
    }

    public float getStrokeWidth() {
        return m_strokeWidth;
    }
}
