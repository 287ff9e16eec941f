/*
 * Models a two-player match stored as a Parse "Match" object: two users, a state for each user,
 * and up to five HWMSet rounds kept in slots 0 to 4 through setSet. Most game logic walks those
 * sets in order and uses each set's done, synchronization and played-by flags to work out the
 * current round, whose turn it is and whether answers still need syncing, seen from
 * HWMUser.getParseCurrentUser(). calculateMatchScore fills two local score fields, which giveUp
 * and getWinner then read. After loading, checkValidity should run: it relinks the sets to the
 * match and validates them, refetching once from the server if the match is invalid. Users are
 * compared with ==, so the stored users must be the same instances as the current user object.
 */
package com.torbenor.petitbac.models;

import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.interfaces.HWMIValidity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

@ParseClassName("Match")
public class HWMMatch extends ParseObject implements Serializable {

    /**
     * Set-win tallies filled in only by calculateMatchScore; they stay 0 until it runs and reflect
     * the round count it was last given.
     */
    private int user1Score = 0;
    private int user2Score = 0;
    /**
     * Kept only in this Java object and never passed to put, so it is not saved with the match.
     */
    private boolean testingPurpuseOnly = false;

    public HWMUser getUser1() {
        return has("user1") ? (HWMUser)getParseUser("user1") : null;

    }

    /**
     * A null user is written as JSONObject.NULL, which clears the field, instead of passing a Java
     * null to put.
     */
    public void setUser1(HWMUser value) {
        put("user1", value == null ? JSONObject.NULL : value);
    }

    public HWMUser getUser2() {
        return has("user2") ? (HWMUser)getParseUser("user2") : null;
    }

    public void setUser2(HWMUser value) {
        put("user2", value == null ? JSONObject.NULL : value);
    }

    public HWMSet getFirstSet() {
        return has("firstSet") ? (HWMSet)get("firstSet") : null;
    }

    public void setFirstSet(HWMSet value) {
        put("firstSet", value);
    }

    public HWMSet getSecondSet() {
        return has("secondSet") ? (HWMSet)get("secondSet") : null;
    }

    public void setSecondSet(HWMSet value) {
        put("secondSet", value);
    }


    public HWMSet getThirdSet() {
        return has("thirdSet") ? (HWMSet)get("thirdSet") : null;
    }

    public void setThirdSet(HWMSet value) {
        put("thirdSet", value);
    }

    public HWMSet getFourthSet() {
        return has("fourthSet") ? (HWMSet)get("fourthSet") : null;
    }

    public void setFourthSet(HWMSet value) {
        put("fourthSet", value);
    }

    public HWMSet getFifthSet() {
        return has("fifthSet") ? (HWMSet)get("fifthSet") : null;
    }

    public void setFifthSet(HWMSet value) {
        put("fifthSet", value);
    }


    public String getLatestMessage() {
        return has("latestMessage") ? getString("latestMessage") : null;
    }

    public void setLatestMessage(String value) {
        put("latestMessage", value);
    }


    public java.util.Date getUpdatedDate() {
        return has("updatedDate") ? getDate("updatedDate") : null;
    }

    public void setUpdatedDate(java.util.Date value) {
        put("updatedDate", value);
    }


    public HWMMatchState getUser1State() {
        // A missing state reads as HWMMatchPlaying. The stored number is used directly as an index
        // into values(), so each state's value must equal its position in the enum; a number
        // outside that range throws ArrayIndexOutOfBoundsException.
        return has("user1State") ? HWMMatchState.values()[(int)get("user1State")] : HWMMatchState.HWMMatchPlaying;
    }

    public void setUser1State(HWMMatchState value) {
        put("user1State", value.value);
    }

    public HWMMatchState getUser2State() {
        return has("user2State") ? HWMMatchState.values()[(int)get("user2State")] : HWMMatchState.HWMMatchPlaying;
    }

    public void setUser2State(HWMMatchState value) {
        put("user2State", value.value);
    }

    public String getMatchLanguage() {
        return has("matchLanguage") ? getString("matchLanguage") : null;
    }

