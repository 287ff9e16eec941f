/*
 * Actions the home screen offers to its pages and adapters: top bar refresh, switching between
 * HWMHomeTabbar pages, starting matches and showing opponent stats, inserting, updating and
 * removing matches in the in-progress and done lists, reward, rating and privacy pop-ups, account
 * actions and store or social links.
 */
package com.torbenor.petitbac.interfaces;

import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.views.home.home.HWMHomeTabbar;

public interface HWMIHome {

    void refreshHomeTopBar();
    void hideSoftKeyboard();
    void prepareNewMatchAgainst(HWMUser opponent);
    void showOpponentUserStats(HWMUser opponent);
    void updateGuestUsername();
    /**
     * The boolean tells the implementation whether the swap came from the challenger button.
     */
    void swapUser(HWMHomeTabbar.HWMHomeTabbarPage opponentPage, boolean isChallengerButtonClick);
    void updateTopBarTextViews();
    void startGameOverViewActivity(HWMMatch matchId);
    void showPage(HWMHomeTabbar.HWMHomeTabbarPage page);
    void showFaq();
    void contactUs();
    void restartAppFromStart();
    void logout();
    void showLanguageSelection();
    void showRewardViewGift();
    void removeRewardView();
    void inviteFriends();
    void followUs();
    void rateApplication();
    void startNewGameActivity();
    void submitTheme();
    void openPlayStore();
    /**
     * The adapter showing the match is passed along, giving the implementation an HWMIHomeAdapter
     * whose onCloseActionButton it can call.
     */
    void wizz(HWMMatch match, HWMIHomeAdapter adapter);
    void removeDailyRewardView();
    void giveUp(HWMMatch match, HWMIHomeAdapter adapter);
    void removeAppRatingView();
    void restorePurchases();
    void removeAddNewUserFriendView();
    /**
     * Overload of showOpponentUserStats that takes an id and a name instead of an HWMUser.
     */
    void showOpponentUserStats(String userId, String userName);
    void removeMatchInProgress(HWMMatch matchId);
    void insertMatchInProgress(HWMMatch matchId);
    /**
     * Also carries the challenger's position in his ranking list along with the match.
     */
    void updateMatchInProgress(HWMMatch matchId, int positionOfChallengerInHisRankingList);
    void removeMatchDone(HWMMatch matchId);
    void insertMatchDone(HWMMatch matchId);
    void showPrivacyPreferencyPopUp();
    void showRewardedVideoAd(boolean isBonus);
}
