/*
 * Parse object for the AnswerProposition class that ties a proposed answer to a Datas object. The
 * factory stores the full text under V and its uppercased first character under L in the values
 * map.
 */
package com.torbenor.petitbac.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.HashMap;

@ParseClassName("AnswerProposition")
public class HWMAnswerProposition extends ParseObject {
    public HWMAnswerProposition() {
    }

    public HWMDatas getDatas() {
        return (HWMDatas) getParseObject("datas");
    }

    public void setDatas(HWMDatas datas) {
        put("datas", datas);
    }

    public HashMap<String, String> getValues() {
        return (HashMap<String, String>) get("values");
    }

    public void setValues(HashMap<String, String> values) {
        put("values", values);
    }

    public void setSetId(String setId) {
        put("setId", setId);
    }

    //MARK: Custom functions
    public static HWMAnswerProposition getAnswerProposition(HWMDatas datas, String values) {
        HWMAnswerProposition answerProposition = new HWMAnswerProposition();
        answerProposition.setDatas(datas);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("V", values);
        // values must be non-empty, or substring throws. Example: "abc" gives V "abc" and L "A".
        map.put("L", values.substring(0, 1).toUpperCase());

        answerProposition.setValues(map);
        return answerProposition;
    }
}
