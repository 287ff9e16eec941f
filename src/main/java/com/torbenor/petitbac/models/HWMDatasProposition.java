/*
 * Parse object for the DatasProposition class that stores proposed text and its language string;
 * the factory builds a new instance from both.
 */
package com.torbenor.petitbac.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.io.Serializable;

@ParseClassName("DatasProposition")
public class HWMDatasProposition extends ParseObject implements Serializable {
    public HWMDatasProposition() {
    }

    public String getProposition() {
        return getString("proposition");
    }

    public void setProposition(String proposition) {
        put("proposition", proposition);
    }

    public String getLang() {
        return getString("lang");
    }

    public void setLang(String lang) {
        put("lang", lang);
    }

    //MARK: Custom functions
    public static HWMDatasProposition getDatasProposition(String proposition, String lang) {
        HWMDatasProposition datasProposition = new HWMDatasProposition();

        datasProposition.setProposition(proposition);
        datasProposition.setLang(lang);

        return datasProposition;
    }
}
