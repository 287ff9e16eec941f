package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Parse Facebook utilities: a login through the Facebook stand-in finds the
 * Parse user linked to the signed-in profile, or creates one; with no profile signed in it ends
 * as a cancelled sign-in, with no user.
 */
public class ParseFacebookUtils {

    public static void initialize(Context context) {
    }

    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions, LogInCallback callback) {
        ParseUser user = null;
        ParseException error = null;
        if (AccessToken.logIn(permissions)) {
            try {
                String facebookId = AccessToken.getCurrentAccessToken().getUserId();
                List<ParseUser> linked = ParseUser.getQuery().whereEqualTo("authFacebookId", facebookId).find();
                user = linked.isEmpty() ? (ParseUser) ParseObject.create("_User") : linked.get(0);
                if (linked.isEmpty()) {
                    user.setUsername(UUID.randomUUID().toString());
                    user.put("authFacebookId", facebookId);
                    user.save();
                }
                ParseUser.become(user, linked.isEmpty());
            } catch (ParseException e) {
                user = null;
                error = e;
            }
        }
        ParseUser result = user;
        ParseException failure = error;
        Parse.post(() -> callback.done(result, failure));
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
