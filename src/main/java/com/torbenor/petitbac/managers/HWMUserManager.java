/*
 * Stores per-player game state for the signed-in user. Flags, coin and gem balances, friends and
 * recent opponents are fields on the user object from HWMUser.getParseCurrentUser. Current
 * opponents and daily ad counters are JSON strings kept on the device through HWMUserPreferences.
 * Most methods fetch the current user, then either return a default or do nothing when it is null;
 * otherwise they change a field and persist it with saveEventually/saveInBackground or
 * pinInBackground. The singleton also keeps an in-memory cache of other users. It runs the chain
 * of logout, guest login and signup callbacks, guarded by isCurrentlyLogin.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;
import android.util.Log;

import com.gameanalytics.sdk.GameAnalytics;
import com.parse.DeleteCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.torbenor.petitbac.interfaces.HWMILogin;
import com.torbenor.petitbac.models.HWMLanguage;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWMUserManager {
    private final static String FIGHT_COINS = "fightCoins";
    private final static String FIGHT_GEMS = "fightGems";

    private static final String TAG = "FightList";

    /**
     * Set to true when logoutAndLoginUserAutomatically starts. Cleared on any failure in the
     * chain, or once logout has finished. While it is true, further calls return immediately.
     */
    public Boolean isCurrentlyLogin = false;

    private static HWMUserManager instance;

    /**
     * Created lazily on the first call. Every later call returns the same object, so the users
     * cache and isCurrentlyLogin are shared across the app.
     */
    public static HWMUserManager getInstance() {
        if (instance == null) {
            instance = new HWMUserManager();
        }
        return instance;
    }

    /*
     * Init user
     */

    public void initUser() {
        // Both steps only change the in-memory user or installation. The currency conversion is
        // not saved here and stays pending until a later save or pin of the user.
        x10Currency(); // Fix currency
        checkUserLanguage(); // Fix language
    }

    /*
     * Is premium
     */

    private final static String IS_PREMIUM = "isPremium";

    /**
     * Returns false when nobody is signed in or the field has never been written.
     */
    public boolean isPremium() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            if (user.has(IS_PREMIUM)) {
                return user.getBoolean(IS_PREMIUM);
            }
        }
        return false;
    }

    /**
     * The argument only picks how the change is persisted. True queues a server save that is
     * retried later if offline; false only pins the user in the local datastore. The flag is only
     * ever set to true.
     */
    public void setIsPremium(boolean saveEventually) {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.put(IS_PREMIUM, true);
            if (saveEventually) {
                user.saveEventually();
            } else {
                user.pinInBackground();
            }
        }
    }

    /*
     * Facebook follow bonus
     */

    private final static String GOT_FACEBOOK_FOLLOW_BONUS = "gotFacebookFollowBonus";

    /**
     * Returns false when there is no user or the bonus flag is absent. Paired with the setter
     * below, so the bonus is given once per account.
     */
    public boolean gotFacebookFollowBonus() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            if (user.has(GOT_FACEBOOK_FOLLOW_BONUS)) {
                return user.getBoolean(GOT_FACEBOOK_FOLLOW_BONUS);
            }
        }
        return false;
    }

    /**
     * Queued with saveEventually, so the flag survives being offline and reaches the server later.
     */
    public void setGotFacebookFollowBonus() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.put(GOT_FACEBOOK_FOLLOW_BONUS, true);
            user.saveEventually();
        }
    }

    /*
     * Twitter follow bonus
     */

    private final static String GOT_TWITTER_FOLLOW_BONUS = "gotTwitterFollowBonus";

    /**
     * Same pattern as the previous bonus: false until the setter below has run for this account.
     */
    public boolean gotTwitterFollowBonus() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            if (user.has(GOT_TWITTER_FOLLOW_BONUS)) {
                return user.getBoolean(GOT_TWITTER_FOLLOW_BONUS);
            }
        }
        return false;
    }

    public void setGotTwitterFollowBonus() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.put(GOT_TWITTER_FOLLOW_BONUS, true);
            user.saveEventually();
        }
    }

    /*
     * Special offers
     */

    private final static String HAS_BOUGHT_SPECIAL_OFFER = "hasBoughtSpecialOffer";
    private final static String HAS_BOUGHT_SPECIAL_OFFER2 = "hasBoughtSpecialOffer2";
    private final static String HAS_BOUGHT_SPECIAL_OFFER3 = "hasBoughtSpecialOffer3";

    /**
     * Picks the key from the offer number. 2 and 3 map to their own keys, and any other value (1,
     * 0, 7, -1) falls back to the first offer's key.
     */
    public boolean hasBoughtSpecialOffer(int numberOfOffer) {
        String key;
        if (numberOfOffer == 2) {
            key = HAS_BOUGHT_SPECIAL_OFFER2;
        } else if (numberOfOffer == 3) {
            key = HAS_BOUGHT_SPECIAL_OFFER3;
        } else {
            key = HAS_BOUGHT_SPECIAL_OFFER;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            if (user.has(key)) {
                return user.getBoolean(key);
            }
        }
        return false;
    }

    /**
     * Same mapping as the reader above, with the checks in the other order, so
     * hasBoughtSpecialOffer(n) reads the key written here for every n.
     */
    public void setHasBoughtSpecialOffer(int numberOfOffer) {
        String key;
        if (numberOfOffer == 3) {
            key = HAS_BOUGHT_SPECIAL_OFFER3;
        } else if (numberOfOffer == 2) {
            key = HAS_BOUGHT_SPECIAL_OFFER2;
        } else {
            key = HAS_BOUGHT_SPECIAL_OFFER;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.put(key, true);
            user.saveEventually();
        }
    }

    /*
     * Mixpanel Event
     */

    public final static String MIXPANEL_EVENTS = "mixpanelEvents";

    /**
     * Returns the stored per-user flag, or false when there is no user or no field.
     */
    public boolean sendMixpanelEvents() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            if (user.has(MIXPANEL_EVENTS)) {
                return user.getBoolean(MIXPANEL_EVENTS);
            }
        }
        return false;
    }

    /*
     * Fight coins
     */

    public int getCurrentUserFightCoins() {
        // Defaults to 0 with no user. Negative stored values are clamped to 0, so a stored -5
        // reads as 0.
        int fightCoins = 0;
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            fightCoins = user.getInt(FIGHT_COINS);
            fightCoins = Math.max(fightCoins, 0);
        }
        return fightCoins;
    }

    /**
     * Amounts of zero or below are ignored, so this can never lower the balance. increment sends a
     * relative change instead of an absolute value. If both flags are false, the change stays only
     * on the in-memory user.
     */
    public void addCurrentUserFightCoins(double coinsToAdd, boolean saveEventually, boolean pinInBackground) {
        if (coinsToAdd <= 0) {
            return;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.increment(FIGHT_COINS, coinsToAdd);
            if (saveEventually) {
                user.saveEventually();
            } else if (pinInBackground) {
                user.pinInBackground();
            }
        }
    }

    /**
     * Never lets the balance go below zero. With 30 stored, removing 20 sends an increment of -20
     * (leaving 10); removing 50 fails the check and puts 0 instead.
     */
    public void removeCurrentUserFightCoins(double coinsToRemove, boolean saveEventually, boolean pinInBackground) {
        if (coinsToRemove <= 0) {
            return;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            if (user.getDouble(FIGHT_COINS) - coinsToRemove >= 0) {
                user.increment(FIGHT_COINS, -coinsToRemove);
            } else {
                user.put(FIGHT_COINS, 0);
            }

            // The first true flag wins; with both false nothing is persisted.
            if (saveEventually) {
                user.saveInBackground();
            } else if (pinInBackground) {
                user.pinInBackground();
            }
        }
    }

    /*
     * Fight gems
     */

    public int getCurrentUserFightGems() {
        // Same rules as the coin getter, applied to the gem field: 0 with no user, and negatives
        // clamped to 0.
        int fightCoins = 0;
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            fightCoins = user.getInt(FIGHT_GEMS);
            fightCoins = Math.max(fightCoins, 0);
        }
        return fightCoins;
    }

    /**
     * Zero and negative amounts are ignored. Persistence follows the two flags in order, the first
     * taking precedence.
     */
    public void addCurrentUserFightGems(int gemsToAdd, boolean saveEventually, boolean pinInBackground) {
        if (gemsToAdd <= 0) {
            return;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.increment(FIGHT_GEMS, gemsToAdd);
            if (saveEventually) {
                user.saveEventually();
            } else if (pinInBackground) {
                user.pinInBackground();
            }
        }
    }

    /**
     * Clamps at zero. With 8 gems, removing 3 leaves 5, and removing 12 stores 0.
     */
    public void removeCurrentUserFightGems(int gemsToRemove, boolean saveEventually, boolean pinInBackground) {
        if (gemsToRemove <= 0) {
            return;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            if (user.getInt(FIGHT_GEMS) - gemsToRemove >= 0) {
                user.increment(FIGHT_GEMS, -gemsToRemove);
            } else {
                user.put(FIGHT_GEMS, 0);
            }
            if (saveEventually) {
                user.saveEventually();
            } else if (pinInBackground) {
                user.pinInBackground();
            }
        }
    }

    /*
     * Current opponents
     */

    private final static String CURRENT_OPPONENTS = "CURRENT_OPPONENTS";

    /**
     * Keeps a device-local list of {matchId, opponentId} entries with at most one entry per
     * matchId. It starts an empty list when nothing is stored or the stored text fails to parse.
     * Nothing is written unless the match has an opponent user.
     */
    public void addCurrentOpponent(HWMMatch match) {
        JSONArray opponents = getCurrentOpponents();
        if (opponents == null) {
            opponents = new JSONArray();
        }

        int index = getIndexOfCurrentOpponent(match, opponents);
        if (index != NOT_FOUND) {
            return;
        }

        HWMUser user = match.getOpponentUser();
        if (user != null) {
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put declares a checked exception. A failure is only logged, and the entry
            // is still appended with whatever fields were set.
            try {
                jsonObject.put("matchId", match.getObjectId());
                jsonObject.put("opponentId", user.getObjectId());
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

            opponents.put(jsonObject);
            // HWMUserPreferences appends the current user's id to the key, so each signed-in user
            // has their own list.
            HWMUserPreferences.getInstance().saveString(CURRENT_OPPONENTS, opponents.toString());
        }
    }

    /**
     * Does nothing when no list is stored, the list is empty, or no entry has this match's id.
     * Otherwise it removes the first matching entry and rewrites the whole list.
     */
    public void removeCurrentOpponent(HWMMatch match) {
        JSONArray opponents = getCurrentOpponents();

        if (opponents != null) {
            if (opponents.length() <= 0) {
                return;
            }

            int index = getIndexOfCurrentOpponent(match, opponents);
            if (index == NOT_FOUND) {
                return;
            }

            opponents.remove(index);
            HWMUserPreferences.getInstance().saveString(CURRENT_OPPONENTS, opponents.toString());
        }
    }

    /**
     * Returns null, not an empty array, when nothing is stored or the stored text fails to parse,
     * so callers must check for null.
     */
    public JSONArray getCurrentOpponents() {
        try {
            String currentOpponentsString = HWMUserPreferences.getInstance().getString(CURRENT_OPPONENTS);
            if (currentOpponentsString != null && !currentOpponentsString.isEmpty()) {
                return new JSONArray(currentOpponentsString);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return null;
    }

    /**
     * Collects opponent ids in stored order. An entry that is not a JSON object throws on the
     * cast; the exception is caught and the entry skipped. Entries without an opponentId are also
     * skipped. Duplicates are kept, so two matches against one opponent give the id twice.
     */
    public List<String> getCurrentOpponentsIds() {
        List<String> currentOpponentsIds = new ArrayList<>();
        JSONArray opponents = getCurrentOpponents();

        if (opponents != null && opponents.length() > 0) {
            for (int i = 0; i < opponents.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) opponents.opt(i);
                    if (jsonObject != null) {
                        String opponentId = jsonObject.optString("opponentId", null);
                        if (opponentId != null) {
                            currentOpponentsIds.add(opponentId);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
        return currentOpponentsIds;
    }

    /**
     * Linear scan comparing each entry's matchId to the match's object id. Returns the first hit's
     * index, or NOT_FOUND (-1).
     */
    private int getIndexOfCurrentOpponent(HWMMatch match, JSONArray opponents) {
        for (int i = 0; i < opponents.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) opponents.opt(i);
                if (jsonObject != null) {
                    String matchId = jsonObject.optString("matchId", null);
                    if (matchId != null && matchId.equals(match.getObjectId())) {
                        return i;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        return NOT_FOUND;
    }

    /*
     * Check language
     */

    public void checkUserLanguage() {
        // Builds the list of language codes the language manager offers. It resets the
        // installation language when the signed-in user has no language field, or has one that is
        // not in that list. With no user it does nothing.
        HWMUser user = HWMUser.getParseCurrentUser();
        List<String> availableLanguages = new ArrayList();
        for (HWMLanguage language : HWMLanguageManager.getInstance().getAvailableLanguages()) {
            availableLanguages.add(language.lang);
        }
        if (user != null && (!user.has("language") || !availableLanguages.contains(user.getString("language")))) {
            HWMLanguageManager.getInstance().setDefaultInstallationLanguage();
        }
    }

    /*
     * Currency 10 compatible
     */

    public final static String X10_COINS = "x10Coins";
    public final static String D10_GEMS = "d10Gems";

    /**
     * One-time currency migration tracked by two flags; getBoolean reads a missing flag as false.
     * A user with neither flag gets coins times ten (25 becomes 250) and both flags set, so their
     * gems are never divided. A user who already has x10Coins but not d10Gems gets gems divided by
     * ten and rounded up (23 becomes 3).
     */
    public void x10Currency() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            if (!user.getBoolean(X10_COINS)) {
                user.put(X10_COINS, true);
                user.put(D10_GEMS, true);
                user.put(FIGHT_COINS, getCurrentUserFightCoins() * 10);
            }
            else if (!user.getBoolean(D10_GEMS)) {
                user.put(D10_GEMS, true);
                // Math.ceil returns a double, so the gem field is written as a whole-number
                // double.
                user.put(FIGHT_GEMS, Math.ceil((double) getCurrentUserFightGems() / 10));
            }
        }
    }

    /*
     * Share link
     */

    public String getUserShareLink() {
        // Returns an empty string when nobody is signed in. Otherwise the user's object id is
        // formatted into the link.
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user == null) {
            return "";
        }
        return String.format("share.example/2?ID=%s", user.getObjectId());
    }

    /*
     * Friend
     */

    public void addNewFriend(String objectId) {
        // Ignores the call when there is no user, the id is null or empty, or the id is already a
        // friend. New ids go to the front of the list, so it is ordered newest first. The
        // analytics event fires only when a friend is really added.
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user == null) {
            return;
        }

        if (objectId == null || objectId.length() == 0) {
            return;
        }

        List<String> friendsList = new ArrayList<String>();
        if (user.has("friends")) {
            friendsList = (List<String>) user.get("friends");
        }

        if (friendsList.contains(objectId)) {
            return;
        }

        GameAnalytics.addDesignEvent("DidAddNewFriends:android");
        friendsList.add(0, objectId);
        user.put("friends", friendsList);
        user.saveInBackground();
    }

    /**
     * Returns early with no user, a null or empty id, no friends field, or an id not in the list.
     * List.remove(Object) drops only the first occurrence of the id.
     */
    public void removeFriend(String objectId) {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user == null) {
            return;
        }

        if (objectId == null || objectId.length() == 0) {
            return;
        }

        if (!user.has("friends")) {
            return;
        }

        List<String> friendsList = new ArrayList<String>();
        if (user.has("friends")) {
            friendsList = (List<String>) user.get("friends");
        }

        if (!friendsList.contains(objectId)) {
            return;
        }

        friendsList.remove(objectId);
        user.put("friends", friendsList);
        user.saveInBackground();
    }

    /*
     * Latest opponents
     */

    public void updateLatestOpponentsForMatchs(List<HWMMatch> matchs) {
        // Rebuilds a most-recent-first list of at most ten opponent ids from the first twenty
        // matches, which are treated as newest first. Existing [A,B] with matches whose opponents
        // are [C,A,D] goes D→[D,A,B], A→[A,D,B], C→[C,A,D,B]. So the opponent of matchs[0] ends up
        // at the front, and repeats move to the front instead of being duplicated.
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user == null) {
            return;
        }

        List<String> opponentsList = new ArrayList<String>();
        List<String> existingOpponentsList = new ArrayList<String>();
        if (user.has("latestOpponents")) {
            opponentsList = new ArrayList<String>((List<String>) user.get("latestOpponents"));
            // A separate copy of the old list is kept, because opponentsList is changed in place
            // and is compared against the old list at the end.
            existingOpponentsList = new ArrayList<String>(opponentsList);
        }

        int k;
        // Only the first twenty matches are considered; an empty list leaves max at 0 and skips
        // the loop.
        int max = Math.min(matchs.size(), 20);

        for (k = 0; k < max; k++) {
            // Walks from the oldest considered match to the newest, so each later insert at
            // position 0 puts newer opponents ahead.
            int index = max - 1 - k;
            HWMMatch match = matchs.get(index);
            HWMUser opponentUser = match.getOpponentUser();
            if (opponentUser != null) {
                String objectId = opponentUser.getObjectId();
                if (objectId != null && objectId.length() > 0) {
                    opponentsList.remove(objectId);
                    opponentsList.add(0, objectId);
                }
            }
        }

        List<String> objectsToRemove = new ArrayList<String>();
        int j;
        for (j = 0; j < opponentsList.size(); j++) {
            // Entries at positions 10 and beyond are collected for removal, so only the first ten
            // ids are kept.
            if (j > 9) {
                objectsToRemove.add(opponentsList.get(j));
            }
        }
        opponentsList.removeAll(objectsToRemove);

        // Saves only when the order or contents changed, which avoids a network save on every
        // refresh.
        if (!opponentsList.equals(existingOpponentsList)) {
            user.put("latestOpponents", opponentsList);
            user.saveInBackground();
        }
    }

    /*
     * Users management
     */

    private final static int NOT_FOUND = -1;
    /**
     * In-memory cache of other users for id lookups. It holds no duplicates according to HWMUser
     * equality.
     */
    private List<HWMUser> users = new ArrayList<HWMUser>();

    public void addUsers(List<HWMUser> newUsers) {
        if (newUsers != null) {
            for (HWMUser user : newUsers) {
                addUser(user);
            }
        }
    }

    /**
     * Duplicates are detected with List.contains, meaning by equals and not by object id.
     */
    public void addUser(HWMUser user) {
        if (this.users != null) {
            if (containsUser(user)) {
                return;
            }
            this.users.add(user);
        }
    }

    public boolean containsUser(HWMUser user) {
        if (this.users != null) {
            return this.users.contains(user);
        }
        return false;
    }

    /**
     * Returns the first cached user whose object id matches, or whose facebookId field matches the
     * given id. It returns null when neither matches.
     */
    public HWMUser getUser(String userId) {
        if (this.users != null) {
            for (HWMUser user : this.users) {
                String parseId = user.getObjectId();
                String facebookId = user.getString("facebookId");
                if (parseId.equals(userId) || (facebookId != null && facebookId.equals(userId))) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getUser, this checks only the object id.
     */
    public boolean containsUserId(String userId) {
        if (this.users != null) {
            for (HWMUser user : this.users) {
                if (user.getObjectId().equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * User state management
     */

    public boolean areUserInformationsSet() {
        // True only for a signed-in user who either has the facebookId field or is reported as a
        // guest by HWMUtility.isGuestUser.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null && (currentUser.get("facebookId") != null || HWMUtility.isGuestUser())) {
            return true;
        }
        return false;
    }

    /*
     * Logout and login
     */

    public void logoutAndLoginUserAutomatically(final Context context, final HWMILogin iLogin) {
        // Guards against starting a second chain while one is in flight.
        if (isCurrentlyLogin) {
            return;
        }

        isCurrentlyLogin = true;

        // Captured before the async chain, so the later choice to log out or skip logout uses the
        // user present at the start.
        final ParseUser currentUser = ParseUser.getCurrentUser();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation is detached from the user first. Each later step runs only after the
        // previous one succeeds: save, unpin all local objects, log out, guest login. Any failure
        // ends in onAutomaticLoginFailed.
        installation.put("user", JSONObject.NULL);
        installation.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {
                if (e == null) {
                    ParseObject.unpinAllInBackground(new DeleteCallback() {

                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                if (currentUser != null) {
                                    ParseUser.logOutInBackground(new LogOutCallback() {

                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                logInUserAutomatically(context, iLogin);
                                            } else {
                                                onAutomaticLoginFailed(iLogin);
                                            }
                                        }
                                    });
                                }
                                else {
                                    // No user was signed in at the start, so logout is skipped and
                                    // guest login starts directly.
                                    logInUserAutomatically(context, iLogin);
                                }
                            } else {
                                onAutomaticLoginFailed(iLogin);
                            }
                        }
                    });
                } else {
                    onAutomaticLoginFailed(iLogin);
                }
            }
        });
    }

    /**
     * Clears the guard so the chain can be retried, and always reports onError(false) to the
     * caller.
     */
    private void onAutomaticLoginFailed(HWMILogin iLogin) {
        isCurrentlyLogin = false;
        if (iLogin != null) {
            iLogin.onError(false);
        }
    }

    /**
     * Tries a guest login first. When that reports shouldSignup, it signs up a new guest. Any
     * other error is forwarded unchanged.
     */
    private void logInUserAutomatically(final Context context, final HWMILogin iLogin) {
        // The logout is done, so a later logout may run again.
        isCurrentlyLogin = false;
        HWMLoginManager.getInstance().loginGuestUser(new HWMILogin() {

            @Override
            public void onSuccess(boolean isNewUser) {
                ParseUser user = ParseUser.getCurrentUser();
                if (user != null) {
                    GameAnalytics.configureUserId(user.getObjectId());
                    if (isNewUser) {
                        // The preference key gets the id of the user just logged in appended, so
                        // the tutorial flag is stored for that account.
                        HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", true);
                        GameAnalytics.addDesignEvent("AccountCreated:Guest:android");
                    } else {
                        HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", false);
                    }
                }
                if (iLogin != null) {
                    iLogin.onSuccess(isNewUser);
                }
            }

            @Override
            public void onError(boolean shouldSignup) {
                if (shouldSignup) {
                    // Success is passed to the caller before the analytics event and the tutorial
                    // flag are recorded. Accounts made on this path are always marked as needing
                    // the tutorial.
                    HWMLoginManager.getInstance().signUpGuestUser(context, null, new HWMILogin() {
                        @Override
                        public void onSuccess(boolean isNewUser) {
                            if (iLogin != null) {
                                iLogin.onSuccess(isNewUser);
                            }

                            GameAnalytics.addDesignEvent("AccountCreated:Guest:android");
                            HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", true);
                        }

                        @Override
                        public void onError(boolean shouldRetry) {
                            if (iLogin != null) {
                                iLogin.onError(shouldRetry);
                            }
                        }
                    });
                } else if (iLogin != null) {
                    iLogin.onError(shouldSignup);
                }
            }
        });
    }

    /*
     * Interstitial views
     */

    public final static String INTERSTITIALS_VIEWED = "interstitialsViewed";
    public final static String DAILY_REWARDED_DATE = "dailyRewardedDate";

    /**
     * The stored record is JSON {date, number}. The count is returned only if the date is today. A
     * missing record or one from an earlier day is replaced with today and 0, and 0 is returned.
     * Parse errors are logged and also give 0.
     */
    public int getNumberOfInterstitalsViewed() {
        HWMUserPreferences preferences = HWMUserPreferences.getInstance();
        // The device's clock and default time zone decide when a day ends, and the same pattern is
        // used by the other two date checks.
        String dateStringCurrent = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        try {
            String interstitialsString = preferences.getString(INTERSTITIALS_VIEWED);

            if (interstitialsString == null || interstitialsString.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("date", dateStringCurrent);
                jsonObject.put("number", 0);
                preferences.saveString(INTERSTITIALS_VIEWED, jsonObject.toString());
            } else {
                JSONObject jsonObject = new JSONObject(interstitialsString);
                String lastDate = jsonObject.optString("date");
                if (lastDate.equals(dateStringCurrent)) {
                    return jsonObject.optInt("number");
                } else {
                    jsonObject.put("date", dateStringCurrent);
                    jsonObject.put("number", 0);
                    preferences.saveString(INTERSTITIALS_VIEWED, jsonObject.toString());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return 0;
    }

    /**
     * Increments only a record already dated today: {date: today, number: 2} becomes 3. With no
     * record or a stale one nothing is counted, so getNumberOfInterstitalsViewed must have run
     * that day first. The daily reward date is recorded either way.
     */
    public void incrementNumberOfInterstitalsViewed(boolean dailyRewarded) {
        HWMUserPreferences preferences = HWMUserPreferences.getInstance();
        String dateStringCurrent = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        try {
            String interstitialsString = preferences.getString(INTERSTITIALS_VIEWED);

            if (interstitialsString != null && !interstitialsString.isEmpty()) {
                JSONObject jsonObject = new JSONObject(interstitialsString);
                int number = jsonObject.optInt("number");
                String lastDate = jsonObject.optString("date");

                if (lastDate.equals(dateStringCurrent)) {
                    jsonObject.put("number", number + 1);
                    preferences.saveString(INTERSTITIALS_VIEWED, jsonObject.toString());
                }
            }

            if (dailyRewarded) {
                preferences.saveString(DAILY_REWARDED_DATE, dateStringCurrent);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * True only when the stored reward date string equals today's formatted date. Nothing stored
     * gives false.
     */
    public boolean hasSeenDailyRewarded() {
        String dateStringCurrent = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        HWMUserPreferences preferences = HWMUserPreferences.getInstance();
        String dailyRewardedDate = preferences.getString(DAILY_REWARDED_DATE);
        if (dailyRewardedDate != null && dailyRewardedDate.equals(dateStringCurrent)) {
            return true;
        }
        return false;
    }

    /*
     * Home view
     */

    public final static String HOME_NEW_DESIGN = "homeNewDesign";

    public boolean useNewHomeDesign() {
        return false;
    }
}
