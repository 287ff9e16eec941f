package com.torbenor.petitbac.models;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.Date;

/**
 * Adapts a chat entry to ChatKit's IMessage interface.
 */
public class HWMChatMessage implements IMessage {
    private String chatMessageId;
    private String message;
    private Date date;
    private HWMChatUser user;

    public HWMChatMessage(String chatMessageId, HWMChatUser user, String message, Date date) {
        this.chatMessageId = chatMessageId;
        this.user = user;
        this.message = message;
        this.date = date;
    }

    @Override
    public String getId() {
        return chatMessageId;
    }

    @Override
    public String getText() {
        return message;
    }

    /**
     * Returns a new IUser on each call. It reads ID and first name from the wrapped user when
     * asked; its avatar is the user's objectId, which the chat's image loader looks up.
     */
    @Override
    public IUser getUser() {
        return new IUser() {
            @Override
            public String getId() {
                return user.parseUser.getObjectId();
            }

            @Override
            public String getName() {
                return user.parseUser.getString("firstName");
            }

            @Override
            public String getAvatar() {
                return user.parseUser.getObjectId();
            }
        };
    }

    @Override
    public Date getCreatedAt() {
        return date;
    }
}
