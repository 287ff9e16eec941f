/*
 * Models one round of a two-player match as a Parse "Set" object. It holds five HWMDatas slots, a
 * chosen letter, each player's answers stored as nested maps, a per-player seen flag and a JSON
 * string of votes. getSet builds a round from validated datas, preferring five whose answers share
 * a starting letter not used by earlier rounds, and limits access to the match's two users. The
 * answer, score, winner and turn methods find a player by reference against match.getUser1() and
 * getUser2(), so setMatch must come before them. Synchronization looks up a record stored on the
 * device once, then merges its unsent answers for the current user.
 */
package com.torbenor.petitbac.models;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.greendao.Match;
import com.torbenor.petitbac.managers.HWMAssiduityManager;
import com.torbenor.petitbac.managers.HWMDatasManager;
import com.torbenor.petitbac.managers.HWMGreenDaoManager;
import com.torbenor.petitbac.utility.HWMUtility;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@ParseClassName("Set")
public class HWMSet extends ParseObject implements Serializable {
    /**
     * Device-side greenDao record for this match and set, filled by initShouldSynchronizeAnswers;
     * while it is non-null, shouldSynchronizeAnswers is true unless isSaving is set.
     */
    private Match matchToSynchronize = null;
    /**
     * While true, shouldSynchronizeAnswers reports false even when a local record exists.
     */
    private boolean isSaving = false;
    /**
     * Makes the local lookup run at most once per instance; it is set before addAnswersIfNeeded so
     * that the nested getMatchToSynchronize call does not repeat the lookup.
     */
    private boolean hasBeenCheckedForSynchronization = false;

    /**
     * Plain Java field that is never written with put, so it is not part of the Parse data and a
     * fetched instance has it null until setMatch is called.
     */
    private HWMMatch match;

    /**
     * Stored per player as a map from datas objectId to that answer's fields; null when the field
     * is absent.
     */
    private Map<String, Map<String, Object>> getUser1Answers() {
        return has("user1Answers") ? (Map<String, Map<String, Object>>)get("user1Answers") : null;
    }
    private void setUser1Answers(Map<String, Map<String, Object>> value) {
        put("user1Answers", value);
    }
    private Map<String, Map<String, Object>> getUser2Answers() {
        return has("user2Answers") ? (Map<String, Map<String, Object>>)get("user2Answers") : null;
    }
    private void setUser2Answers(Map<String, Map<String, Object>> value) {
        put("user2Answers", value);
    }
    /**
     * getBoolean gives false when the field is absent.
     */
    private Boolean hasUser1SeenAnswers() {
        return getBoolean("hasUser1SeenAnswers");
    }
    private void setHasUser1SeenAnswers(Boolean value) {
        put("hasUser1SeenAnswers", value);
    }
    private Boolean hasUser2SeenAnswers() {
        return getBoolean("hasUser2SeenAnswers");
    }
    private void setHasUser2SeenAnswers(Boolean value) {
        put("hasUser2SeenAnswers", value);
    }

    public HWMDatas getDatas1() {
        return (has("datas1") ? (HWMDatas)getParseObject("datas1") : null);
    }

    public void setDatas1(HWMDatas datas) {
        put ("datas1", datas);
    }

    public HWMDatas getDatas2() {
        return (has("datas2") ? (HWMDatas)getParseObject("datas2") : null);
    }

    public void setDatas2(HWMDatas datas) {
        put ("datas2", datas);
    }

    public HWMDatas getDatas3() {
        return (has("datas3") ? (HWMDatas)getParseObject("datas3") : null);
    }

    public void setDatas3(HWMDatas datas) {
        put ("datas3", datas);
    }

    public HWMDatas getDatas4() {
        return (has("datas4") ? (HWMDatas)getParseObject("datas4") : null);
    }

    public void setDatas4(HWMDatas datas) {
        put ("datas4", datas);
    }

    public HWMDatas getDatas5() {
        return (has("datas5") ? (HWMDatas)getParseObject("datas5") : null);
    }

    public void setDatas5(HWMDatas datas) {
        put ("datas5", datas);
    }

