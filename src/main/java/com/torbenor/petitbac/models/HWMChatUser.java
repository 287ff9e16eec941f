/*
 * Pairs a user with a flag telling whether it is the current user.
 */
package com.torbenor.petitbac.models;

public class HWMChatUser {
    public HWMUser parseUser;
    public boolean isCurrentUser;

    public HWMChatUser(HWMUser user, boolean isCurrentUser) {
        this.parseUser = user;
        this.isCurrentUser = isCurrentUser;
    }
}
