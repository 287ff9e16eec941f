package com.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Parse SDK entry point. The replacement keeps its store in this process's
 * memory; initialize starts it empty, so each start of the app begins with a fresh server.
 */
public class Parse {
    static Context context;
    /** The local datastore is always on here. */
    public static void enableLocalDatastore(Context context) {
    }

    public static void initialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
        ParseObject.reset();
        server.CloudFunctions.reset();
        ParseUser.current = null;
        ParseUser.resetPasswords();
        ParseInstallation.current = null;
    }

    public static Context getApplicationContext() {
        return context;
    }


    /** Callbacks run on the main looper, as the SDK's do. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
