package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/** Stand-in for ChatKit's message. */
public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