    public String getChosenLetter() {
        return (has("chosenLetter") ? getString("chosenLetter") : null);
    }

    public void setChosenLetter(String letter) {
        put ("chosenLetter", letter);
    }

    /**
     * JSON object string mapping each voter's objectId to the value passed to
     * setDatasHasBeenVotedBy.
     */
    private String getDatasVotes() {
        return (has("datasVotes") ? getString("datasVotes") : null);
    }

    private void setDatasVotes(String votes) {
        put ("datasVotes", votes);
    }

    /**
     * Position of this set in the match, 0 when unset; getPlayer and getCommonAlphabet depend on
     * it.
     */
    public int getOrder() {
        return has("order") ? getInt("order") : 0;
    }

    public void setOrder(int order) {
        put("order", order);
    }

    public boolean isSaving() {
        return isSaving;
    }

    public void setIsSaving(boolean value) {
        isSaving = value;
    }

    public HWMMatch getMatch() {
        return match;
    }

    public void setMatch(HWMMatch match) {
        this.match = match;
    }

    /**
     * Triggers the one-time local lookup before returning the cached record.
     */
    private Match getMatchToSynchronize() {
        initShouldSynchronizeAnswers();
        return matchToSynchronize;
    }

    public void setMatchToSynchronize(Match matchToSynchronize) {
        this.matchToSynchronize = matchToSynchronize;
    }

    // ************************* Get A Set *********************** //

    public static HWMSet getSet (List<HWMDatas> validatedDatas, int order, HWMMatch match) {
        // Builds an unsaved set. Both seen flags start false, so answerHasBeenViewedBy returns
        // false until results are viewed. The match is set first because getCommonAlphabet reads
        // earlier sets through it.
        HWMSet set = new HWMSet();
        set.setMatch(match);
        set.setOrder(order);
        set.setHasUser1SeenAnswers(false);
        set.setHasUser2SeenAnswers(false);

        int datasCount = validatedDatas.size();
        // With more than five candidates, the first five-element combination whose answers share a
        // usable starting letter is kept; with exactly five they are used as they are; with fewer
        // than five no slot is filled and isValid stays false.
        if (datasCount > 5)
        {
            // Try to find 5 datas sharing a common alphabet.
            List<List<HWMDatas>> allCombinations = HWMUtility.getAllCombinations(validatedDatas, 5);

            if (allCombinations != null)
            {
                boolean findComb = true;

                int n = allCombinations.size();

                // findComb turns false on the first hit, which ends the loop. Example: with six
                // datas, if combination 0 shares no letter but combination 1 shares "m",
                // combination 1 fills the five slots.
                for (int i = 0; findComb && i < n; ++i) {
                    List<HWMDatas> datasList = allCombinations.get(i);
                    if (datasList != null) {
                        String commonAlphabet = set.getCommonAlphabet(datasList);
                        if (commonAlphabet != null && commonAlphabet.length() > 0) {
                            set.updateDatas(datasList);
                            findComb = false;
                        }
                    }
                }
                // No combination found: fall back to the first datas.
                if (findComb) {
                    // Collects the objectIds of all candidates only to log them before falling
                    // back.
                    List objectIDs = HWMUtility.valueForKey(validatedDatas, new HWMUtility.HWMIParseObjectGetter() {
                        @Override
                        public Object get(ParseObject object) {
                            return object.getObjectId();
                        }
                    });
                    Log.d("DatasCombination", "Combination (Set " + set.getOrder() +") : " + TextUtils.join(", ", objectIDs));
                    // updateDatas reads indices 0 to 4, so the first five candidates fill the
                    // slots.
                    set.updateDatas(validatedDatas);
                }
            }
            else
                set.updateDatas(validatedDatas);
        }
        else if (datasCount == 5)
            set.updateDatas(validatedDatas);

        // All the datas.
        HWMDatasManager.getInstance().add(validatedDatas);

        // Set ACL
        if (null != match)
        {
            // Grants read and write only to the users present on the match; without a match, no
            // ACL is set here.
            ParseACL acl = new ParseACL();

            HWMUser user = match.getUser1();
            if (null != user)
            {
                acl.setReadAccess(user, true);
                acl.setWriteAccess(user, true);
            }
            user = match.getUser2();
            if (null != user)
            {
                acl.setReadAccess(user, true);
                acl.setWriteAccess(user, true);
            }

            set.setACL(acl);
        }

        return set;
    }

