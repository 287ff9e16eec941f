/*
 * Builds the whole home view tree in code: a full-screen RelativeLayout holds a vertical column of
 * the page frame and the tab bar, and pop-up views are later added to that same root so they draw
 * above the column. The activity implements HWMIHome, so its pages and pop-ups call back into it
 * to switch tabs, open the overview, new-game, stats and language screens, and change the home
 * match lists. onActivityResult reads what those screens return and decides whether to reload
 * games, start a rematch or recreate for a new language. A receiver that lives from onCreate to
 * onDestroy reloads the games list on push and match-save broadcasts.
 */
package com.torbenor.petitbac.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMRewardViewType;
import com.torbenor.petitbac.interfaces.HWMICompletion;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.interfaces.HWMIHomeAdapter;
import com.torbenor.petitbac.interfaces.HWMILogin;
import com.torbenor.petitbac.managers.HWMLanguageManager;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.managers.HWMMatchManager;
import com.torbenor.petitbac.managers.HWMNotificationManager;
import com.torbenor.petitbac.managers.HWMRankingManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMDatasProposition;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMAddNewUserFriendView;
import com.torbenor.petitbac.views.common.HWMAdvertisingView;
import com.torbenor.petitbac.views.common.HWMLoader;
import com.torbenor.petitbac.views.home.home.HWMDailyRewardView;
import com.torbenor.petitbac.views.home.home.HWMHomeTabbar;
import com.torbenor.petitbac.views.home.home.HWMHomeTabbar.HWMHomeTabbarPage;
import com.torbenor.petitbac.views.home.home.HWMHomeView;
import com.torbenor.petitbac.views.home.home.HWMRewardView;
import com.torbenor.petitbac.views.home.ranking.HWMRankingView;
import com.torbenor.petitbac.views.home.settings.HWMAppRatingView;
import com.torbenor.petitbac.views.home.settings.HWMSettingsView;
import com.torbenor.petitbac.views.home.shop.HWMShopView;
import com.torbenor.petitbac.views.home.stats.HWMStatsView;
import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.reward.Yodo1MasRewardAd;
import com.yodo1.mas.reward.Yodo1MasRewardAdListener;

import java.util.Date;

/**
 * The home screen: the five tab pages (home, stats, ranking, shop, settings), the pop-ups shown
 * over them, and the screens they open.
 */
public class HWMHomeActivity extends HWMBaseActivity implements HWMIHome {

    /**
     * Request code for the new-game screen; onActivityResult reloads the games list whenever that
     * screen returns anything other than RESULT_CANCELED.
     */
    private static final int NEW_GAME_REQUEST_CODE = 0;
    /**
     * Height in dp; initActivity multiplies it by the display density, so at density 3.0 the bar
     * is 50 * 3.0 = 150 pixels tall.
     */
    private static final int TAB_BAR_HEIGHT = 50;

    /**
     * Root of the view tree; pop-ups are added here after the content column so they sit on top,
     * and hideSoftKeyboard takes its window token from it.
     */
    private RelativeLayout mainLayout;
    private HWMHomeTabbar tabbar;
    /**
     * Indexed by HWMHomeTabbarPage.value, so the order built in initActivity must match those
     * values and the icons array.
     */
    private View[] pages;
    private HWMHomeView homeView;
    private HWMStatsView statsView;
    private HWMShopView shopView;
    private HWMSettingsView settingsView;

    private HWMDailyRewardView dailyRewardView;
    private HWMRewardView rewardView;
    private HWMAppRatingView appRatingView;
    private HWMAddNewUserFriendView addNewUserFriendView;
    /**
     * The user whose stats screen was opened last; when that screen returns STATS_PLAY_AGAINST,
     * onActivityResult starts a match against this user if it is not null.
     */
    private HWMUser statsUser;

