/*
 * Models a photo or video posted to a user's own story as a CommonPhoto. Both video status and the
 * video URL come from related_media. videoRelativeMedia looks for the first "video-video" or
 * "mystory-video" entry, and isVideo and getFullVideoUrl both build on its result.
 */
package com.zennerix.model.story;

import android.util.Log;

import com.zennerix.Constants;
import com.zennerix.restapi.Responses;

import java.util.ArrayList;

public class MyStoryPhoto  extends Responses.CommonPhoto {
    public MyStoryPhoto() {

    }

    public String base_url;
    public String filename;
    public String username;
    public String account_id;
    public String profile_pic;
    public String type; //TODO enum " ( photo, video)"
    public ArrayList<Responses.RelatedMedia> related_media;

    public Responses.RelatedMedia videoRelativeMedia() {
        if (hasRelatedMedia()) {
            for (int i = 0; i < related_media.size(); i++) {
                Responses.RelatedMedia rm = related_media.get(i);
                if(rm != null && (rm.type.equals("video-video") || rm.type.equals("mystory-video"))) {
                    return rm;
                }
            }
        }
        // This is reached only when no entry has a video type, and then the first related entry is
        // returned as a fallback, or null when the list is empty.
        Log.e("PlotPhoto", "ERROR, video item with specific type not specified");
        return  (hasRelatedMedia() ? related_media.get(0) : null );
    }

    public boolean hasRelatedMedia() {
        return related_media != null && related_media.size() > 0;
    }

    @Override
    public boolean isVideo() {

        Responses.RelatedMedia videoRelativeMedia = videoRelativeMedia();

        // The type is checked again because the fallback entry may be of another kind, which makes
        // the result false.
        if(videoRelativeMedia != null && (videoRelativeMedia.type.equals("video-video") || videoRelativeMedia.type.equals("mystory-video"))) {
            return true;
        }
        return false;
    }

    /**
     * The PhotoSize ordinal indexes Constants.SIZE_PATHS, so that array's order must match the
     * enum's declaration order.
     */
    @Override
    public String getFullUrl(Responses.PhotoSize ps) {
        // base url, size path and filename
        return this.base_url + "/" + Constants.SIZE_PATHS[ps.ordinal()] + "/" + this.filename;
    }

    @Override
    public String getFullVideoUrl() {
        Responses.RelatedMedia videoRelativeMedia = videoRelativeMedia();
        // An empty string stands in for a missing entry, while a fallback non-video entry still
        // supplies its url.
        return videoRelativeMedia != null ? videoRelativeMedia.url : "";
    }
}
