/*
 * Holds one story-telling request as flat public fields, which the subclass factories fill. From
 * those fields it derives the flags and decoded strings that the group filter reads. Integer
 * fields act as booleans, where any nonzero value means true, and a non-null decline date means
 * declined.
 */
package com.zennerix.model.story.telling_stories;

import android.text.TextUtils;

import com.zennerix.Constants;
import com.zennerix.restapi.Responses;
import com.zennerix.util.PPTextUtils;

import java.util.Date;

public class TellStoryRequest extends TellStoryRequestBase {
    // account_username/account_id/account_profile_pic represents the user you are inviting (if outgoing)
    //    or the inviter (if incoming)
    public String      account_id;
    public String      account_username;
    public String      account_profile_pic;

    public String      raw_contributor_id;         // Mirrors raw data from json
    public String      raw_contributor_username;
    public String      raw_contributor_profile_pic;
    public String      raw_inviter_id;
    public String      raw_inviter_username;
    public String      raw_inviter_profile_pic;

    public int         can_repost;
    public int         completed;
    public Date        decline_date;
    public String      event_name;
    public String      event_id;
    public int         expired;
    public int         is_influencer;
    public String      message;
    public int         viewed_count;
    public String      storyContributorId;

    /**
     * The match on commentary_type is case-sensitive: "video" gives VIDEO and "audio" gives AUDIO,
     * while null, empty, "Video" or any other value gives NONE.
     */
    public Constants.StoryDictationType getStoryDictationType() {
        if (!TextUtils.isEmpty(commentary_type)) {
            if (commentary_type.equals("video")) return Constants.StoryDictationType.VIDEO;
            else if (commentary_type.equals("audio")) return Constants.StoryDictationType.AUDIO;
        }
        return Constants.StoryDictationType.NONE;
    }
    public String      commentary_type; // If audio or video commentary is requested or not
    public boolean isCompleted() { return completed != 0; }
    public boolean isDeclined() { return decline_date != null; }
    public boolean isExpired() { return expired != 0; }
    public boolean isInfluencer() { return is_influencer != 0; }
    public int getViewedCount() { return viewed_count; };

    public boolean     canRepost() { return can_repost != 0; }

    public String      role;

    public Date        request_date;
    public Date        getRequestDate() { return request_date; }

    /**
     * A null username yields an empty string rather than null, so callers such as the group filter
     * can lowercase the result without a null check.
     */
    public String      decodedUsername() {
        return (account_username != null) ? PPTextUtils.decodeUTF8EncodedString(account_username) : "";
    }
    public String      decodedEventname() {
        return (event_name != null) ? PPTextUtils.decodeUTF8EncodedString(event_name) : "";
    }

    /**
     * This base factory returns null. Subclasses declare static methods with the same signature
     * that hide it, so which factory runs depends on the class named at the call.
     */
    public static TellStoryRequest tellStoryRequestFromRaw(final Responses.TellStoryRequestRaw rawRequest)
    { return null; }

    @Override
    public boolean isOutgoing() { return false; }
}