    /**
     * Both broadcast actions registered in onCreate land here and only reload the games list;
     * homeView is already set because initActivity runs before registration.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            homeView.loadGames();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HWMUserManager.getInstance().initUser();
        HWMRankingManager.getInstance().initRanking();
        // Links this device's Parse installation to the current user; saveEventually queues the
        // save so it still goes out later if the device is offline now.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", HWMUser.getParseCurrentUser());
        installation.saveEventually();

        // Must run before the steps below, which use homeView, mainLayout and shopView that it
        // creates.
        initActivity();

        IntentFilter filter = new IntentFilter(HWMConstants.PARSE_PUSH_NOTIFICATIONS_BROADCAST);
        filter.addAction(HWMConstants.MATCH_SAVE_HOME_REFRESH_BRODCAST);
        registerReceiver(refreshReceiver, filter);

        // Added after the content column so it overlays the pages; showIfNeeded decides whether it
        // appears, and removeDailyRewardView detaches it.
        dailyRewardView = new HWMDailyRewardView(this, this);
        mainLayout.addView(dailyRewardView);
        dailyRewardView.showIfNeeded();

        if (HWMUtility.shouldShowAppRatingView()) {
            rateApplication();
        }
        shopView.verifyPendingPurchases();
        // Handles the intent that launched the activity; intents delivered later to this same
        // instance go through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void initActivity() {
        float dp = getResources().getDisplayMetrics().density;
        mainLayout = new RelativeLayout(this);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT for both width and height.
        mainLayout.addView(contentLayout, new RelativeLayout.LayoutParams(-1, -1));
        FrameLayout pagesLayout = new FrameLayout(this);
        // Zero height with weight 1 gives the page frame all the height left after the fixed tab
        // bar.
        contentLayout.addView(pagesLayout, new LinearLayout.LayoutParams(-1, 0, 1f));

        homeView = new HWMHomeView(this, this);
        statsView = new HWMStatsView(this, this);
        shopView = new HWMShopView(this, this, this);
        settingsView = new HWMSettingsView(this, this);
        // The ranking page is created inline and kept only in this array, since no method here
        // calls it directly.
        pages = new View[]{homeView, statsView, new HWMRankingView(this, this), shopView, settingsView};

        tabbar = new HWMHomeTabbar(this);
        int[] icons = {R.drawable.icdefierdark, R.drawable.ictabbarstatsdark, R.drawable.hwmstarratingyellow, R.drawable.iccoinscounter, R.drawable.icuser};
        // Every page view stays attached to the frame and switching tabs only changes visibility;
        // each tab's callback shows its own page.
        for (final HWMHomeTabbarPage page : HWMHomeTabbarPage.values()) {
            pagesLayout.addView(pages[page.value], new FrameLayout.LayoutParams(-1, -1));
            tabbar.setItem(page, icons[page.value], () -> showPageView(page));
        }
        contentLayout.addView(tabbar, new LinearLayout.LayoutParams(-1, (int) (TAB_BAR_HEIGHT * dp)));
        setContentView(mainLayout);
        // Starts on the home tab, which also hides the other four pages.
        showPage(HWMHomeTabbarPage.HWMHomeTabbarHome);
    }

    /**
     * A push or the local notification opens its match; a shared user link offers that user as a
     * friend.
     */
    private void handleIntent(Intent intent) {
        String matchId = intent.getStringExtra("matchId");
        // A matchId alone is not enough; the intent must also carry a notificationType or type
        // extra before the match is fetched and opened.
        if (matchId != null && !matchId.isEmpty() && (intent.hasExtra("notificationType") || intent.hasExtra("type"))) {
            ParseQuery<HWMMatch> query = ParseQuery.getQuery(HWMMatch.class);
            // Adds the set includes so the fetched match already carries its sets when the
            // overview opens.
            HWMMatch.addSetsIncludesToQuery(query);
            query.getInBackground(matchId, new GetCallback<HWMMatch>() {
                @Override
                public void done(HWMMatch match, ParseException e) {
                    // The query can finish after the activity is gone, so no overview is started
                    // then; a null match from a failed query opens nothing either.
                    if (match != null && !isDestroyed()) {
                        startGameOverViewActivity(match);
                    }
                }
            });
        }
        Uri link = intent.getData();
        // An intent without data, or a link without an ID query parameter, adds no pop-up.
        String userId = link == null ? null : link.getQueryParameter("ID");
        if (userId != null) {
            // Each such link builds a new view; the field keeps the newest one, which is the one
            // removeAddNewUserFriendView detaches.
            addNewUserFriendView = new HWMAddNewUserFriendView(this, this);
            mainLayout.addView(addNewUserFriendView);
            addNewUserFriendView.setUserId(userId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HWMConstants.GAME_OVERVIEW_REQUEST_CODE) {
            // Both play-again results start a rematch against the opponent of the match cached by
            // startGameOverViewActivity.
            if (resultCode == HWMConstants.GAME_OVERVIEW_RESULT_PLAY_AGAIN || resultCode == HWMConstants.GAME_OVERVIEW_RESULT_PLAY_AGAIN_AFTER_FINISH) {
                HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
                if (match != null && match.getOpponentUser() != null) {
                    prepareNewMatchAgainst(match.getOpponentUser());
                }
            }
            // Every overview result except UPDATE reloads the games list, play-again results
            // included.
            if (resultCode != HWMConstants.GAME_OVERVIEW_RESULT_UPDATE) {
                homeView.loadGames();
            }
        } else if (requestCode == NEW_GAME_REQUEST_CODE && resultCode != RESULT_CANCELED) {
            homeView.loadGames();
        } else if (requestCode == HWMConstants.LANGUAGE_REQUEST_CODE && resultCode == HWMConstants.LANGUAGE_RESULT_REFRESH) {
            // Applies the preferred language, then recreate rebuilds the activity so every view is
            // built again with the new strings.
            HWMLanguageManager.getInstance().setLanguage(HWMLanguageManager.getInstance().getPreferredLanguage());
            recreate();
        } else if (requestCode == HWMConstants.STATS_REQUEST_CODE && resultCode == HWMConstants.STATS_PLAY_AGAINST && statsUser != null) {
            prepareNewMatchAgainst(statsUser);
        }
    }

    // Pages

    private void showPageView(HWMHomeTabbarPage page) {
        // Exactly one page is VISIBLE; the others are GONE, so they take no layout space.
        for (View view : pages) {
            view.setVisibility(view == pages[page.value] ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showPage(HWMHomeTabbarPage page) {
        // Clears the previous tab's selection before marking the new one.
        tabbar.unSelectCurrentItem();
        tabbar.selectItem(page);
        showPageView(page);
    }

    @Override
    public void swapUser(HWMHomeTabbarPage opponentPage, boolean isChallengerButtonClick) {
        // Only switches the page; the button flag is not used here.
        showPage(opponentPage);
    }

    @Override
    public void refreshHomeTopBar() {
        homeView.refreshTopBarView();
    }

    @Override
    public void updateTopBarTextViews() {
        homeView.updateTopBarTextViews();
    }

    @Override
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
    }

    // Matches

    @Override
    public void startNewGameActivity() {
        startActivityForResult(new Intent(this, HWMNewGameActivity.class), NEW_GAME_REQUEST_CODE);
    }

    @Override
    public void startGameOverViewActivity(HWMMatch match) {
        // Caches the match so onActivityResult can read its opponent for a rematch when the
        // overview returns.
        HWMLocalCache.getInstance().saveMatch(match);
        Intent intent = new Intent(this, HWMGameOverviewActivity.class);
        intent.putExtra("matchId", match.getObjectId());
        startActivityForResult(intent, HWMConstants.GAME_OVERVIEW_REQUEST_CODE);
    }

    @Override
    public void prepareNewMatchAgainst(HWMUser opponent) {
        // The loader stays up until either callback dismisses it.
        final HWMLoader loader = new HWMLoader(this);
        loader.show(R.string.kLoading);
        HWMMatchManager.createOrGetMatch(opponent, new HWMICompletion() {
            @Override
            public void onSuccess(ParseObject object, boolean isNewObject) {
                loader.dismiss();
                HWMMatch match = (HWMMatch) object;
                // Pins the match locally and queues its save, reloads the list, then opens the
                // overview for it.
                match.pinInBackground();
                match.saveEventually();
                homeView.loadGames();
                startGameOverViewActivity(match);
            }

            @Override
            public void onError() {
                loader.dismiss();
                HWMUtility.showAlert(HWMHomeActivity.this, R.string.kNewGameTitle, R.string.kErrorTryLater);
            }
        });
    }

    /**
     * The message is localized to the opponent's language, not the player's; with no opponent no
     * push is sent.
     */
    private void sendPush(HWMMatch match, String type) {
        HWMUser opponent = match.getOpponentUser();
        if (opponent != null) {
            String message = HWMNotificationManager.getInstance().getLocalizedMessage(type,
                    HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(opponent.getLanguage()));
            HWMUtility.sendPushNotification(opponent, message, type, match.getObjectId());
        }
    }

    @Override
    public void giveUp(final HWMMatch match, HWMIHomeAdapter adapter) {
        // The push is sent from the save callback, after the background save finishes, while the
        // lists below change at once without waiting.
        match.giveUp();
        match.pinInBackground();
        match.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                sendPush(match, HWMConstants.NOTIFICATION_TYPE_GIVE_UP);
            }
        });
        // Moves the match from the in-progress list to the done list.
        homeView.removeMatchInProgress(match, false);
        homeView.insertMatchDone(match, true);
        adapter.onCloseActionButton();
    }

