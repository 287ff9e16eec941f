/*
 * Parse user subclass for the "_User" class, exposing profile, settings and game fields as typed
 * properties. Each getter checks has() first: text, file and list fields come back null when
 * absent, the two flags come back false, and ranking points fall back to
 * HWMConstants.RANKING_START_POINTS. Setters only put values on the object; nothing here saves it.
 * getParseCurrentUser returns the logged-in user typed as this subclass.
 */
package com.torbenor.petitbac.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.io.Serializable;
import java.util.ArrayList;
import com.torbenor.petitbac.utility.HWMConstants;

@ParseClassName("_User")
public class HWMUser extends ParseUser implements Serializable {

    // ********************** FACEBOOK INFORMATIONS *************************//

    public String getFacebookId() {
        return (has("facebookId") ? getString("facebookId") : null);
    }

    public void setFacebookId(String facebookId) {
        put("facebookId", facebookId);
    }

    public String getFirstName() {
        return (has("firstName") ? getString("firstName") : null);
    }

    public void setFirstName(String firstName) {
        put("firstName", firstName);
    }

    public String getLastName() {
        return (has("lastName") ? getString("lastName") : null);
    }

    public void setLastName(String lastName) {
        put("lastName", lastName);
    }

    public String getFullName() {
        return (has("fullName") ? getString("fullName") : null);
    }

    public void setFullName(String name) {
        put("fullName", name);
    }

    public String getNameForSearching() {
        return (has("nameForSearching") ? getString("nameForSearching") : null);
    }

    public void setNameForSearching(String name) {
        put("nameForSearching", name);
    }

    public String getGender() {
        return (has("gender") ? getString("gender") : null);
    }

    public void setGender(String gender) {
        put("gender", gender);
    }

    public String getLocale() {
        return (has("locale") ? getString("locale") : null);
    }

    public void setLocale(String locale) {
        put("locale" , locale);
    }

    public String getBirthday() {
        return (has("birthday") ? getString("birthday") : null);
    }

    public void setBirthday(String birthday) {
        put("birthday", birthday);
    }

    /**
     * Overrides ParseUser's email accessors to read and write the "email" field directly, with the
     * same null-when-absent rule as the other getters.
     */
    @Override
    public String getEmail() {
        return (has("email") ? getString("email") : null);
    }

    @Override
    public void setEmail(String email) {
        put("email", email);
    }

    public String getLanguage() {
        return (has("language") ? getString("language") : null);
    }

    public void setLanguage (String language) {
        put("language" , language);
    }

    public String getStats() {
        return (has("stats") ? getString("stats") : null);
    }

    public void setStats (String stats) {
        put("stats" , stats);
    }

    public ParseFile getProfilePicture() {
        return (has("profilePicture") ? getParseFile("profilePicture") : null);
    }

    public void setProfilePicture(ParseFile file) {
        put("profilePicture", file);
    }

    /**
     * Reads false when the field was never set.
     */
    public boolean getMixpanelEvents() {
        return (has("mixpanelEvents") && getBoolean("mixpanelEvents"));
    }

    public void setMixpanelEvents (boolean mixpanelEvents) {
        put("mixpanelEvents" , mixpanelEvents);
    }

    public boolean getIsPremium() {
        return (has("isPremium") && getBoolean("isPremium"));
    }

    public void setIsPremium (boolean isPremium) {
        put("isPremium" , isPremium);
    }

    /**
     * A user never assigned points reads as the starting constant, so an account without a stored
     * value still has a rank.
     */
    public int getRankingPoints() {
        return (has("rankingPoints") ? getInt("rankingPoints") : HWMConstants.RANKING_START_POINTS);
    }

    public void setRankingPoints(int points) {
        put ("rankingPoints", points);
    }

    /**
     * Holds a list of datas objectIds; the unchecked cast expects the field to contain strings.
     */
    public ArrayList<String> getRevelationWands() {
        return (has("revelationWands") ? (ArrayList<String>) get("revelationWands") : null);
    }

    public void setRevelationWands(ArrayList<String> idsOfDatas) {
        put ("revelationWands", idsOfDatas);
    }

    /**
     * Casts ParseUser.getCurrentUser(); with nobody logged in the result is null.
     */
    public static HWMUser getParseCurrentUser() {
        return (HWMUser)HWMUser.getCurrentUser();
    }
}
