// Stand-in for the three-word-address wrapper's coordinates (see ElneViaV3).
package com.elnevia.javawrapper.request;

public class Coordinates {
    private final double m_lat;
    private final double m_lng;

    public Coordinates(double lat, double lng) {
        m_lat = lat;
        m_lng = lng;
    }

    public double getLat() {
        return m_lat;
    }

    public double getLng() {
        return m_lng;
    }
}
