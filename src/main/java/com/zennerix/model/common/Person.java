/*
 * Person record shared across the app, created from JSON or by factories that copy a different
 * subset of fields from each server response type; fields a factory does not copy stay null. Names
 * and places are read through decoded getters that return "" for null or empty values. Sorting
 * orders by lowercased decoded first name, then last name, and equality, hashing and Identifiable
 * lookup all rest on userId.
 */
package com.zennerix.model.common;

import android.text.TextUtils;

import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.util.common.SortUtil;

import java.util.Date;

public class Person implements SortUtil.FullNameSortable, Responses.Identifiable
{
    // VARIABLES

    public String  firstName;
    public String  lastName;
    public String  userId;
    public String  username;
    public String  city;
    public String  state;
    public String  phone;
    public String  email;
    public String  profilePicUrl;
    public String  facebookId;
    public String  googlePlusId;
    public String  amazonId;
    public String  afId;
    public Date    created;

    // FACTORY METHODS

    public static Person personFromJson(final String json)
    {
        // Null or empty JSON returns null rather than an empty Person.
        return TextUtils.isEmpty(json) ? null : GsonUtil.fromJson(json, Person.class);
    }

    public static Person personWithInvitee(final Responses.EventInvitee eventInvitee)
    {
        Person person = new Person();
        person.userId = eventInvitee.user_id;
        person.username = eventInvitee.username;
        person.firstName = eventInvitee.first_name;
        person.lastName = eventInvitee.last_name;
        person.profilePicUrl = eventInvitee.profile_pic;
        return person;
    }

    public static Person personWithUserAccount(final Responses.Account account)
    {
        Person person = new Person();
        person.userId = account.id;
        person.username = account.username;
        person.firstName = account.first_name;
        person.lastName = account.last_name;
        person.profilePicUrl = account.profile_pic;
        person.city = account.city;
        person.email = account.email;
        return person;
    }

    public static Person personWithProfile(final Responses.Profile profile)
    {
        Person person = new Person();
        person.userId = profile.id;
        person.username = profile.username;
        person.firstName = profile.first_name;
        person.lastName = profile.last_name;
        person.profilePicUrl = profile.profile_pic;
        person.city = profile.city;
        return person;
    }

    public static Person personWithIdOnly(final String userId)
    {
        Person person = new Person();
        person.userId = userId;
        return person;
    }

    public static Person personWithIdUsername(final String userId, final String username)
    {
        Person person = new Person();
        person.userId = userId;
        person.username = username;
        return person;
    }

    public static Person personFromFollowedUser(final Responses.FollowedUser followedUser)
    {
        Person person = new Person();
        person.userId = followedUser.id;
        person.username = followedUser.username;
        person.firstName = followedUser.first_name;
        person.lastName = followedUser.last_name;
        person.profilePicUrl = followedUser.profile_pic;
        // Here city is set to "" instead of staying null; the decoded getters treat both the same.
        person.city = "";
        person.email = followedUser.email;
        return person;
    }

    public static Person personFromBlockedUser(final Responses.BlockedUser blockedUser)
    {
        Person person = new Person();
        // The id comes from account_fk and the names are blank, so fullName returns a single
        // space.
        person.userId = blockedUser.account_fk;
        person.username = blockedUser.username;
        person.firstName = "";
        person.lastName = "";
        person.profilePicUrl = blockedUser.profile_pic;
        person.city = "";
        person.email = "";
        person.created = blockedUser.created;
        return person;
    }

    public static Person personFromFollowedAccount(final Responses.FollowedAccount followedAccount)
    {
        Person person = new Person();
        person.userId = followedAccount.id;
        person.username = followedAccount.username;
        person.firstName = followedAccount.first_name;
        person.lastName = followedAccount.last_name;
        person.profilePicUrl = followedAccount.profile_pic;
        person.city = "";
        person.email = followedAccount.email;
        return person;
    }

    // COMPARATOR

    public int compareWithPerson(final Person other)
    {
        final String myFirstName = sortableFirstName();
        final String myLastName = sortableLastName();

        final String theirFirstName = other.sortableFirstName();
        final String theirLastName = other.sortableLastName();

        // Ties on first name fall to last name: "ann lee" against "ann moe" compares "lee" with
        // "moe" and returns a negative value. Both sides use lowercased decoded names, so names
        // differing only in case give 0.
        return myFirstName.equals(theirFirstName) ? myLastName.compareTo(theirLastName)
                : myFirstName.compareTo(theirFirstName);
    }

    // GETTER METHODS

    public String fullName()
    {
        // A missing part still leaves the space, so a first name "Ann" alone gives "Ann ".
        return String.format("%s %s", decodedFirstName(), decodedLastName());
    }

    // FullNameSortable Interface

    @Override
    public String sortableFirstName()
    {
        // toLowerCase uses the default locale.
        return decodedFirstName().toLowerCase();
    }

    @Override
    public String sortableLastName()
    {
        return decodedLastName().toLowerCase();
    }

    // OBJECT Class Methods

    @Override
    public int hashCode()
    {
        // userId must be a decimal string within int range, otherwise Integer.parseInt throws
        // NumberFormatException; null or empty ids hash to 0. Persons equal by userId thus share a
        // hash code.
        return !TextUtils.isEmpty(userId) ? Integer.parseInt(userId) : 0;
    }

    @Override
    public boolean equals(final Object other)
    {
        // Two persons whose userId is null or empty are never equal, and a bare String is also
        // accepted and compared with userId.
        if (other instanceof Person)
        {
            Person that = (Person) other;
            return !TextUtils.isEmpty(that.userId) && !TextUtils.isEmpty(this.userId)
                    && this.userId.equals(that.userId);
        }
        else if (other instanceof String)
        {
            return !TextUtils.isEmpty(this.userId) && this.userId.equals(other);
        }
        return false;
    }

    // Identifiable Interface

    @Override
    public String getId()
    {
        return userId;
    }

    @Override
    public boolean includesIdentifier(final String identifier)
    {
        // Matches only on exact, case-sensitive equality with userId, which must be non-null here.
        return getId().equals(identifier);
    }

    // DECODED GETTER METHODS

    public String decodedUsername()
    {
        // Each decoded getter returns "" for a null or empty field and otherwise passes the stored
        // text through PPTextUtils.decodeUTF8EncodedString.
        return !TextUtils.isEmpty(username) ? PPTextUtils.decodeUTF8EncodedString(username) : "";
    }

    public String decodedFirstName()
    {
        return !TextUtils.isEmpty(firstName) ? PPTextUtils.decodeUTF8EncodedString(firstName) : "";
    }

    public String decodedLastName()
    {
        return !TextUtils.isEmpty(lastName) ? PPTextUtils.decodeUTF8EncodedString(lastName) : "";
    }

    public String decodedCity()
    {
        return !TextUtils.isEmpty(city) ? PPTextUtils.decodeUTF8EncodedString(city) : "";
    }

    public String decodedState()
    {
        return !TextUtils.isEmpty(state) ? PPTextUtils.decodeUTF8EncodedString(state) : "";
    }
}
