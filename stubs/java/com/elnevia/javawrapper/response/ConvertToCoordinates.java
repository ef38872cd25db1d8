// Stand-in for the three-word-address wrapper's answer to three words (see ElneViaV3).
package com.elnevia.javawrapper.response;

import com.elnevia.javawrapper.request.Coordinates;

public class ConvertToCoordinates {
    private final Coordinates m_coordinates;

    public ConvertToCoordinates(Coordinates coordinates) {
        m_coordinates = coordinates;
    }

    /** Null when the words name no square. */
    public Coordinates getCoordinates() {
        return m_coordinates;
    }
}
