// Stand-in for Google Maps' CircleOptions (play-services-maps; see GoogleMap): radius in metres.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private LatLng m_center;
    private double m_radius;
    private int m_fillColor;
    private int m_strokeColor = 0xff000000;
    private float m_strokeWidth = 10f;

    public CircleOptions center(LatLng center) {
        m_center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        m_radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        m_fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        m_strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        m_strokeWidth = width;
        return this;
    }

    public LatLng getCenter() {
        return m_center;
    }

    public double getRadius() {
        return m_radius;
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
