/*
 * Models a contributor's story invitation as nested data hanging off the single eventstory field:
 * the inviting account, the event with its cover, and the contributor with permissions. From that
 * data it derives a thumbnail path, an identifier and the kind of commentary the contributor may
 * add. Each accessor walks the nested chain with null checks. When a link is missing it falls back
 * to an empty string or to NONE instead of failing.
 */
package com.zennerix.model.story;

import android.text.TextUtils;
import android.util.Log;

import com.zennerix.Constants;
import com.zennerix.restapi.Responses;

import java.util.Date;

public class ContributorStory implements Responses.Identifiable {
    private static final String TAG = ContributorStory.class.getSimpleName();

    public static class EventStory {

        public String id;
        public String status;
        public EventStoryAccount account;
        public Event event;
        public Contributor contributor;

        public static class EventStoryAccount {
            public String id;
            public String username;
            public String profile_pic;
        }

        public static class Event {
            public String id;
            public String name;
            public EventCover cover;
        }

        public static class EventCover {

            public String base_url;
            public String filename;
            public String crop;
            public Crop cropObject;
            /**
             * The crop corners are package-private, so only code in this package reads them
             * directly.
             */
            public static class Crop {
                float x1;
                float x2;
                float y1;
                float y2;
            }
        }
    }

    public static class Contributor {

        public Date invited;
        public String accepted;
        public ContributorPermissions permissions;
        public ContributorData data;
        public ContributorAccount account;

        public static class ContributorAccount {
            public String id;
        }

        public static class ContributorData {
            public String message;
        }

        public static class ContributorPermissions {
            public String commentary;
            public String role;
        }
    }

    public EventStory eventstory;


    public String getThumbPath() {
        if (eventstory != null && eventstory.event != null && eventstory.event.cover != null &&
                eventstory.event.cover.base_url != null && eventstory.event.cover.filename != null) {
            // Builds the small-size URL, e.g. base_url "b" and filename "c.jpg" give
            // "b/_small/c.jpg".
            return eventstory.event.cover.base_url + "/_small/" + eventstory.event.cover.filename;
        } else {
            Log.e(TAG, "EventStory photo object not set");
        }
        // Missing data yields an empty string rather than null, after the error above is logged.
        return "";
    }

    @Override
    public String getId() {
        // The empty-string fallback applies only when eventstory is null, so a present eventstory
        // with a null id still returns null.
        return (eventstory != null ? eventstory.id : "");
    }

    @Override
    public boolean includesIdentifier(String identifier) {
        // The null check covers an eventstory whose id is null, and an empty id matches only an
        // empty identifier.
        return getId() != null && getId().equals(identifier);
    }

    public Constants.StoryDictationType getStoryDictationType() {
        if(eventstory !=null && eventstory.contributor !=null && eventstory.contributor.permissions !=null
                && !TextUtils.isEmpty(eventstory.contributor.permissions.commentary)) {
            // Commentary is matched exactly and case-sensitively: "video" maps to VIDEO and
            // "audio" to AUDIO. Any other non-empty value, such as "Video", falls through to NONE,
            // as do empty or missing permissions.
            if(eventstory.contributor.permissions.commentary.equals("video")) {
                return Constants.StoryDictationType.VIDEO;
            } else if(eventstory.contributor.permissions.commentary.equals("audio")) {
                return Constants.StoryDictationType.AUDIO;
            }
        }
        return Constants.StoryDictationType.NONE;
    }
}
