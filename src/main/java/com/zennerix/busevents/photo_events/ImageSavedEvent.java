/*
 * Bus message describing a saved image: file name, LatLng location, creation date, local save id
 * and two story-mode flags, each exposed by a getter and never changed after construction.
 */
package com.zennerix.busevents.photo_events;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class ImageSavedEvent {
    private final String m_filename;
    private LatLng m_location;
    private Date m_created;
    private String m_localSaveId;
    private boolean m_myStoryMode;
    private boolean m_hasMyStoryAudio;

    /**
     * The location parameter has the same name as its field, which is why that assignment uses
     * this; every argument is stored as given, null included.
     */
    public ImageSavedEvent(final String filename, final LatLng m_location, final Date created,
                           final String localSaveId, final boolean myStoryMode, final boolean hasMyStoryAudio) {
        m_filename = filename;
        this.m_location = m_location;
        this.m_created = created;
        this.m_localSaveId = localSaveId;
        this.m_myStoryMode = myStoryMode;
        this.m_hasMyStoryAudio = hasMyStoryAudio;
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

    public boolean hasMyStoryAudio() {
        return m_hasMyStoryAudio;
    }
}
