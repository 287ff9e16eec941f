package com.parse;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Parse SDK ACL: records read and write access per user id; not enforced here. */
public class ParseACL {
    private final Map<String, Boolean> read = new HashMap<>();
    private final Map<String, Boolean> write = new HashMap<>();

    public void setReadAccess(ParseUser user, boolean allowed) {
        read.put(user == null ? null : user.getObjectId(), allowed);
    }

    public void setWriteAccess(ParseUser user, boolean allowed) {
        write.put(user == null ? null : user.getObjectId(), allowed);
    }
}
