/*
 * Shows one match's five rounds in a swipeable pager and lets the user play a round, review
 * answers, open the chat, see the opponent's stats, share a screenshot and watch ads, then reports
 * how the match changed back to the caller through the activity result. onCreate takes the match
 * from HWMLocalCache, fetches any HWMDatas its sets still need from Parse, and only then lets
 * initActivity build the top bar, pager, adapter and ad views. Returns from gameplay, push
 * broadcasts and save callbacks all lead into refreshRoundView, which either just flags the match
 * as updated or finished, or moves to the round, marks its answers viewed, and pins and saves the
 * match. The flags matchHasBeenUpdated and matchHasBeenFinished choose the result code in
 * beforeFinish and performPlayAgain, while shouldShowFinalResult defers the result overlay until a
 * layout pass has happened.
 */
package com.torbenor.petitbac.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.gameanalytics.sdk.GameAnalytics;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMRoundAdapter;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIAnimationCompletion;
import com.torbenor.petitbac.interfaces.HWMIDone;
import com.torbenor.petitbac.interfaces.HWMIGameOverview;
import com.torbenor.petitbac.interfaces.HWMIMatchSaver;
import com.torbenor.petitbac.managers.HWMBannerManager;
import com.torbenor.petitbac.managers.HWMDatasManager;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.managers.HWMMatchManager;
import com.torbenor.petitbac.managers.HWMRankingManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserStatsManager;
import com.torbenor.petitbac.models.HWMAnswerProposition;
import com.torbenor.petitbac.models.HWMDatas;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;
import com.torbenor.petitbac.views.common.HWMGameOverviewTopBar;
import com.torbenor.petitbac.views.common.HWMLoader;
import com.torbenor.petitbac.views.gameOverview.HWMGameOverviewWandsView;
import com.torbenor.petitbac.views.gameOverview.HWMGameResultView;
import com.yodo1.mas.banner.Yodo1MasBannerAdView;
import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.interstitial.Yodo1MasInterstitialAd;
import com.yodo1.mas.interstitial.Yodo1MasInterstitialAdListener;
import com.yodo1.mas.reward.Yodo1MasRewardAd;
import com.yodo1.mas.reward.Yodo1MasRewardAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the HWMIGameOverview callback to the top bar, the round adapter, the result
 * view and the wands view that it creates, so the actions those views trigger come back to the
 * public methods below.
 */
public class HWMGameOverviewActivity extends HWMBaseActivity implements HWMIGameOverview {

