package com.facebook;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK access token, and for the sign-in service behind it: no profile
 * is signed in unless a test's own call to setSignedInProfile gives one (its id, name,
 * first_name, last_name, email, and albums as [{id, name, photos: [photo ids]}]).
 */
public class AccessToken {
    private static JSONObject signedInProfile;
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    private AccessToken(String userId, Set<String> permissions) {
        this.token = UUID.randomUUID().toString();
        this.userId = userId;
        this.permissions = permissions;
    }

    /** For tests only: the profile signed in to the stand-in sign-in service, or null for none. */
    public static void setSignedInProfile(JSONObject profile) {
        signedInProfile = profile;
        current = null;
    }

    static JSONObject profile() {
        return signedInProfile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Signs the profile in with the permissions asked for; false when no profile is signed in. */
    public static boolean logIn(Collection<String> askedPermissions) {
        if (signedInProfile == null) return false;
        Set<String> granted = new HashSet<>(askedPermissions);
        if (current != null) granted.addAll(current.permissions);
        current = new AccessToken(signedInProfile.optString("id"), granted);
        return true;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
