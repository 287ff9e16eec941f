/*
 * Drives the new-game screen under Robolectric: guests reach it from the home screen, then pick a
 * random opponent, search for players, add or remove friends, or copy and share their own link.
 * The static helpers randomMatch, namedGuest and searchFor perform that navigation, and
 * randomMatch is also used by OverviewTest and PushTest, so changing its steps changes those tests
 * too. Two players share one device by creating a guest, calling Flow.switchPlayer, then creating
 * the next one. The first player's objects stay reachable through HWMLocalCache and Parse queries,
 * which is how later assertions compare the two players.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torbenor.petitbac.activities.HWMGameOverviewActivity;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.activities.HWMNewGameActivity;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewGameTest {

    /** From a new guest's home, new game then the random opponent cell; returns the overview. */
    static HWMGameOverviewActivity randomMatch() {
        // Each call starts from a fresh guest, so it adds one more user. A second call after
        // Flow.switchPlayer is how a second player joins the open match, as
        // randomOpponentCreatesAMatchThenASecondGuestJoinsIt checks.
        return randomMatch(Flow.newGuest(HWMHomeActivity.class));
    }

    /**
     * Buttons are found by their visible string resources, so changing the new-game title or the
     * random-opponent text breaks this path. Each Flow.next is given the activity whose tap
     * started the next screen.
     */
    static HWMGameOverviewActivity randomMatch(HWMHomeActivity home) {
        Flow.tap(home, R.string.kNewGameTitle);
        HWMNewGameActivity newGame = Flow.next(home, HWMNewGameActivity.class);
        Flow.tap(newGame, R.string.kNewGameRandomTitle);
        return Flow.next(newGame, HWMGameOverviewActivity.class);
    }

    /** A guest named by typing, on the home screen. */
    static HWMHomeActivity namedGuest(String name) {
        Activity login = Flow.launch();
        Flow.tap(login, R.string.kLoginGuest);
        // The guest goes through the login screen rather than Flow.newGuest so that the name comes
        // from the typed field. The first HWMEditText under the root is taken as the name field,
        // so another such field placed before it would receive the text instead.
        com.torbenor.petitbac.views.common.HWMEditText field = (com.torbenor.petitbac.views.common.HWMEditText)
                Flow.all(Flow.root(login), com.torbenor.petitbac.views.common.HWMEditText.class).get(0);
        field.setText(name);
        Flow.tap(field, login.getString(R.string.kSend));
        // The player reaches the home screen only after the send tap on the field succeeds, so a
        // rejected name makes this step fail rather than return.
        return Flow.next(login, HWMHomeActivity.class);
    }

    /**
     * Relaunches the app as whoever is logged in and expects to land straight on the home screen,
     * so a user must already be signed in before this is called.
     */
    static HWMNewGameActivity searchFor(String text) {
        HWMHomeActivity home = Flow.next(Flow.launch(), HWMHomeActivity.class);
        Flow.tap(home, R.string.kNewGameTitle);
        HWMNewGameActivity newGame = Flow.next(home, HWMNewGameActivity.class);
        // The first EditText on the new-game screen is taken to be the search box.
        android.widget.EditText search = (android.widget.EditText) Flow.all(Flow.root(newGame), android.widget.EditText.class).get(0);
        search.setText(text);
        // The wait gives the search time to return before the caller reads the rows.
        Flow.wait(1);
        return newGame;
    }

    @Test
    public void searchListsMatchingPlayersThenAddAndChallengeOne() {
        // The name is typed in lowercase, yet the rows below show "Alice", so the checks match the
        // displayed form rather than the typed one.
        namedGuest("alice");
        HWMUser alice = HWMUser.getParseCurrentUser();
        Flow.switchPlayer();
        Flow.newGuest(HWMHomeActivity.class);

        // A query that matches nobody still shows the results header, so the header alone proves
        // nothing; the absence of the row is what shows the search filtered.
        HWMNewGameActivity nobody = searchFor("zzz");
        assertTrue(Flow.showRow(Flow.root(nobody), nobody.getString(R.string.kSearchFriendsResults)));
        assertFalse(Flow.showRow(Flow.root(nobody), "Alice"));

        HWMNewGameActivity newGame = searchFor("ali");
        assertTrue(Flow.showRow(Flow.root(newGame), "Alice"));
        Flow.tap(newGame, R.string.kAddFriend);
        // Adding a friend stores the friend's object id, not the user object, in the current
        // user's friends list.
        assertTrue(((List<?>) HWMUser.getParseCurrentUser().get("friends")).contains(alice.getObjectId()));
        // Results can only be added; the friends list, shown again once the search is cleared, challenges.
        ((android.widget.EditText) Flow.all(Flow.root(newGame), android.widget.EditText.class).get(0)).setText("");
        // Idling lets the cleared search redraw the list before the friends header is checked.
        Flow.idle();
        assertTrue(Flow.showRow(Flow.root(newGame), newGame.getString(R.string.kMyFriends)));
        Flow.tap(newGame, R.string.kChallenge);
        Flow.wait(1);
        Flow.next(newGame, HWMGameOverviewActivity.class);
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        // assertSame rather than assertEquals: the opponent must be the very HWMUser instance
        // created first, not just an equal copy.
        assertSame(alice, match.getOpponentUser());
    }

    @Test
    public void swipingAFriendAndTappingRemoveTakesThemOff() throws Exception {
        namedGuest("alice");
        HWMUser alice = HWMUser.getParseCurrentUser();
        Flow.switchPlayer();
        Flow.newGuest(HWMHomeActivity.class);
        HWMNewGameActivity newGame = searchFor("ali");
        assertTrue(Flow.showRow(Flow.root(newGame), "Alice"));
        Flow.tap(newGame, R.string.kAddFriend);
        ((android.widget.EditText) Flow.all(Flow.root(newGame), android.widget.EditText.class).get(0)).setText("");
        Flow.idle();
        assertTrue(Flow.showRow(Flow.root(newGame), "Alice"));

        // Climbs from the name's text view up to the view whose parent is the ListView, so the
        // search for touch layers that follows stays inside that one row.
        android.view.View row = Flow.withText(Flow.root(newGame), "Alice").get(0);
        while (!(row.getParent() instanceof android.widget.ListView)) row = (android.view.View) row.getParent();
        List<android.view.View> layers = new java.util.ArrayList<>();
        // The row's views with a touch listener are collected in tree order; the test relies on
        // the first being the buttons layer and the second the sliding front.
        for (android.view.View view : Flow.all(row, android.view.View.class)) {
            if (shadowOf(view).getOnTouchListener() != null) layers.add(view);
        }
        android.view.View buttons = layers.get(0);
        android.view.View front = layers.get(1);
        // The swipe presses 10 px from the front's right edge, moves to x = 20 and lifts, a
        // right-to-left drag over almost the whole width. Event times are offsets from one uptime
        // reading, and the real 150 ms sleep keeps them consistent with the clock.
        long now = android.os.SystemClock.uptimeMillis();
        HomeJobsTest.touch(front, android.view.MotionEvent.ACTION_DOWN, front.getWidth() - 10, now);
        Thread.sleep(150);
        HomeJobsTest.touch(front, android.view.MotionEvent.ACTION_MOVE, 20, now + 150);
        HomeJobsTest.touch(front, android.view.MotionEvent.ACTION_UP, 20, now + 160);
        Flow.wait(1);
        // With the front slid aside, a tap at the same right-edge x on the buttons layer lands on
        // the remove button.
        HomeJobsTest.touch(buttons, android.view.MotionEvent.ACTION_DOWN, front.getWidth() - 10, now + 200);
        HomeJobsTest.touch(buttons, android.view.MotionEvent.ACTION_UP, front.getWidth() - 10, now + 210);
        Flow.idle();
        assertFalse(((List<?>) HWMUser.getParseCurrentUser().get("friends")).contains(alice.getObjectId()));
    }

    @Test
    public void myLinkIsSharedAndCopied() {
        Flow.newGuest(HWMHomeActivity.class);
        // An empty search leaves the screen on its default content, where the copy-link and share
        // buttons are.
        HWMNewGameActivity newGame = searchFor("");
        String link = com.torbenor.petitbac.managers.HWMUserManager.getInstance().getUserShareLink();
        Flow.tap(newGame, R.string.kCopyLink);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) newGame.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Flow.tap(newGame, R.string.kShareFightListId);
        // The share tap starts a chooser; the actual send intent sits inside it under
        // Intent.EXTRA_INTENT.
        Intent share = shadowOf(newGame).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    @Test
    public void randomOpponentCreatesAMatchThenASecondGuestJoinsIt() throws Exception {
        // The first guest finds no open match, so one is created with user2 empty, five sets and
        // the creator already playing. It is saved once on the server and once in the local
        // datastore.
        randomMatch();
        HWMUser first = HWMUser.getParseCurrentUser();
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        assertSame(first, match.getUser1());
        assertEquals(null, match.getUser2());
        assertEquals(5, match.getArrayOfSets().size());
        assertEquals(HWMMatchState.HWMMatchPlaying, match.getUser1State());
        List<HWMMatch> saved = ParseQuery.getQuery(HWMMatch.class).find();
        assertEquals(1, saved.size());
        assertEquals(1, ParseQuery.getQuery(HWMMatch.class).fromLocalDatastore().find().size());

        Flow.switchPlayer();
        // The second guest joins that same match instead of making another: the cached match
        // object is identical, user2 is filled in, and the server still holds one match.
        randomMatch();
        HWMUser second = HWMUser.getParseCurrentUser();
        assertSame(match, HWMLocalCache.getInstance().retrieveMatch());
        assertSame(second, match.getUser2());
        assertEquals(HWMMatchState.HWMMatchPlaying, match.getUser2State());
        assertEquals(1, ParseQuery.getQuery(HWMMatch.class).find().size());
    }
}
