// Stand-in for the chat UI library, which no registry serves: one message of the list.
package com.example.chatlibrary.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
