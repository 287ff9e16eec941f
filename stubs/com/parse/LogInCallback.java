package com.parse;

/** Stand-in for the Parse SDK callback of the same name; called on the main thread. */
public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
