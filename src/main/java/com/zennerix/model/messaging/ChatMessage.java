/*
 * Adapts a stored message to the chat library's message interface, taking the sender's display
 * name and avatar from the signed-in account for local messages or from the attached remote person
 * otherwise. The user object is built on the first getUser call and reused until resetIUser clears
 * it.
 */
package com.zennerix.model.messaging;

import com.example.chatlibrary.commons.models.IMessage;
import com.example.chatlibrary.commons.models.IUser;
import com.zennerix.UserData;
import com.zennerix.model.common.Person;
import com.zennerix.restapi.Responses;

import java.util.Date;

public class ChatMessage implements IMessage {
    public static class IUserDetails implements IUser {
        public String userId;

        // User details shown by the chat library.
        public String name;
        public String profilePicUrl;

        @Override
        public String getId() {
            return userId;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return profilePicUrl;
        }
    }

    public PPMessage message;

    public Person remoteUser;   // Will be null if local message.

    /**
     * Transient so serializers skip this cache; getUser rebuilds it from message and remoteUser.
     */
    private transient IUserDetails m_iUserDetails;

    @Override
    public String getId() {
        // Returns the sender's id, not the message identifier, and an empty string when no message
        // is attached.
        return message != null ? message.senderId : "";
    }

    @Override
    public String getText() {
        return message != null ? message.text : "";
    }

    @Override
    public IUser getUser() {
        if (m_iUserDetails == null) {
            m_iUserDetails = new IUserDetails();
            m_iUserDetails.userId = message.senderId;

            // For a local message with no stored account, name and avatar stay null.
            if (message.isLocal) {
                Responses.Account userAccount = UserData.getUserAccount();
                if (userAccount != null) {
                    Person person = Person.personWithUserAccount(userAccount);
                    m_iUserDetails.name = person.fullName();
                    m_iUserDetails.profilePicUrl = person.profilePicUrl;
                }
            } else {
                m_iUserDetails.name = remoteUser.fullName();
                m_iUserDetails.profilePicUrl = remoteUser.profilePicUrl;
            }
        }

        return m_iUserDetails;
    }

    @Override
    public Date getCreatedAt() {
        return message != null ? message.date : null;
    }

    /**
     * Call after changing message or remoteUser so the next getUser reflects them.
     */
    public void resetIUser() {
        m_iUserDetails = null;
    }
}
