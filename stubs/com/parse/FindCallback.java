package com.parse;

import java.util.List;

/** Stand-in for the Parse SDK callback of the same name; called on the main thread. */
public interface FindCallback<T extends ParseObject> {
    void done(List<T> objects, ParseException e);
}
