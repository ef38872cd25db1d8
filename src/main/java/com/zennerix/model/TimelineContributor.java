/*
 * Contributor record filled from an event invitee or, when there is none, from a photo's uploader,
 * identified by its account id.
 */
package com.zennerix.model;

import com.zennerix.restapi.Responses;

public class TimelineContributor implements Responses.Identifiable {
    public String accountId;
    public String userName;
    public String firstName;
    public String lastName;
    public String profilePicUrl;

    public TimelineContributor(final Responses.EventInvitee eventInvitee, final PlotPhoto plotPhoto)
    {
        // The invitee wins when both are given; the photo path sets empty names and leaves
        // profilePicUrl null, and with both null every field stays null.
        if(eventInvitee != null)
        {
            this.accountId = eventInvitee.user_id;
            this.userName = eventInvitee.username;
            this.firstName = eventInvitee.first_name;
            this.lastName = eventInvitee.last_name;
            this.profilePicUrl = eventInvitee.profile_pic;
        }
        else if(plotPhoto != null)
        {
            this.accountId = plotPhoto.account_id;
            this.userName = plotPhoto.username;
            this.firstName = "";
            this.lastName = "";
        }
    }

    // Identifiable Interface

    @Override
    public String getId() {
        return accountId;
    }

    @Override
    public boolean includesIdentifier(final String identifier)
    {
        return getId().equals(identifier);
    }
}
