/*
 * Actions a set-playing screen offers: speeding up, bonus time, joker pop-up, rewarded video.
 */
package com.torbenor.petitbac.interfaces;

public interface HWMIPlaySet {

    void onSpeedUpTime();
    void addBonusTimeIfPossible();
    void removeExtraJokerPopUpView();
    void showRewardedVideo();
}
