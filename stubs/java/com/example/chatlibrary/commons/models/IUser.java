// Stand-in for the chat UI library, which no registry serves: the author of a message.
package com.example.chatlibrary.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
