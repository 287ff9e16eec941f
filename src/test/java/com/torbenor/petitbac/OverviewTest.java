/*
 * Exercises the game-overview screen a match opens on: round play and refresh, the final result
 * with coin collection and rematch, revealing answers, opening the opponent's stats, the ad
 * banner, closing on a push, match chat, offline synchronization and screenshot sharing.
 * TwoPlayers builds the shared starting state, a match made by one guest and joined by a second on
 * the same device. Its playOneRound logs in whichever player is on turn and plays the next round.
 * chatOf and say drive the chat screen and are also used by PushTest.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.torbenor.petitbac.activities.HWMChatActivity;
import com.torbenor.petitbac.activities.HWMGameOverviewActivity;
import com.torbenor.petitbac.activities.HWMGamePlayActivity;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.views.gameOverview.HWMGameResultView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    /** Two guests on one device, and the match the second joined. */
    static final class TwoPlayers {
        /**
         * Login credentials keyed by user object id, captured right after each player's
         * randomMatch so playOneRound can log back in as either player.
         */
        final Map<String, Map<String, ?>> credentials = new HashMap<>();
        final HWMMatch match;
        final HWMUser joiner;
        /**
         * The last overview opened by playOneRound; it is closed before the next round so only one
         * overview of the match is open.
         */
        HWMGameOverviewActivity overview;

        TwoPlayers() {
            // The maker is created first. After Flow.switchPlayer a second guest joins the same
            // match, which is read from the cache only after the join, so it holds both players.
            NewGameTest.randomMatch();
            credentials.put(HWMUser.getParseCurrentUser().getObjectId(), Flow.credentials());
            Flow.switchPlayer();
            NewGameTest.randomMatch();
            credentials.put(HWMUser.getParseCurrentUser().getObjectId(), Flow.credentials());
            joiner = HWMUser.getParseCurrentUser();
            match = HWMLocalCache.getInstance().retrieveMatch();
        }

        /** The player whose turn it is logs in and plays one round from the match's overview. */
        HWMGameOverviewActivity playOneRound() throws Exception {
            // When the match names no current player, the opponent of the logged-in user is chosen
            // to play.
            HWMUser player = match.getCurrentPlayer();
            if (player == null) player = match.getOpponentUser();
            if (overview != null) Flow.close(overview);
            // Compares identities: the cache hands out the same HWMUser instances, so a different
            // object means the other player has to log in.
            if (player != HWMUser.getParseCurrentUser()) Flow.logInAgain(credentials.get(player.getObjectId()), HWMHomeActivity.class);
            overview = PushTest.overviewOf(match);
            // The player who made the match answers right, the one who joined it does not.
            HWMGamePlayActivity play = RoundTest.playRound(overview, HWMUser.getParseCurrentUser() != joiner);
            // Robolectric does not route the play activity's result back to its caller by itself,
            // so the result is delivered to the overview by hand through receiveResult.
            RoundTest.finishRound(play);
            shadowOf(overview).receiveResult(shadowOf(overview).getNextStartedActivityForResult().intent,
                    shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
            Flow.backTo(overview);
            Flow.wait(1);
            return overview;
        }
    }

    @Test
    public void aPlayedRoundRefreshesTheOverviewAndNextShowsTheFollowingRound() throws Exception {
        TwoPlayers players = new TwoPlayers();
        HWMGameOverviewActivity overview = players.playOneRound();
        // After one round only one player has played, so the overview shows a single wait button.
        assertEquals(1, Flow.withText(Flow.root(overview), overview.getString(R.string.kWaitButtonTitle)).size());
        // The second round completes set 0, and Next moves the pager from page 0 to page 1.
        overview = players.playOneRound();
        assertTrue(players.match.getSet(0).isDone());
        Flow.tap(overview, R.string.kNextButtonTitle);
        androidx.viewpager.widget.ViewPager pager = overview.findViewById(R.id.gameOverviewMainViewPager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theLastRoundShowsTheResultAndCollectPaysOnce() throws Exception {
        TwoPlayers players = new TwoPlayers();
        HWMGameOverviewActivity overview = null;
        // Ten calls make five sets of two rounds, one round per player, which matches the five
        // sets a random match is created with.
        for (int round = 0; round < 10; round++) overview = players.playOneRound();
        assertTrue(players.match.isCurrentUserStateDone());
        // The finished match counts in the player's stats and moves their ranking points.
        Map<?, ?> stats = new com.google.gson.Gson().fromJson(HWMUser.getParseCurrentUser().getString("stats"), Map.class);
        // At least this match's five sets must be counted, and the finished match must add at
        // least one victory, defeat or draw.
        assertTrue(((Number) stats.get("setsPlayed")).intValue() >= 5);
        assertTrue(((Number) stats.get("victories")).intValue() + ((Number) stats.get("defeats")).intValue() + ((Number) stats.get("draws")).intValue() >= 1);
        Flow.close(overview);
        HWMGameOverviewActivity result = PushTest.overviewOf(players.match);
        // The result view is built on a thread of its own, then shown.
        Flow.runUntil(() -> Flow.all(Flow.root(result), HWMGameResultView.class).size() == 1);
        overview = result;
        // Seeing the last round ends the match for this player: the ranking points move by its result.
        assertSame(players.match.getOpponentUser(), players.match.getWinner());
        // The opponent won, so the logged-in player lost and their ranking points must end below
        // 1500.
        assertTrue(HWMUser.getParseCurrentUser().getInt("rankingPoints") < 1500);

        // Coins are read just before the tap and compared afterwards, so only the increase
        // matters, not the starting balance.
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        Flow.wait(2);
        Flow.tap(overview, R.string.kCollect);
        Flow.wait(5);
        int collected = HWMUserManager.getInstance().getCurrentUserFightCoins();
        assertTrue(collected > coins);
        assertTrue(players.match.hasCollectedReward(HWMUser.getParseCurrentUser()));

        Flow.close(result);
        // Reopening the finished match must not offer Collect again, because the reward is now
        // recorded on the match for this user.
        HWMGameOverviewActivity again = PushTest.overviewOf(players.match);
        Flow.runUntil(() -> Flow.all(Flow.root(again), HWMGameResultView.class).size() == 1);
        Flow.wait(2);
        assertEquals(0, Flow.withText(Flow.root(again), again.getString(R.string.kCollect)).size());

        // Play again: the overview returns its result, and the home starts a match against the same player.
        HWMUser opponent = players.match.getOpponentUser();
        // Play again finishes the overview with a result. A fresh home starts the overview so that
        // it holds the pending request, then receives the finished activity's result code and
        // intent.
        Flow.tap(Flow.all(Flow.root(again), HWMGameResultView.class).get(0), again.getString(R.string.kPlayAgainButtonTitle));
        Flow.runUntil(again::isFinishing);
        HWMHomeActivity home = Flow.next(Flow.launch(), HWMHomeActivity.class);
        home.startGameOverViewActivity(players.match);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        Flow.wait(1);
        HWMMatch rematch = HWMLocalCache.getInstance().retrieveMatch();
        // The home must create a new match object whose opponent is the very same user instance as
        // before.
        assertTrue(rematch != players.match);
        assertSame(opponent, rematch.getOpponentUser());
    }

    @Test
    public void revealShowsTheAnswersAfterTheAd() throws Exception {
        TwoPlayers players = new TwoPlayers();
        players.playOneRound();
        HWMGameOverviewActivity overview = players.playOneRound();
        Flow.tap(overview, R.string.kRevealAnswerButtonTitle);
        Flow.wait(2);
        // An HWMGameOverviewWandsView appearing after the wait is what the test takes as the
        // answers being shown.
        assertEquals(1, Flow.all(Flow.root(overview), com.torbenor.petitbac.views.gameOverview.HWMGameOverviewWandsView.class).size());
    }

    @Test
    public void theOpponentsFaceOpensTheirStats() throws Exception {
        TwoPlayers players = new TwoPlayers();
        HWMGameOverviewActivity overview = players.playOneRound();
        java.util.List<android.view.View> faces = new java.util.ArrayList<>();
        // Collects the views that have a touch listener inside the first player-score view. The
        // last of them is taken as the opponent's face, so their order in that view matters.
        for (android.view.View view : Flow.all(Flow.all(Flow.root(overview), com.torbenor.petitbac.views.gameOverview.HWMGameOverviewPlayerScoreView.class).get(0), android.view.View.class)) {
            if (shadowOf(view).getOnTouchListener() != null) faces.add(view);
        }
        Flow.tap(faces.get(faces.size() - 1));
        Intent stats = shadowOf(overview).getNextStartedActivity();
        assertEquals(com.torbenor.petitbac.activities.HWMStatsActivity.class.getName(), stats.getComponent().getClassName());
        // The stats screen is told which player to show by the userObjectId extra.
        assertEquals(players.match.getOpponentUser().getObjectId(), stats.getStringExtra("userObjectId"));
    }

    @Test
    public void theBannerShowsOnlyWithoutPremium() throws Exception {
        TwoPlayers players = new TwoPlayers();
        HWMGameOverviewActivity overview = players.playOneRound();
        // The banner is one shared view from HWMBannerManager, so whether it is in the overview's
        // view tree shows whether the screen attached it.
        android.view.View banner = com.torbenor.petitbac.managers.HWMBannerManager.getInstance();
        assertTrue(Flow.all(Flow.root(overview), android.view.View.class).contains(banner));
        // Back from the round, an interstitial was shown.
        assertEquals(1, HWMUserManager.getInstance().getNumberOfInterstitalsViewed());
        Flow.close(overview);
        // setIsPremium always sets premium; its argument only chooses how the user is saved.
        HWMUserManager.getInstance().setIsPremium(false);
        HWMGameOverviewActivity premium = PushTest.overviewOf(players.match);
        // A new overview opened after premium is set must leave the shared banner out.
        assertFalse(Flow.all(Flow.root(premium), android.view.View.class).contains(banner));
    }

    @Test
    public void aGiveUpPushClosesTheOverview() throws Exception {
        TwoPlayers players = new TwoPlayers();
        HWMGameOverviewActivity overview = players.playOneRound();
        // A push addressed to the current user about this match, with type "5", must finish the
        // open overview; push idles, so the receiver has already run.
        PushTest.push(HWMUser.getParseCurrentUser().getObjectId(), "5", players.match.getObjectId());
        assertTrue(overview.isFinishing());
    }

    static HWMChatActivity chatOf(HWMGameOverviewActivity overview) {
        // The chat button is found by its icon-font glyph string, not by a word.
        Flow.tap(Flow.root(overview), overview.getString(R.string.fa_comment));
        return Flow.next(overview, HWMChatActivity.class);
    }

    static void say(HWMChatActivity chat, String text) {
        // Sending goes through ChatKit's MessageInput: set the text, click its button, then idle
        // so the send completes before checks.
        com.stfalcon.chatkit.messages.MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText(text);
        input.getButton().performClick();
        Flow.idle();
    }

    @Test
    public void chatSendsATextButNotAnEmptyOne() throws Exception {
        TwoPlayers players = new TwoPlayers();
        HWMChatActivity chat = chatOf(players.playOneRound());
        // The blank message is refused, so only one Message row is saved. The match's
        // latest-message field holds the sender's object id rather than the text, and the list
        // shows one item.
        say(chat, " ");
        say(chat, "hello");
        assertEquals(1, com.parse.ParseQuery.getQuery("Message").find().size());
        assertEquals(HWMUser.getParseCurrentUser().getObjectId(), players.match.getLatestMessage());
        assertEquals(1, ((com.stfalcon.chatkit.messages.MessagesList) chat.findViewById(R.id.messagesList)).getAdapter().getCount());
    }

    /** A Facebook player on the home screen, from the launcher. */
    static HWMHomeActivity facebookPlayer() throws Exception {
        android.app.Activity login = Flow.launch();
        // The profile set here is what the Facebook login tap picks up; its id "fb1" is also the
        // key under which the picture is cached below.
        com.facebook.AccessToken.setSignedInProfile(new org.json.JSONObject().put("id", "fb1").put("name", "Bob Stone")
                .put("first_name", "Bob").put("last_name", "Stone"));
        Flow.tap(login, R.string.kLoginFacebook);
        return Flow.next(login, HWMHomeActivity.class);
    }

    @Test
    public void theChatShowsEachSendersOwnPicture() throws Exception {
        // The Facebook player makes the match, a guest joins and says hello, and then the Facebook
        // player logs in again and opens the chat after the picture is cached.
        NewGameTest.randomMatch(facebookPlayer());
        Flow.switchPlayer();
        say(chatOf(NewGameTest.randomMatch()), "hello");
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        Flow.switchPlayer();
        facebookPlayer();
        // Bob's picture, downloaded earlier, waits in the image cache.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        HWMLocalCache.getInstance().saveImage("fb1", picture);
        HWMChatActivity chat = chatOf(PushTest.overviewOf(match));
        say(chat, "hi");
        android.widget.ListView list = chat.findViewById(R.id.messagesList);
        assertEquals(2, list.getCount());
        // Each row's first TextView holds the sender's name. Rows from the Facebook player must
        // show the cached bitmap instance itself, and the guest's row must not.
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            boolean bobs = ((android.widget.TextView) Flow.all(row, android.widget.TextView.class).get(0)).getText().toString().startsWith("Bob");
            android.graphics.drawable.Drawable avatar = ((android.widget.ImageView) Flow.all(row, android.widget.ImageView.class).get(0)).getDrawable();
            assertEquals(bobs, avatar instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) avatar).getBitmap() == picture);
        }
    }

    @Test
    public void theTripleCollectPaysThreeTimesAfterTheAd() throws Exception {
        TwoPlayers players = new TwoPlayers();
        HWMGameOverviewActivity overview = null;
        // Ten calls finish the five sets, as in the collect test.
        for (int round = 0; round < 10; round++) overview = players.playOneRound();
        Flow.close(overview);
        HWMGameOverviewActivity result = PushTest.overviewOf(players.match);
        Flow.runUntil(() -> Flow.all(Flow.root(result), HWMGameResultView.class).size() == 1);
        Flow.wait(2);
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        Flow.tap(Flow.all(Flow.root(result), HWMGameResultView.class).get(0), result.getString(R.string.kBonusX3));
        Flow.wait(5);
        int collected = HWMUserManager.getInstance().getCurrentUserFightCoins() - coins;
        // The bonus is one reward tripled, so the gain is checked to be positive and divisible by
        // three without fixing the base amount; a base of 20, for example, gives 60.
        assertTrue(collected > 0 && collected % 3 == 0);
    }

    @Test
    public void aRoundSavedWithoutNetworkIsSynchronizedLater() throws Exception {
        HWMGameOverviewActivity overview = NewGameTest.randomMatch();
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                overview.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the round is stored in greenDAO under the match and set ids
        // instead of being sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RoundTest.finishRound(RoundTest.playRound(overview));
        String setId = match.getSet(0).getObjectId();
        assertNotNull(com.torbenor.petitbac.managers.HWMGreenDaoManager.getInstance().GetMatch(match.getObjectId(), setId));

        // The saved NetworkInfo is restored before the new overview opens, so the Synchronize tap
        // can send the round. The greenDAO row is then gone and set 0 records this player as
        // having played.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Flow.close(overview);
        HWMGameOverviewActivity again = PushTest.overviewOf(match);
        Flow.tap(again, R.string.kSynchronizeButtonTitle);
        Flow.wait(1);
        assertNull(com.torbenor.petitbac.managers.HWMGreenDaoManager.getInstance().GetMatch(match.getObjectId(), setId));
        assertTrue(match.getSet(0).hasBeenPlayedBy(HWMUser.getParseCurrentUser()));
    }

    @Test
    public void shareSendsTheScreenshotThroughTheFileProvider() throws Exception {
        TwoPlayers players = new TwoPlayers();
        HWMGameOverviewActivity overview = players.playOneRound();
        overview.shareOnFacebook();
        Intent send = shadowOf(overview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The screenshot goes out inside a chooser as a content URI from the app's FileProvider,
        // under images/image.png, rather than as a file path.
        assertEquals("content://fr.torbenor.petitbac.fileprovider/images/image.png", image.toString());
    }
}
