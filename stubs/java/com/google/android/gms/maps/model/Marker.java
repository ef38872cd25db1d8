// Stand-in for Google Maps' Marker (play-services-maps; see GoogleMap): a marker on the map, made by
// GoogleMap.addMarker from a copy of its options.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng m_position;
    private String m_title;
    private final BitmapDescriptor m_icon;
    private final float m_anchorU;
    private final float m_anchorV;
    private final float m_zIndex;
    private final Runnable m_remover;

    /** remover takes the marker off its map. */
    public Marker(MarkerOptions options, Runnable remover) {
        m_position = options.m_position;
        m_title = options.m_title;
        m_icon = options.m_icon;
        m_anchorU = options.m_anchorU;
        m_anchorV = options.m_anchorV;
        m_zIndex = options.m_zIndex;
        m_remover = remover;
    }

    public LatLng getPosition() {
        return m_position;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public BitmapDescriptor getIcon() {
        return m_icon;
    }

    public float getAnchorU() {
        return m_anchorU;
    }

    public float getAnchorV() {
        return m_anchorV;
    }

    public float getZIndex() {
        return m_zIndex;
    }

    public void remove() {
        m_remover.run();
    }
}