    /**
     * Fills the five slots from the first five entries; a shorter list leaves the slots untouched
     * and entries past index 4 are ignored.
     */
    public void updateDatas(List<HWMDatas> validatedDatas) {
        if (validatedDatas.size() >= 5)
        {
            this.setDatas1 (validatedDatas.get(0));
            this.setDatas2 (validatedDatas.get(1));
            this.setDatas3 (validatedDatas.get(2));
            this.setDatas4 (validatedDatas.get(3));
            this.setDatas5 (validatedDatas.get(4));
        }
    }

    /**
     * Maps index 0 to 4 onto datas1 to datas5; any other index returns null.
     */
    public HWMDatas getDatas(int index) {
        HWMDatas datas = null;

        switch (index) {
            case 0:
                datas = getDatas1();
                break;
            case 1:
                datas = getDatas2();
                break;
            case 2:
                datas = getDatas3();
                break;
            case 3:
                datas = getDatas4();
                break;
            case 4:
                datas = getDatas5();
                break;
        }

        return datas;
    }

    public void replaceUser(HWMUser oldUser, HWMUser newUser) {
    }

    /**
     * Compares both players' points from getSetAnswers, counting a missing answer set as 0. Equal
     * scores, including 0 against 0, give null, as does a missing player. Example: 7 against 5
     * returns user1.
     */
    public HWMUser getWinner() {
        HWMUser user1 = match.getUser1();
        HWMUser user2 = match.getUser2();
        if (user1 == null || user2 == null)
            return null;

        Map<String, HWMUserAnswers> allAnswers = getSetAnswers();
        HWMUserAnswers answers1 = allAnswers.get(user1.getObjectId());
        int u1 = (answers1 != null ? answers1.getPoints() : 0);
        HWMUserAnswers answers2 = allAnswers.get(user2.getObjectId());
        int u2 = (answers2 != null ? answers2.getPoints() : 0);

        if (u1 > u2)
            return user1;
        if (u1 < u2)
            return user2;

        // Equality.
        return null;
    }

    /**
     * Keyed by each user's objectId; a user with no stored answers gets no entry, so callers must
     * handle a missing key.
     */
    public Map<String, HWMUserAnswers> getSetAnswers() {
        Map<String, HWMUserAnswers> setAnswers = new HashMap<String, HWMUserAnswers>();

        if (null == match) {
            return setAnswers;
        }

        HWMUser user1 = match.getUser1();
        if (user1 != null) {
            HWMUserAnswers answers = getAnswersOfUser(user1);
            if (answers != null)
                setAnswers.put(user1.getObjectId(), answers);
        }
        HWMUser user2 = match.getUser2();
        if (user2 != null) {
            HWMUserAnswers answers = getAnswersOfUser(user2);
            if (answers != null)
                setAnswers.put(user2.getObjectId(), answers);
        }

        return setAnswers;
    }

    /**
     * Matches by reference identity, so a different HWMUser instance for the same account gets
     * null. Each call builds a new HWMUserAnswers from the stored map, so adding entries to it
     * changes nothing until it is passed back to addAnswer.
     */
    private HWMUserAnswers getAnswersOfUser(HWMUser user) {
        HWMUserAnswers answers = null;

        if (null == user || null == match) {
            return answers;
        }

        if (user == match.getUser1()) {
            Map<String, Map<String, Object>> answers1 = getUser1Answers();
            answers = answers1 != null ? new HWMUserAnswers(answers1) : null;
        } else if (user == match.getUser2()) {
            Map<String, Map<String, Object>> answers2 = getUser2Answers();
            answers = answers2 != null ? new HWMUserAnswers(answers2) : null;
        }

        return answers;
    }

