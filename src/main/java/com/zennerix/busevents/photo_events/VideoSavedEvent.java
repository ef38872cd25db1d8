/*
 * Bus message describing a saved video: file name, LatLng location, creation date, local save id,
 * geofilter data and a story-mode flag, each read through a getter.
 */
package com.zennerix.busevents.photo_events;

import com.google.android.gms.maps.model.LatLng;
import com.zennerix.model.geofilter.GeofilterApplyData;

import java.util.Date;

public class VideoSavedEvent {
    private final String m_filename;
    private LatLng m_location;
    private Date m_created;
    private String m_localSaveId;
    private boolean m_myStoryMode;
    private GeofilterApplyData m_geofilterEmbedData;

    /**
     * Unlike ImageSavedEvent, the geofilter data comes before the boolean here, so arguments moved
     * between the two constructors must be reordered; the location parameter reuses its field's
     * name, hence this, and values are kept as given.
     */
    public VideoSavedEvent(final String filename, final LatLng m_location, final Date created,
                           final String localSaveId, final GeofilterApplyData geofilterEmbedData,
                           final boolean myStoryMode) {
        this.m_filename = filename;
        this.m_location = m_location;
        this.m_created = created;
        this.m_localSaveId = localSaveId;
        this.m_myStoryMode = myStoryMode;
        this.m_geofilterEmbedData = geofilterEmbedData;
    }

    public String getFilename() {
        return m_filename;
    }

    public LatLng getLocation() {
        return m_location;
    }

    public Date getCreated() {
        return m_created;
    }

    public String getLocalSaveId() {
        return m_localSaveId;
    }

    public boolean isMyStoryMode() {
        return m_myStoryMode;
    }

    public GeofilterApplyData getGeofilterEmbedData() {
        return m_geofilterEmbedData;
    }
}
