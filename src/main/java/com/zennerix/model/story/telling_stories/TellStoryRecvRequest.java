/*
 * Builds an incoming request from a raw server response without checking who the local user is. It
 * always reports not outgoing and shows the inviter as the account. Contributor, inviter, event
 * and story fields are copied unchanged into the mirror fields.
 */
package com.zennerix.model.story.telling_stories;

import com.zennerix.restapi.Responses;

public class TellStoryRecvRequest extends TellStoryRequest {
    private static final String TAG = TellStoryRecvRequest.class.getSimpleName();

    public boolean isOutgoing() { return false; }

    /**
     * This static method hides the base factory, so the caller chooses the direction by naming
     * this class. Unlike the sent variant, it reads permissions and data on the contributor
     * without null checks, so both must be present.
     */
    public static TellStoryRequest tellStoryRequestFromRaw(final Responses.TellStoryRequestRaw rawRequest)
    {
        TellStoryRecvRequest newTellStoryRequest = new TellStoryRecvRequest();

        newTellStoryRequest.account_id = rawRequest.inviter.account_fk;
        newTellStoryRequest.account_username = rawRequest.inviter.username;
        newTellStoryRequest.account_profile_pic = rawRequest.inviter.profile_pic;

        newTellStoryRequest.identifier = rawRequest.eventstory.id;
        newTellStoryRequest.raw_contributor_id = rawRequest.contributor.account_fk;
        newTellStoryRequest.raw_contributor_username = rawRequest.contributor.username;
        newTellStoryRequest.raw_contributor_profile_pic = rawRequest.contributor.profile_pic;
        newTellStoryRequest.raw_inviter_id = rawRequest.inviter.account_fk;
        newTellStoryRequest.raw_inviter_username = rawRequest.inviter.username;
        newTellStoryRequest.raw_inviter_profile_pic = rawRequest.inviter.profile_pic;
        newTellStoryRequest.event_name = rawRequest.event.name;
        newTellStoryRequest.event_id = rawRequest.event.id;
        // The contributor's invite date becomes the request date that getRequestDate returns.
        newTellStoryRequest.request_date = rawRequest.contributor.invite_date;
        newTellStoryRequest.role = rawRequest.contributor.permissions.role;
        newTellStoryRequest.commentary_type = rawRequest.contributor.permissions.commentary;
        newTellStoryRequest.message = rawRequest.contributor.data.message;
        newTellStoryRequest.storyContributorId = rawRequest.contributor.id;
        newTellStoryRequest.decline_date = rawRequest.contributor.decline_date;

        return newTellStoryRequest;
    }
}
