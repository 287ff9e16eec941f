/*
 * Finds or creates a two-player match on Parse and records a player's answers for one of its five
 * sets. createOrGetMatch looks for a match with the opponent that the current user has not
 * finished, reuses it when it is valid and has a current player, and otherwise hands over to
 * createMatch. createMatch fetches localized data from the getLocalizedDatasV2 cloud function,
 * retrying once, and updateMatch splits that data into five sets, validates the match and saves
 * it. save stores answers locally first and then on the match, updates both players' states,
 * rewards and notification, pins the match locally and uploads it. Results go to HWMICompletion or
 * HWMIMatchSaver callbacks.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.greendao.Match;
import com.torbenor.petitbac.interfaces.HWMICompletion;
import com.torbenor.petitbac.interfaces.HWMIMatchSaver;
import com.torbenor.petitbac.interfaces.HWMIValidity;
import com.torbenor.petitbac.models.HWMDatas;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.models.HWMUserAnswers;
import com.torbenor.petitbac.utility.HWMUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HWMMatchManager {

    /**
     * Does nothing when iCompletion is null; otherwise every path ends in onError or, through
     * updateMatch, in onSuccess. A cloud call failure triggers one identical second call, and only
     * a second failure is reported as an error.
     */
    public static void createMatch(final HWMUser opponentUser, final HWMICompletion iCompletion) {
        if (iCompletion != null) {
            // Create a new match between currentUser and opponentUser
            final HWMMatch match = HWMMatch.getMatch(HWMUser.getParseCurrentUser(), opponentUser);
            if (match == null) {
                iCompletion.onError();
                return;
            }

            try {
                Map<String, String> parameters = new HashMap<>();
                if (match != null) {
                    String lang = match.getMatchLanguage();
                    if (lang != null) {
                        parameters.put("lang", lang);
                    }
                }

                // The lang parameter is sent only when the match has a language; without it the
                // cloud function is called with an empty map.
                ParseCloud.callFunctionInBackground("getLocalizedDatasV2", parameters, new FunctionCallback<List<HWMDatas>>() {
                    @Override
                    public void done(List<HWMDatas> datas, ParseException e) {
                        if (e != null) {
                            // Second trial with the same parameters and return error if it fails
                            Map<String, String> params = new HashMap<>();
                            if (match != null) {
                                String lang = match.getMatchLanguage();
                                if (lang != null) {
                                    params.put("lang", lang);
                                }
                            }

                            ParseCloud.callFunctionInBackground("getLocalizedDatasV2", params, new FunctionCallback<List<HWMDatas>>() {
                                @Override
                                public void done(List<HWMDatas> datas, ParseException e) {
                                    if (e != null) {
                                        iCompletion.onError();
                                    } else {
                                        updateMatch(match, datas, iCompletion);
                                    }
                                }
                            });
                        } else {
                            updateMatch(match, datas, iCompletion);
                        }
                    }
                });
            } catch (Exception e) {
                // Catches only exceptions thrown while building and starting the call; errors of
                // the background call arrive in the callback instead.
                Log.d("FightList", e.toString());
                iCompletion.onError();
            }
        }
    }

    /**
     * Splits the data evenly: nbDatasPerSet is size divided by 5, rounded down, e.g. 52 items give
     * 10 per set covering indexes 0-9, 10-19 up to 40-49, and the last 2 items are dropped. With
     * fewer than 5 items every set gets an empty sublist. Each set is built with its index and
     * stored at that position.
     */
    private static void updateMatch(final HWMMatch match, List<HWMDatas> datas, final HWMICompletion iCompletion) {
        final int nbSets = 5;
        int nbDatasPerSet = (int) (datas.size() / (float) nbSets);

        // Add sets of datas to Match
        for (int i = 0; i < nbSets; i++) {
            HWMSet set = HWMSet.getSet(datas.subList(i * nbDatasPerSet, (i + 1) * nbDatasPerSet), i, match);
            match.setSet(set, i);
        }

        // Check validity of this match before saving it on Parse
        match.checkValidity(new HWMIValidity() {
            @Override
            public void onCompletion(boolean isValid, boolean shouldDelete, boolean shouldSave) {
                // Only isValid decides the outcome here; shouldDelete and shouldSave are ignored,
                // and onSuccess passes true to mark a newly created match.
                if (isValid) {
                    match.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                iCompletion.onSuccess(match, true);
                            } else {
                                iCompletion.onError();
                            }
                        }
                    });
                } else {
                    iCompletion.onError();
                }
            }
        });
    }

    /**
     * Does nothing when iCompletion is null. A match counts as running when the current user's own
     * state, user1State or user2State depending on the seat, is not one of the three done states,
     * so a match the opponent has finished can still be returned. Only the first result is used,
     * and a query error, an empty result or an invalid match all fall back to createMatch.
     */
    public static void createOrGetMatch(final HWMUser opponentUser, final HWMICompletion iCompletion) {
        if (iCompletion != null) {
            // Query matches where currentUser vs opponentUser && is not fully played
            final HWMUser currentUser = HWMUser.getParseCurrentUser();

            ParseQuery<HWMMatch> matchQuery1 = ParseQuery.getQuery(HWMMatch.class);
            matchQuery1.whereEqualTo("user1", currentUser);
            matchQuery1.whereNotContainedIn("user1State", Arrays.asList(HWMMatchState.HWMMatchDone.value, HWMMatchState.HWMMatchDoneGiveUp.value, HWMMatchState.HWMMatchDoneAutomaticGiveUp.value));
            matchQuery1.whereEqualTo("user2", opponentUser);

            ParseQuery<HWMMatch> matchQuery2 = ParseQuery.getQuery(HWMMatch.class);
            matchQuery2.whereEqualTo("user1", opponentUser);
            matchQuery2.whereEqualTo("user2", currentUser);
            matchQuery2.whereNotContainedIn("user2State", Arrays.asList(HWMMatchState.HWMMatchDone.value, HWMMatchState.HWMMatchDoneGiveUp.value, HWMMatchState.HWMMatchDoneAutomaticGiveUp.value));

            // The two queries cover the current user in either seat, since matches store the
            // players as user1 and user2.
            ParseQuery<HWMMatch> matchQuery = ParseQuery.or(Arrays.asList(matchQuery1, matchQuery2));

            // Fetches the names associated with each user from the server
            matchQuery.include("user1");
            matchQuery.include("user2");
            // Includes both users and the full data so the returned match can be used without
            // further fetches.
            HWMMatch.addFullDatasIncludesToQuery(matchQuery);

            matchQuery.findInBackground(new FindCallback<HWMMatch>() {
                @Override
                public void done(List<HWMMatch> objects, ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            final HWMMatch match = objects.get(0);
                            if (match != null) {
                                match.checkValidity(new HWMIValidity() {
                                    @Override
                                    public void onCompletion(boolean isValid, boolean shouldDelete, boolean shouldSave) {
                                        if (isValid) {
                                            // Return the existing match only if it has a current player
                                            if (match.getCurrentPlayer() != null) {
                                                // false tells the caller this match already existed,
                                                // unlike the true sent by updateMatch.
                                                iCompletion.onSuccess(match, false);
                                            } else {
                                                // The match is still queued for saving even though
                                                // this caller gets a brand new match instead.
                                                match.saveEventually();

                                                // Create a brand new match for us and the opponent
                                                HWMMatchManager.createMatch(opponentUser, iCompletion);
                                            }
                                        } else {
                                            // Create a brand new match for us and the opponent because the existing one isn't valid
                                            HWMMatchManager.createMatch(opponentUser, iCompletion);
                                        }
                                    }
                                });
                            } else {
                                HWMMatchManager.createMatch(opponentUser, iCompletion);
                            }
                        } else {
                            // No running match found, create a brand new match for us and the opponent
                            HWMMatchManager.createMatch(opponentUser, iCompletion);
                        }
                    } else {
                        HWMMatchManager.createMatch(opponentUser, iCompletion);
                    }
                }
            });
        }
    }

    /**
     * Returns without calling iMatchSaver when no user is logged in. nextSet exists for orders 0
     * to 3; previousSet is taken for orders 1 to 4 only when a next set exists or the opponent has
     * not yet played this set, so for order 4 already played by the opponent both are null, while
     * order 2 gives sets 3 and 1.
     */
    public static void save(final HWMMatch match, final HWMSet set, final HWMUserAnswers answers, final HWMIMatchSaver iMatchSaver, final Context context) {
        final HWMUser currentUser = HWMUser.getParseCurrentUser();
        final HWMUser currentOpponent = match.getOpponentUser();
        if (currentUser == null) {
            return;
        }

        HWMSet nextSet = null;
        if (set.getOrder() + 1 < 5) {
            nextSet = match.getSet(set.getOrder() + 1);
        }

        HWMSet previousSet = null;
        if (set.getOrder() - 1 >= 0) {
            if (nextSet != null || !set.hasBeenPlayedBy(currentOpponent))
                previousSet = match.getSet(set.getOrder() - 1);
        }

        if (answers != null) {
            // Get some stats from the current set of the match
            HWMUserStatsManager.getInstance().getStatsFromSetDone(set, answers);

            // Saves user answers of this particular set in SQlite database
            HWMGreenDaoManager.getInstance().insertOrUpdateMatch(match.getObjectId(), set.getObjectId(), new Gson().toJson(answers.getClone()), new HWMGreenDaoManager.HWMICompletion() {
                @Override
                public void onSuccess(Match match) {
                    set.setMatchToSynchronize(match);
                }
            });
        }

        String pushNotificationsMessage = null;
        String pushNotificationType = "0";

        // 1. On iniatilise le status du match quand c'est l'autre qui joue en premier dans une des premières séries du match
        if (match.getOpponentUserState() == HWMMatchState.HWMMatchNotStarted) {
            match.setOpponentUserState(HWMMatchState.HWMMatchPlaying);
        }

        // 2. Add the current user's answers to the set if he has not played it yet
        if (answers != null && !set.hasBeenPlayedBy(currentUser)) {
            set.addAnswer(answers, currentUser, true);
        }

        // 3. Status message
        if (!set.hasBeenPlayedBy(currentOpponent)) { // an opponent has not played the set
            if (currentOpponent != null) {
                if (set.getOrder() == 0) { // the match has just been created, it's opponent's first round to play
                    pushNotificationType = "1";
                    pushNotificationsMessage = HWMNotificationManager.getInstance().getLocalizedMessage("1", HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(currentOpponent.getString("language")));
                } else {
                    pushNotificationType = "2";
                    pushNotificationsMessage = HWMNotificationManager.getInstance().getLocalizedMessage("2", HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(currentOpponent.getString("language")));
                }
            }
        } else {
            // Si on est le dernier à jouer, on met à jour le score et on notifie que le match est fini
            // On met les compteurs de nouveaux réponses à 0
            set.setAnswersHaveBeenViewedBy(currentUser, true);
            if (previousSet != null) {
                previousSet.setAnswersHaveBeenViewedBy(currentUser, true);
            }
            if (set.getOrder() == 4) {
                if (currentOpponent != null) {
                    // The Playing check makes the reward, stats and ranking update run once, even
                    // if save is called again for the last set.
                    if (match.getCurrentUserState() == HWMMatchState.HWMMatchPlaying) {
                        // Update currentUser's state of the match
                        match.setCurrentUserState(HWMMatchState.HWMMatchDone);

                        if (answers != null) {
                            // Add some Fight Coins to the current user
                            if (match.getWinner() == HWMUser.getParseCurrentUser()) {
                                // 30 coins when getWinner returns the current user, 10 otherwise.
                                HWMUserManager.getInstance().addCurrentUserFightCoins(30, false, false);
                            } else {
                                HWMUserManager.getInstance().addCurrentUserFightCoins(10, false, false);
                            }

                            // Update his stats for this match
                            HWMUserStatsManager.getInstance().getStatsFromMatchDone(match, true, context, false);

                            // Update his ranking for this match
                            HWMRankingManager.getInstance().updateRanking(match, true, false);
                        }
                    }

                    pushNotificationType = "3";
                    pushNotificationsMessage = HWMNotificationManager.getInstance().getLocalizedMessage("3", HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(currentOpponent.getString("language")));
                }
            }
        }

        // Dont update parse in this case
        if (nextSet != null && nextSet.getPlayer() == currentUser) {
            // When the current user also plays the next set, the match is only pinned locally: no
            // empty answers are added, no Parse save runs and no push is sent in this call.
            match.pinInBackground();
            if (iMatchSaver != null) {
                iMatchSaver.onImmediateCompletion();
            }
            return;
        }

        // Marks the set as saving until the Parse save callback clears the flag.
        set.setIsSaving(true);
        if (!set.hasBeenPlayedBy(currentUser)) {
            // Empty answers are filled in when the user did not play this set or the previous one,
            // so hasBeenPlayedBy is true for both before the upload.
            set.addAnswer(new HWMUserAnswers(), currentUser);
        }
        if (previousSet != null && !previousSet.hasBeenPlayedBy(currentUser)) {
            previousSet.addAnswer(new HWMUserAnswers(), currentUser);
        }

        // The local pin comes before the remote save so onImmediateCompletion can let the caller
        // continue without waiting for the network.
        match.pinInBackground();

        if (iMatchSaver != null) {
            iMatchSaver.onImmediateCompletion();
        }

        // Final copies let the anonymous save callback read values that were set in several
        // branches above.
        final String finalPushNotificationsMessage = pushNotificationsMessage;
        final String finalPushNotificationType = pushNotificationType;
        final HWMSet fPreviousSet = previousSet;
        match.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                set.setIsSaving(false);

                if (e == null) {
                    // After a successful save the opponent is notified, and the local answer
                    // records for this set and the previous one are deleted and detached.
                    if (currentOpponent != null && finalPushNotificationsMessage != null) {
                        HWMUtility.sendPushNotification(currentOpponent, finalPushNotificationsMessage, finalPushNotificationType, match.getObjectId());
                    }

                    HWMGreenDaoManager.getInstance().deleteMatch(match.getObjectId(), set.getObjectId(), new HWMGreenDaoManager.HWMICompletion() {
                        @Override
                        public void onSuccess(Match match) {
                            set.setMatchToSynchronize(null);
                        }
                    });
                    if (fPreviousSet != null) {
                        HWMGreenDaoManager.getInstance().deleteMatch(match.getObjectId(), fPreviousSet.getObjectId(), new HWMGreenDaoManager.HWMICompletion() {
                            @Override
                            public void onSuccess(Match match) {
                                fPreviousSet.setMatchToSynchronize(null);
                            }
                        });
                    }

                    if (iMatchSaver != null) {
                        iMatchSaver.onAfterSaveCompletion(true);
                    }
                } else {
                    // If not saved we can restore the counter for new answers
                    set.setAnswersHaveBeenViewedBy(currentUser, false);
                    if (fPreviousSet != null) {
                        fPreviousSet.setAnswersHaveBeenViewedBy(currentUser, false);
                    }
                    // If not saved we can restore the user status and current opponent
                    if (set.isDone() && set.getOrder() == 4) {
                        if (match.getCurrentUserState() == HWMMatchState.HWMMatchDone) {
                            match.setCurrentUserState(HWMMatchState.HWMMatchPlaying);
                            HWMUserManager.getInstance().addCurrentOpponent(match);
                        }
                    }

                    // Pinned again so the local copy keeps the restored viewed flags and state
                    // before the caller hears about the failure.
                    match.pinInBackground();

                    if (iMatchSaver != null) {
                        iMatchSaver.onAfterSaveCompletion(false);
                    }
                }
            }
        });
    }
}