    /**
     * Same lookup as getSetAnswers, but stores HWMUserAnswers.getPoints with the bonus included.
     */
    public Map<String, Integer> getSetScores() {
        Map<String, Integer> setScores = new HashMap<String, Integer>();

        if (null == match) {
            return setScores;
        }

        HWMUser user1 = match.getUser1();
        if (user1 != null) {
            HWMUserAnswers answers = getAnswersOfUser(user1);
            if (answers != null)
                setScores.put(user1.getObjectId(), answers.getPoints());
        }
        HWMUser user2 = match.getUser2();
        if (user2 != null) {
            HWMUserAnswers answers = getAnswersOfUser(user2);
            if (answers != null)
                setScores.put(user2.getObjectId(), answers.getPoints());
        }

        return setScores;
    }

    /**
     * A player counts as having played once their answers field exists, even if the stored map is
     * empty.
     */
    public boolean hasBeenPlayedBy(HWMUser user) {
        if (null == match) {
            return false;
        }

        return (user == match.getUser1() && getUser1Answers() != null ||
                user == match.getUser2() && getUser2Answers() != null);
    }

    public void addAnswer(HWMUserAnswers answers, HWMUser user) {
        addAnswer(answers, user, false);
    }

    /**
     * Replaces the player's whole answer map rather than merging. A user who matches neither
     * player by reference stores nothing, but the stats block below still runs.
     */
    public void addAnswer(HWMUserAnswers answers, HWMUser user, boolean shouldUpdateStats) {
        if (null == match) {
            return;
        }

        if (user == match.getUser1()) {
            setUser1Answers(answers.toMap());
        } else if (user == match.getUser2()) {
            setUser2Answers(answers.toMap());
        }

        // For each filled slot whose objectId appears in the answers, nPlayed goes up by one, and
        // nRightAnswer also goes up when the answer is correct; increment only changes the datas
        // object and nothing is saved here.
        if (shouldUpdateStats) {
            HWMAnswer ca = null;
            for (int i = 0; i < 5; ++i) {
                HWMDatas datas = getDatas(i);
                if (null == datas) {
                    continue;
                }
                String dataObjectID = datas.getObjectId();
                if ((null != dataObjectID) && (null != (ca = answers.getAnswer(dataObjectID)))) {
                    datas.increment("nPlayed");
                    if (ca.isCorrect())
                        datas.increment("nRightAnswer");
                }
            }
        }
    }

    /**
     * A user who matches neither player by reference gets false.
     */
    public boolean answerHasBeenViewedBy(HWMUser user) {
        if (null == match) {
            return false;
        }

        if (user == match.getUser1()) {
            return hasUser1SeenAnswers();
        }
        else if (user == match.getUser2()) {
            return hasUser2SeenAnswers();
        }
        return false;
    }

    /**
     * Decides whose turn it is. If nobody has played, an even order picks user1 and an odd order
     * picks user2 (order 3 gives user2). If only one player has played, the other is returned. If
     * both have played, the result is null.
     */
    public HWMUser getPlayer() {
        HWMUser player1 = null;
        HWMUser player2 = null;
        HWMUser player = null;

        if (null == match) {
            return player;
        }

        player1 = match.getUser1();
        player2 = match.getUser2();

        boolean player1DidPlay = hasBeenPlayedBy(player1);
        boolean player2DidPlay = hasBeenPlayedBy(player2);
        if (false == player1DidPlay && false == player2DidPlay) {
                player = (getOrder() % 2 == 0 ? player1 : player2);
        } else if (true == player1DidPlay && false == player2DidPlay) {
            player = player2;
        } else if (false == player1DidPlay) {
            player = player1;
        }

        return player;
    }

    /**
     * Needs both players present and both answer fields stored.
     */
    public boolean isDone() {
        if (match == null || match.getUser1() == null || match.getUser2() == null)
            return false;
        else
            return hasBeenPlayedBy(match.getUser1()) && hasBeenPlayedBy(match.getUser2());
    }

