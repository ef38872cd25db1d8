package com.zennerix.activity.photos;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.zennerix.restapi.Responses;

import java.util.ArrayList;

/**
 * The crop list of an event story: the event's photos, which arrive as event photos rather than
 * device photos. Cropping, trimming and reordering work as in StoryCropPhotosFragment.
 */
public class StoryCropEventPhotosFragment extends StoryCropPhotosFragment {

    private static final String ARG_EVENT_JSON = "EVENT_JSON";

    public static PhotosFragment newInstance(final String eventJson, final String photosJson) {
        PhotosFragment f = new StoryCropEventPhotosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT_JSON, eventJson);
        args.putString(ARG_PHOTOS_JSON, photosJson);
        f.setArguments(args);
        return f;
    }

    @Override
    protected TypeToken getTypeTokenForPhotos() {
        return new TypeToken<ArrayList<Responses.EventPhoto>>(){};
    }
}
