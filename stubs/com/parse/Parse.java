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


    /** The server is reached through the device's network: without one, a save fails as the SDK's does. */
    static void checkConnection() throws ParseException {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new ParseException(ParseException.CONNECTION_FAILED, "i/o failure");
        }
    }

    /** Callbacks run on the main looper, as the SDK's do. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