    /**
     * Acts only while the user's flag is still false; once it is true, later calls, including ones
     * passing false, leave it unchanged. The assiduity counter is bumped when the current user won
     * this set, whichever player is being marked.
     */
    public void setAnswersHaveBeenViewedBy(HWMUser user, boolean seen) {
        if (null == match) {
            return;
        }

        if (!answerHasBeenViewedBy(user))
        {
            if (getWinner() == HWMUser.getParseCurrentUser())
                HWMAssiduityManager.getInstance().incrementAssiduity();

            if (user == match.getUser1()) {
                setHasUser1SeenAnswers(seen);
            } else if (user == match.getUser2()) {
                setHasUser2SeenAnswers(seen);
            }
        }
    }

    /**
     * JSONObject.get throws for a missing key, so an absent voter ends in the catch and returns
     * false; a null, empty or unparsable string also returns false.
     */
    public boolean datasHasBeenVotedBy(HWMUser user) {
        String allDatasVotes = getDatasVotes();
        if (allDatasVotes != null && user != null && !allDatasVotes.isEmpty())
        {
            try {
                JSONObject jObjAllDatasVotes = new JSONObject(allDatasVotes);
                return (jObjAllDatasVotes.get(user.getObjectId()) != null);
            }
            catch (Exception ex) { Log.d("FightList", ex.toString());}
        }

        return false;
    }

    /**
     * Reads the vote JSON, adds or overwrites this user's entry and writes the whole string back;
     * if the stored string fails to parse, the catch leaves the field unchanged. Example: {"a":0}
     * plus a user with id "b" and value 1 gives {"a":0,"b":1}.
     */
    public void setDatasHasBeenVotedBy(HWMUser user, int isEditorsPick) {
        if (null == user) {
            return;
        }

        // Create or fetch the string JSON describing the votes for each data of this set.
        String allDatasVotes = getDatasVotes();
        try {
            JSONObject jObjAllDatasVotes = (allDatasVotes != null && ! allDatasVotes.isEmpty() ? new JSONObject(allDatasVotes) : new JSONObject());

            jObjAllDatasVotes.put(user.getObjectId(), isEditorsPick);

            allDatasVotes = jObjAllDatasVotes.toString();
            setDatasVotes(allDatasVotes);
        }
        catch (Exception ex) { Log.d("FightList", ex.toString());}
    }

    // ***************** Synchronization ************************* //

    public boolean shouldSynchronizeAnswers() {
        // True when a local record exists for this match and set and no save is in progress.
        initShouldSynchronizeAnswers();
        return (!isSaving && matchToSynchronize != null);
    }

    /**
     * Without a match nothing is looked up and the flag stays false, so a later call after
     * setMatch still runs the lookup.
     */
    public void initShouldSynchronizeAnswers() {
        if (!hasBeenCheckedForSynchronization && match != null) {
            matchToSynchronize = HWMGreenDaoManager.getInstance().GetMatch(match.getObjectId(), getObjectId());
            hasBeenCheckedForSynchronization = true;
            addAnswersIfNeeded();
        }
    }

    private void addAnswersIfNeeded() {
        // Adds the locally stored answers of the current user if the set has not been played by him yet.
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        // Goes through getMatchToSynchronize; the checked flag is already true at this point, so
        // this does not loop back into the lookup.
        Match mtsc = getMatchToSynchronize();
        if (null != currentUser && null != mtsc)
        {
            if (hasBeenPlayedBy(currentUser) == false)
            {
                // Stored even when there is no local JSON or it fails to parse. In that case an
                // empty answer map is saved and hasBeenPlayedBy then returns true for the current
                // user.
                HWMUserAnswers currentAnswer = new HWMUserAnswers();
                String jsonCurrentSetAnswers = mtsc.getCurrentSetAnswers();
                // We retrieve data saved but not updated remotely.
                if (jsonCurrentSetAnswers != null)
                    try {
                        TypeToken<Map<String, HWMAnswer>> typeToken = new TypeToken<Map<String, HWMAnswer>>() {};
                        Gson gson = new Gson();
                        // Gson fills HWMAnswer objects keyed by datas objectId from the saved
                        // JSON.
                        currentAnswer.answers = gson.fromJson(jsonCurrentSetAnswers, typeToken.getType());
                    }
                    catch (Exception ex) {
                        Log.d("FightList", ex.toString());
                    }
                addAnswer(currentAnswer, currentUser);
            }
        }
    }