    /**
     * Set only in onCreate, once the cached match and its set list both exist; every later method,
     * the receiver and the ad listeners read it from here.
     */
    private HWMMatch match;
    /**
     * Pixel scale from HWMConstants.getDp, set in initActivity before initRounds so the pager
     * padding (20) and page margin (10) can be scaled by it.
     */
    private float dp;
    private HWMLoader loader;
    private RelativeLayout mainRelativeLayout;
    private LinearLayout mainLinearLayout;
    private HWMGameOverviewTopBar topBar;
    private ViewPager mainViewPager;
    private HWMRoundAdapter mainViewPagerAdapter;
    private HWMGameOverviewWandsView gameOverviewWandsView;
    private Yodo1MasBannerAdView bannerAdView;
    private boolean shouldReloadRewardedVideo = false;
    private TextView chatButton;
    private RelativeLayout adBannerContainer;
    /**
     * -1 means no scroll has been seen since the last reset; any other value is the positionOffset
     * from the previous onPageScrolled call, used to tell a user swipe from a programmatic
     * setCurrentItem.
     */
    private float previousPositionOffset = -1;
    private HWMGameResultView gameResultView;
    /**
     * False while an interstitial is on screen, from onInterstitialAdOpened until
     * onInterstitialAdClosed, so the victory sound does not play under the ad.
     */
    private boolean canPlayVictorySound = true;
    /**
     * Finished outranks updated when beforeFinish picks the result code; neither flag is ever
     * reset during the activity's life.
     */
    private boolean matchHasBeenUpdated = false, matchHasBeenFinished = false;
    /**
     * shouldShowFinalResult is set by initRounds or setMatchDone and consumed by onResume or the
     * fetch callback; shouldPlayVictorySound holds a victory sound deferred by showFinalResult
     * until the interstitial closes.
     */
    private boolean shouldShowFinalResult = false, shouldPlayVictorySound = false;
    /**
     * Set when a round is launched, so the onResume on return from gameplay may show an ad;
     * cleared once an interstitial actually opens.
     */
    private boolean shouldShowInterstitial = false;
    /**
     * The set whose wand view should open when a rewarded ad pays out; when null, onRewardAdEarned
     * hands the reward to the result view instead.
     */
    private HWMSet setWaitingForWands;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwmgameoverview);

        // Both actions are handled by receiver below: one refreshes the current round from the
        // in-memory match, the other reacts to pushes for this match.
        IntentFilter _filter = new IntentFilter();
        _filter.addAction("MATCH_SAVE_GAME_OVERVIEW_REFRESH_BRODCAST");
        _filter.addAction("PARSE_PUSH_NOTIFICATIONS_BROADCAST");
        // Registered once, so it also hears the gameplay's save while paused, and unregistered in
        // onDestroy.
        this.registerReceiver(this.receiver, _filter);

        Intent _intent = getIntent();
        // Only the presence of the matchId extra is checked; the match itself comes from
        // HWMLocalCache, so the launching screen must have stored it there first. A missing extra,
        // a missing cached match or a null set list each end the activity before any view is
        // built.
        String _matchObjectId = _intent.getStringExtra("matchId");
        if (_matchObjectId != null) {
            HWMMatch _match = HWMLocalCache.getInstance().retrieveMatch();
            if (_match == null) {
                finish();
            }
            else {
                ArrayList<HWMSet> _sets = _match.getArrayOfSets();
                if (_sets == null) {
                    finish();
                }
                else {
                    this.match = _match;

                    // Created before the fetch so it can cover the wait; the callbacks and
                    // onDestroy check it for null.
                    this.loader = new HWMLoader(this);

                    // Check if missing datas and fetch them
                    List<String> _dataIds = new ArrayList<String>();
                    // Looks at data slots 0 to 4 of each set, skipping null sets and null slots,
                    // and collects the objectIds the set reports as needing a fetch. For example,
                    // two sets with one stale slot each give two ids, which are loaded by a single
                    // query.
                    for (HWMSet _set : _sets) {
                        if (_set != null) {
                            for (int i = 0; i < 5; i++) {
                                HWMDatas _set_datas = _set.getDatas(i);
                                if (_set_datas != null) {
                                    if (_set.shouldFetchDatas(_set_datas)) {
                                        _dataIds.add(_set_datas.getObjectId());
                                    }
                                }
                            }
                        }
                    }

                    // With nothing to fetch, the screen is built synchronously; otherwise building
                    // waits for the Parse query, and the view fields such as topBar and
                    // mainViewPager stay null until onDone runs.
                    if (_dataIds.size() == 0) {
                        this.initActivity();
                    }
                    else {
                        this.loader.show(R.string.kLoading);

                        this.fetchDatas(_dataIds, new HWMIDone() {

                            @Override
                            public void onDone(boolean succeeded) {

                                // The query can complete after the user has left; returning here
                                // keeps a destroyed activity from building views or finishing
                                // again.
                                if (HWMGameOverviewActivity.this.isDestroyed()) {
                                    return;
                                }

                                // Hide loader
                                if (HWMGameOverviewActivity.this.loader != null) {
                                    // Posted to the UI thread because a dialog can only be
                                    // dismissed there.
                                    HWMGameOverviewActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            HWMGameOverviewActivity.this.loader.dismiss();
                                        }
                                    });
                                }

                                if (succeeded) {
                                    initActivity();
                                    // initActivity may have just set shouldShowFinalResult through
                                    // initRounds, after onResume had already checked the flag, so
                                    // it is consumed here as well; resetting it first keeps the
                                    // two places from both showing the result.
                                    if (shouldShowFinalResult) {
                                        shouldShowFinalResult = false;

                                        // The overlay is added once the layout has been measured;
                                        // the listener removes itself on its first call, so
                                        // showFinalResult runs once per registration.
                                        mainRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                Log.d("onGlobalLayout", "Ready to fire");
                                                // removeOnGlobalLayoutListener exists from API 16
                                                // on; older devices need the deprecated
                                                // removeGlobalOnLayoutListener.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                    mainRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                } else {
                                                    mainRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                }
                                                showFinalResult();
                                            }
                                        });
                                    }
                                }
                                else {
                                    // Error while fetching datas. Exit screen.
                                    finish();
                                }
                            }
                        });
                    }
                }
            }
        }
        else {
            finish();
        }
    }

    /**
     * Loads the listed HWMDatas objects by objectId in one background Parse query, registers them
     * with HWMDatasManager on success and reports success or failure to iDone. With an empty list
     * no query runs and iDone is not called, so onCreate only calls this once it has at least one
     * id.
     */
    private void fetchDatas(List<String> ids, final HWMIDone iDone) {
        Log.d("fetchDatas", "Fetching " + String.valueOf(ids.size()) + " datas");

        if (ids.size() > 0) {
            ParseQuery query = ParseQuery.getQuery(HWMDatas.class);
            query.whereContainedIn("objectId", ids);

            query.findInBackground(new FindCallback<HWMDatas>() {
                @Override
                public void done(List<HWMDatas> objects, ParseException e) {
                    // On error nothing is registered; onCreate gets false and finishes the
                    // activity.
                    if (e == null) {
                        HWMDatasManager.getInstance().add(objects);
                    }

                    if (iDone != null) {
                        iDone.onDone(e == null);
                    }
                }
            });
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it also receives broadcasts while
     * another screen such as gameplay or chat is in front.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch(action) {
                case "PARSE_PUSH_NOTIFICATIONS_BROADCAST":
                    String _matchId = intent.getStringExtra("matchId");
                    String _notificationType = intent.getStringExtra("notificationType");
                    // Pushes without both a match id and a notification type are ignored, as are
                    // pushes for any other match.
                    if (_matchId != null && _notificationType != null) {
                        if (!_matchId.equals(HWMGameOverviewActivity.this.match.getObjectId())) {
                            return;
                        }

                        if (_notificationType.equals("4")) {
                            // New chat message
                            HWMGameOverviewActivity.this.topBar.setHasNewMessage(true);
                            return;
                        } else if (_notificationType.equals("5")) {
                            HWMGameOverviewActivity.this.finish();
                        }

                        // The round index is read before the fetch, so the refresh targets the
                        // round that was current when the push arrived.
                        final int _roundIndex = HWMGameOverviewActivity.this.match.getCurrentRound();

                        HWMGameOverviewActivity.this.loader.show(R.string.kLoading);

                        // Fetches the match again with both users and the set includes; whatever
                        // the outcome, the callback then refreshes from this.match.
                        ParseQuery<HWMMatch> _query = ParseQuery.getQuery(HWMMatch.class);
                        _query.include("user1");
                        _query.include("user2");
                        HWMMatch.addSetsIncludesToQuery(_query);
                        _query.getInBackground(_matchId, new GetCallback<HWMMatch>() {
                            public void done(HWMMatch parseObject, ParseException e) {

                                if (HWMGameOverviewActivity.this.isDestroyed()) {
                                    return;
                                }

                                if (HWMGameOverviewActivity.this.loader != null) {
                                    HWMGameOverviewActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            HWMGameOverviewActivity.this.loader.dismiss();
                                        }
                                    });
                                }

                                HWMGameOverviewActivity.this.refreshRoundView(_roundIndex, true);
                            }
                        });
                    }
                    break;
                // Refreshes the current round from the in-memory match with no network fetch.
                case "MATCH_SAVE_GAME_OVERVIEW_REFRESH_BRODCAST":
                    HWMGameOverviewActivity.this.refreshRoundView(HWMGameOverviewActivity.this.match.getCurrentRound(), true);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The rewarded ad is a shared singleton, so its listener and load are set again each time
        // this screen comes to the front, which points its callbacks at this activity.
        this.initRewardedVideoAd();

        // Same deferred display as in the fetch callback: the flag is reset first, then the
        // overlay waits for the next layout pass.
        if (shouldShowFinalResult) {
            shouldShowFinalResult = false;

            mainRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d("onGlobalLayout", "Ready to fire");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mainRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    showFinalResult();
                }
            });
        }

        // Premium users get neither a banner nor an interstitial.
        boolean _userIsPremium = HWMUserManager.getInstance().isPremium();
        if (!_userIsPremium) {
            this.displayAdBanner();
        }

        if (!_userIsPremium && shouldShowInterstitial) {
            // Is there an interstial ad waiting to be shown?
            boolean _isInterstitialReady = Yodo1MasInterstitialAd.getInstance().isLoaded();
            boolean _isRewardedAdReady = Yodo1MasRewardAd.getInstance().isLoaded();

            HWMUserManager sharedInstance = HWMUserManager.getInstance();
            // After at least 3 interstitials, if the daily rewarded ad has not been seen and one
            // is loaded, a rewarded ad is shown instead; for example a count of 3 with a loaded
            // reward ad shows the reward ad, while a count of 2 falls to the interstitial if one
            // is loaded. Clearing setWaitingForWands makes onRewardAdEarned collect the result
            // reward instead of opening a wand view.
            if (sharedInstance.getNumberOfInterstitalsViewed() >= 3 && !sharedInstance.hasSeenDailyRewarded() && _isRewardedAdReady) {
                setWaitingForWands = null;
                sharedInstance.incrementNumberOfInterstitalsViewed(true);
                Yodo1MasRewardAd.getInstance().showAd(this);
            } else if (_isInterstitialReady) {
                sharedInstance.incrementNumberOfInterstitalsViewed(false);
                Yodo1MasInterstitialAd.getInstance().showAd(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered.
        try {
            this.unregisterReceiver(this.receiver);
        }
        catch(Exception e) {
            // Receiver not registered
        }

        // Dismissed so the dialog window does not outlive the activity, and nulled so the loader
        // null checks in late callbacks skip it.
        if (this.loader != null) {
            this.loader.dismiss();
            this.loader = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code corresponds to one of the screens started with startActivityForResult
        // here: gameplay, chat and stats.
        switch(requestCode) {
            case HWMConstants.PLAY_SET_REQUEST_CODE:
                // Coming back from GPV

                if (resultCode == HWMConstants.PLAY_SET_RESULT_SET_MATCH_DONE) {
                    // A match-done result records the end without sound or coins, then also
                    // satisfies the refresh condition below, so the played set is refreshed too.
                    this.setMatchDone(false);
                }

                if (resultCode == HWMConstants.PLAY_SET_RESULT_REFRESH || resultCode == HWMConstants.PLAY_SET_RESULT_SET_MATCH_DONE) {
                    // Update the view for the played set.

                    if (data != null) {
                        // -1 is the default for a missing setIndex extra; then nothing is
                        // refreshed.
                        int setIndex = data.getIntExtra("setIndex", -1);
                        if (setIndex != -1) {
                            this.refreshRoundView(setIndex, true);
                        }
                    }
                }
                break;
            // After chatting, refreshChatInformations recomputes the new-message badge from the
            // match's latest message before the chat button is enabled again.
            case HWMConstants.CHAT_REQUEST_CODE:
                // Coming back from chat
                this.refreshChatInformations();
                topBar.chatButton.setEnabled(true);
                break;
            case HWMConstants.STATS_REQUEST_CODE:
                // Only the play-against result is acted on: the same code is passed on to this
                // activity's caller with an empty intent and the screen closes; other stats
                // results leave the screen as it is.
                if (resultCode == HWMConstants.STATS_PLAY_AGAINST) {
                    setResult(resultCode, new Intent());
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeMenuSelection);

        // Back first dismisses the result overlay; only when no overlay is up does it set the
        // result and leave.
        if (this.gameResultView != null) {
            closeGameResult();
        }
        else {
            this.beforeFinish();
            finish();
        }
    }

    //
    // Private methods
    //

    private void initActivity() {
        // Order matters: dp must be set before initRounds sizes the pager, the layouts must be
        // found before views are added to them, and topBar must exist before
        // refreshChatInformations reads its chat button.
        this.dp = HWMConstants.getDp(this);

        this.mainRelativeLayout = (RelativeLayout) this.findViewById(R.id.mainGameOverviewRelativeLayout);
        this.mainLinearLayout = (LinearLayout) this.findViewById(R.id.mainGameOverviewLinearLayout);

        this.initTopBar();
        this.initRounds();
        this.refreshChatInformations();

        // Interstitial loading and the banner container are only set up for non-premium users.
        if (!HWMUserManager.getInstance().isPremium()) {
            this.initInterstitialAd();
            this.initAdBannerContainer();
        }
    }

    private void initTopBar() {
        this.topBar = new HWMGameOverviewTopBar(this, this, this.match);
        this.topBar.setActionBeforeFinish(new HWMBasicTopBar.HWMIBasicTopBar() {
            @Override
            public void onBeforeFinish() {
                HWMGameOverviewActivity.this.beforeFinish();
            }
        });
        this.topBar.setAction(new HWMIAction() {
            public void onClick() {
                HWMGameOverviewActivity.this.openChatActivity();
            }
        });

        // Index 0 puts the bar above the layout's existing children.
        this.mainLinearLayout.addView(topBar, 0);
    }

    private void initViewPager() {
        mainViewPager = this.findViewById(R.id.gameOverviewMainViewPager);
        // 20dp side padding with clipToPadding off lets the neighbouring pages show at the edges,
        // with a 10dp gap between pages.
        mainViewPager.setPadding((int) (dp * 20), 0, (int)(dp * 20), 0);
        mainViewPager.setClipToPadding(false);
        mainViewPager.setPageMargin((int) (dp * 10));
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The scroll has been initiated by the user.
                if (previousPositionOffset == -1) {
                    previousPositionOffset = positionOffset;
                }
                else {
                    // A swipe is detected when the offset crosses 0.5 between two consecutive
                    // callbacks by less than 0.3, which rules out the jump back near 0 when the
                    // position changes. For example 0.45 then 0.55 crosses by 0.1, and since the
                    // offset grew the index is position + 1; 0.55 then 0.45 gives position.
                    boolean isSwiping = (previousPositionOffset < 0.5) != (positionOffset < 0.5);
                    boolean shouldSlide = Math.abs(previousPositionOffset - positionOffset) < 0.3;
                    if (isSwiping && shouldSlide) {
                        // The user swiped a full page
                        int index = previousPositionOffset - positionOffset > 0 ? position : (position + 1);

                        updatePageInfos(index, true);
                    }
                }
                previousPositionOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                if (previousPositionOffset == -1) {
                    // The setter has initiated the scroll
                    updatePageInfos(position, false);
                }
                // Reset after each selection so the next gesture starts fresh and a following
                // setCurrentItem is again seen as programmatic, which plays no sound.
                previousPositionOffset = -1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the pager and adapter, then picks the starting page: the final result when the last
     * round is over and already seen, the previous round when its answers are still unseen,
     * otherwise the current round. Answers marked viewed here are pinned and saved so the next
     * visit does not show them again.
     */
    private void initRounds() {
        this.initViewPager();

        mainViewPagerAdapter = new HWMRoundAdapter(this, match, this, this);
        mainViewPager.setAdapter(mainViewPagerAdapter);

        boolean shouldAutomaticallyGoToSet = true;  // Default till we change its value

        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser != null) {
            // A current round of 5 is paired with set 4 below, and rounds 1 to 4 with set round −
            // 1, the previous set.
            int _currentRoundIndex = match.getCurrentRound();

            if (_currentRoundIndex == 5) {
                // Last set
                HWMSet lastSet = match.getSet(4);
                if (lastSet == null || lastSet.answerHasBeenViewedBy(currentUser) || match.getCurrentUserState() != HWMMatchState.HWMMatchPlaying) {
                    // If last set does not exist, user has already viewed last answers, or has match as done, then:
                    // Display final result
                    shouldShowFinalResult = true;
                }
                else {
                    // The first time the user sees the finished last set while still playing: it
                    // is marked viewed and the match is recorded as done with sound and coins,
                    // which also sets shouldShowFinalResult for onResume to show the overlay.
                    lastSet.setAnswersHaveBeenViewedBy(currentUser, true);
                    this.setMatchDone(true);

                    // pinInBackground keeps the local datastore copy current, and saveInBackground
                    // sends the same change to the server.
                    match.pinInBackground();
                    match.saveInBackground();
                }
            }

            HWMUser currentPlayer = match.getCurrentPlayer();
            // The catch-up only applies to rounds 1 to 4 and when the current player is one of the
            // two users of this match.
            if (_currentRoundIndex > 0 && _currentRoundIndex < 5 && (currentPlayer == currentUser || currentPlayer == match.getOpponentUser())) {
                // There is a current player. It's either current user, or opponent.

                HWMSet currentSet = match.getSet(_currentRoundIndex - 1);

                if (currentSet != null && !currentSet.answerHasBeenViewedBy(currentUser)) {
                    // User has not viewed answers for previous set. Show that set first.
                    this.showRound(_currentRoundIndex - 1, false);
                    currentSet.setAnswersHaveBeenViewedBy(currentUser, true);

                    // Save
                    currentSet.getMatch().pinInBackground();
                    currentSet.getMatch().saveInBackground();

                    shouldAutomaticallyGoToSet = false;
                }
            }

            // Round 5 also reaches here and passes performShowRound's 0 to 5 range check, so the
            // pager is asked for index 5.
            if (shouldAutomaticallyGoToSet) {
                this.showRound(_currentRoundIndex, false);
            }
        }
    }

    /**
     * Handles a change to set setIndex, which must be 0 to 4. It either only records that the
     * match changed, or moves the pager to the set, marks its answers viewed and, if the last set
     * has just finished, records the match as done and shows the result.
     */
    private void refreshRoundView(int setIndex, boolean canPlayAudioCues) {
        if ((setIndex < 0) || (setIndex >= 5)) {
            return;
        }

        HWMUser currentUser = HWMUser.getParseCurrentUser();
        HWMSet refreshedSet = this.match.getSet(setIndex);
        HWMSet nextSet = this.match.getSet(setIndex + 1);
        // The adapter gets the match first, so its pages use the latest data whichever branch
        // follows.
        mainViewPagerAdapter.updateMatch(match);

        // && binds tighter than ||, so this reads: !shouldSynchronizeAnswers, or (nextSet is null,
        // or the next set's player is the current user, or the opponent has played this set) and
        // nextSet is not null. When nextSet is null the bracketed part is false, so only
        // !shouldSynchronizeAnswers leads to this branch.
        if (!refreshedSet.shouldSynchronizeAnswers() || (nextSet == null || nextSet.getPlayer() == currentUser || refreshedSet.hasBeenPlayedBy(this.match.getOpponentUser())) && nextSet != null) {
            boolean _hasBeenFinished = refreshedSet.isDone();
            // Only a done set 4 counts as finishing the match; any other set, or an unfinished set
            // 4, counts as an update.
            if (!_hasBeenFinished || setIndex != 4) {
                matchHasBeenUpdated = true;
            }
            else {
                matchHasBeenFinished = true;
            }
        }
        else {
            int currentRound = this.match.getCurrentRound();
            // Display answers
            this.showRound(setIndex, false);

            boolean shouldPinAndSave = false;
            boolean isSetDone = refreshedSet.isDone();

            if (isSetDone && !refreshedSet.answerHasBeenViewedBy(currentUser)) {
                // Set is done and user didn't view answers
                shouldPinAndSave = true;
                refreshedSet.setAnswersHaveBeenViewedBy(currentUser, true);
            }

            // The overlay appears only once: setMatchDone switches the user state to done, so a
            // later refresh of set 4 falls to the else branch and only flags an update.
            if (isSetDone && setIndex == 4 && this.match.getCurrentUserState() == HWMMatchState.HWMMatchPlaying) {
                // Last set is done while the match is still playing. Display result view.
                this.setMatchDone(canPlayAudioCues);

                this.showFinalResult();

                shouldPinAndSave = true;
            }
            else {
                this.matchHasBeenUpdated = true;
            }

            if (shouldPinAndSave) {
                // A local change has been done. The match must be pinned and saved.
                this.match.pinInBackground();
                this.match.saveInBackground();
            }
        }
    }

    /**
     * Records the end of the match for the current user. shouldPlaySound also controls the coins
     * (30 for the winner, 10 otherwise) and is passed to the stats and ranking managers;
     * initRounds and refreshRoundView pass true or their audio flag, while onActivityResult and
     * the save callback pass false.
     */
    private void setMatchDone(boolean shouldPlaySound) {
        this.shouldShowFinalResult = true;

        if (shouldPlaySound) {
            // The winner is compared by reference with the current Parse user.
            if (this.match.getWinner() == HWMUser.getParseCurrentUser()) {
                HWMUserManager.getInstance().addCurrentUserFightCoins(30, false, false);
            }
            else {
                HWMUserManager.getInstance().addCurrentUserFightCoins(10, false, false);
            }
        }

        // Enable current user to play again! And update stats.
        HWMUserManager.getInstance().removeCurrentOpponent(this.match);
        HWMUserStatsManager.getInstance().getStatsFromMatchDone(this.match, shouldPlaySound, this, false);

        HWMRankingManager.getInstance().updateRanking(this.match, shouldPlaySound, true);

        // Only the in-memory match changes here; initRounds and refreshRoundView pin and save it
        // afterwards.
        this.match.setCurrentUserState(HWMMatchState.HWMMatchDone);

        matchHasBeenFinished = true;
    }

    @Override
    public void showRound(final int roundIndex, boolean asAnimation) {
        // With animation and an open result overlay, the pager moves only after the hide animation
        // has removed the overlay; otherwise it moves at once.
        if (asAnimation && this.gameResultView != null) {
            this.gameResultView.hide(new HWMIAnimationCompletion() {
                @Override
                public void onAnimationComplete() {
                    mainRelativeLayout.removeView(gameResultView);
                    gameResultView = null;

                    performShowRound(roundIndex);
                }
            });
        }
        else {
            this.performShowRound(roundIndex);
        }
    }

    /**
     * Resetting the offset makes onPageSelected treat this move as programmatic, so no swipe sound
     * plays. Indexes outside 0 to 5 are ignored.
     */
    private void performShowRound(int roundIndex) {
        previousPositionOffset = -1;

        if (roundIndex < 0 || roundIndex > 5) {
            // No error, just don't do anything
        }
        else {
            mainViewPager.setCurrentItem(roundIndex, true);
        }
    }

    /**
     * Posted to the pager's queue, so the move runs on the UI thread after work already queued
     * there and uses the current round as it is at that moment.
     */
    public void showNextRound()
    {
        this.mainViewPager.post(new Runnable() {
            @Override
            public void run() {
                HWMGameOverviewActivity.this.showRound(HWMGameOverviewActivity.this.match.getCurrentRound(), false);
            }
        });
    }

    /**
     * gameResultView is cleared only when the hide animation completes, so the view stays attached
     * and non-null until then.
     */
    public void closeGameResult() {
        if (this.gameResultView != null) {
            this.gameResultView.hide(new HWMIAnimationCompletion() {
                @Override
                public void onAnimationComplete() {
                    mainRelativeLayout.removeView(gameResultView);
                    gameResultView = null;
                }
            });
        }
    }

//
// Wands
//

    public void showWandView(final HWMSet set)
    {
        // The wand view is shown once the rewarded video ad has been watched.
        this.showRewardedVideoAd(set);
    }

    /**
     * Reached from onRewardAdEarned after a rewarded ad for a set pays out; the wands view is laid
     * over the whole screen and removed again by closeWandView.
     */
    private void updateWandAndShowWandView(HWMSet set) {
        this.gameOverviewWandsView = new HWMGameOverviewWandsView(this, set, this);

        this.mainRelativeLayout.addView(this.gameOverviewWandsView);

        this.gameOverviewWandsView.show();
    }

    private boolean canOpenWandView(HWMSet wandSet) {
        return false;
    }

    /**
     * Caches the user, then passes its profile fields as extras, each defaulting to an empty
     * string or RANKING_START_POINTS when absent. A play-against answer comes back through
     * onActivityResult with STATS_REQUEST_CODE.
     */
    public void showOpponentUserStats(HWMUser user)
    {
        if (user == null) {
            return;
        }

        HWMLocalCache.getInstance().saveUser(user);

        Intent intent = new Intent(this, HWMStatsActivity.class);
        intent.putExtra("comesFromStats", false);
        intent.putExtra("userObjectId", user.getObjectId());
        intent.putExtra("userStats", user.get("stats") != null ? user.get("stats").toString() : "");
        intent.putExtra("userFacebookId", user.get("facebookId") != null ? user.get("facebookId").toString() : "");
        intent.putExtra("userGender", user.get("gender") != null ? user.get("gender").toString() : "");
        intent.putExtra("userFirstName", user.getString("firstName") != null ? user.getString("firstName") : "");
        // Casting through Number accepts whichever numeric type Parse stored for the ranking
        // points.
        intent.putExtra("userRankingPoints", user.get("rankingPoints") != null ? ((Number)user.get("rankingPoints")).intValue() : HWMConstants.RANKING_START_POINTS);

        startActivityForResult(intent, HWMConstants.STATS_REQUEST_CODE);
    }

    /**
     * Saves a screenshot as a PNG in the app cache and offers it to other apps through a system
     * chooser using a FileProvider content URI; a null screenshot or an IO failure ends without
     * sharing.
     */
    public void shareOnFacebook() {
        Bitmap _screenShot = this.screenShot();
        if (_screenShot == null) {
            return;
        }
        try {
            File _cachePath = new File(getCacheDir(), "images");
            _cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream _stream = new FileOutputStream(_cachePath + "/image.png"); // overwrites this image every time
            _screenShot.compress(Bitmap.CompressFormat.PNG, 100, _stream);
            _stream.close();

            // The same file is addressed again for the URI; FileProvider.getUriForFile throws
            // IllegalArgumentException unless its authority is configured to cover this cache
            // folder.
            File imagePath = new File(getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            Uri contentUri = FileProvider.getUriForFile(this, "fr.torbenor.petitbac.fileprovider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
            }
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    public void finishActivity() {
        this.finish();
    }

    /**
     * Copies the root view's drawing cache into a new bitmap so the result survives
     * destroyDrawingCache below; returns null when no cache could be built.
     */
    public Bitmap screenShot()
    {
        View view = this.getWindow().getDecorView().getRootView();
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        view.buildDrawingCache();
        if (view.getDrawingCache() == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();

        return bitmap;
    }

    /**
     * Adds wandType once to the current user's revelationWands list and saves with saveEventually;
     * nothing happens without a current user or when the type is already in the list.
     */
    private void updateRevelationWands(String wandType) {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            ArrayList<String> wands;
            if (user.has("revelationWands")) {
                wands = (ArrayList<String>) user.get("revelationWands");
            }
            else {
                wands = new ArrayList<String>();
            }
            if (!wands.contains(wandType)) {
                wands.add(wandType);
                user.put("revelationWands", wands);
                user.saveEventually();
            }
        }
    }

    /**
     * Does nothing when the overlay is already up. For a win, the victory sound plays now unless
     * an interstitial is showing, in which case onInterstitialAdClosed plays it later.
     */
    private void showFinalResult() {
        if (this.gameResultView == null) {
            if (this.match.getWinner() == HWMUser.getParseCurrentUser()) {
                // The user has won
                if (this.canPlayVictorySound) {
                    this.playVictorySound();
                }
                else {
                    this.shouldPlayVictorySound = true;
                }
            }

            // The view is built, attached and shown on the UI thread: it starts animations while
            // it is built, and those need the UI thread's looper.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameResultView = new HWMGameResultView(HWMGameOverviewActivity.this, match, HWMGameOverviewActivity.this);
                    mainRelativeLayout.addView(gameResultView);

                    gameResultView.show();
                }
            });
        }
    }

    /**
     * Rebinds the adapter to the match before hiding, so the pages are redrawn from its current
     * data; the view field is cleared only once the hide animation completes.
     */
    public void closeWandView() {
        if (this.gameOverviewWandsView != null) {
            HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeMenuSelection);

            if (this.mainViewPagerAdapter != null) {
                this.mainViewPagerAdapter.updateMatch(match);
            }

            this.gameOverviewWandsView.hide(new HWMIAnimationCompletion() {
                @Override
                public void onAnimationComplete() {
                    mainRelativeLayout.removeView(gameOverviewWandsView);
                    gameOverviewWandsView = null;
                }
            });
        }
    }

    /**
     * Gameplay gets the match id and the set order and answers through onActivityResult with
     * PLAY_SET_REQUEST_CODE; setting shouldShowInterstitial means the onResume on return may show
     * an ad.
     */
    public void startRound(HWMSet set)
    {
        Intent intent = new Intent(this, HWMGamePlayActivity.class);
        intent.putExtra("matchId", this.match.getObjectId());
        intent.putExtra("setIndex", set.getOrder());
        startActivityForResult(intent, HWMConstants.PLAY_SET_REQUEST_CODE);

        this.shouldShowInterstitial = true;
    }

    /**
     * Like showRound: with animation and an open overlay, the result is sent only after the
     * overlay has been hidden and removed.
     */
    public void playAgain(boolean animated) {
        if (animated && this.gameResultView != null) {
            this.gameResultView.hide(new HWMIAnimationCompletion() {
                @Override
                public void onAnimationComplete() {
                    mainRelativeLayout.removeView(gameResultView);
                    gameResultView = null;

                    performPlayAgain();
                }
            });
        }
        else {
            this.performPlayAgain();
        }
    }

    /**
     * The two result codes tell the caller whether the match was finished during this visit.
     */
    private void performPlayAgain() {
        Intent result = new Intent();
        result.putExtra("matchId", this.match.getObjectId());

        if (this.matchHasBeenFinished) {
            setResult(HWMConstants.GAME_OVERVIEW_RESULT_PLAY_AGAIN_AFTER_FINISH, result);
        }
        else {
            setResult(HWMConstants.GAME_OVERVIEW_RESULT_PLAY_AGAIN, result);
        }
        finish();
    }

    public void synchronizeSet(HWMSet set)
    {
        this.saveAnswers(set);
    }

    /**
     * Shows a dialog prefilled with text. On Send, a trimmed non-empty value is turned into an
     * HWMAnswerProposition for the set's data slot 2, tagged with the set id and saved in the
     * background; empty input and Cancel do nothing.
     */
    public void submitWrongAnswer(final HWMSet set, String text)
    {
        final EditText input = new EditText(this);
        input.setText(text);

        DialogInterface.OnClickListener _onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String _value = input.getText().toString().trim();
                    if (_value.length() > 0) {
                        Toast.makeText(HWMGameOverviewActivity.this, HWMGameOverviewActivity.this.getString(R.string.kToastPropositionSent), Toast.LENGTH_LONG).show();

                        HWMDatas _datas = set.getDatas(2);
                        HWMAnswerProposition answerProposition = HWMAnswerProposition.getAnswerProposition(_datas, _value);
                        if (answerProposition != null) {
                            answerProposition.setSetId(set.getObjectId());
                            answerProposition.saveInBackground();
                        }
                    }
                }
            }};

        input.setFocusableInTouchMode(true);
        input.requestFocus();
        // The 200 ms delay gives the dialog time to show the field before the keyboard is
        // requested for it.
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, 0);
            }
        }, 200);

        AlertDialog _alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.kSuggestOtherAnswerTitle)
                .setView(input)
                .setPositiveButton(R.string.kSend, _onClickListener)
                .setNegativeButton(R.string.kCancel, _onClickListener)
                .show();
    }

    /**
     * Saves the set through HWMMatchManager.save with two callbacks, one right after the local
     * change and one after the network save. If the opponent had already played set 4, this save
     * ends the match: setMatchDone runs without sound, the overlay shows, and the following
     * refreshRoundView sees the state as done and only flags an update.
     */
    private void saveAnswers(final HWMSet set) {
        HWMIMatchSaver matchSaver = new HWMIMatchSaver() {
            @Override
            public void onImmediateCompletion() {
                if (set.hasBeenPlayedBy(match.getOpponentUser()) && set.getOrder() == 4) {
                    setMatchDone(false);
                    showFinalResult();
                }

                refreshRoundView(set.getOrder(), true);
            }

            @Override
            public void onAfterSaveCompletion(boolean success) {
                if (!success) {
                    // Save failed: notify the user about synchronization
                    HWMUtility.notifiyUserForSynchronization(HWMGameOverviewActivity.this, match);

                    refreshRoundView(set.getOrder(), true);
                }

                Intent _i = new Intent();
                _i.setAction("MATCH_SAVE_HOME_REFRESH_BRODCAST");
                _i.putExtra("matchId", match.getObjectId());
                getApplicationContext().sendBroadcast(_i);
            }
        };

        HWMMatchManager.save(this.match, set, null, matchSaver, this);
    }

    /**
     * Returns through onActivityResult with CHAT_REQUEST_CODE, which updates the badge and enables
     * the chat button again.
     */
    private void openChatActivity() {
        Intent intent = new Intent(this, HWMChatActivity.class);
        intent.putExtra("matchId", match.getObjectId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivityForResult(intent, HWMConstants.CHAT_REQUEST_CODE);
    }

    /**
     * Plays the swipe sound only for user swipes, which pass animated as true.
     */
    private void updatePageInfos(int index, boolean animated) {
        if (animated) {
            HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeRoundSwipe);
        }
    }

