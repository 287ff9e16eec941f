package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK Graph request, answering from the signed-in profile: /me with the
 * fields asked for, its friends (the users the Parse store knows by a facebookId), its albums,
 * and {album}/photos, a page at a time with an "after" cursor.
 */
public class GraphRequest {
    private static final int PAGE = 25;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String path;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String path, Callback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String path, Callback callback) {
        return new GraphRequest(accessToken, path, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        GraphResponse response;
        try {
            // Built on the calling thread, unlike the SDK's background request; only the callback
            // goes to the main looper.
            response = new GraphResponse(answer(), null);
        } catch (Exception e) {
            response = new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        GraphResponse result = response;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(result));
    }

    private JSONObject answer() throws JSONException, ParseException {
        JSONObject profile = AccessToken.profile();
        if (profile == null || accessToken != AccessToken.getCurrentAccessToken()) {
            throw new JSONException("Invalid access token");
        }
        String fields = parameters.getString("fields", "");
        if (path.equals("me") && fields.startsWith("friends")) {
            JSONArray friends = new JSONArray();
            for (ParseUser user : ParseUser.getQuery().setLimit(5000).find()) {
                String facebookId = user.getString("facebookId");
                if (facebookId != null && !facebookId.equals(profile.optString("id"))) {
                    friends.put(new JSONObject().put("id", facebookId).put("name", user.getString("fullName")));
                }
            }
            return new JSONObject().put("friends", new JSONObject().put("data", friends));
        }
        JSONArray albums = profile.optJSONArray("albums") == null ? new JSONArray() : profile.getJSONArray("albums");
        if (path.equals("me") && fields.equals("albums")) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < albums.length(); i++) {
                data.put(new JSONObject().put("id", albums.getJSONObject(i).getString("id")).put("name", albums.getJSONObject(i).getString("name")));
            }
            return new JSONObject().put("albums", new JSONObject().put("data", data));
        }
        if (path.equals("me")) {
            JSONObject me = new JSONObject(profile.toString());
            me.remove("albums");
            return me;
        }
        for (int i = 0; i < albums.length(); i++) {
            JSONObject album = albums.getJSONObject(i);
            if (path.equals(album.getString("id") + "/photos")) {
                JSONArray photos = album.getJSONArray("photos");
                // The after cursor is an offset here: with 30 photos, page one holds 0 to 24 and
                // gives after 25.
                int from = Integer.parseInt(parameters.getString("after", "0"));
                JSONArray page = new JSONArray();
                for (int p = from; p < Math.min(from + PAGE, photos.length()); p++) {
                    page.put(new JSONObject().put("id", photos.getString(p)));
                }
                String after = String.valueOf(from + page.length());
                // next appears even on the last page, which the Graph API omits; here an empty
                // page marks the end.
                return new JSONObject().put("data", page).put("paging", new JSONObject()
                        .put("cursors", new JSONObject().put("after", after)).put("next", path + "?after=" + after));
            }
        }
        throw new JSONException("Unknown path " + path);
    }
}