    public void setMatchLanguage(String value) {
        put("matchLanguage", value);
    }

    public boolean hasUser1CollectedReward() {
        return has("hasUser1CollectedReward") ? getBoolean("hasUser1CollectedReward") : false;
    }

    public void setUser1HasCollectedReward(boolean value) {
        put("hasUser1CollectedReward", value);
    }

    public boolean hasUser2CollectedReward() {
        return has("hasUser2CollectedReward") ? getBoolean("hasUser2CollectedReward") : false;
    }

    public void setUser2HasCollectedReward(boolean value) {
        put("hasUser2CollectedReward", value);
    }

    public int getUser1Score() {
        return user1Score;
    }

    public int getUser2Score() {
        return user2Score;
    }

    public boolean getTestingPurposeOnly() {
        return testingPurpuseOnly;
    }

    /**
     * Builds an unsaved match and returns null when user1 is missing or both arguments are the
     * same instance, but it accepts a null user2. The creator starts in HWMMatchPlaying and the
     * opponent in HWMMatchNotStarted, and the match takes user1's language.
     */
    public static HWMMatch getMatch(HWMUser user1, HWMUser user2) {
        if (user1 == null || user1 == user2) {
            return null;
        }
        HWMMatch result = new HWMMatch();

        result.setUser1(user1);
        result.setUser2(user2);
        result.setUser1State(HWMMatchState.HWMMatchPlaying);
        result.setUser2State(HWMMatchState.HWMMatchNotStarted);
        result.setLatestMessage("");
        result.setMatchLanguage(user1.getLanguage());
        return result;
    }

    /**
     * Looks up user2 by object id with a blocking query, so network I/O runs on the calling
     * thread; any failure, including an unknown id, is logged and gives null.
     */
    public static HWMMatch getMatchTestingPurposeOnly(String user2Id) {
        HWMMatch result = null;

        try {
            HWMUser user1 = HWMUser.getParseCurrentUser();
            HWMUser user2 = (HWMUser)HWMUser.getQuery().get(user2Id);

            result = HWMMatch.getMatch(user1, user2);
        }
        catch (Exception e)
        {
            Log.d("FightList", e.toString());
        }
        return result;
    }

    /**
     * Asks the query to return each of the five sets together with their datas1 to datas5 pointers
     * in one round trip, so those nested objects can be used without further fetches.
     */
    public static void addFullDatasIncludesToQuery(ParseQuery match) {
        match.include("firstSet.datas1");
        match.include("firstSet.datas2");
        match.include("firstSet.datas3");
        match.include("firstSet.datas4");
        match.include("firstSet.datas5");

        match.include("secondSet.datas1");
        match.include("secondSet.datas2");
        match.include("secondSet.datas3");
        match.include("secondSet.datas4");
        match.include("secondSet.datas5");

        match.include("thirdSet.datas1");
        match.include("thirdSet.datas2");
        match.include("thirdSet.datas3");
        match.include("thirdSet.datas4");
        match.include("thirdSet.datas5");

        match.include("fourthSet.datas1");
        match.include("fourthSet.datas2");
        match.include("fourthSet.datas3");
        match.include("fourthSet.datas4");
        match.include("fourthSet.datas5");

        match.include("fifthSet.datas1");
        match.include("fifthSet.datas2");
        match.include("fifthSet.datas3");
        match.include("fifthSet.datas4");
        match.include("fifthSet.datas5");
    }

    /**
     * Lighter variant that includes only the five set objects; their datas pointers come back
     * unfetched.
     */
    public static void addSetsIncludesToQuery(ParseQuery match) {
        match.include("firstSet");

        match.include("secondSet");

        match.include("thirdSet");

        match.include("fourthSet");

        match.include("fifthSet");
    }


    /**
     * Links the set back to this match before storing it in slot 0 to 4; any other index still
     * sets the back-reference but stores nothing.
     */
    public void setSet(HWMSet set, int index)
    {
        set.setMatch(this);
        switch (index)
        {
            case 0: setFirstSet(set);break;
            case 1: setSecondSet(set);break;
            case 2: setThirdSet(set);break;
            case 3: setFourthSet(set);break;
            case 4: setFifthSet(set);break;
        }
    }

