/*
 * Person entry for an add-friend list, built either from a server response or from a device
 * contact and tagged by personType to match. Beyond Person it holds whether the user is followed
 * and whether a follow request is under way.
 */
package com.zennerix.model.common;

import com.zennerix.restapi.Responses;

public class AddFriendPerson extends Person
{
    public static enum AddFriendPersonType
    {
        ZenneRixUser, LocalContact
    }

    /**
     * Always typed ZenneRixUser. Its follow state comes from the server response.
     */
    public static AddFriendPerson addFriendPersonWithAddFriendResponse(final Responses.AddFriendPersonResponse addFriendPersonResponse)
    {
        AddFriendPerson addFriendPerson = new AddFriendPerson();
        addFriendPerson.userId = addFriendPersonResponse.id;
        addFriendPerson.username = addFriendPersonResponse.username;
        addFriendPerson.firstName = addFriendPersonResponse.first_name;
        addFriendPerson.lastName = addFriendPersonResponse.last_name;
        addFriendPerson.profilePicUrl = addFriendPersonResponse.profile_pic;
        addFriendPerson.isFollowed = addFriendPersonResponse.isFollowed();
        addFriendPerson.personType = AddFriendPersonType.ZenneRixUser;
        return addFriendPerson;
    }

    /**
     * Always typed LocalContact, with isFollowed left false; the username is also the source of
     * the first and last names.
     */
    public static AddFriendPerson addFriendPersonWithLocalContactInfo(final String userId,
                                                                      final String username,
                                                                      final String phoneNumber,
                                                                      final String emailAddress,
                                                                      final String profilePicUrl)
    {
        AddFriendPerson addFriendPerson = new AddFriendPerson();
        addFriendPerson.userId = userId;

        // The name splits at the first space: "Ann Mary Lee" gives first "Ann" and last "Mary
        // Lee", a name with no space goes wholly into the first name, and a null username leaves
        // both names empty.
        String[] nameComponents = {"",""};
        if(username != null && username.contains(" "))
        {
            nameComponents[0] = username.substring(0, username.indexOf(" "));
            nameComponents[1] = username.substring(nameComponents[0].length() + 1);
        }
        else if(username != null)
        {
            nameComponents[0] = username;
        }

        addFriendPerson.username = username;
        addFriendPerson.firstName = nameComponents[0];
        addFriendPerson.lastName = nameComponents[1];
        addFriendPerson.phone = phoneNumber;
        addFriendPerson.email = emailAddress;
        addFriendPerson.personType = AddFriendPersonType.LocalContact;
        addFriendPerson.profilePicUrl = profilePicUrl;

        return addFriendPerson;
    }

    // VARIABLES
    public boolean isFollowed;
    /**
     * Neither factory sets this flag, so every instance starts with it false.
     */
    public boolean currentlyPerformingFollowCall;
    public AddFriendPersonType personType;
}