//
// Private methods - Specific
//
    private void playVictorySound() {
        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeRestulsVictory);
    }

    /**
     * The chat button is visible only when both users are set, and the badge is on only when it is
     * visible and the match's latest message holds the opponent's objectId.
     */
    private void refreshChatInformations() {
        if (this.match.getUser1() != null && this.match.getUser2() != null) {
            this.topBar.chatButton.setVisibility(View.VISIBLE);
        }
        else {
            this.topBar.chatButton.setVisibility(View.INVISIBLE);
        }

        if (this.topBar.chatButton.getVisibility() == View.VISIBLE && this.match.getLatestMessage().equals(this.match.getOpponentUser().getObjectId())) {
            this.topBar.setHasNewMessage(true);
        }
        else {
            this.topBar.setHasNewMessage(false);
        }
    }

    /**
     * Called by back and by the top bar before leaving. Finished outranks updated; with neither,
     * GAME_OVERVIEW_RESULT_UPDATE is sent. For example, a push that only refreshed a round gives
     * GAME_OVERVIEW_RESULT_REFRESH.
     */
    private void beforeFinish() {
        // Send the match state as result
        Intent result = new Intent();
        result.putExtra("matchId", this.match.getObjectId());

        if (this.matchHasBeenFinished) {
            setResult(HWMConstants.GAME_OVERVIEW_RESULT_FINISH, result);
        }
        else if (this.matchHasBeenUpdated) {
            setResult(HWMConstants.GAME_OVERVIEW_RESULT_REFRESH, result);
        }
        else {
            setResult(HWMConstants.GAME_OVERVIEW_RESULT_UPDATE, result);
        }
    }

    /**
     * A 50dp tall container is created once and appended to the end of the main layout; later
     * calls reuse it and only place the banner again.
     */
    private void initAdBannerContainer() {
        float density = getResources().getDisplayMetrics().density;
        if (this.adBannerContainer == null) {
            this.adBannerContainer = new RelativeLayout(this);
            this.adBannerContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMHomeTabbarAdsViewBackgroundColor));

            this.mainLinearLayout.addView(this.adBannerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50 * density)));
        }

        this.displayAdBanner();
    }

    /**
     * The banner is one shared view from HWMBannerManager, so it is detached from its previous
     * parent before being centred here, since a view can have only one parent. If this screen's
     * container does not exist yet, the banner is only detached.
     */
    private void displayAdBanner() {
        this.bannerAdView = HWMBannerManager.getInstance();

        ViewGroup parent = (ViewGroup)this.bannerAdView.getParent();
        if (parent != null) {
            parent.removeView(this.bannerAdView);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, the value that turns the rule on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        if (this.adBannerContainer != null) {
            this.adBannerContainer.addView(this.bannerAdView, params);
        }
    }

    /**
     * The listener below reloads an ad after one closes or fails to open, and blocks the victory
     * sound while one is on screen.
     */
    private void initInterstitialAd() {
        if (HWMUserManager.getInstance().isPremium()) {
            return;
        }

        Yodo1MasInterstitialAd.getInstance().setAdListener(new Yodo1MasInterstitialAdListener() {
            /**
             * @brief Success to load Interstitial advertisement
             *
             * @param ad The called Yodo1MasInterstitialAd
             */
            @Override
            public void onInterstitialAdLoaded(Yodo1MasInterstitialAd ad) {

            }

            /**
             * @brief Failed to load Interstitial advertisement
             *
             * @param ad The called Yodo1MasInterstitialAd
             * @param error The relevant error code.
             */
            @Override
            public void onInterstitialAdFailedToLoad(Yodo1MasInterstitialAd ad, Yodo1MasError error) {

            }

            /**
             * @brief Interstitial advertisement opened
             *
             * @param ad The called Yodo1MasInterstitialAd
             */
            @Override
            public void onInterstitialAdOpened(Yodo1MasInterstitialAd ad) {
                // From here until the ad closes, showFinalResult defers the victory sound instead
                // of playing it.
                HWMGameOverviewActivity.this.canPlayVictorySound = false;
                System.out.println("AdMob interstitial shown");

                // Invalidate
                HWMGameOverviewActivity.this.shouldShowInterstitial = false;
                GameAnalytics.addDesignEvent("InterstialDidShow:android");
            }

            /**
             * @brief Failed to open the interstitial advertisement
             *
             * @param ad The called Yodo1MasInterstitialAd
             * @param error The relevant error code.
             */
            @Override
            public void onInterstitialAdFailedToOpen(Yodo1MasInterstitialAd ad, Yodo1MasError error) {
                // A failed open leaves canPlayVictorySound untouched, because
                // onInterstitialAdOpened did not run.
                ad.loadAd(HWMGameOverviewActivity.this);
            }

            /**
             * @brief Interstitial advertisement closed
             *
             * @param ad The called Yodo1MasInterstitialAd
             */
            @Override
            public void onInterstitialAdClosed(Yodo1MasInterstitialAd ad) {
                // Reloading right after closing lets the next onResume find an interstitial ready;
                // then any victory sound deferred during the ad is played once.
                ad.loadAd(HWMGameOverviewActivity.this); // The next interstitial
                HWMGameOverviewActivity.this.canPlayVictorySound = true;

                if (HWMGameOverviewActivity.this.shouldPlayVictorySound) {
                    HWMGameOverviewActivity.this.playVictorySound();
                    HWMGameOverviewActivity.this.shouldPlayVictorySound = false;
                }
            }
        });

        Yodo1MasInterstitialAd.getInstance().loadAd(this);
    }

    private void initRewardedVideoAd() {
        // Failure to open and closing both reload an ad, so isLoaded can be true the next time
        // showRewardedVideoAd or onResume checks it.
        Yodo1MasRewardAd.getInstance().setAdListener(new Yodo1MasRewardAdListener() {
            /**
             * @brief Success to load Rewarded advertisement()
             */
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
                ad.loadAd(HWMGameOverviewActivity.this);
            }

            @Override
            public void onRewardAdClosed(Yodo1MasRewardAd ad) {
                ad.loadAd(HWMGameOverviewActivity.this);
            }

            @Override
            public void onRewardAdEarned(Yodo1MasRewardAd ad) {
                // Display the wand view if setWaitingForWands is defined, else, collect the result reward.
                if (HWMGameOverviewActivity.this.setWaitingForWands != null) {
                    // setWaitingForWands keeps its value afterwards; it is replaced by the next
                    // showRewardedVideoAd call or cleared by onResume.
                    updateWandAndShowWandView(HWMGameOverviewActivity.this.setWaitingForWands);
                }
                else if (HWMGameOverviewActivity.this.gameResultView != null) {
                    HWMGameOverviewActivity.this.gameResultView.collectReward();
                }
            }
        });

        Yodo1MasRewardAd.getInstance().loadAd(this);
    }

    /**
     * Remembers the set before showing, so onRewardAdEarned can open its wand view; if no ad is
     * loaded the user sees a toast and the set stays remembered.
     */
    public void showRewardedVideoAd(HWMSet set) {
        System.out.println(">>>>>>>> Show rewarded video ad for set: " + set);
        this.setWaitingForWands = set;

        if (Yodo1MasRewardAd.getInstance().isLoaded()) {
            Yodo1MasRewardAd.getInstance().showAd(this);
        }
        else {
            Toast.makeText(this, getString(R.string.kVideoNotReadyYet), Toast.LENGTH_LONG).show();
        }
    }
}
