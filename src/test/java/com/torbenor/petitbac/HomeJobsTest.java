/*
 * Tests the jobs done from the home screen's list of matches under Robolectric: opening a match by
 * tapping its row, giving up from the left half of the row's buttons, sending a wizz from the
 * right half, and the automatic give-up of a match left unplayed too long. Each test first builds
 * a match between two guests, then reaches the row through rowLayers, which keeps only the
 * touch-listening views of rows that show the give-up label. The gesture helpers build
 * MotionEvents with explicit times, so the order and spacing of down, move and up events decide
 * how the row reacts.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torbenor.petitbac.activities.HWMGameOverviewActivity;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.views.home.home.HWMHomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** A match the first guest created and the second joined; the second guest's home. */
    static HWMHomeActivity matchOfTwoGuests() {
        // Two random matches with a player switch between them, so the launch lands on the second
        // guest's home, whose list holds the shared match.
        NewGameTest.randomMatch();
        Flow.switchPlayer();
        NewGameTest.randomMatch();
        return Flow.next(Flow.launch(), HWMHomeActivity.class);
    }

    static ListView list(HWMHomeActivity home) {
        // Takes the first HWMHomeView under the activity's root, then the first ListView inside
        // it; either get(0) throws IndexOutOfBoundsException if no such view is found.
        return (ListView) Flow.all(Flow.all(Flow.root(home), HWMHomeView.class).get(0), ListView.class).get(0);
    }

    /** The views of the home list's rows that follow the finger: the front layer and the buttons under it. */
    static List<View> rowLayers(HWMHomeActivity home) {
        List<View> layers = new ArrayList<>();
        ListView list = list(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the give-up label are skipped, and views are kept in the order Flow.all
            // returns them; callers take index 0 as the buttons layer and index 1 as the front
            // layer.
            if (Flow.withText(list.getChildAt(i), home.getString(R.string.kGiveUp)).isEmpty()) continue;
            for (View view : Flow.all(list.getChildAt(i), View.class)) {
                if (shadowOf(view).getOnTouchListener() != null) layers.add(view);
            }
        }
        return layers;
    }

    static void touch(View view, int action, float x, long time) {
        // The same time is passed as down time and event time, and y is fixed at 10, so only the
        // action, x and time change between calls.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 10, 0);
        view.dispatchTouchEvent(event);
    }

    /** Drags the match row left to uncover its buttons, then taps the left or right half. */
    static void swipeAndTap(HWMHomeActivity home, boolean leftHalf) throws Exception {
        List<View> layers = rowLayers(home);
        View buttons = layers.get(0);
        View front = layers.get(1);
        long now = SystemClock.uptimeMillis();
        // Press 10 px from the right edge, move to x=20 and lift: with a 400 px row that is a
        // leftward drag of 370 px, which uncovers the buttons under the front layer.
        touch(front, MotionEvent.ACTION_DOWN, front.getWidth() - 10, now);
        Thread.sleep(150);
        touch(front, MotionEvent.ACTION_MOVE, 20, now + 150);
        touch(front, MotionEvent.ACTION_UP, 20, now + 160);
        Flow.wait(1);
        // The tap goes to the buttons layer at x=10 for the left half or width-10 for the right,
        // timed after the drag's events.
        touch(buttons, MotionEvent.ACTION_DOWN, leftHalf ? 10 : front.getWidth() - 10, now + 200);
        touch(buttons, MotionEvent.ACTION_UP, leftHalf ? 10 : front.getWidth() - 10, now + 210);
        Flow.wait(1);
    }

    @Test
    public void theHomeListsTheMatchAndATapOpensIt() {
        HWMHomeActivity home = matchOfTwoGuests();
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        // The first guest, who made the match, plays its first round.
        assertEquals(1, Flow.withText(Flow.root(home), home.getString(R.string.kTheirTurn)).size());
        View front = rowLayers(home).get(1);
        long now = SystemClock.uptimeMillis();
        // A press and release at x=30, 20 ms apart with no move, acts as a tap on the front layer;
        // the home must then start the overview with the match's objectId under the matchId extra.
        touch(front, MotionEvent.ACTION_DOWN, 30, now);
        touch(front, MotionEvent.ACTION_UP, 30, now + 20);
        Intent overview = shadowOf(home).getNextStartedActivity();
        assertEquals(HWMGameOverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(match.getObjectId(), overview.getStringExtra("matchId"));
    }

    @Test
    public void givingUpEndsTheMatchAndMovesItToDone() throws Exception {
        HWMHomeActivity home = matchOfTwoGuests();
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        // The left half gives up: both users' states change and the row moves from the their-turn
        // section to the done section.
        swipeAndTap(home, true);
        assertSame(HWMMatchState.HWMMatchDoneGiveUp, match.getCurrentUserState());
        assertSame(HWMMatchState.HWMMatchDone, match.getOpponentUserState());
        assertEquals(1, Flow.withText(Flow.root(home), home.getString(R.string.kGamesDone)).size());
        assertEquals(0, Flow.withText(Flow.root(home), home.getString(R.string.kTheirTurn)).size());
    }

    @Test
    public void aSecondWizzWithinTheHourIsRefused() throws Exception {
        HWMHomeActivity home = matchOfTwoGuests();
        swipeAndTap(home, false);
        // ShadowToast keeps the latest toast shown in the test, so null here means the first wizz
        // showed none.
        assertNull(ShadowToast.getLatestToast());
        swipeAndTap(home, false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.kNextBonusIn)));
    }

    @Test
    public void aMatchLeftForAWeekIsGivenUpAutomaticallyOnTheNextHomeLoad() throws Exception {
        OverviewTest.TwoPlayers players = new OverviewTest.TwoPlayers();
        // Two rounds are played and the second closed, so the match now waits on one player, named
        // late here; the other is waiting.
        players.playOneRound();
        Flow.close(players.playOneRound());
        HWMMatch match = players.match;
        com.torbenor.petitbac.models.HWMUser late = match.getCurrentPlayer();
        // Identity comparison picks whichever of user1 and user2 is not the current player.
        com.torbenor.petitbac.models.HWMUser waiting = match.getUser1() == late ? match.getUser2() : match.getUser1();
        // A week and a day pass since the round to play was last saved.
        java.lang.reflect.Field updatedAt = com.parse.ParseObject.class.getDeclaredField("updatedAt");
        updatedAt.setAccessible(true);
        updatedAt.set(match.getSet(match.getCurrentRound()), new java.util.Date(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));

        // Logging the waiting player in loads that player's home, and the query then reads the
        // stored match for the late player's give-up state.
        Flow.logInAgain(players.credentials.get(waiting.getObjectId()), HWMHomeActivity.class);
        Flow.wait(1);
        com.parse.ParseQuery<HWMMatch> saved = com.parse.ParseQuery.getQuery(HWMMatch.class);
        // The column follows the slot the late player holds: user1State when late is user1,
        // otherwise user2State.
        saved.whereEqualTo(match.getUser1() == late ? "user1State" : "user2State", HWMMatchState.HWMMatchDoneAutomaticGiveUp.value);
        assertEquals(1, saved.find().size());
        // stats is stored as a JSON string; Gson reads its numbers as Double, hence the cast to
        // Number before intValue.
        java.util.Map<?, ?> stats = new com.google.gson.Gson().fromJson(waiting.getString("stats"), java.util.Map.class);
        assertEquals(1, ((Number) stats.get("victories")).intValue());
        int points = waiting.getInt("rankingPoints");
        // Only a value above 1500 is required, not an exact gain.
        assertTrue(points > 1500);

        // The late player's home must show the match as done, and that second load must not pay
        // the waiting player again: the points stay as read before.
        HWMHomeActivity home = Flow.logInAgain(players.credentials.get(late.getObjectId()), HWMHomeActivity.class);
        Flow.wait(1);
        assertEquals(1, Flow.withText(Flow.root(home), home.getString(R.string.kGamesDone)).size());
        assertEquals(0, Flow.withText(Flow.root(home), home.getString(R.string.kYourTurn)).size());
        assertEquals(points, waiting.getInt("rankingPoints"));
    }
}
