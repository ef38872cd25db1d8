// Stand-in for Google Maps' SupportMapFragment (play-services-maps), whose map Play services renders and
// Robolectric has none: a fragment whose view is the stand-in GoogleMap's view; getMapAsync hands the
// map over at once.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap m_map;

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(getMap());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getMap().m_view;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private GoogleMap getMap() {
        if (m_map == null) {
            m_map = new GoogleMap(requireContext());
        }
        return m_map;
    }
}
