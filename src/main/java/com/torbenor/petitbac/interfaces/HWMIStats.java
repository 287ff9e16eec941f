/*
 * Stats screen actions: start a match, open Facebook albums, show opponent stats.
 */
package com.torbenor.petitbac.interfaces;

public interface HWMIStats {

    void startNewMatch();
    void showFacebookAlbums();
    void showOpponentUserStats(String userId, String userName);
}