    /**
     * Returns the set in slot 0 to 4, or null. Any other index also gives null, such as the
     * index+1 of 5 asked for while looking at the last set, and callers treat that as "no next
     * set".
     */
    public HWMSet getSet(int index)
    {
        switch (index) {
            case 0: {
                HWMSet set1 = getFirstSet();
                if (set1 != null) {
                    return set1;
                } else {
                    return null;
                }
            }
            case 1:
            {
                HWMSet set2 = getSecondSet();
                if (set2 != null) {
                    return set2;
                } else {
                    return null;
                }
            }
            case 2:
            {
                HWMSet set3 = getThirdSet();
                if (set3 != null) {
                    return set3;
                } else {
                    return null;
                }
            }
            case 3:
            {
                HWMSet set4 = getFourthSet();
                if (set4 != null) {
                    return set4;
                } else {
                    return null;
                }
            }
            case 4:
            {
                HWMSet set5 = getFifthSet();
                if (set5 != null) {
                    return set5;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * All or nothing: returns the five sets in order, or null if even one slot is empty, so
     * callers never see a partial list.
     */
    public ArrayList<HWMSet> getArrayOfSets()
    {
        HWMSet set1 = getFirstSet();
        HWMSet set2 = getSecondSet();
        HWMSet set3 = getThirdSet();
        HWMSet set4 = getFourthSet();
        HWMSet set5 = getFifthSet();

        if (set1 == null || set2 == null || set3 == null || set4 == null || set5 == null) {
            return null;
        }
        ArrayList<HWMSet> result = new ArrayList<HWMSet>();

        result.add(set1);
        result.add(set2);
        result.add(set3);
        result.add(set4);
        result.add(set5);
        return result;
    }
    
    /**
     * Returns the index of the first set the current user still has to act on, or 5 when there is
     * none or the user's state is finished. Empty slots are skipped. A done set is passed over
     * when it needs no answer sync, or when a next set exists and either the current user is its
     * player or the opponent has played this set. Example: sets 0 and 1 done with no pending sync
     * and set 2 not done gives 2; if set 1 were done but still syncing and set 2 did not exist
     * yet, it would give 1.
     */
    public int getCurrentRound()
    {
        if (isCurrentUserStateDone()) {
            return 5;
        }
        for(int index = 0; index < 5; index++)
        {
            HWMSet set = getSet(index);
            if (set == null) {
                continue;
            }
            HWMSet nextSet = getSet(index+1);

            if (set.isDone()) {
                if (!set.shouldSynchronizeAnswers()) {
                    continue;
                }
                // answers still to synchronize unless the next set was started by the current user or the opponent played this one
                if (nextSet != null && (nextSet.getPlayer() == HWMUser.getParseCurrentUser() || set.hasBeenPlayedBy(getOpponentUser()))) {
                    continue;
                }
            }
            return index;
        }
        return 5;
    }

    /**
     * Returns whose turn it is, or null once the current user is finished or no set is pending.
     * Scanning in order, a set whose answers still need syncing hands the turn to the current user
     * when there is no next set, or when the next set belongs to someone else and the opponent has
     * not played this set. Otherwise the first set not yet done names its own player.
     */
    public HWMUser getCurrentPlayer()
    {
        if (isCurrentUserStateDone()) {
            return null;
        }
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        for(int index = 0; index < 5; index++)
        {
            HWMSet set = getSet(index);
            if (set == null) {
                continue;
            }
            HWMSet nextSet = getSet(index+1);

            if (set.shouldSynchronizeAnswers()) {
                if (nextSet == null) {
                    return currentUser;
                }
                if (nextSet.getPlayer() != currentUser && !set.hasBeenPlayedBy(getOpponentUser())) {
                    return currentUser;
                }
            }

            if (!set.isDone()) {
                return set.getPlayer();
            }
        }
        return null;
    }

    /**
     * Compares by reference: if the current user is user1 the opponent is user2; otherwise it is
     * user1, which is also the result when the current user is neither player.
     */
    public HWMUser getOpponentUser()
    {
        return getUser1() == HWMUser.getParseCurrentUser() ? getUser2() : getUser1();
    }

    /**
     * Counts sets won, not points. For each existing set before currentRound, the user with more
     * points gains 1, and a tie gives both users 1 only when both scored above 0. A user with no
     * answers in a set scores 0 for it. Example: set points of 12-8, 5-5 and 0-0 give user1Score 2
     * and user2Score 1.
     */
    public void calculateMatchScore(int currentRound)
    {
        // Reset first so repeated calls don't add onto earlier results.
        user1Score = 0;
        user2Score = 0;

        HWMUser user1 = getUser1();
        HWMUser user2 = getUser2();

        // calcul scores
        for(int index = 0; index < currentRound; index++)
        {
            HWMSet set = getSet(index);

            if (set == null) {
                continue;
            }
            Map<String, HWMUserAnswers> setAnswers = set.getSetAnswers();
            HWMUserAnswers user1Answers = user1 != null ? setAnswers.get(user1.getObjectId()) : null;
            int user1SetPoints = user1Answers != null ? user1Answers.getPoints() : 0;
            HWMUserAnswers user2Answers = user2 != null ? setAnswers.get(user2.getObjectId()) : null;
            int user2SetPoints = user2Answers != null ? user2Answers.getPoints() : 0;

            if (user1SetPoints > user2SetPoints) {
                user1Score ++;
            }
            else if (user1SetPoints < user2SetPoints)
            {
                user2Score ++;
            }
            else if (user1SetPoints > 0 && user2SetPoints > 0)
            {
                user1Score ++;
                user2Score ++;
            }
        }
    }

    /**
     * Reads user1State when the current user is user1 by reference, and user2State otherwise.
     */
    public HWMMatchState getCurrentUserState()
    {
        return getUser1() == HWMUser.getParseCurrentUser() ? getUser1State() : getUser2State();
    }

    public void setCurrentUserState(HWMMatchState value)
    {
        if (getUser1() == HWMUser.getParseCurrentUser()) {
            setUser1State(value);
        } else {
            setUser2State(value);
        }
    }

    public HWMMatchState getOpponentUserState()
    {
        // Mirror of getCurrentUserState: the opponent is user1 exactly when the current user
        // isn't, so this reads user1State in that case and user2State otherwise.
        return getUser1() == getOpponentUser() ? getUser1State() : getUser2State();
    }

    public void setOpponentUserState(HWMMatchState value)
    {
        if (getUser1() == getOpponentUser()) {
            setUser1State(value);
        } else {
            setUser2State(value);
        }
    }

    /**
     * Ends the match for both sides, based on set wins up to the current round. If the current
     * user was strictly behind, both states become HWMMatchDone; if level or ahead, the current
     * user gets HWMMatchDoneGiveUp. Example: 1 set against 3 leaves both Done, while 2 against 2
     * marks the current user DoneGiveUp. Only local fields change here; nothing is saved.
     */
    public void giveUp() {

        int currentRound = getCurrentRound();
        HWMUser currentUser = HWMUser.getParseCurrentUser();

        calculateMatchScore(currentRound);

        int currentUserScore = (getUser1() == currentUser) ? user1Score : user2Score;
        // Picks the other tally: user1Score when the current user is user2, otherwise user2Score.
        int opponentUserScore = (getUser2() == currentUser) ? user1Score : user2Score;

        Boolean opponentUserIsFreezed = currentUserScore < opponentUserScore;

        setCurrentUserState(opponentUserIsFreezed ? HWMMatchState.HWMMatchDone : HWMMatchState.HWMMatchDoneGiveUp);
        setOpponentUserState(HWMMatchState.HWMMatchDone);
    }

    /**
     * Forfeits for the player getCurrentPlayer says is to play: that player gets
     * HWMMatchDoneAutomaticGiveUp and the other gets HWMMatchDone. Nothing changes when no one is
     * to play or when that player is neither user.
     */
    public void giveUpAutomatically()
    {
        HWMUser currentPlayer = getCurrentPlayer();

        if (currentPlayer == null) {
            return;
        }
        if (currentPlayer == getUser1()) {
            setUser1State(HWMMatchState.HWMMatchDoneAutomaticGiveUp);
            setUser2State(HWMMatchState.HWMMatchDone);
        } else if (currentPlayer == getUser2()) {
            setUser1State(HWMMatchState.HWMMatchDone);
            setUser2State(HWMMatchState.HWMMatchDoneAutomaticGiveUp);
        }
    }

    /**
     * Returns the later of this match's updatedAt and the newest updatedAt among its sets; when
     * any set slot is empty, only the match's own date is used.
     */
    public Date getLastUpdatedDate()
    {
        Date result = this.getUpdatedAt();
        ArrayList<HWMSet> sets = getArrayOfSets();

        if (sets == null || sets.size() == 0) {
            return result;
        }
        // Sorts newest first and puts sets without a date last, so index 0 holds the most recently
        // updated set.
        Collections.sort(sets, new Comparator<HWMSet>() {
            @Override
            public int compare(HWMSet o1, HWMSet o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                Date d1 = o1.getUpdatedAt();
                Date d2 = o2.getUpdatedAt();

                if (d1 == null || d2 == null) {
                    return d1 == d2 ? 0 : (d1 == null ? 1 : -1);
                }
                return d2.compareTo(d1);
            }
        });

        HWMSet lastSet = sets.get(0);

        if (lastSet == null) {
            return result;
        }
        Date lastSetDate = lastSet.getUpdatedAt();

        if (lastSetDate == null) {
            return result;
        }
        if (result.after(lastSetDate)) {
            return result;
        }
        return lastSetDate;
    }

    /**
     * The opponent of a player who was automatically given up wins. Any manual give-up gives null.
     * Otherwise the winner is decided by set wins up to the current round, with null on a tie.
     * getCurrentRound returns 5 once the current user is done, so a finished match is scored over
     * all five sets.
     */
    public HWMUser getWinner()
    {
        if (getCurrentUserState() == HWMMatchState.HWMMatchDoneAutomaticGiveUp) {
            return getOpponentUser();
        }
        if (getOpponentUserState() == HWMMatchState.HWMMatchDoneAutomaticGiveUp) {
            return HWMUser.getParseCurrentUser();
        }
        if (getOpponentUserState() == HWMMatchState.HWMMatchDoneGiveUp || getCurrentUserState() == HWMMatchState.HWMMatchDoneGiveUp) {
            return null;
        }
        int currentRound = getCurrentRound();

        calculateMatchScore(currentRound);

        if (user1Score > user2Score) {
            return getUser1();
        }
        if (user1Score < user2Score) {
            return getUser2();
        }
        return null;
    }

    /**
     * Gives each set its back-reference to this match when that reference is missing, and lets
     * each set initialise its local synchronization flag; checkValidity runs this before
     * validating.
     */
    public void initLocalVariable()
    {
        for(int index = 0; index < 5; index++)
        {
            HWMSet set = getSet(index);

            if (set == null) {
                continue;
            }
            if (set.getMatch() == null) {
                set.setMatch(this);
            }
            set.initShouldSynchronizeAnswers();
        }
    }

    /**
     * True while any set is still being saved, but always false once the current user's state is
     * finished.
     */
    public boolean isSaving() {
        if (isCurrentUserStateDone()) {
            return false;
        }
        for(int index = 0; index < 5; index++) {
            HWMSet set = getSet(index);
            if (set == null) {
                continue;
            }
            if (set.isSaving()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same pending-sync rule as getCurrentPlayer: true when a set still needs its answers
     * synchronized and either there is no next set, or the next set belongs to another player and
     * the opponent hasn't played this set.
     */
    public boolean isMatchNeedSynchronization() {
        if (isCurrentUserStateDone()) {
            return false;
        }
        for(int index = 0; index < 5; index++) {
            HWMSet set = getSet(index);
            if (set == null) {
                continue;
            }
            HWMSet nextSet = getSet(index+1);

            if (set.shouldSynchronizeAnswers()) {
                if (nextSet == null) {
                    return true;
                }
                if (nextSet.getPlayer() != HWMUser.getParseCurrentUser() && !set.hasBeenPlayedBy(getOpponentUser())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Swaps a player by reference. user1 is checked first, and nothing changes if obsoleteUser is
     * neither player.
     */
    public void replaceUser(HWMUser obsoleteUser, HWMUser newUser) {
        if (getUser1() == obsoleteUser) {
            setUser1(newUser);
        } else if (getUser2() == obsoleteUser) {
            setUser2(newUser);
        }
    }

    /**
     * Entry point: relinks the sets, then validates, allowing one refetch from the server.
     */
    public void checkValidity(HWMIValidity iValidity) {

        initLocalVariable();

        checkValidity(iValidity, 0);
    }

    /**
     * Reports through iValidity with three flags: whether the match is valid, whether a refetch
     * was made, and the result of shouldBeAutomaticallyGivenUp. An invalid match is refetched once
     * in the background and checked again even when the fetch failed; a second failure is reported
     * as invalid. initLocalVariable does not run again after the refetch.
     */
    private void checkValidity(final HWMIValidity iValidity, final int iteration) {
        boolean isValid = isValid();

        if (isValid) {
            if (iValidity != null) {
                iValidity.onCompletion(true, iteration > 0, shouldBeAutomaticallyGivenUp());
            }
        }
        else
        {
            // if the match isn't valid, fetch it once more from the server
            if (iteration < 1) {
                this.fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        checkValidity(iValidity, iteration + 1);
                    }
                });
            }
            else
            {
                if (iValidity != null) {
                    iValidity.onCompletion(false, true, shouldBeAutomaticallyGivenUp());
                }
            }
        }
    }

    /**
     * Valid only when user1 is set and all five sets are present and each is valid on its own;
     * user2 is not checked.
     */
    public boolean isValid() {



        HWMUser user1 = getUser1();
        if (user1 == null) {
            return false;
        }

        ArrayList<HWMSet> sets = getArrayOfSets();

        if (sets == null || sets.size() < 5) {
            return false;
        }
        for (HWMSet set : sets) {
            if (set == null || !set.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Done means one of the three finished states; any other state counts as still active.
     */
    public boolean isCurrentUserStateDone() {
        HWMMatchState userState = getCurrentUserState();
        return userState == HWMMatchState.HWMMatchDone || userState == HWMMatchState.HWMMatchDoneGiveUp || userState == HWMMatchState.HWMMatchDoneAutomaticGiveUp;
    }

    public boolean isOpponentUserStateDone() {
        HWMMatchState userState = getOpponentUserState();
        return userState == HWMMatchState.HWMMatchDone || userState == HWMMatchState.HWMMatchDoneGiveUp || userState == HWMMatchState.HWMMatchDoneAutomaticGiveUp;
    }

    /**
     * Walks the sets from last to first. Once a user is found to have played a set, it adds empty
     * answers for that user to every earlier set they skipped, and then lets the fifth set repair
     * itself. Example: if user1 played only sets 0 and 2, sets 4 and 3 are left alone, set 2 turns
     * the flag on, and set 1 receives an empty HWMUserAnswers.
     */
    public void restoreCoherency() {
        HWMUser user1 = getUser1();
        HWMUser user2 = getUser2();

        Boolean user1HasStartedToPlay = false;
        Boolean user2HasStartedToPlay = false;

        for (int iSet = 4; iSet >= 0; iSet --) {
            HWMSet set = getSet(iSet);

            if (set == null) {
                continue;
            }

            if (user1 != null) {

                if (user1HasStartedToPlay && !set.hasBeenPlayedBy(user1)) {
                    set.addAnswer(new HWMUserAnswers(), user1);
                } else if (!user1HasStartedToPlay && set.hasBeenPlayedBy(user1)) {
                    user1HasStartedToPlay = true;
                }
            }

            if (user2 != null) {
                if (user2HasStartedToPlay && !set.hasBeenPlayedBy(user2)) {
                    set.addAnswer(new HWMUserAnswers(), user2);
                } else if (!user2HasStartedToPlay && set.hasBeenPlayedBy(user2)) {
                    user2HasStartedToPlay = true;
                }
            }
        }

        HWMSet lastSet = getFifthSet();

        if (lastSet != null) {
            lastSet.restoreCoherency();
        }
    }

    /**
     * False when there is no fifth set; otherwise asks that set whether the current user has
     * viewed its answers.
     */
    public boolean hasCurrentUserSeeLastSetAnswer() {
        HWMSet lastSet = getFifthSet();

        if (lastSet == null) {
            return false;
        }
        return lastSet.answerHasBeenViewedBy(HWMUser.getParseCurrentUser());
    }

    /**
     * True when the set at the current round was last updated more than 7 days ago. When the round
     * is 5, getSet returns null, so a match already finished for the current user never qualifies;
     * neither does a set with no updatedAt.
     */
    private boolean shouldBeAutomaticallyGivenUp() {
        HWMSet currentSet = getSet(getCurrentRound());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_YEAR, -7);

        return currentSet != null && currentSet.getUpdatedAt() != null && currentSet.getUpdatedAt().before(calendar.getTime());
    }

    /**
     * With a second set present, this reduces to: first set done and either no pending sync, or
     * the second set's player is the current user, or the opponent has played the first set.
     * Without a second set, the first set must be done with no pending sync. getCurrentRound uses
     * the same test to move past set 0.
     */
    public boolean shouldComputeRankingAndStats() {
        HWMSet firstSet = getFirstSet();

        if (firstSet == null) {
            return false;
        }
        HWMSet secondSet = getSecondSet();

        // last round of first set and the other user hasn't started yet or he's the one playing
        return firstSet.isDone() && (!firstSet.shouldSynchronizeAnswers() || (((secondSet == null || secondSet.getPlayer() == HWMUser.getParseCurrentUser()) || firstSet.hasBeenPlayedBy(getOpponentUser())) && secondSet != null));
    }

    /**
     * Exactly one side holds HWMMatchDoneAutomaticGiveUp while the other holds HWMMatchDone, the
     * pair giveUpAutomatically writes.
     */
    public boolean hasBeenAutomaticallyGivenUp() {
        return (getUser1State() == HWMMatchState.HWMMatchDoneAutomaticGiveUp && getUser2State() == HWMMatchState.HWMMatchDone) || (getUser1State() == HWMMatchState.HWMMatchDone && getUser2State() == HWMMatchState.HWMMatchDoneAutomaticGiveUp);
    }

    /**
     * Both states are Done. giveUp by a player who was behind also writes this pair, so such a
     * give-up is reported here too.
     */
    public boolean hasBeenNormallyDone() {
        return getUser1State() == HWMMatchState.HWMMatchDone  && getUser2State() == HWMMatchState.HWMMatchDone;
    }

    /**
     * Requires both sides to be finished, then finds the highest-index done set; the match counts
     * as given up unless that set is the fifth. With no done set the index stays 0, so it also
     * returns true. Example: sets 0 to 2 done gives 2, which is below 4.
     */
    public boolean hasBeenGivenUp() {
        if (!isCurrentUserStateDone() || !isOpponentUserStateDone()) {
            return false;
        }
        int lastDoneRound = 0;
        for (int iRound = 0; iRound < 5; iRound++) {
            HWMSet round = getSet(iRound);

            if (round != null && round.isDone()) {
                lastDoneRound = iRound;
            }
        }
        return lastDoneRound < 4;
    }

    /**
     * Matches the user by reference; anyone other than the two players reads false.
     */
    public boolean hasCollectedReward(ParseUser user) {
        if (user == getUser1()) {
            return hasUser1CollectedReward();
        } else if (user == getUser2()) {
            return hasUser2CollectedReward();
        }
        return false;
    }

    /**
     * Uses the same reference match; for an unknown user both flags stay untouched.
     */
    public void setHasCollectedReward(ParseUser user, boolean hasCollectedReward) {
        if (user == getUser1()) {
            setUser1HasCollectedReward(hasCollectedReward);
        } else if (user == getUser2()) {
            setUser2HasCollectedReward(hasCollectedReward);
        }
    }
}
