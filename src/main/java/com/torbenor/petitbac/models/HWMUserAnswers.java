/*
 * Holds one player's answers for a set, keyed by datas objectId, and converts them to and from the
 * nested maps that HWMSet stores on Parse. getPoints sums each answer's points and adds one bonus
 * point when at least five answers are present and all of them are correct.
 * hasOneRightAnswerForEachQuestion applies the same test without counting points.
 */
package com.torbenor.petitbac.models;

import java.util.HashMap;
import java.util.Map;

public class HWMUserAnswers {

    public Map<String, HWMAnswer> answers;

    public HWMUserAnswers() {
        answers = new HashMap<String, HWMAnswer>();
    }

    /**
     * Wraps each stored field map in an HWMAnswer under the same key.
     */
    public HWMUserAnswers(Map<String, Map<String, Object>> responses) {
        this();
        for (String objectId : responses.keySet()) {
            answers.put(objectId, new HWMAnswer(responses.get(objectId)));
        }
    }

    public void setAnswer(HWMAnswer answer, String objectId) {
        if (answers != null)
            answers.put(objectId, answer);
    }

    public HWMAnswer getAnswer(String objectId) {
        if (answers != null)
            return answers.get(objectId);
        return null;
    }

    /**
     * Entries whose answer is null are dropped.
     */
    public Map<String, Map<String, Object>> toMap() {
        Map<String, Map<String, Object>> result = new HashMap<>();
        HWMAnswer value = null;

        for (String key : answers.keySet()) {
            value = answers.get(key);
            if (null != value)
                result.put(key, value.toMap());
        }

        return result;
    }

    /**
     * Example: five correct answers worth 2 each give 10, plus the bonus, for 11; a single wrong
     * or null answer removes the bonus.
     */
    public int getPoints() {
        int points = 0;
        boolean winnerBonus = (answers.keySet().size() < 5 ? false : true);
        HWMAnswer answer = null;

        for (String objectId : answers.keySet()) {
            answer = answers.get(objectId);
            if (answer != null)
                points += answer.point;
            if ( (answer != null && !answer.isCorrect()) || answer == null)
                winnerBonus = false;
        }

        if (winnerBonus)
            points++;

        return points;
    }

    public boolean hasOneRightAnswerForEachQuestion() {
        boolean hasWon = (answers.keySet().size() >= 5);
        HWMAnswer answer = null;

        for (String objectId : answers.keySet()) {
            answer = answers.get(objectId);
            if ( (answer != null && !answer.isCorrect()) || answer == null) {
                hasWon = false;
                break;
            }
        }

        return hasWon;
    }

    /**
     * Copies each answer through HWMAnswer.getClone and keeps null entries as null.
     */
    public Map<String, HWMAnswer> getClone() {
        Map<String, HWMAnswer> clone = new HashMap<String, HWMAnswer>();
        for (String objectId : answers.keySet()) {
            HWMAnswer answer = answers.get(objectId);
            clone.put(objectId, answer != null ? answer.getClone() : null);
        }

        return clone;
    }

}
