// Stand-in for Google Maps' LatLngBounds (play-services-maps; see GoogleMap): the box from southwest to
// northeast; the builder takes the smallest box holding the points, crossing the 180th meridian when
// that is narrower.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * This stub takes the two corners as given and never checks them, while the library's
     * constructor throws IllegalArgumentException when the southwest latitude lies north of the
     * northeast latitude.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                west <= east ? (west + east) / 2 : (west + east + 360) / 2);
    }

    public static final class Builder {
        private double m_south = Double.POSITIVE_INFINITY;
        private double m_north = Double.NEGATIVE_INFINITY;
        private double m_west = Double.NaN;
        private double m_east = Double.NaN;

        public Builder include(LatLng point) {
            m_south = Math.min(m_south, point.latitude);
            m_north = Math.max(m_north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(m_west)) {
                m_west = lng;
                m_east = lng;
            } else if (!contains(lng)) {
                // widen towards the side that needs less
                if (((m_west - lng) + 360) % 360 < ((lng - m_east) + 360) % 360) {
                    m_west = lng;
                } else {
                    m_east = lng;
                }
            }
            return this;
        }

        private boolean contains(double lng) {
            return m_west <= m_east ? m_west <= lng && lng <= m_east : m_west <= lng || lng <= m_east;
        }

        public LatLngBounds build() {
            if (Double.isNaN(m_west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(m_south, m_west), new LatLng(m_north, m_east));
        }
    }
}