    /**
     * Needs a pending local record, order 4 and the current user's state at done before it moves
     * the state back to playing. match is read only after shouldSynchronizeAnswers is true, and
     * that cannot hold unless a match was set when the lookup ran.
     */
    void restoreCoherency()
    {
        // We update the state of the match to "playing".
        if (shouldSynchronizeAnswers() && getOrder() == 4 && match.getCurrentUserState() == HWMMatchState.HWMMatchDone)
        {
            match.setCurrentUserState(HWMMatchState.HWMMatchPlaying);
        }
    }

    // ********************** Validation ****************************** //

    public boolean isValid() {
        // A set is complete only when all five slots are filled.
        return getDatas1() != null && getDatas2() != null && getDatas3() != null && getDatas4() != null && getDatas5() != null;
    }

    // ****************** Datas fetching ****************** //

    public boolean shouldFetchDatas(HWMDatas datas) {
        // A fetch is needed when the datas is missing or its answers list has not been loaded.
        return (null == datas || null == datas.getAnswers());
    }

    /**
     * Runs the letter check on the set's own five slots.
     */
    public String getCommonAlphabet() {
        return getCommonAlphabet(Arrays.asList(new HWMDatas[]{getDatas1(), getDatas2(), getDatas3(), getDatas4(), getDatas5()}));
    }

    /**
     * Starts from a to z and removes the letters chosen by sets with a lower order. It then
     * removes every letter that is not the first letter of some answer in each datas, so a letter
     * survives only if every datas has an answer starting with it. Returns null as soon as one
     * datas has no answers list. Example: order 1 with set 0 on "a"; answers "ami, chat" and
     * "cube" leave "c".
     */
    public String getCommonAlphabet(List<HWMDatas> allDatas) {

        HWMMatch match = getMatch();
        String commonAlphabet = "abcdefghijklmnopqrstuvwxyz";
        for (int i = 0, l = getOrder(); i < l; ++i) {
            // Reads earlier sets through the match, so setMatch must come before this call.
            HWMSet set = match.getSet(i);
            if (null != set) {
                String chosenLetter = set.getChosenLetter();
                if (null != chosenLetter)
                    commonAlphabet = commonAlphabet.replace(chosenLetter, "");
            }
        }

        for (HWMDatas datas : allDatas) {

            // Get the answers.
            JSONArray aArray = datas.getAnswers();
            if (aArray == null)
                return null;

            Map<String, Integer> letterOccurences = new HashMap<String, Integer>();
            // Seeding all 26 letters with 0 lets the removal loop below catch letters that no
            // answer starts with.
            for (int j = 0; j < 26; ++j)
                letterOccurences.put("abcdefghijklmnopqrstuvwxyz".substring(j, j+1), 0);

            for (int j = 0, l = aArray.length(); j < l; ++j) {
                try {
                    JSONObject aObject = aArray.optJSONObject(j);
                    if (null != aObject) {
                        HWMAnswer answer = new HWMAnswer(aObject);
                        // An answer that is empty after cleaning makes substring throw; the catch
                        // logs it and that answer is skipped.
                        answer.answer = HWMUtility.cleanString(answer.answer.toLowerCase());

                        String firstLetter = answer.answer.substring(0, 1);
                        int occurenceCount = (letterOccurences.containsKey(firstLetter) ? letterOccurences.get(firstLetter) + 1 : 1);
                        letterOccurences.put(firstLetter, occurenceCount);
                    }
                }
                catch (Exception ex) {Log.d("FightList", ex.toString());}
            }

            Set<String> keys = letterOccurences.keySet();

            for (String key : keys)
            {
                // Keep only the letters with at least one occurence in the list of answers.
                if (letterOccurences.get(key) < 1)
                    commonAlphabet = commonAlphabet.replace(key, "");
            }
        }

        return commonAlphabet;
    }

}
