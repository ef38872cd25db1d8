/*
 * Models a story attached to an event, read with Gson so that the JSON "id" key fills identifier.
 * The commentary entry in related_media decides the dictation type. dictationRelatedMedia picks
 * the first entry whose type contains "commentary", and getStoryDictationType maps that entry's
 * exact type to VIDEO or AUDIO.
 */
package com.zennerix.model.story;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.zennerix.Constants;
import com.zennerix.restapi.Responses;

import java.util.ArrayList;

public class EventStory implements Responses.Identifiable{
    private static final String TAG = EventStory.class.getSimpleName();

    public static class Photo {
        public String id;
        public String filename;
        public String type;
        public String base_url;
    }

    public static class Account {
        public String id;
        public String profile_pic;
        public String username;
    }

    public static class Event {
        public String id;
        public String name;
    }

    @SerializedName("id")
    public String identifier;
    public Photo photo;
    public ArrayList<Responses.RelatedMedia> related_media;
    public Account account;
    public Event event;


    public String getThumbPath() {
        if (photo != null && photo.base_url != null && photo.filename != null) {
            return photo.base_url + "/_small/" + photo.filename;
        } else {
            Log.e(TAG, "EventStory photo object not set");
        }
        // Returns an empty string, not null, when the photo or its URL parts are missing.
        return "";
    }

    @Override
    public String getId() {
        return identifier;
    }

    @Override
    public boolean includesIdentifier(String identifier) {
        // Compares through getId(), so identifier must be set before this is called.
        return getId().equals(identifier);
    }

    public Constants.StoryDictationType getStoryDictationType() {
        Responses.RelatedMedia commentaryMedia = dictationRelatedMedia();
        if(commentaryMedia !=null) {
            if(commentaryMedia.type.equals("video-commentary")) {
                return Constants.StoryDictationType.VIDEO;
            } else if(commentaryMedia.type.equals("audio-commentary")) {
                return Constants.StoryDictationType.AUDIO;
            } else {
                Log.e(Responses.BasePhoto.class.getSimpleName(), "ERROR: getStoryDictationType, has commentary media but of invalid type:" + commentaryMedia.type);
            }
        }
        return Constants.StoryDictationType.NONE;
    }

    public Responses.RelatedMedia dictationRelatedMedia() {
        // A null or empty related_media skips the loop and gives null, as does a list in which no
        // type contains "commentary".
        if (hasRelatedMedia()) {
            for (Responses.RelatedMedia relatedMedia : related_media) {
                if (relatedMedia.type != null && relatedMedia.type.contains("commentary")) {
                    return relatedMedia;
                }
            }
        }
        return null;
    }

    public boolean hasRelatedMedia() {
        return related_media != null && related_media.size() > 0;
    }
}
