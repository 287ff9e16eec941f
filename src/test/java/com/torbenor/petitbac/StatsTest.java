/*
 * Tests that span two players on the ranking, stats and settings screens. The first two tests
 * create a guest named "alice" through NewGameTest.namedGuest, switch player, and then act as a
 * second user, so that alice's account is there to be found. The last test renames the user
 * through the settings dialog.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.torbenor.petitbac.activities.HWMGameOverviewActivity;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.activities.HWMStatsActivity;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.views.home.home.HWMHomeTabbar;
import com.torbenor.petitbac.views.home.ranking.HWMRankingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Test
    public void theRankingOpensAPlayersStatsAndTheirPlayButtonStartsAMatch() {
        NewGameTest.namedGuest("alice");
        HWMUser alice = HWMUser.getParseCurrentUser();
        Flow.switchPlayer();
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        home.showPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarRanking);
        Flow.wait(1);
        View ranking = Flow.all(Flow.root(home), HWMRankingView.class).get(0);
        // Tapping alice's ranking row opens her stats screen.
        Flow.tapRow(ranking, "Alice");
        HWMStatsActivity stats = Flow.next(home, HWMStatsActivity.class);
        Flow.tap(stats, R.string.kChallenge);
        // The challenge button closes the stats screen with result code 1.
        assertTrue(stats.isFinishing());
        assertEquals(1, shadowOf(stats).getResultCode());

        // Robolectric does not pass results between activities, so home receives the stats result
        // by hand.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 1, shadowOf(stats).getResultIntent());
        Flow.wait(1);
        Flow.next(home, HWMGameOverviewActivity.class);
        // The new match's opponent is the very same HWMUser instance as alice's.
        assertSame(alice, HWMLocalCache.getInstance().retrieveMatch().getOpponentUser());
    }

    @Test
    public void theFriendsRankingListsTheUserAndTheirFriends() {
        NewGameTest.namedGuest("alice");
        HWMUser alice = HWMUser.getParseCurrentUser();
        Flow.switchPlayer();
        NewGameTest.namedGuest("bob");
        // Bob searches for alice and then adds her as a friend by object id before the app is
        // launched again.
        NewGameTest.searchFor("ali");
        com.torbenor.petitbac.managers.HWMUserManager.getInstance().addNewFriend(alice.getObjectId());
        HWMHomeActivity home = Flow.next(Flow.launch(), HWMHomeActivity.class);
        home.showPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarRanking);
        View ranking = Flow.all(Flow.root(home), HWMRankingView.class).get(0);
        // The tab's title is matched in upper case.
        Flow.tap(ranking, home.getString(R.string.kFriendsRankingTitle).toUpperCase());
        Flow.wait(1);
        assertTrue(Flow.showRow(ranking, "Alice"));
        assertTrue(Flow.showRow(ranking, "Bob"));
        // The friends are ranked from 1, as no header row comes first.
        assertFalse(Flow.showRow(ranking, "0"));
    }

    @Test
    public void theNameIsChangedButNotToAnEmptyOne() {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        View settings = SettingsTest.settings(home);
        // A real name and then a blank one are entered through the same dialog; the name stays
        // "Bob", so the blank one is rejected.
        for (String name : new String[]{"Bob", "  "}) {
            Flow.tapRow(settings, home.getString(R.string.kSettingsUsername));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) Flow.all(dialog.getWindow().getDecorView(), EditText.class).get(0)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Flow.idle();
        }
        assertEquals("Bob", HWMUser.getParseCurrentUser().getFirstName());
    }
}
