/*
 * Represents one answer with its point value and optional alternative spellings. It can be built
 * directly or from a map or JSON object that uses the short keys V, P and OV. toMap writes only V
 * and P, so alternatives and displayedAnswer are lost in a round trip through the map constructor.
 */
package com.torbenor.petitbac.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWMAnswer {
    private static final String ANSWER_RESULT_ANSWER_KEY = "V";
    private static final String ANSWER_RESULT_POINT_KEY = "P";
    private static final String ANSWER_RESULT_OTHER_ANSWER_KEY = "OV";

    public String answer;
    public String displayedAnswer;
    /**
     * A positive value means correct (see isCorrect); the JSON constructor uses -1 when P is
     * missing.
     */
    public int point;
    public List<String> otherAnswers;

    public HWMAnswer() {
        this.point = 0;
    }

    public HWMAnswer(String answer, int point) {
        this.point = point;
        this.answer = answer;
        // answer must not be null here; only the displayed copy is trimmed.
        this.displayedAnswer = answer.trim();
    }

    public HWMAnswer(String answer, int point, List<String> answers) {
        this(answer, point);

        if (answers != null) {
            this.otherAnswers = answers;
        }
    }

    public HWMAnswer(Map<String, Object> hashMap) {
        if (hashMap != null) {
            Object answerObject = hashMap.get(ANSWER_RESULT_ANSWER_KEY);
            Object pointsObject = hashMap.get(ANSWER_RESULT_POINT_KEY);

            if (answerObject != null) {
                // Runs only when V exists, and then P must be present too, since it is parsed from
                // its string form. displayedAnswer and otherAnswers stay null.
                this.point = Integer.valueOf(pointsObject.toString());
                this.answer = answerObject.toString();
            }
        }
    }

    public HWMAnswer(JSONObject jObject) {
        if (jObject != null) {
            String answerName = jObject.optString(ANSWER_RESULT_ANSWER_KEY, null);
            if (answerName != null) {

                this.answer = answerName;
                // A missing or non-numeric P gives -1, which isCorrect treats as wrong.
                this.point = jObject.optInt(ANSWER_RESULT_POINT_KEY, -1);

                List<String> answers = new ArrayList<String>();

                JSONArray arr = jObject.optJSONArray(ANSWER_RESULT_OTHER_ANSWER_KEY);
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            String answer = arr.optString(i);
                            if (answer != null) {
                                answers.add(answer);
                            }
                        } catch (Exception ex) {
                            Log.d("FightList", ex.toString());
                        }
                    }

                    // otherAnswers stays null when OV is absent, which HWMDatas.getClosestAnswer
                    // checks for.
                    this.otherAnswers = answers;
                }
            }
        }
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(ANSWER_RESULT_ANSWER_KEY, this.answer);
        map.put(ANSWER_RESULT_POINT_KEY, this.point);
        return map;
    }

    public boolean isCorrect() {
        return this.point > 0;
    }

    /**
     * Copies answer and point and recomputes displayedAnswer; otherAnswers is left null.
     */
    public HWMAnswer getClone() {
        HWMAnswer clonedAnswer = new HWMAnswer(this.answer, this.point);
        return clonedAnswer;
    }
}
