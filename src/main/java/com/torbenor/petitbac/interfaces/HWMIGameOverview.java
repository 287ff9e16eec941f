/*
 * Actions a game overview screen exposes to the views it hosts: moving between rounds, opening and
 * closing the wand view and game result, replaying, sharing, showing opponent stats, reporting
 * wrong answers, syncing a set and showing rewarded video ads.
 */
package com.torbenor.petitbac.interfaces;

import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.models.HWMUser;

public interface HWMIGameOverview {

    void showRound(int roundId, boolean sendReactivatePushNotificationOnError);
    void showNextRound();
    void showWandView(HWMSet set);
    void closeWandView();
    void startRound(HWMSet set);
    void playAgain(boolean sendReactivatePushNotificationOnError);
    void finishActivity();
    void shareOnFacebook();
    void showOpponentUserStats(HWMUser opponentUser);
    void submitWrongAnswer(HWMSet set, String wrongAnswer);
    void synchronizeSet(HWMSet set);
    void showRewardedVideoAd(HWMSet set);
    void closeGameResult();
}