    @Override
    public void wizz(HWMMatch match, HWMIHomeAdapter adapter) {
        // The key includes the match id, so each match has its own cooldown.
        String key = HWMConstants.LAST_WIZZ_DATE_MATCH + match.getObjectId();
        long now = new Date().getTime();
        long lastWizz = HWMUserPreferences.getInstance().getLong(key);
        // A stored value of 0 or less counts as never sent. With a wait of 3600 seconds, a wizz at
        // time t blocks until t + 3,600,000 ms, and the toast shows the time left until then.
        if (lastWizz > 0 && now - lastWizz < HWMConstants.APPLICATION_WIZZ_TIME * 1000L) {
            Toast.makeText(this, getString(R.string.kNextBonusIn) + " "
                    + HWMUtility.getElapsedTimeBetweenDateString(this, new Date(lastWizz + HWMConstants.APPLICATION_WIZZ_TIME * 1000L), new Date(now)),
                    Toast.LENGTH_LONG).show();
        } else {
            // The time is saved before the push goes out, which starts the cooldown.
            HWMUserPreferences.getInstance().saveLong(key, now);
            sendPush(match, HWMConstants.NOTIFICATION_TYPE_WIZZ);
        }
        // Runs in both cases, so the action buttons close even when the wizz was refused.
        adapter.onCloseActionButton();
    }

