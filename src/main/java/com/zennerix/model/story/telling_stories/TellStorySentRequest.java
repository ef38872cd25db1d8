/*
 * Builds an outgoing request from a raw server response. It always reports outgoing and shows the
 * contributor, the person invited, as the account. Contributor, inviter, event and story fields
 * are copied into the mirror fields.
 */
package com.zennerix.model.story.telling_stories;

import com.zennerix.restapi.Responses;

public class TellStorySentRequest extends TellStoryRequest {
    private static final String TAG = TellStorySentRequest.class.getSimpleName();

    public boolean isOutgoing() { return true; }

    /**
     * This static method hides the base factory, so callers pick the sent direction by naming this
     * class.
     */
    public static TellStoryRequest tellStoryRequestFromRaw(final Responses.TellStoryRequestRaw rawRequest)
    {
        TellStorySentRequest newTellStoryRequest = new TellStorySentRequest();

        newTellStoryRequest.account_id = rawRequest.contributor.account_fk;
        newTellStoryRequest.account_username = rawRequest.contributor.username;
        newTellStoryRequest.account_profile_pic = rawRequest.contributor.profile_pic;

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
        // Missing permissions or data give empty strings for role, commentary type and message. An
        // empty commentary type then maps to NONE in getStoryDictationType.
        newTellStoryRequest.role = (rawRequest.contributor.permissions != null) ? rawRequest.contributor.permissions.role : "";
        newTellStoryRequest.commentary_type = (rawRequest.contributor.permissions != null) ? rawRequest.contributor.permissions.commentary : "";
        newTellStoryRequest.message = (rawRequest.contributor.data != null) ? rawRequest.contributor.data.message : "";
        newTellStoryRequest.storyContributorId = rawRequest.contributor.id;
        // A null decline date leaves the request counted as not declined by isDeclined.
        newTellStoryRequest.decline_date = rawRequest.contributor.decline_date;

        return newTellStoryRequest;
    }
}
