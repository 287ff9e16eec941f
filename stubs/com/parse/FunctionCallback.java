package com.parse;

/** Stand-in for the Parse SDK callback of the same name; called on the main thread. */
public interface FunctionCallback<T> {
    void done(T object, ParseException e);
}
