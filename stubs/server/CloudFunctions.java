package server;

import android.content.Context;
import android.content.Intent;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the game's server: its cloud functions, run in this process over the Parse
 * replacement's store. The categories come from datas.json beside this file.
 */
public final class CloudFunctions {
    private static final int DATAS_PER_MATCH = 25;
    private static final List<JSONObject> keptPushes = new ArrayList<>();

    private CloudFunctions() {
    }

    public static Object call(String name, Map<String, ?> params) throws ParseException {
        switch (name) {
            case "getServerTime":
                // The device's own clock, read in this process, so it cannot show how far this
                // device's clock is off, as a time fetched from a server could.
                return new Date();
            case "getLocalizedDatasV2":
                return localizedDatas((String) params.get("lang"));
            case "getLocalizedRandomMatch":
                return randomMatch((String) params.get("language"), (Collection<?>) params.get("currentOpponentUsers"));
            case "findSpecificUsers":
                return findUsers(String.valueOf(params.get("searchText")));
            case "sendPushNotification":
                push(String.valueOf(params.get("destinationUserId")), params);
                return null;
            case "sendNewUserPushNotification":
                for (Object facebookId : (Collection<?>) params.get("destinationUsersFacebookId")) {
                    for (ParseUser user : ParseUser.getQuery().whereEqualTo("facebookId", facebookId).find()) {
                        push(user.getObjectId(), params);
                    }
                }
                return null;
            default:
                throw new ParseException(ParseException.SCRIPT_ERROR, "Invalid function: " + name);
        }
    }

    /** Five sets of five categories of the language, from the stored Datas, loaded on first use. */
    private static List<ParseObject> localizedDatas(String lang) throws ParseException {
        if (ParseQuery.getQuery("Datas").setLimit(1).find().isEmpty()) {
            loadDatas();
        }
        List<ParseObject> datas = ParseQuery.getQuery("Datas").whereEqualTo("datas_language", lang == null ? "us" : lang)
                .orderByAscending("order").setLimit(1000).find();
        if (datas.isEmpty()) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "No datas for language " + lang);
        }
        List<ParseObject> result = new ArrayList<>();
        for (int i = 0; i < DATAS_PER_MATCH; i++) {
            result.add(datas.get(i % datas.size()));
        }
        return result;
    }

    private static void loadDatas() throws ParseException {
        try (InputStream in = CloudFunctions.class.getResourceAsStream("datas.json")) {
            JSONObject languages = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> it = languages.keys(); it.hasNext(); ) {
                String lang = it.next();
                JSONObject categories = languages.getJSONObject(lang);
                int order = 0;
                for (Iterator<String> names = categories.keys(); names.hasNext(); ) {
                    String category = names.next();
                    JSONArray answers = new JSONArray();
                    JSONArray words = categories.getJSONArray(category);
                    for (int i = 0; i < words.length(); i++) {
                        String[] forms = words.getString(i).split("\\|");
                        JSONObject answer = new JSONObject().put("V", forms[0]).put("P", forms.length > 1 ? Integer.parseInt(forms[1]) : 1);
                        if (forms.length > 2) answer.put("OV", new JSONArray(forms[2].split(",")));
                        answers.put(answer);
                    }
                    ParseObject datas = ParseObject.create("Datas");
                    datas.put("name", category);
                    datas.put("json", answers.toString());
                    datas.put("datas_language", lang);
                    datas.put("order", order++);
                    datas.save();
                }
            }
        } catch (Exception e) {
            throw new ParseException(ParseException.OTHER_CAUSE, e.toString());
        }
    }

    /** An open match of the language, of another player who is not a current opponent, joined by the caller. */
    private static ParseObject randomMatch(String language, Collection<?> currentOpponents) throws ParseException {
        ParseUser me = ParseUser.getCurrentUser();
        for (ParseObject match : ParseQuery.getQuery("Match").orderByAscending("createdAt").setLimit(1000).find()) {
            ParseUser owner = match.getParseUser("user1");
            boolean open = match.getParseUser("user2") == null;
            boolean sameLanguage = language == null || language.equals(match.getString("matchLanguage"));
            if (open && owner != null && owner != me && sameLanguage
                    && (currentOpponents == null || !currentOpponents.contains(owner.getObjectId()))) {
                match.put("user2", me);
                match.save();
                return match;
            }
        }
        throw new ParseException(ParseException.OBJECT_NOT_FOUND, "No open match");
    }

    private static List<ParseUser> findUsers(String text) throws ParseException {
        String needle = text.trim().toLowerCase(Locale.ROOT);
        List<ParseUser> found = new ArrayList<>();
        for (ParseUser user : ParseUser.getQuery().setLimit(1000).find()) {
            for (String field : new String[]{"nameForSearching", "fullName", "firstName", "lastName"}) {
                String value = user.getString(field);
                if (!needle.isEmpty() && value != null && value.toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(user);
                    break;
                }
            }
        }
        return found;
    }

    /** The server's trigger on a new object: a chat message is pushed to the match's other player. */
    public static void afterSave(String className, ParseObject object) {
        if (!className.equals("Message")) return;
        ParseObject match = object.getParseObject("match");
        ParseObject sender = object.getParseObject("sender");
        if (match == null || sender == null) return;
        ParseUser user1 = match.getParseUser("user1");
        ParseUser other = user1 != null && user1.getObjectId().equals(sender.getObjectId()) ? match.getParseUser("user2") : user1;
        if (other == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("notificationType", "4");
        params.put("notificationMatchId", match.getObjectId());
        params.put("notificationName", sender.getString("firstName"));
        params.put("notificationMessage", object.getString("text"));
        try {
            push(other.getObjectId(), params);
        } catch (ParseException e) {
            // The message stays saved; only its push is lost, as a failed send on the server would be.
        }
    }

    /** The payload goes to this device's push receiver when it is for the user logged in here, else it is kept. */
    private static void push(String destinationUserId, Map<String, ?> params) throws ParseException {
        try {
            JSONObject payload = new JSONObject()
                    .put("destinationUserId", destinationUserId)
                    .put("type", params.get("notificationType"))
                    .put("matchId", params.get("notificationMatchId") == null ? "" : params.get("notificationMatchId"))
                    .put("title", params.get("notificationName"))
                    .put("alert", params.get("notificationMessage"));
            ParseUser me = ParseUser.getCurrentUser();
            // A Parse push goes through a push service to the recipient's devices; here a payload
            // reaches only this device, as a local broadcast to this app, and one for any other
            // user waits in keptPushes until deliverKeptPushes runs for that user, or until reset
            // drops it.
            if (me != null && destinationUserId.equals(me.getObjectId())) {
                deliver(payload);
            } else {
                keptPushes.add(payload);
            }
        } catch (org.json.JSONException e) {
            throw new ParseException(ParseException.OTHER_CAUSE, e.toString());
        }
    }

    public static void deliverKeptPushes(ParseUser user) {
        for (Iterator<JSONObject> it = keptPushes.iterator(); it.hasNext(); ) {
            JSONObject payload = it.next();
            if (payload.optString("destinationUserId").equals(user.getObjectId())) {
                it.remove();
                deliver(payload);
            }
        }
    }

    private static void deliver(JSONObject payload) {
        Context context = Parse.getApplicationContext();
        context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("com.parse.Data", payload.toString()));
    }

    public static void reset() {
        keptPushes.clear();
    }
}
