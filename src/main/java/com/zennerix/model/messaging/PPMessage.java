/*
 * Carries one chat message's fields, including sender, remote party, read and local flags, and two
 * Firestore location strings, with no behaviour of its own.
 */
package com.zennerix.model.messaging;

import java.util.Date;

public class PPMessage {
    public String identifier;
    public Date date;
    public String senderName;
    public String senderId;
    public String text;
    public String remoteUserIdentifier;
    public String remoteUserName;
    public boolean isLocal;
    public boolean isRead;

    public String firestoreMessageRoomKey;
    public String firestoreMessagePathId;

    /**
     * Leaves every field null or false so values can be assigned afterwards.
     */
    public PPMessage() {
    }

    /**
     * Takes the path id before the room key, the reverse of the field declaration order, so
     * arguments must follow this parameter list.
     */
    public PPMessage(String identifier,
                     Date date,
                     String senderName,
                     String senderId,
                     String text,
                     String remoteUserIdentifier,
                     String remoteUserName,
                     boolean isLocal,
                     boolean isRead,
                     String firestoreMessagePathId,
                     String firestoreMessageRoomKey) {
        this.identifier = identifier;
        this.date = date;
        this.senderName = senderName;
        this.senderId = senderId;
        this.text = text;
        this.remoteUserIdentifier = remoteUserIdentifier;
        this.remoteUserName = remoteUserName;
        this.isLocal = isLocal;
        this.isRead = isRead;

        this.firestoreMessagePathId = firestoreMessagePathId;
        this.firestoreMessageRoomKey = firestoreMessageRoomKey;
    }
}