    @Override
    public void insertMatchInProgress(HWMMatch match) {
        homeView.insertMatchInProgress(match);
    }

    @Override
    public void removeMatchInProgress(HWMMatch match) {
        homeView.removeMatchInProgress(match, true);
    }

    @Override
    public void updateMatchInProgress(HWMMatch match, int positionOfChallengerInHisRankingList) {
        // An update is a remove followed by an insert; the ranking position argument is not used.
        homeView.removeMatchInProgress(match, false);
        homeView.insertMatchInProgress(match);
    }

    @Override
    public void insertMatchDone(HWMMatch match) {
        homeView.insertMatchDone(match, true);
    }

    @Override
    public void removeMatchDone(HWMMatch match) {
        homeView.removeMatchDone(match);
    }

    // Stats

    @Override
    public void showOpponentUserStats(HWMUser user) {
        statsUser = user;
        Intent intent = new Intent(this, HWMStatsActivity.class);
        // False here and true in the String overload.
        intent.putExtra("comesFromStats", false);
        intent.putExtra("userObjectId", user.getObjectId());
        // Missing fields go as empty strings, and missing ranking points as RANKING_START_POINTS.
        intent.putExtra("userStats", user.get("stats") != null ? user.get("stats").toString() : "");
        intent.putExtra("userFacebookId", user.get("facebookId") != null ? user.get("facebookId").toString() : "");
        intent.putExtra("userGender", user.get("gender") != null ? user.get("gender").toString() : "");
        intent.putExtra("userFirstName", user.getString("firstName") != null ? user.getString("firstName") : "");
        intent.putExtra("userRankingPoints", user.get("rankingPoints") != null ? ((Number) user.get("rankingPoints")).intValue() : HWMConstants.RANKING_START_POINTS);
        startActivityForResult(intent, HWMConstants.STATS_REQUEST_CODE);
    }

