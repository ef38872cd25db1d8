// Stand-in for Google Maps' CameraUpdate (play-services-maps; see GoogleMap): a camera move, worked
// out from the map's projection when it is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.Function;

public final class CameraUpdate {
    final Function<Projection, CameraPosition> m_move;

    CameraUpdate(Function<Projection, CameraPosition> move) {
        m_move = move;
    }
}
