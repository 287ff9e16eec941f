/*
 * Tests how Parse push messages reach the app. An incoming push broadcast is either dropped or
 * turned into a system notification plus an in-app broadcast, and opening a notification starts
 * the home screen, which then opens the match. push fakes an incoming push and overviewOf opens a
 * match's overview, and both are reused by OverviewTest. The multi-player tests log players in and
 * out with saved credentials to show that a notice appears only once the addressed player is back
 * on the device.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torbenor.petitbac.activities.HWMChatActivity;
import com.torbenor.petitbac.activities.HWMGameOverviewActivity;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The JSON goes in the com.parse.Data extra of the Parse receive action, limited to the app's
     * package; idling afterwards lets the receiver run before the caller checks.
     */
    static void push(String destination, String type, String matchId) throws Exception {
        JSONObject data = new JSONObject().put("destinationUserId", destination).put("type", type).put("matchId", matchId).put("alert", "hello");
        app().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app().getPackageName()).putExtra("com.parse.Data", data.toString()));
        Flow.idle();
    }

    /**
     * Counts only broadcasts carrying the app's own push action, so other broadcasts the app sends
     * don't affect the count.
     */
    static long appBroadcasts() {
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(intent -> HWMConstants.PARSE_PUSH_NOTIFICATIONS_BROADCAST.equals(intent.getAction())).count();
    }

    @Test
    public void aPushForThisUserShowsAndIsPassedOnOneForAnotherIsDropped() throws Exception {
        Flow.newGuest(HWMHomeActivity.class);
        // A push addressed to another user must raise neither a notification nor an in-app
        // broadcast; the same push addressed to the current user raises exactly one of each.
        push("someone-else", "2", "m1");
        assertEquals(0, notifications().size());
        assertEquals(0, appBroadcasts());
        push(HWMUser.getParseCurrentUser().getObjectId(), "2", "m1");
        assertEquals(1, notifications().size());
        assertEquals(1, appBroadcasts());
    }

    @Test
    public void openingAPushStartsTheHomeOnItsMatch() throws Exception {
        NewGameTest.randomMatch();
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        push("", "6", match.getObjectId());
        // Sending the notification's content intent stands for the user opening it. The home is
        // then built with that intent, and it must start the overview with the match id.
        notifications().get(0).contentIntent.send();
        Flow.idle();
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(HWMHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("6", home.getStringExtra("notificationType"));
        HWMHomeActivity opened = Robolectric.buildActivity(HWMHomeActivity.class, home).setup().get();
        Flow.idle();
        assertEquals(match.getObjectId(), shadowOf(opened).getNextStartedActivity().getStringExtra("matchId"));
    }

    @Test
    public void theOtherPlayersRoundReachesThisPlayer() throws Exception {
        HWMGameOverviewActivity overview = NewGameTest.randomMatch();
        Map<String, ?> first = Flow.credentials();
        Flow.switchPlayer();
        NewGameTest.randomMatch();
        Map<String, ?> second = Flow.credentials();
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();

        Flow.logInAgain(first, HWMHomeActivity.class);
        // The first player plays while the second is logged out, so no notification appears until
        // the second player logs back in.
        RoundTest.finishRound(RoundTest.playRound(overviewOf(match)));
        assertEquals(0, notifications().size());

        HWMHomeActivity home = Flow.logInAgain(second, HWMHomeActivity.class);
        assertEquals(1, notifications().size());
        assertTrue(appBroadcasts() > 0);
        assertEquals(1, Flow.withText(Flow.root(home), home.getString(R.string.kYourTurn)).size());
    }

    @Test
    public void aChatMessageReachesTheOtherPlayerLive() throws Exception {
        OverviewTest.TwoPlayers players = new OverviewTest.TwoPlayers();
        Map<String, ?> maker = players.credentials.get(players.match.getUser1().getObjectId());
        Map<String, ?> joiner = players.credentials.get(players.joiner.getObjectId());
        // The maker's chat stays open while the joiner speaks, so the message arrives live in its
        // list and no notification is raised.
        Flow.logInAgain(maker, HWMHomeActivity.class);
        HWMChatActivity makersChat = OverviewTest.chatOf(overviewOf(players.match));
        Flow.logInAgain(joiner, HWMHomeActivity.class);
        HWMChatActivity joinersChat = OverviewTest.chatOf(overviewOf(players.match));
        OverviewTest.say(joinersChat, "hello");
        // The maker's chat is still open when they are back on the device.
        Flow.logInAgain(maker, HWMHomeActivity.class);
        assertEquals(0, notifications().size());
        assertEquals(1, ((android.widget.ListView) makersChat.findViewById(R.id.messagesList)).getCount());

        // Once the maker's chat is closed, the joiner's next message becomes a notification titled
        // with the joiner's first name and carrying the message text.
        Flow.close(makersChat);
        Flow.logInAgain(joiner, HWMHomeActivity.class);
        OverviewTest.say(joinersChat, "again");
        Flow.close(joinersChat);
        Flow.logInAgain(maker, HWMHomeActivity.class);
        assertEquals(1, notifications().size());
        assertEquals(players.joiner.getString("firstName"), notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("again", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    static HWMGameOverviewActivity overviewOf(HWMMatch match) {
        // The overview receives only the match id, so the match is placed in the local cache
        // before it starts.
        HWMLocalCache.getInstance().saveMatch(match);
        HWMGameOverviewActivity overview = Flow.start(HWMGameOverviewActivity.class,
                new Intent(app(), HWMGameOverviewActivity.class).putExtra("matchId", match.getObjectId()));
        Flow.wait(1);
        return overview;
    }

    @Test
    public void theSynchronizationNoticeOpensTheHomeOnTheMatch() throws Exception {
        HWMHomeActivity secondHome = HomeJobsTest.matchOfTwoGuests();
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        // The synchronization notice carries its own title and a "type" extra, unlike a push, and
        // opening it must still bring the home to the match.
        HWMUtility.notifiyUserForSynchronization(secondHome, match);
        Notification notice = notifications().get(0);
        assertEquals(app().getString(R.string.kNeedSynchronizationTitle), notice.extras.getString(Notification.EXTRA_TITLE));
        notice.contentIntent.send();
        Flow.idle();
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals("9", home.getStringExtra("type"));
        HWMHomeActivity opened = Robolectric.buildActivity(HWMHomeActivity.class, home).setup().get();
        Flow.idle();
        assertEquals(match.getObjectId(), shadowOf(opened).getNextStartedActivity().getStringExtra("matchId"));
    }
}
