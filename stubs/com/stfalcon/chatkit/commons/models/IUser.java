package com.stfalcon.chatkit.commons.models;

/** Stand-in for ChatKit's message author. */
public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
