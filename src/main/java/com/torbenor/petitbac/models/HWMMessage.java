/*
 * Models a chat message stored as a Parse "Message" object, with its sender, text and match.
 * getMessage fills all three, and when a match is given it limits read access to that match's two
 * users.
 */
package com.torbenor.petitbac.models;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseObject;

import org.json.JSONObject;

@ParseClassName("Message")
public class HWMMessage extends ParseObject {

    /**
     * Plain Java flag that is never passed to put, so it is not saved with the message.
     */
    public boolean isValidated = false;

    public HWMUser getSender() {
        return (HWMUser)getParseObject("sender");
    }

    public void setSender(HWMUser value) {
        put("sender", value == null ? JSONObject.NULL : value);
    }

    public String getText() {
        return getString("text");
    }

    public void setText(String value) {
        put("text", value);
    }


    public HWMMatch getMatch() {
        return (HWMMatch) getParseObject("match");
    }

    public void setMatch(HWMMatch value) {
        put("match", value);
    }

    public static HWMMessage getMessage(HWMUser sender, HWMMatch match, String message) {
        HWMMessage result = new HWMMessage();

        result.setSender(sender);
        result.setMatch(match);
        result.setText(message);
        if (match != null) {
            // Only the two players are given read access; with a null match no ACL is set.
            ParseACL acl = new ParseACL();
            acl.setReadAccess(match.getUser1(), true);
            acl.setReadAccess(match.getUser2(), true);
            result.setACL(acl);
        }
        return result;
    }
}
