/*
 * Parse object for the Datas class that holds answers as a JSON string. Name and answers come from
 * the object's own fields when present, otherwise from the HWMDatasManager cache keyed by
 * objectId. getClosestAnswer fuzzy-matches player input against a parsed answer list.
 */
package com.torbenor.petitbac.models;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.torbenor.petitbac.managers.HWMDatasManager;
import com.torbenor.petitbac.utility.HWMUtility;

import java.io.Serializable;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;

@ParseClassName("Datas")
public class HWMDatas extends ParseObject implements Serializable {
    public static final String NAME = "name";
    public static final String DATAS_LANGUAGE = "datas_language";

    public HWMDatas() {
    }

    public String getJson() {
        if (hasKey("json")) {
            return getString("json");
        } else {
            return null;
        }
    }

    public void setJson(String json) {
        put("json", json);
    }

    public String getName() {
        // The cache is looked up on every call but used only when the object itself lacks the key.
        ConcurrentMap<String, String> datasInfos = HWMDatasManager.getInstance().getDatasInfos(this.getObjectId());

        if (hasKey(NAME)) {
            return getString(NAME);
        } else if (datasInfos != null) {
            return datasInfos.get(NAME);
        }
        return null;
    }

    private String getJsonAnswers() {
        ConcurrentMap<String, String> datasInfos = HWMDatasManager.getInstance().getDatasInfos(this.getObjectId());

        if (hasKey("json")) {
            return getJson();
        } else if (datasInfos != null) {
            return datasInfos.get("json");
        }
        return null;
    }

    /**
     * Returns null when no JSON is found or when it fails to parse; the error is only logged.
     */
    public JSONArray getAnswers() {
        JSONArray array = null;
        try {
            String jsonString = this.getJsonAnswers();
            if (jsonString != null) {
                array = new JSONArray(jsonString);
            }
        } catch (Exception ex) {
            Log.d("getAnswers", ex.toString());
        }
        return array;
    }

    public boolean hasKey(String key) {
        return this.has(key);
    }

    /**
     * Cleans and lowercases the input, then compares it with every main and alternative answer,
     * which are lowercased but not cleaned. A candidate wins only with a measure below 0.29 and
     * below the best so far, so ties keep the earlier one. A match on an alternative still returns
     * its main answer. Example: measures 0.4, 0.1, 0.1 pick the second. Empty cleaned input
     * returns null.
     */
    public HWMAnswer getClosestAnswer(String userAnswer, HWMDatasAnswers datasAnswers, String lang) {
        String formatUserAnswer = HWMUtility.cleanString(userAnswer.toLowerCase());
        int wordLength = formatUserAnswer.length();
        if (wordLength > 0) {
            HWMAnswer winner = null;
            double winnerMeasure = 0.29;
            double measure;

            for (HWMAnswer answer : datasAnswers.answers) {
                measure = HWMUtility.getLevenshteinDistance(formatUserAnswer, answer.answer.toLowerCase());
                if (measure < winnerMeasure) {
                    winnerMeasure = measure;
                    winner = answer;
                }

                if (answer.otherAnswers != null) {
                    for (String adminOtherAnswers : answer.otherAnswers) {
                        measure = HWMUtility.getLevenshteinDistance(formatUserAnswer, adminOtherAnswers.toLowerCase());
                        if (measure < winnerMeasure) {
                            winnerMeasure = measure;
                            winner = answer;
                        }
                    }
                }
            }
            return winner;
        }
        return null;
    }
}