    @Override
    public void showOpponentUserStats(String userId, String userName) {
        // This overload passes only the id and name to the stats screen.
        statsUser = HWMUserManager.getInstance().getUser(userId);
        Intent intent = new Intent(this, HWMStatsActivity.class);
        intent.putExtra("comesFromStats", true);
        intent.putExtra("userObjectId", userId);
        intent.putExtra("userFirstName", userName);
        startActivityForResult(intent, HWMConstants.STATS_REQUEST_CODE);
    }

    @Override
    public void updateGuestUsername() {
        final HWMUser user = HWMUser.getParseCurrentUser();
        final EditText editText = new EditText(this);
        editText.setText(user.getFirstName());
        new AlertDialog.Builder(this).setTitle(R.string.kSettingsUsername).setView(editText)
                .setNegativeButton(R.string.kCancel, null)
                .setPositiveButton(R.string.kSend, (dialog, which) -> {
                    // The name is trimmed, and blank input leaves the name unchanged; otherwise it
                    // is saved in the background and both lists that show it are reloaded.
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        user.setFirstName(name);
                        user.saveInBackground();
                        settingsView.reloadListView();
                        statsView.reloadListView();
                    }
                }).show();
    }

    // Rewards and pop-ups

    @Override
    public void showRewardViewGift() {
        // Each call builds a new view; the field keeps the latest, which removeRewardView
        // detaches.
        rewardView = new HWMRewardView(this, this, HWMRewardViewType.kTypeRewardViewGift);
        mainLayout.addView(rewardView);
        rewardView.show();
    }

    @Override
    public void removeRewardView() {
        mainLayout.removeView(rewardView);
        // The header is refreshed after the wheel closes.
        homeView.refreshHomeHeaderView();
    }

    @Override
    public void removeDailyRewardView() {
        mainLayout.removeView(dailyRewardView);
    }

    @Override
    public void showRewardedVideoAd(final boolean isBonus) {
        // The ad object is shared, and each call replaces its listener, so the isBonus of the
        // latest call decides which reward is given.
        Yodo1MasRewardAd rewardAd = Yodo1MasRewardAd.getInstance();
        rewardAd.setAdListener(new Yodo1MasRewardAdListener() {
            @Override
            public void onRewardAdLoaded(Yodo1MasRewardAd ad) {
            }

            @Override
            public void onRewardAdFailedToLoad(Yodo1MasRewardAd ad, Yodo1MasError error) {
            }

            @Override
            public void onRewardAdOpened(Yodo1MasRewardAd ad) {
            }

            @Override
            public void onRewardAdFailedToOpen(Yodo1MasRewardAd ad, Yodo1MasError error) {
                // Both after a failed open and after closing, a new ad is loaded so a later call
                // can find one ready.
                ad.loadAd(HWMHomeActivity.this);
            }

            @Override
            public void onRewardAdClosed(Yodo1MasRewardAd ad) {
                ad.loadAd(HWMHomeActivity.this);
            }

            @Override
            public void onRewardAdEarned(Yodo1MasRewardAd ad) {
                // A bonus video collects the daily reward; otherwise it adds free coins and saves
                // the next availability time, e.g. with a 600-second wait now + 600,000 ms.
                if (isBonus) {
                    dailyRewardView.collectDailyReward();
                } else {
                    HWMUserManager.getInstance().addCurrentUserFightCoins(HWMConstants.REWARD_VIDEO_FREE_COINS, true, true);
                    HWMUserPreferences.getInstance().saveLong(HWMConstants.REWARD_VIDEO_AVAILABILITY_DATE,
                            new Date().getTime() + HWMConstants.REWARD_VIDEO_SECONDS_BEFORE_NEXT * 1000L);
                    homeView.refreshHomeHeaderView();
                }
                refreshHomeTopBar();
            }
        });
        // If no ad is loaded, loading starts and a toast tells the player to try again; the
        // listener set above stays in place for later.
        if (rewardAd.isLoaded()) {
            rewardAd.showAd(this);
        } else {
            rewardAd.loadAd(this);
            Toast.makeText(this, R.string.kVideoNotReadyYet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void rateApplication() {
        appRatingView = new HWMAppRatingView(this, this);
        mainLayout.addView(appRatingView);
        appRatingView.show();
    }

    @Override
    public void removeAppRatingView() {
        mainLayout.removeView(appRatingView);
    }

    @Override
    public void removeAddNewUserFriendView() {
        mainLayout.removeView(addNewUserFriendView);
    }

    @Override
    public void showPrivacyPreferencyPopUp() {
        // The view is given the full screen height in pixels.
        final HWMAdvertisingView advertisingView = new HWMAdvertisingView(this, (int) (getResources().getDisplayMetrics().heightPixels));
        advertisingView.setTitle(getString(R.string.kGrpdPrivacyPreferences));
        advertisingView.setDescription(getString(R.string.kFaqDescriptionFacebookPermission));
        advertisingView.setActionButton(getString(R.string.kGrpdClose), advertisingView::hide);
        mainLayout.addView(advertisingView);
        advertisingView.show();
    }

    // Settings

    @Override
    public void showFaq() {
        startActivity(new Intent(this, HWMFaqActivity.class));
    }

    @Override
    public void followUs() {
        startActivity(new Intent(this, HWMFollowUsActivity.class));
    }

    @Override
    public void showLanguageSelection() {
        startActivityForResult(new Intent(this, HWMLanguageActivity.class), HWMConstants.LANGUAGE_REQUEST_CODE);
    }

    @Override
    public void contactUs() {
        // A mailto URI with no address limits the chooser to mail apps and leaves the recipient to
        // the user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(intent, getString(R.string.kSettingsHeaderContact)));
    }

    @Override
    public void submitTheme() {
        final EditText editText = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.kSettingsSuggestCategory).setView(editText)
                .setNegativeButton(R.string.kCancel, null)
                .setPositiveButton(R.string.kSend, (dialog, which) -> {
                    String text = editText.getText().toString().trim();
                    if (!text.isEmpty()) {
                        // Saved with the current user's language; blank text sends nothing and
                        // shows no toast.
                        HWMDatasProposition.getDatasProposition(text, HWMUser.getParseCurrentUser().getLanguage()).saveInBackground();
                        Toast.makeText(this, R.string.kToastPropositionSent, Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    @Override
    public void inviteFriends() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, HWMUserManager.getInstance().getUserShareLink());
        startActivity(Intent.createChooser(intent, getString(R.string.kSettingsInviteFriends)));
    }

    @Override
    public void openPlayStore() {
        // The market URI opens this package's store page.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public void restorePurchases() {
        // A found purchase sets premium and restarts the app; otherwise an alert says no purchase
        // was found.
        shopView.restorePurchase(result -> {
            if (result) {
                HWMUserManager.getInstance().setIsPremium(true);
                restartAppFromStart();
            } else {
                HWMUtility.showAlert(this, R.string.kSettingsRestorePurchases, R.string.kNoPurchaseFound);
            }
        });
    }

    @Override
    public void logout() {
        // Success and error both restart at the login screen.
        HWMUserManager.getInstance().logoutAndLoginUserAutomatically(this, new HWMILogin() {
            @Override
            public void onSuccess(boolean isNewUser) {
                restartAppFromStart();
            }

            @Override
            public void onError(boolean isNewUser) {
                restartAppFromStart();
            }
        });
    }

    @Override
    public void restartAppFromStart() {
        Intent intent = new Intent(this, HWMLoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack so login becomes the only activity, and
        // finish ends this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
