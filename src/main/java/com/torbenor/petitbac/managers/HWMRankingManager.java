/*
 * Keeps the signed-in user's rating and turns any rating into an estimated place among all
 * players. updateRanking applies an Elo-style change after a finished match and stores it on the
 * user, while initRanking seeds a starting value once. Rating bands (minimum, maximum, player
 * count) are fetched in the background from HWMRankingRange, sorted highest first, held in memory
 * and saved as JSON in HWMUserPreferences with a refresh time. getRankingRanges falls back to that
 * saved JSON when memory is empty. getUserRanking and getNumberOfAllPlayers return the undefined
 * value or zero until bands exist.
 */
package com.torbenor.petitbac.managers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMRankingRange;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class HWMRankingManager {
    private static final String RANKING_POINTS_KEY = "rankingPoints";
    /**
     * Returned by getUserRanking when no place can be worked out.
     */
    public static final int RANKING_RANGE_UNDEFINED = -1;
    private static final String RANKING_RANGES_LOCAL = "RANKING_RANGES_LOCAL";
    private static HWMRankingManager instance;
    private static final int EXPECTED_POINTS_FACTOR = 30;
    private static final int WIN_LOSS_POINTS = 20;
    /**
     * Divisor of the rating gap in getWinProbability: a 400-point gap makes the stronger player's
     * expected score 10/11, about 0.91.
     */
    private static final int RANKING_PERFORMANCE_WIN_ESTABLISHED = 400;
    private static final String RANKING_RANGE_MIN_KEY = "rankingMin";
    private static final String RANKING_RANGE_MAX_KEY = "rankingMax";
    private static final String RANKING_RANGE_NUMBER_OF_USERS_KEY = "numberOfUsers";
    /**
     * Bands stored as maps keyed by the three range keys and sorted by descending minimum; null
     * until loaded from the server or from preferences.
     */
    private List<ConcurrentMap<String, Integer>> rankingRanges;

    private Gson gson = new Gson();

    public static HWMRankingManager getInstance() {
        if (instance == null) {
            instance = new HWMRankingManager();
        }

        return instance;
    }

    /**
     * The constructor starts a fetch at once, so the first getInstance call sends a background
     * query.
     */
    private HWMRankingManager() {
        loadRankingRanges();
    }

    public void initRanking()
    {
        HWMUser currentUser = HWMUser.getParseCurrentUser();

        // Seeds the rating only when the field is absent; an existing value, even zero, is left
        // untouched.
        if ((currentUser != null) && (!currentUser.has(RANKING_POINTS_KEY))) {
            currentUser.put(RANKING_POINTS_KEY, HWMConstants.RANKING_START_POINTS);
            currentUser.saveEventually();
        }
    }

    public void updateRanking(HWMMatch match, boolean userDidAnswer, boolean shouldSaveUser) {
        HWMUser currentUser = HWMUser.getParseCurrentUser();

        if (!userDidAnswer) {
            return;
        }

        if ((match == null) || (currentUser == null)) {
            return;
        }

        HWMUser winner = match.getWinner();
        HWMUser opponent = match.getOpponentUser();

        if (opponent == null) {
            return; // should not happen
        }

        // With no winner, the rating changes only when the current user's state is HWMMatchDone
        // and the opponent did not give up. That case is scored as a draw with result 0.5.
        if ((winner == null) && !((match.getCurrentUserState() == HWMMatchState.HWMMatchDone) && (match.getOpponentUserState() != HWMMatchState.HWMMatchDoneGiveUp))) {
            return;
        }

        double winnerPoints = 0;

        // Fixed bonus sign: +1 for a win, -1 for a loss and 0 for a draw, later multiplied by
        // WIN_LOSS_POINTS.
        if (winner != null) {
            winnerPoints = winner == currentUser ? 1 : -1;
        }

        double matchResult = 0.5;

        if (winner != null) {
            matchResult = winner == currentUser ? 1 : 0;
        }

        int currentPlayerRankingPoint = currentUser.has(RANKING_POINTS_KEY) ? currentUser.getNumber(RANKING_POINTS_KEY).intValue() : HWMConstants.RANKING_START_POINTS;

        int opponentPlayerRankingPoint = opponent.has(RANKING_POINTS_KEY) ? opponent.getNumber(RANKING_POINTS_KEY).intValue() : HWMConstants.RANKING_START_POINTS;

        int diffRanking = currentPlayerRankingPoint - opponentPlayerRankingPoint;

        double expectedWinRate = getWinProbability(diffRanking);

        // New rating = max(0, old + winnerPoints*20 + 30*(result - expected)), truncated to int.
        // Example: both players at 1500 and the current user wins, so expected is 0.5 and the
        // rating becomes 1500 + 20 + 15 = 1535. A loss gives 1500 - 20 - 15 = 1465, and a draw
        // leaves 1500.
        currentUser.put(RANKING_POINTS_KEY, (Double.valueOf(Math.max(0.0, (double) (currentUser.has(RANKING_POINTS_KEY) ? currentUser.getNumber(RANKING_POINTS_KEY).intValue() : HWMConstants.RANKING_START_POINTS) + winnerPoints * WIN_LOSS_POINTS + EXPECTED_POINTS_FACTOR * (matchResult - expectedWinRate)))).intValue());

        if (shouldSaveUser) {
            currentUser.saveEventually();
        }
    }

    /**
     * Logistic expected score, 1/(1 + 10^(-diff/400)). For example, diff 0 gives 0.5, and diff 200
     * gives 1/(1 + 0.316), about 0.76.
     */
    private double getWinProbability(int diffRanking) {
        double c1 = -diffRanking / (double) RANKING_PERFORMANCE_WIN_ESTABLISHED;
        double c2 = Math.pow(10, c1);
        double c3 = c2 + 1.0;

        return 1.0 / c3;
    }

    private void loadRankingRanges() {
        ParseQuery<HWMRankingRange> query = ParseQuery.getQuery(HWMRankingRange.class);

        query.findInBackground(new FindCallback<HWMRankingRange>() {
            @Override
            public void done(List<HWMRankingRange> objects, ParseException e) {
                // On error nothing changes, and the previous in-memory or saved bands stay in use.
                if (e == null) {
                    rankingRanges = convertRankingRanges(objects);
                    // Saves the bands and the refresh time in milliseconds, which
                    // refreshRankingRangeIfNeeded compares against.
                    HWMUserPreferences.getInstance().saveString(RANKING_RANGES_LOCAL, gson.toJson(rankingRanges));
                    HWMUserPreferences.getInstance().saveLong("RANKING_RANGES_LAST_REFRESH", (new Date()).getTime());
                }
            }
        });
    }

    private List<ConcurrentMap<String, Integer>> convertRankingRanges(List<HWMRankingRange> rankingRangeList) {
        List<ConcurrentMap<String, Integer>> convertedRangeList = new ArrayList<ConcurrentMap<String, Integer>>();

        for (HWMRankingRange range : rankingRangeList) {
            ConcurrentMap<String, Integer> convertedRange = new ConcurrentHashMap<String, Integer>();
            convertedRange.put(RANKING_RANGE_MIN_KEY, range.getRankingMin());
            convertedRange.put(RANKING_RANGE_MAX_KEY, range.getRankingMax());
            convertedRange.put(RANKING_RANGE_NUMBER_OF_USERS_KEY, range.getNumberOfUsers());

            convertedRangeList.add(convertedRange);
        }

        // Sorts descending by minimum so that getUserRanking can walk from the top band down.
        Collections.sort(convertedRangeList, new Comparator<ConcurrentMap<String, Integer>>() {
            @Override
            public int compare(ConcurrentMap<String, Integer> lhs, ConcurrentMap<String, Integer> rhs) {
                return rhs.get(RANKING_RANGE_MIN_KEY) - lhs.get(RANKING_RANGE_MIN_KEY);
            }
        });

        return convertedRangeList;
    }

    /**
     * Starts a new fetch when no bands are available or the last refresh is at least 86,400
     * seconds (24 hours) old. A stored time of -1 skips the age check.
     */
    public void refreshRankingRangeIfNeeded()
    {
        long lastRefresh = HWMUserPreferences.getInstance().getLong("RANKING_RANGES_LAST_REFRESH");
        Date now = new Date();

        long diffDate = (now.getTime() - lastRefresh) / 1000;

        List<ConcurrentMap<String, Integer>> rankingRange = getRankingRanges();

        if ((rankingRange == null) || (rankingRange.size() == 0) || ((lastRefresh != -1) && (diffDate >= 24 * 60 * 60))) {
            loadRankingRanges();
        }
    }

    /**
     * When memory is empty, parses the saved JSON into the same shape. A parse failure is logged
     * and leaves the field null.
     */
    private List<ConcurrentMap<String, Integer>> getRankingRanges()
    {
        if (rankingRanges == null) {
            try {
                String rangesJSON = HWMUserPreferences.getInstance().getString(RANKING_RANGES_LOCAL);
                if (rangesJSON != null) {
                    Type listType = new TypeToken<List<ConcurrentMap<String, Integer>>>() {}.getType();
                    rankingRanges = gson.fromJson(rangesJSON, listType);
                }
            } catch (Exception e) {
                Log.d("FightList", e.toString());
            }
        }

        return rankingRanges;
    }

    /**
     * Counts the players above rankingPoints. Every band whose minimum is above the points adds
     * its full count. The band containing the points adds a share by linear interpolation, then
     * the walk stops. Example: bands 2000–2500 with 100 users and 1600–2000 with 400 users, and
     * 1800 points, give 100 + 200/400*400 = 300.
     */
    public int getUserRanking(int rankingPoints) {
        int absoluteRanking = 0;

        List<ConcurrentMap<String, Integer>> ranges = getRankingRanges();

        if ((ranges == null) || (ranges.size() == 0)) {
            return RANKING_RANGE_UNDEFINED;
        }

        for (ConcurrentMap<String, Integer> range : ranges) {
            int rankingMin = range.get(RANKING_RANGE_MIN_KEY);
            int rankingMax = range.get(RANKING_RANGE_MAX_KEY);
            int numberOfUers = range.get(RANKING_RANGE_NUMBER_OF_USERS_KEY);

            // The band with minimum 1500 and maximum 1501 is never counted here.
            if ((rankingMin == 1500) && (rankingMax == 1501)) {
                continue;
            }

            if (rankingMin > rankingPoints) {
                absoluteRanking += numberOfUers;
            } else {
                if (rankingMax > rankingPoints) {
                    // The compound assignment narrows the double back to int, dropping any
                    // fraction.
                    absoluteRanking += (rankingMax - rankingPoints) / (double)(rankingMax - rankingMin) * numberOfUers;
                }
                break;
            }
        }

        // A count of zero is reported as undefined, including for a rating with nobody counted
        // above it.
        if (absoluteRanking == 0) {
            absoluteRanking = RANKING_RANGE_UNDEFINED;
        }

        return absoluteRanking;
    }

    /**
     * Sums the player counts of all bands, including the 1500–1501 band that getUserRanking skips;
     * returns 0 when there are no bands.
     */
    public int getNumberOfAllPlayers() {
        int numberOfAllPlayers = 0;

        List<ConcurrentMap<String, Integer>> ranges = getRankingRanges();

        if ((ranges == null) || (ranges.size() == 0)) {
            return numberOfAllPlayers;
        }

        for (ConcurrentMap<String, Integer> range : ranges) {
            numberOfAllPlayers += range.get(RANKING_RANGE_NUMBER_OF_USERS_KEY);
        }

        return numberOfAllPlayers;
    }
}
