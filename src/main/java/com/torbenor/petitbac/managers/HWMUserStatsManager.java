/*
 * Keeps one in-memory copy of the current user's game statistics, loaded from a JSON string under
 * the user's "stats" key and written back there. getInstance creates the shared instance and fills
 * it through initStats. getStatsFromMatchDone and getStatsFromSetDone then raise counters and
 * per-opponent maps, and both hand off to saveUserStats, which serializes every field at once. All
 * callers share the same fields, so each update builds on the totals left by the previous one.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.gson.Gson;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.models.HWMAnswer;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.models.HWMUserAnswers;
import com.torbenor.petitbac.utility.HWMUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HWMUserStatsManager {
    /**
     * Assigned only once, so the stats come from whichever user was current at the first
     * getInstance call.
     */
    private static HWMUserStatsManager instance;

    public int victories;
    public int defeats;
    public int draws;

    public int rightAnswers;
    public int wrongAnswers;
    public int rareAnswers;
    public int extraRareAnswers;

    public int setsPlayed;

    /**
     * Keyed by the opponent's objectId. After a load from JSON the values may be Doubles rather
     * than Integers, which is why updates read them through Number.
     */
    public LinkedHashMap<String, Integer> victoriesAgainstOpponent;
    public LinkedHashMap<String, Integer> defeatsAgainstOpponent;
    /**
     * Last known display name and Facebook id for each opponent objectId, refreshed on each won or
     * lost match; draws do not touch these.
     */
    public LinkedHashMap<String, String> opponentsFirstNames;
    public LinkedHashMap<String, String> opponentsFacebookIds;


    public static HWMUserStatsManager getInstance() {
        if (instance == null) {
            instance = new HWMUserStatsManager();
            // initStats returns early when no user is current, which leaves the four opponent maps
            // null. The update methods expect them to be set, so a user must be current before the
            // first call.
            instance.initStats();
        }
        return instance;
    }

    // MARK: Public update stats functions

    public void getStatsFromMatchDone(HWMMatch match, Boolean matchDone, Context context, boolean saveToServer) {
        // Nothing happens unless matchDone is true, not even the analytics event or the save; a
        // null Boolean throws on unboxing.
        if (matchDone) {
            HWMUser winner = match.getWinner();
            HWMUser currentUser = HWMUser.getParseCurrentUser();
            HWMUser opponentUser = match.getOpponentUser();

            String opponentId = opponentUser.getObjectId();

            String opponentFirstName;
            // The name falls back from first name to last name to the localized unknown-name
            // string, skipping empty values.
            if (opponentUser.has("firstName") && opponentUser.getString("firstName").length() > 0) {
                opponentFirstName = opponentUser.getString("firstName");
            } else if (opponentUser.has("lastName") && opponentUser.getString("lastName").length() > 0) {
                opponentFirstName = opponentUser.getString("lastName");
            } else {
                opponentFirstName = context.getString(R.string.kUnknownFirstName);
            }

            // The outcome is decided by comparing object references of the winner with the current
            // and opponent users. A winner that is none of these and not null is counted nowhere,
            // though the event and save below still run.
            if (winner == currentUser) {
                HWMUtility.increaseTotalNumberMatchsWonSinceLastTime();
                victories++;

                // Example: a missing entry becomes 1, and a stored 2.0 read back from JSON becomes
                // 2 and is replaced by the Integer 3.
                if (victoriesAgainstOpponent.get(opponentId) != null) {
                    // Values read back through Gson may be any Number type
                    int numberVictories = ((Number) victoriesAgainstOpponent.get(opponentId)).intValue() + 1;
                    victoriesAgainstOpponent.put(opponentId, numberVictories);
                } else {
                    victoriesAgainstOpponent.put(opponentId, 1);
                }

                opponentsFirstNames.put(opponentId, opponentFirstName);
                // The id is stored only when present and non-empty, so an earlier id is kept if
                // the opponent later has none.
                if (opponentUser.get("facebookId") != null && opponentUser.get("facebookId").toString().length() > 0) {
                    opponentsFacebookIds.put(opponentId, opponentUser.get("facebookId").toString());
                }
            } else if (winner == opponentUser) {
                defeats++;

                if (defeatsAgainstOpponent.get(opponentId) != null) {
                    int numberDefeats = ((Number) defeatsAgainstOpponent.get(opponentId)).intValue() + 1;
                    defeatsAgainstOpponent.put(opponentId, numberDefeats);
                } else {
                    defeatsAgainstOpponent.put(opponentId, 1);
                }

                opponentsFirstNames.put(opponentId, opponentFirstName);
                if (opponentUser.get("facebookId") != null && opponentUser.get("facebookId").toString().length() > 0) {
                    opponentsFacebookIds.put(opponentId, opponentUser.get("facebookId").toString());
                }
            } else if (winner == null) {
                draws++;
            }

            // Add GameAnalitycs
            GameAnalytics.addDesignEvent("GamePlayed:android");

            // With saveToServer false the JSON is still written onto the user object, but
            // saveEventually is skipped.
            saveUserStats(saveToServer);
        }
    }

    /**
     * Counts one set and sorts each non-null answer by its points: 1 is right, 2 rare, 3 extra
     * rare, any other positive value is counted nowhere, and zero or below is wrong. Example:
     * points 1, 3, 0 and a null entry add one right, one extra rare and one wrong. This method
     * always saves to the server.
     */
    public void getStatsFromSetDone(HWMSet set, HWMUserAnswers userAnswers) {
        setsPlayed++;

        for (String key : userAnswers.answers.keySet()) {
            HWMAnswer answer = userAnswers.answers.get(key);
            if (answer != null) {
                if (answer.isCorrect()) {
                    switch (answer.point) {
                        case 1:
                            rightAnswers++;
                            break;
                        case 2: {
                            rareAnswers++;
                            break;
                        }
                        case 3: {
                            extraRareAnswers++;
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    wrongAnswers++;
                }
            }
        }

        // Add GameAnalitycs
        GameAnalytics.addDesignEvent("RoundPlayed:android");

        saveUserStats(true);
    }

    // MARK: Private functions
    private void saveUserStats(boolean saveEventually) {
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        // With no current user the stats are not written anywhere and stay only in memory.
        if (currentUser == null) {
            return;
        }

        HashMap<String, Object> stats = new HashMap<>();

        stats.put("victories", this.victories);
        stats.put("defeats", this.defeats);
        stats.put("draws", this.draws);
        stats.put("rightAnswers", this.rightAnswers);
        stats.put("wrongAnswers", this.wrongAnswers);
        stats.put("rareAnswers", this.rareAnswers);
        stats.put("extraRareAnswers", this.extraRareAnswers);
        stats.put("setsPlayed", this.setsPlayed);
        stats.put("victoriesAgainstOpponent", this.victoriesAgainstOpponent);
        stats.put("defeatsAgainstOpponent", this.defeatsAgainstOpponent);
        stats.put("opponentsFirstNames", this.opponentsFirstNames);
        stats.put("opponentsFacebookIds", this.opponentsFacebookIds);

        Gson gson = new Gson();
        currentUser.put("stats", gson.toJson(stats));

        if (saveEventually) {
            currentUser.saveEventually();
        }

        // Printed whether or not saveEventually ran, and before any reply from the server.
        System.out.println("Success saving user stats");
    }

    /**
     * Rebuilds every field from the user's stored JSON. Missing keys give 0 for counters and empty
     * maps for the opponent maps.
     */
    public void initStats() {
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser == null) {
            return;
        }

        HashMap<String, Object> stats = new HashMap<>();

        Gson gson = new Gson();
        if (currentUser.get("stats") != null) {
            // Untyped Gson parsing returns numbers as Double, so each counter below is read
            // through Number.intValue.
            stats = gson.fromJson(currentUser.get("stats").toString(), HashMap.class);
        }

        // Gson can return null for empty or null JSON text; this guard keeps the lookups below
        // from running on a null map.
        if (stats == null) {
            stats = new HashMap<>();
        }

        this.victories = stats.get("victories") != null ? ((Number) stats.get("victories")).intValue() : 0;
        this.defeats = stats.get("defeats") != null ? ((Number) stats.get("defeats")).intValue() : 0;
        this.draws = stats.get("draws") != null ? ((Number) stats.get("draws")).intValue() : 0;

        this.rightAnswers = stats.get("rightAnswers") != null ? ((Number) stats.get("rightAnswers")).intValue() : 0;
        this.wrongAnswers = stats.get("wrongAnswers") != null ? ((Number) stats.get("wrongAnswers")).intValue() : 0;
        this.rareAnswers = stats.get("rareAnswers") != null ? ((Number) stats.get("rareAnswers")).intValue() : 0;
        this.extraRareAnswers = stats.get("extraRareAnswers") != null ? ((Number) stats.get("extraRareAnswers")).intValue() : 0;

        this.setsPlayed = stats.get("setsPlayed") != null ? ((Number) stats.get("setsPlayed")).intValue() : 0;

        // Each nested map is serialized again and parsed as a LinkedHashMap, so the field holds
        // that type whatever map class Gson produced. The counts inside are still Doubles, despite
        // the declared Integer type.
        this.victoriesAgainstOpponent = stats.get("victoriesAgainstOpponent") != null ? gson.fromJson(gson.toJson(stats.get("victoriesAgainstOpponent")), LinkedHashMap.class) : new LinkedHashMap<String, Integer>();
        this.defeatsAgainstOpponent = stats.get("defeatsAgainstOpponent") != null ? gson.fromJson(gson.toJson(stats.get("defeatsAgainstOpponent")), LinkedHashMap.class) : new LinkedHashMap<String, Integer>();

        this.opponentsFirstNames = stats.get("opponentsFirstNames") != null ? gson.fromJson(gson.toJson(stats.get("opponentsFirstNames")), LinkedHashMap.class) : new LinkedHashMap<String, String>();
        this.opponentsFacebookIds = stats.get("opponentsFacebookIds") != null ? gson.fromJson(gson.toJson(stats.get("opponentsFacebookIds")), LinkedHashMap.class) : new LinkedHashMap<String, String>();
    }
}
