package com.parse;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Parse SDK user: sign-up, log-in that checks the password, log-out and the
 * current user, over the in-memory server of ParseObject.
 */
public class ParseUser extends ParseObject {
    /**
     * Kept in memory only, so it is null after the process restarts, whereas the SDK restores the
     * last logged-in user from disk.
     */
    static ParseUser current;
    private static final Map<String, String> passwords = new HashMap<>();
    private String password;
    private boolean isNew;

    public ParseUser() {
        super("_User");
    }

    public static ParseUser getCurrentUser() {
        return current;
    }

    public static ParseQuery<ParseUser> getQuery() {
        return ParseQuery.getQuery("_User");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getUsername() {
        return getString("username");
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public boolean isNew() {
        return isNew;
    }

    static void become(ParseUser user, boolean isNew) {
        user.isNew = isNew;
        current = user;
        ParseCloud.deliverKeptPushes(user);
    }

    /**
     * Validation and save run on the calling thread; only the callback is posted, whereas the SDK
     * signs up in the background.
     */
    public void signUpInBackground(SignUpCallback callback) {
        ParseException error = null;
        String username = getUsername();
        if (username == null || password == null) {
            error = new ParseException(ParseException.OTHER_CAUSE, "Username and password are required.");
        } else if (passwords.containsKey(username)) {
            error = new ParseException(ParseException.USERNAME_TAKEN, "Account already exists for this username.");
        } else {
            try {
                save();
                passwords.put(username, password);
                become(this, true);
            } catch (ParseException e) {
                error = e;
            }
        }
        ParseException result = error;
        Parse.post(() -> callback.done(result));
    }

    public static void logInInBackground(String username, String password, LogInCallback callback) {
        ParseUser user = null;
        if (username != null && password != null && password.equals(passwords.get(username))) {
            try {
                user = (ParseUser) getQuery().whereEqualTo("username", username).find().get(0);
                become(user, false);
            } catch (ParseException | IndexOutOfBoundsException e) {
                user = null;
            }
        }
        ParseUser result = user;
        ParseException error = user == null ? new ParseException(ParseException.OBJECT_NOT_FOUND, "Invalid username/password.") : null;
        Parse.post(() -> callback.done(result, error));
    }

    public static void logOutInBackground(LogOutCallback callback) {
        current = null;
        Parse.post(() -> callback.done(null));
    }

    static void resetPasswords() {
        passwords.clear();
    }
}
