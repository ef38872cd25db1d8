// Stand-in for Google Maps' CameraPosition (play-services-maps; see GoogleMap): where the map looks.
// Tilt is not kept: the stand-in map is always seen from straight above.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private LatLng m_target;
        private float m_zoom;
        private float m_bearing;

        public Builder target(LatLng target) {
            m_target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            m_zoom = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            m_bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(m_target, m_zoom, m_bearing);
        }
    }
}
