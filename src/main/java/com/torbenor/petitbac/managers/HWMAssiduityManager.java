/*
 * Counts increments toward a bonus and keeps the count, the pending-bonus flag and the next
 * availability time in user preferences. getInstance reloads all three from preferences on every
 * call, so the in-memory fields follow the stored values. Every fifth accepted increment sets the
 * bonus flag and resets the count; increments are refused while a bonus waits or the cooldown has
 * time left. Collecting the bonus clears the flag and starts a 24-hour cooldown, saved as an
 * absolute time.
 */
package com.torbenor.petitbac.managers;

import java.util.Date;

public class HWMAssiduityManager {

    private static HWMAssiduityManager instance = null;
    public int assiduityCount = 0;

    private int secondsLeft;
    private Boolean hasBonusToCollect;

    //Preferences strings
    private static final String BONUS_ASSIDUITY_COUNT = "bonusAssiduityCount";
    private static final String HAS_BONUS_TO_COLLECT = "hasBonusToCollect";
    private static final String BONUS_AVAILABILITY_DATE = "bonusAvailabilityDate";

    public static HWMAssiduityManager getInstance() {

        if (instance == null) {
            instance = new HWMAssiduityManager();
        }

        // Runs on each call, so secondsLeft is recomputed from the saved availability time against
        // the current clock.
        instance.initAssiduityVariables();

        return instance;
    }

    public void incrementAssiduity() {

        if (!canIncrementAssiduity()) {
            return;
        }

        assiduityCount++;

        // Example: with a stored count of 4, one more increment reaches 5, sets the flag and
        // stores 0.
        if (assiduityCount >= 5) {

            hasBonusToCollect = true;
            assiduityCount = 0;
        }

        saveAssiduity();
    }

    private Boolean canIncrementAssiduity() {

        if (secondsLeft > 0) {
            return false;
        }

        if (hasBonusToCollect) {
            return false;
        }

        return true;
    }

    public void didCollectAssiduityBonus() {
        hasBonusToCollect = false;
        // 86400 seconds; saveAssiduity turns this into now plus 86,400,000 ms.
        secondsLeft = 60 * 60 * 24;
        saveAssiduity();
    }

    private void initAssiduityVariables() {

        //Assiduity
        assiduityCount = HWMUserPreferences.getInstance().getInt(BONUS_ASSIDUITY_COUNT, 0);
        hasBonusToCollect = HWMUserPreferences.getInstance().getBoolean(HAS_BONUS_TO_COLLECT);

        long bonusAvailabilityDate = HWMUserPreferences.getInstance().getLong(BONUS_AVAILABILITY_DATE);
        Date date = new Date();

        if (bonusAvailabilityDate > 0) {

            // Negative once the saved time has passed, giving a negative secondsLeft, which
            // canIncrementAssiduity treats the same as 0.
            long diff = bonusAvailabilityDate - date.getTime();
            secondsLeft = (int)(diff / 1000);

        } else {
            secondsLeft = 0;
        }
    }

    private void saveAssiduity() {

        //Assiduity
        HWMUserPreferences.getInstance().saveInt(BONUS_ASSIDUITY_COUNT, assiduityCount);
        HWMUserPreferences.getInstance().saveBoolean(HAS_BONUS_TO_COLLECT, hasBonusToCollect);

        Date date = new Date();
        // The long multiplier keeps the millisecond product from overflowing int; with secondsLeft
        // 0 this stores the current time.
        HWMUserPreferences.getInstance().saveLong(BONUS_AVAILABILITY_DATE, date.getTime() + secondsLeft * 1000L);
    }

}
