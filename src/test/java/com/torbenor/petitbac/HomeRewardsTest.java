/*
 * Tests the rewards reached from the home screen under Robolectric: the daily reward, the top
 * bar's shortcuts, the gift wheel opened by assiduity, the app rating prompt, the reward video
 * with its cooldown, and friend offers from a shared link. Most tests start a new guest, act
 * through taps on views found by type or text, and check coins, stored preferences or saved Parse
 * objects. Several depend on the wall clock through sleeps and saved availability dates. openLink
 * resolves its intent through the package manager first, so the link reaches the login screen by
 * the manifest's rules.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torbenor.petitbac.activities.HWMGameOverviewActivity;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.views.common.HWMAddNewUserFriendView;
import com.torbenor.petitbac.views.home.home.HWMDailyRewardView;
import com.torbenor.petitbac.views.home.home.HWMRewardVideoButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeRewardsTest {

    static View dailyReward(HWMHomeActivity home) {
        // Callers look the view up again after each launch, since a new activity has its own view
        // tree.
        return Flow.all(Flow.root(home), HWMDailyRewardView.class).get(0);
    }

    @Test
    public void theDailyRewardPaysOnceADayAndTripleAfterAnAd() {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        Flow.wait(2);
        assertTrue(dailyReward(home).isShown());
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        // The triple button must add a positive multiple of three; the base amount is not fixed
        // here, so a gain of 150 passes and 100 fails.
        Flow.tap(dailyReward(home), home.getString(R.string.kBonusX3));
        Flow.wait(5);
        int tripled = HWMUserManager.getInstance().getCurrentUserFightCoins() - coins;
        assertTrue(tripled > 0 && tripled % 3 == 0);

        // A second launch the same day hides the reward entirely: GONE, not merely invisible.
        HWMHomeActivity again = Flow.next(Flow.launch(), HWMHomeActivity.class);
        Flow.wait(2);
        assertEquals(View.GONE, dailyReward(again).getVisibility());
    }

    @Test
    public void theTopBarsPointsAndCoinsOpenTheRankingAndTheShop() {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        View homeView = Flow.all(Flow.root(home), com.torbenor.petitbac.views.home.home.HWMHomeView.class).get(0);
        java.util.List<View> boxes = new java.util.ArrayList<>();
        // The top bar's boxes are the clickable RelativeLayouts under the home view; in the order
        // Flow.all lists them, the first opens the ranking and the second the shop.
        for (View box : Flow.all(homeView, android.widget.RelativeLayout.class)) if (box.hasOnClickListeners()) boxes.add(box);
        Flow.tap(boxes.get(0));
        assertTrue(Flow.all(Flow.root(home), com.torbenor.petitbac.views.home.ranking.HWMRankingView.class).get(0).isShown());
        // Going back to the home page first, so the second box is tapped while the home view is
        // shown.
        home.showPage(com.torbenor.petitbac.views.home.home.HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarHome);
        Flow.tap(boxes.get(1));
        assertTrue(Flow.all(Flow.root(home), com.torbenor.petitbac.views.home.shop.HWMShopView.class).get(0).isShown());
    }

    @Test
    public void fiveWonSetsOpenTheGiftWheelWhichPaysThenWaits() throws Exception {
        Flow.newGuest(HWMHomeActivity.class);
        // What a set won does (HWMSet.setAnswersHaveBeenViewedBy), five times.
        for (int set = 0; set < 5; set++) com.torbenor.petitbac.managers.HWMAssiduityManager.getInstance().incrementAssiduity();
        // The relaunch lets the home read the raised count and show the assiduity bonus button.
        HWMHomeActivity home = Flow.next(Flow.launch(), HWMHomeActivity.class);
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        Flow.tap(Flow.all(Flow.root(home), com.torbenor.petitbac.views.home.home.HWMAssiduityBonusButton.class).get(0));
        Flow.wait(1);
        View wheel = Flow.all(Flow.root(home), com.torbenor.petitbac.views.home.home.HWMRewardView.class).get(0);
        // The host's part: the screen is drawn once, which lays the wheel's slices out.
        View root = Flow.root(home);
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        Flow.tap(wheel, "SPIN");
        // The wheel slows down with the wall clock.
        for (int i = 0; i < 100 && HWMUserManager.getInstance().getCurrentUserFightCoins() == coins; i++) {
            // At most 100 polls of 100 ms, about ten seconds in all; the loop ends as soon as the
            // coin count changes.
            Thread.sleep(100);
            Flow.wait(1);
        }
        assertTrue(HWMUserManager.getInstance().getCurrentUserFightCoins() > coins);
        // One more increment after the payout must leave assiduityCount at 0: while the wheel
        // waits, a won set does not count.
        com.torbenor.petitbac.managers.HWMAssiduityManager.getInstance().incrementAssiduity();
        assertEquals(0, com.torbenor.petitbac.managers.HWMAssiduityManager.getInstance().assiduityCount);
    }

    static java.util.List<View> stars(View rating) {
        java.util.List<View> stars = new java.util.ArrayList<>();
        // Stars are the rating view's ImageViews that have touch listeners, in the order Flow.all
        // returns them; the test takes index 0 as one star and index 4 as five.
        for (View view : Flow.all(rating, android.widget.ImageView.class)) if (shadowOf(view).getOnTouchListener() != null) stars.add(view);
        return stars;
    }

    @Test
    public void highRatingsGoToTheStoreLowOnesAskWhatIsWrong() throws Exception {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        home.rateApplication();
        Flow.wait(1);
        View rating = Flow.all(Flow.root(home), com.torbenor.petitbac.views.home.settings.HWMAppRatingView.class).get(0);
        // Five stars and then the rate button must start an activity whose data is a store link.
        Flow.tap(stars(rating).get(4));
        Flow.wait(1);
        Flow.tap(rating, home.getString(R.string.kAppRatingRate));
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("market://details?id="));

        home.rateApplication();
        Flow.wait(1);
        java.util.List<View> ratings = Flow.all(Flow.root(home), com.torbenor.petitbac.views.home.settings.HWMAppRatingView.class);
        // The second prompt is taken as the last rating view found, since the first may still be
        // in the tree.
        View second = ratings.get(ratings.size() - 1);
        // One star and then the first issue option must save exactly one AppRating object whose
        // issue is NotEnoughLists.
        Flow.tap(stars(second).get(0));
        Flow.wait(1);
        Flow.tap(second, home.getString(R.string.kAppRatingOption1));
        java.util.List<com.parse.ParseObject> saved = com.parse.ParseQuery.getQuery("AppRating").find();
        assertEquals(1, saved.size());
        assertEquals("NotEnoughLists", saved.get(0).getString("issue"));
    }

    @Test
    public void theRewardVideoGivesFreeCoinsThenWaits() {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        Flow.tap(Flow.all(Flow.root(home), HWMRewardVideoButton.class).get(0));
        // The tap pays the fixed reward at once, and the next availability is saved as
        // milliseconds since the epoch.
        assertEquals(coins + HWMConstants.REWARD_VIDEO_FREE_COINS, HWMUserManager.getInstance().getCurrentUserFightCoins());
        long next = HWMUserPreferences.getInstance().getLong(HWMConstants.REWARD_VIDEO_AVAILABILITY_DATE);
        // One minute of slack covers time spent in the test: were the cooldown 3600 s, the gap
        // would have to exceed 3,540,000 ms.
        assertTrue(next - new Date().getTime() > (HWMConstants.REWARD_VIDEO_SECONDS_BEFORE_NEXT - 60) * 1000L);
        View waiting = Flow.all(Flow.root(home), HWMRewardVideoButton.class).get(0);
        assertEquals(1, Flow.withText(waiting, home.getString(R.string.kRewardVideoNextVideo)).size());
        // A tap while waiting pays nothing, so coins stay one reward above the start.
        Flow.tap(waiting);
        assertEquals(coins + HWMConstants.REWARD_VIDEO_FREE_COINS, HWMUserManager.getInstance().getCurrentUserFightCoins());
    }

    @Test
    public void theRewardVideoCountsDownThenIsAvailableAgain() throws Exception {
        Flow.newGuest(HWMHomeActivity.class);
        // An availability 1.5 s ahead makes the relaunched home start in its countdown; sleeping
        // 1.6 s and waiting lets it end, so the button pays again.
        HWMUserPreferences.getInstance().saveLong(HWMConstants.REWARD_VIDEO_AVAILABILITY_DATE, new Date().getTime() + 1500);
        HWMHomeActivity home = Flow.next(Flow.launch(), HWMHomeActivity.class);
        assertEquals(1, Flow.withText(Flow.root(home), home.getString(R.string.kRewardVideoNextVideo)).size());
        Thread.sleep(1600);
        Flow.wait(2);
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        Flow.tap(Flow.all(Flow.root(home), HWMRewardVideoButton.class).get(0));
        assertEquals(coins + HWMConstants.REWARD_VIDEO_FREE_COINS, HWMUserManager.getInstance().getCurrentUserFightCoins());
    }

    /** The link as the system sends it: resolved through the manifest, to the launcher screen. */
    static HWMHomeActivity openLink(String objectId) {
        // The objectId rides in the ID query parameter and the BROWSABLE category is added, so
        // resolveActivity matches the intent as it would a link from a browser; the assert checks
        // that it routes to the login activity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/2?ID=" + objectId)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(com.torbenor.petitbac.activities.HWMLoginActivity.class.getName(), target.activityInfo.name);
        android.app.Activity login = Flow.launch(link);
        // A login that is already finishing has a user signed in and forwards by itself; otherwise
        // a guest signs up with a random name before the home is reached.
        if (!login.isFinishing()) {
            Flow.tap(login, R.string.kLoginGuest);
            Flow.tap(login, R.string.kLoginRandomName);
        }
        HWMHomeActivity home = Flow.next(login, HWMHomeActivity.class);
        Flow.wait(1);
        return home;
    }

    static View offer(HWMHomeActivity home, HWMUser friend) {
        View offer = Flow.all(Flow.root(home), HWMAddNewUserFriendView.class).get(0);
        // The offer is found by type and must show the friend's first name exactly once.
        assertEquals(1, Flow.withText(offer, friend.getString("firstName")).size());
        return offer;
    }

    @Test
    public void aSharedLinkOffersItsUserAsAFriendToAddAndChallenge() {
        // The first guest becomes the friend; after the switch, a second guest opens a link to the
        // first.
        Flow.newGuest(HWMHomeActivity.class);
        HWMUser friend = HWMUser.getParseCurrentUser();
        Flow.switchPlayer();
        Flow.newGuest(HWMHomeActivity.class);
        HWMHomeActivity home = openLink(friend.getObjectId());
        // A user with no friends yet sees the button with no title; it adds the friend.
        View button = Flow.all(offer(home, friend), com.torbenor.petitbac.views.common.HWMReliefButton.class).get(0);
        Flow.tap(button);
        assertTrue(((java.util.List<?>) HWMUser.getParseCurrentUser().get("friends")).contains(friend.getObjectId()));
        // A second tap on the same button, now that the friend is added, starts a match overview:
        // the challenge.
        Flow.tap(button);
        Flow.wait(1);
        Intent overview = shadowOf(home).getNextStartedActivity();
        assertEquals(HWMGameOverviewActivity.class.getName(), overview.getComponent().getClassName());
    }

    @Test
    public void aSharedLinkOpenedBeforeSigningUpIsOfferedOnceTheGuestIsIn() {
        Flow.newGuest(HWMHomeActivity.class);
        HWMUser friend = HWMUser.getParseCurrentUser();
        Flow.switchPlayer();
        // No second guest exists before the link is opened, so openLink signs one up; the offer
        // must still show once the home loads.
        offer(openLink(friend.getObjectId()), friend);
    }
}
