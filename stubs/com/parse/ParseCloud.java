package com.parse;

import java.util.Map;

import server.CloudFunctions;

/** Stand-in for the Parse SDK cloud call: runs the server stand-in's function in this process. */
public class ParseCloud {

    @SuppressWarnings("unchecked")
    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        Object result = null;
        ParseException error = null;
        try {
            // Runs on the calling thread here, unlike the SDK's background call.
            result = CloudFunctions.call(name, params);
        } catch (ParseException e) {
            error = e;
        }
        T value = (T) result;
        ParseException failure = error;
        if (callback != null) Parse.post(() -> callback.done(value, failure));
    }

    public static void callFunctionInBackground(String name, Map<String, ?> params) {
        callFunctionInBackground(name, params, null);
    }

    static void deliverKeptPushes(ParseUser user) {
        CloudFunctions.deliverKeptPushes(user);
    }
}
