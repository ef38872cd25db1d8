// Stand-in for Google Maps' UiSettings (play-services-maps; see GoogleMap). The stand-in map draws no
// controls; the gesture setting decides whether it pans and zooms by touch.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean m_zoomControlsEnabled;
    private boolean m_myLocationButtonEnabled = true;
    private boolean m_gesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        m_zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return m_zoomControlsEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        m_myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return m_myLocationButtonEnabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        m_gesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return m_gesturesEnabled;
    }

    public boolean isZoomGesturesEnabled() {
        return m_gesturesEnabled;
    }
}
