/*
 * Initializes Parse with a local datastore and the app's model subclasses, then the preference,
 * secure preference, database, cache, language, server-date and banner managers, once per process.
 * A delayed runnable on the main thread drives the background flag: startActivityTransitionTimer
 * schedules it and stopActivityTransitionTimer cancels it and clears the flag.
 */
package com.torbenor.petitbac.controllers;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.torbenor.petitbac.managers.HWMBannerManager;
import com.torbenor.petitbac.managers.HWMGreenDaoManager;
import com.torbenor.petitbac.managers.HWMLanguageManager;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.managers.HWMSecureUserPreferences;
import com.torbenor.petitbac.managers.HWMServerManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMAnswerProposition;
import com.torbenor.petitbac.models.HWMDatas;
import com.torbenor.petitbac.models.HWMDatasProposition;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMMessage;
import com.torbenor.petitbac.models.HWMRankingRange;
import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.models.HWMUser;

/**
 * Starts the services and managers the screens use, and tells activities when the app comes back
 * from the background: leaving the last activity starts a short timer, and an activity shown
 * before it fires stops it.
 */
public class HWMApplicationController extends Application {

    /** Longer than the gap between one activity's onPause and the next one's onResume. */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    /**
     * Set true only by the timer runnable and reset to false by stopActivityTransitionTimer.
     */
    public boolean wasInBackground;

    /**
     * Bound to the main looper, so the runnable runs on the UI thread where the flag is read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable activityTransitionTimer = new Runnable() {
        @Override
        public void run() {
            wasInBackground = true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The local datastore and subclass registration come before Parse.initialize, which the
        // Parse SDK requires.
        Parse.enableLocalDatastore(this);
        ParseObject.registerSubclass(HWMUser.class);
        ParseObject.registerSubclass(HWMMatch.class);
        ParseObject.registerSubclass(HWMSet.class);
        ParseObject.registerSubclass(HWMDatas.class);
        ParseObject.registerSubclass(HWMMessage.class);
        ParseObject.registerSubclass(HWMRankingRange.class);
        ParseObject.registerSubclass(HWMAnswerProposition.class);
        ParseObject.registerSubclass(HWMDatasProposition.class);
        Parse.initialize(this);
        ParseFacebookUtils.initialize(this);
        ParseInstallation.getCurrentInstallation().saveInBackground();

        // These managers are set up after Parse so they can use it.
        HWMUserPreferences.getInstance().init(this);
        HWMSecureUserPreferences.getInstance().init(this);
        HWMGreenDaoManager.getInstance().init(this);
        HWMLocalCache.getInstance().init();
        HWMLanguageManager.getInstance().init(this);
        HWMServerManager.getInstance().loadServerDate();
        HWMBannerManager.getInstance(this);
    }

    public void startActivityTransitionTimer() {
        // Pausing at time t schedules the flag for t + 2000 ms; a stop call before then cancels
        // it.
        handler.postDelayed(activityTransitionTimer, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        // Removes a pending run, so the flag stays false.
        handler.removeCallbacks(activityTransitionTimer);
        wasInBackground = false;
    }
}
