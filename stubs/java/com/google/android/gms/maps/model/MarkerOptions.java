// Stand-in for Google Maps' MarkerOptions (play-services-maps; see GoogleMap).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng m_position;
    String m_title;
    BitmapDescriptor m_icon;
    float m_anchorU = 0.5f;
    float m_anchorV = 1f;
    float m_zIndex;

    public MarkerOptions position(LatLng position) {
        m_position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        m_title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        m_icon = icon;
        return this;
    }

    /** The point of the icon (0..1 of its width and height) that sits on the position. */
    public MarkerOptions anchor(float u, float v) {
        m_anchorU = u;
        m_anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        m_zIndex = zIndex;
        return this;
    }
}
