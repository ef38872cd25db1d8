/*
 * Event record with guest and contribution counts and a photo list, identified by its id, with
 * photo lookup by id.
 */
package com.zennerix.model;

import com.zennerix.restapi.Responses;

import java.util.HashMap;
import java.util.List;

public class PlotEvent implements Responses.Identifiable {
    public String id;
    public String name;
    public int guest_count;
    public int contributor_count;
    public int friended_count;
    public int following_count;
    public int photo_count;
    public List<PlotPhoto> photos;

    public HashMap<String, PlotPhoto> photosMap;

    @Override
    public String getId() {
        return id;
    }

    // Identifiable Interface

    @Override
    public boolean includesIdentifier(final String identifier)
    {
        return getId().equals(identifier);
    }

    public PlotPhoto getPlotPhotoForId(final String identifier)
    {
        // lookups go through a map built from the photos list
        // populate the map (if needed):
        if(photosMap == null)
        {
            // The map is built once from photos on the first lookup and reused; photos added to
            // the list afterwards are not found, and duplicate ids keep the last one. photos must
            // be non-null on that first call.
            photosMap = new HashMap<>();
            for(PlotPhoto plotPhoto : photos)
            {
                photosMap.put(plotPhoto.id, plotPhoto);
            }
        }

        return photosMap.get(identifier);
    }
}
