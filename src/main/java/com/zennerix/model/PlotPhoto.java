/*
 * Media item record that builds image URLs per size and a video URL, and classifies itself as
 * photo, video or story from its type string.
 */
package com.zennerix.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.zennerix.Constants;
import com.zennerix.restapi.Responses;

import java.util.Date;
import java.util.List;

public class PlotPhoto {
    public String id;
    public String account_id;
    public String username;
    public String base_url;
    public String filename;
    public String type;
    public List<Responses.RelatedMedia> related_media;
    public Date photo_created;

    /**
     * Gson reads the JSON keys "long" and "lat" into longitude and latitude.
     */
    @SerializedName("long")
    public double longitude;
    @SerializedName("lat")
    public double latitude;

    public boolean account_is_followed;
    public boolean account_is_friend;

    // full media url for the given size
    public String getFullUrl(final Responses.PhotoSize photoSize) {
        // The size path is picked by the enum's ordinal, so Constants.SIZE_PATHS must list paths
        // in PhotoSize declaration order; base "b" and file "f.jpg" give "b/<size path>/f.jpg".
        return base_url + "/" + Constants.SIZE_PATHS[photoSize.ordinal()] + "/" + filename;
    }

    // get full video url for photo
    public String getFullVideoUrl(){
        // Requires related media, since videoRelativeMedia returns null when there is none.
        return videoRelativeMedia().url;
    }

    // determine if media is video or photo
    public boolean isVideo() {
        // Stories count as videos too.
        return (type != null && type.equals("event-video")) || isStory();
    }

    public boolean isStory() {
        return type != null && type.equals("event-story");
    }

    // returns the first related media, or null if unavailable
    public Responses.RelatedMedia firstRelatedMedia() {
        return hasRelatedMedia() ? related_media.get(0) : null;
    }


    // returns related media for video items that have it
    public Responses.RelatedMedia videoRelativeMedia() {
        // Returns the first entry typed "video-video"; failing that it logs and falls back to the
        // first entry, or to null when the list is null or empty.
        if (hasRelatedMedia()) {
            for (int i = 0; i < related_media.size(); i++) {
                Responses.RelatedMedia relatedMedia = related_media.get(i);
                if (relatedMedia != null && relatedMedia.type.equals("video-video")) {
                    return relatedMedia;
                }
            }
        }

        Log.e("PlotPhoto", "ERROR, video item with specific type not specified");
        return hasRelatedMedia() ? related_media.get(0) : null;
    }

    public boolean hasRelatedMedia() {
        return related_media != null && related_media.size() > 0;
    }
}
