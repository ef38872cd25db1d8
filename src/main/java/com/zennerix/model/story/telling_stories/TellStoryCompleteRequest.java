/*
 * Builds a request from a raw server response and works out its direction from who the local user
 * is. If the local user's id equals the inviter's account key, the request is outgoing and the
 * shown account is the contributor. Otherwise it is incoming and the shown account is the inviter.
 * All other fields copy the raw contributor, inviter, event and story data as they are.
 */
package com.zennerix.model.story.telling_stories;

import com.zennerix.UserData;
import com.zennerix.restapi.Responses;

public class TellStoryCompleteRequest extends TellStoryRequest {
    private static final String TAG = TellStoryCompleteRequest.class.getSimpleName();

    private boolean outgoing;

    public boolean isOutgoing() { return outgoing; }

    /**
     * This static method hides the base factory of the same signature, so callers pick this
     * variant by naming the class. It reads contributor.permissions and contributor.data without
     * null checks, so both must be present in the raw request.
     */
    public static TellStoryRequest tellStoryRequestFromRaw(final Responses.TellStoryRequestRaw rawRequest)
    {
        TellStoryCompleteRequest newTellStoryRequest = new TellStoryCompleteRequest();

        // Outgoing when the local user is the inviter
        newTellStoryRequest.outgoing = UserData.getLocalUserId().equals(rawRequest.inviter.account_fk);
        // For example, a local id "42" with inviter account_fk "42" gives outgoing true, and
        // account_username becomes the contributor's username.
        if (newTellStoryRequest.outgoing)
        {
            newTellStoryRequest.account_id = rawRequest.contributor.account_fk;
            newTellStoryRequest.account_username = rawRequest.contributor.username;
            newTellStoryRequest.account_profile_pic = rawRequest.contributor.profile_pic;
        }
        else {
            newTellStoryRequest.account_id = rawRequest.inviter.account_fk;
            newTellStoryRequest.account_username = rawRequest.inviter.username;
            newTellStoryRequest.account_profile_pic = rawRequest.inviter.profile_pic;
        }

        newTellStoryRequest.identifier = rawRequest.eventstory.id;
        newTellStoryRequest.raw_contributor_id = rawRequest.contributor.account_fk;
        newTellStoryRequest.raw_contributor_username = rawRequest.contributor.username;
        newTellStoryRequest.raw_contributor_profile_pic = rawRequest.contributor.profile_pic;
        newTellStoryRequest.raw_inviter_id = rawRequest.inviter.account_fk;
        newTellStoryRequest.raw_inviter_username = rawRequest.inviter.username;
        newTellStoryRequest.raw_inviter_profile_pic = rawRequest.inviter.profile_pic;
        newTellStoryRequest.event_name = rawRequest.event.name;
        newTellStoryRequest.event_id = rawRequest.event.id;
        newTellStoryRequest.request_date = rawRequest.contributor.invite_date;
        newTellStoryRequest.role = rawRequest.contributor.permissions.role;
        newTellStoryRequest.commentary_type = rawRequest.contributor.permissions.commentary;
        newTellStoryRequest.message = rawRequest.contributor.data.message;
        newTellStoryRequest.storyContributorId = rawRequest.contributor.id;
        newTellStoryRequest.decline_date = rawRequest.contributor.decline_date;

        return newTellStoryRequest;
    }
}
