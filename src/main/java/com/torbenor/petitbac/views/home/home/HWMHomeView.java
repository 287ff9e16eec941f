/*
 * Builds the home screen as a vertical layout: a top bar with the ranking-points and coin
 * counters, which open the ranking and shop pages, above a pull-to-refresh list whose header is a
 * home header view and whose adapter shows three groups of matches. Loading runs two parallel
 * pipelines, one for in-progress matches and one for finished matches; each queries the Parse
 * local datastore first and then, from that callback, the server. Every match passes a validity
 * check before it is sorted into a list and pushed to the adapter. The two pipelines share the
 * retrieving flags to decide when cached data can be pruned and where automatically given-up
 * matches go. After each remote pass, the local pins are replaced by the fresh results, and public
 * insert and remove methods let other screens patch the lists without a reload.
 */
package com.torbenor.petitbac.views.home.home;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMHomeAdapter;
import com.torbenor.petitbac.comparators.HWMMatchComparator;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.interfaces.HWMIValidity;
import com.torbenor.petitbac.managers.HWMDatasManager;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMRankingManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.managers.HWMUserStatsManager;
import com.torbenor.petitbac.models.HWMDatas;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Constructing the view starts a load at once, so the lists fill asynchronously after the
 * constructor returns; every click and list action goes through iHome, and the buttons do nothing
 * when it is null.
 */
public class HWMHomeView extends LinearLayout {

    //UI Var
    private HWMHomeHeaderView homeHeaderView;
    /**
     * Every completion path of both retrieval pipelines turns this refresh indicator off, whether
     * the refresh was started by a pull or by loadGames.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Receives all three match lists together through updateAdapterMatchs.
     */
    private HWMHomeAdapter homeAdapter;
    private ListView listView;
    /**
     * Shows the coin count read from HWMUserManager and is rewritten by refreshTopBarView and
     * updateTopBarTextViews.
     */
    private TextView fightCoinsCounterTextView;
    /**
     * Shows the current user's rankingPoints field, or "-" when no Parse user is logged in.
     */
    private TextView fightGemsCounterTextView;

    /**
     * Allows only one batch save of automatically given-up matches at a time; a remote pass that
     * finishes while a save is still pending skips saving its own batch.
     */
    private boolean isSavingMatchsToAutomaticallyGivenUp = false;

    /**
     * True from the start of an in-progress query until its remote pass completes; the
     * finished-matches pipeline reads it to decide whether it may prune cached data.
     */
    private boolean isRetrievingMatchsInProgress;
    /**
     * True while a finished-matches query is pending; the in-progress pipeline reads it to decide
     * whether to prune and whether to park given-up matches in matchsAutomaticallyGivenUp.
     */
    private boolean isRetrievingMatchsDone;

    //Manager Var
    private List<HWMMatch> matchsInProgressToPlay = new ArrayList<>();
    /**
     * Matches where the opponent is the current player.
     */
    private List<HWMMatch> matchsInProgressToWait = new ArrayList<>();
    /**
     * Finished matches: at most 10 come from each query, and insertMatchDone can add more at the
     * front until the next load clears the list.
     */
    private List<HWMMatch> matchsDone = new ArrayList<>();
    /**
     * Given-up matches found while the finished-matches pass was still running; that pass merges
     * them after it has cleared and refilled matchsDone, then empties this list.
     */
    private List<HWMMatch> matchsAutomaticallyGivenUp = new ArrayList<>();

    //Main Var
    private HWMIHome iHome;

    /**
     * The view is built before loadGames runs, because the load callbacks use swipeRefreshLayout
     * and homeAdapter.
     */
    public HWMHomeView(Context context, HWMIHome iHome){
        super(context);
        this.iHome = iHome;
        initView();
        loadGames();
    }

    private void initView(){
        this.setOrientation(VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The top bar is added before the list, so it sits above it in this vertical layout.
        initTopBar();
        initListView();
    }

    /******************************************************************************************************************/
    /************************************************  Home Header View  **********************************************/
    /******************************************************************************************************************/
    public void refreshTopBarView(){
        // Re-reads both counters with the same fallbacks initTopBar uses, so it can be called when
        // no user is logged in.
        fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        fightGemsCounterTextView.setText(currentUser != null ? String.valueOf(currentUser.get("rankingPoints")) : "-");
    }

    public void refreshHomeHeaderView(){
        // Only rebuilds the header's bonus buttons; the match list is untouched.
        homeHeaderView.addBonusButtons();
    }

    /******************************************************************************************************************/
    /************************************************  Top Bar  *******************************************************/
    /******************************************************************************************************************/

    private void initTopBar(){
        // Density converts dp to pixels; on a density of 2.0 the 50 dp bar below is 100 px tall.
        final float scale = getResources().getDisplayMetrics().density;
        LinearLayout linearLayoutTopBar = new LinearLayout(getContext());
        linearLayoutTopBar.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutTopBar.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.HWMMainDarkColor));
        int paramsHeigth = (int) (50 * scale);
        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, paramsHeigth);
        // Fixed-height top bar; the swipe layout added later takes the remaining height.
        addView(linearLayoutTopBar, topBarParams);

        ////////////////////////
        // Ranking Bouton
        ////////////////////////
        RelativeLayout rankingRelativeLayout = new RelativeLayout(getContext());
        // The ranking button is 90 dp wide and fills the bar height, with a 10 dp left margin.
        LinearLayout.LayoutParams rankingRelativeLayoutParams = new LinearLayout.LayoutParams((int)(scale * 90), LayoutParams.MATCH_PARENT);
        int margin = (int) (scale * 10);
        rankingRelativeLayoutParams.setMargins(margin, 0, 0, 0);
        // The click sound is turned off for this button.
        rankingRelativeLayout.setSoundEffectsEnabled(false);
        rankingRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the ranking tab only when a home callback was supplied.
                if(iHome != null){
                    iHome.showPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarRanking);
                }
            }
        });
        linearLayoutTopBar.addView(rankingRelativeLayout,rankingRelativeLayoutParams);

        ImageView rankingImageView = new ImageView(getContext());
        rankingImageView.setImageResource(R.drawable.icrevelationscounter);
        RelativeLayout.LayoutParams rankingImageViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Insets the icon 5 dp from the top and 1 dp from the bottom inside the 50 dp bar; the
        // counter text is laid over it in the same RelativeLayout.
        rankingImageViewParams.setMargins(0,(int)(scale * 5),0,(int)(scale * 1));
        rankingRelativeLayout.addView(rankingImageView, rankingImageViewParams);

        HWMUser currentUser = HWMUser.getParseCurrentUser();
        fightGemsCounterTextView = new TextView(getContext());
        fightGemsCounterTextView.setText(currentUser != null ? String.valueOf(currentUser.get("rankingPoints")) : "-");
        fightGemsCounterTextView.setTextSize(15);
        // The 18 dp left padding shifts the centred number to the right within the 90 dp button.
        fightGemsCounterTextView.setPadding((int)(18 * scale),0,0,0);
        fightGemsCounterTextView.setGravity(Gravity.CENTER);
        fightGemsCounterTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        fightGemsCounterTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
        RelativeLayout.LayoutParams rankingsCounterTextViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A 2 dp bottom margin nudges the centred text slightly upward over the icon.
        rankingsCounterTextViewParams.bottomMargin = (int)(scale * 2);
        rankingRelativeLayout.addView(fightGemsCounterTextView, rankingsCounterTextViewParams);

        LinearLayout midSpace = new LinearLayout(getContext());
        // With zero width and weight 1, this spacer takes all leftover width, pushing the ranking
        // button to the left edge and the shop button to the right.
        LinearLayout.LayoutParams midSpaceParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1);
        linearLayoutTopBar.addView(midSpace, midSpaceParams);

        /////////////////////////
        // Shop Bouton
        /////////////////////////
        RelativeLayout shopRelativeLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams shopRelativeLayoutParams = new LinearLayout.LayoutParams((int)(scale * 90), LayoutParams.MATCH_PARENT);
        // Mirrors the ranking button: the same 10 dp margin, on the right side.
        shopRelativeLayoutParams.setMargins(0, 0, margin, 0);
        shopRelativeLayout.setSoundEffectsEnabled(false);
        shopRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iHome != null){
                    // Opens the shop tab only when a home callback was supplied.
                    iHome.showPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop);
                }
            }
        });
        linearLayoutTopBar.addView(shopRelativeLayout,shopRelativeLayoutParams);

        ImageView coinImageView = new ImageView(getContext());
        coinImageView.setImageResource(R.drawable.iccoinscounter);
        RelativeLayout.LayoutParams coinImageViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Same icon insets as the ranking button, so both counters line up.
        coinImageViewParams.setMargins(0,(int)(scale * 5),0,(int)(scale * 1));
        shopRelativeLayout.addView(coinImageView, coinImageViewParams);

        fightCoinsCounterTextView = new TextView(getContext());
        fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));
        fightCoinsCounterTextView.setTextSize(15);
        // Same padding, size and typeface as the ranking counter, so both buttons look alike.
        fightCoinsCounterTextView.setPadding((int)(18 * scale),0,0,0);
        fightCoinsCounterTextView.setGravity(Gravity.CENTER);
        fightCoinsCounterTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        fightCoinsCounterTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
        RelativeLayout.LayoutParams coinCounterTextViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coinCounterTextViewParams.bottomMargin = (int)(scale * 2);
        shopRelativeLayout.addView(fightCoinsCounterTextView, coinCounterTextViewParams);
    }

    public void updateTopBarTextViews(){
        // Unlike refreshTopBarView, this reads rankingPoints without checking for a logged-in
        // user, so it must only be called while a Parse user exists.
        fightGemsCounterTextView.setText(String.valueOf(HWMUser.getParseCurrentUser().get("rankingPoints")));
        fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));
    }

    /******************************************************************************************************************/
    /************************************************  List View  *****************************************************/
    /******************************************************************************************************************/

    private void initListView(){
        // The adapter gets the same iHome callback as the header so that taps on list rows can
        // reach the host.
        homeAdapter = new HWMHomeAdapter(getContext(), iHome);
        swipeRefreshLayout = new SwipeRefreshLayout(getContext());
        // Zero height with weight 1 makes the swipe layout fill everything below the top bar.
        swipeRefreshLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture reruns the full local-then-remote load; the indicator is cleared
                // by the retrieval callbacks, not here.
                loadGames();
            }
        });
        addView(swipeRefreshLayout);
        listView = new ListView(getContext());
        listView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams matchListViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(matchListViewParams);
        homeHeaderView = new HWMHomeHeaderView(getContext(), iHome);
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        listView.addHeaderView(homeHeaderView);
        listView.setAdapter(homeAdapter);
        listView.setDividerHeight(0);
        // A null divider together with zero height removes the line between rows.
        listView.setDivider(null);
        // The list is the swipe layout's only child, so pulling down on it triggers the refresh.
        swipeRefreshLayout.addView(listView);
    }

    /******************************************************************************************************************/
    /********************************************     Retrieve Games     **********************************************/
    /******************************************************************************************************************/

    public void loadGames(){
        // Each call starts the local query of both pipelines; each local callback then starts its
        // own remote query, so a load with a logged-in user issues four queries in total.
        getMatchsInProgress(true);
        getMatchsDone(true);
    }

    //Matchs In Progress
    private void getMatchsInProgress(final boolean local){
        // With no logged-in user nothing is queried and no callback runs.
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if(currentUser != null){
            // The flag is set on both the local and the remote call, but only the remote
            // completion clears it.
            isRetrievingMatchsInProgress = true;
            ParseQuery<HWMMatch> matchsPlayedAsUser1 = ParseQuery.getQuery(HWMMatch.class);
            matchsPlayedAsUser1.whereEqualTo("user1", currentUser);
            matchsPlayedAsUser1.whereEqualTo("user1State", HWMMatchState.HWMMatchPlaying.value);

            ParseQuery<HWMMatch> matchsPlayedAsUser2 = ParseQuery.getQuery(HWMMatch.class);
            matchsPlayedAsUser2.whereEqualTo("user2", currentUser);
            matchsPlayedAsUser2.whereEqualTo("user2State", HWMMatchState.HWMMatchPlaying.value);

            // The OR matches games where the user is user1 with user1State playing, or user2 with
            // user2State playing; each side checks only the user's own state.
            ParseQuery<HWMMatch> matchQuery = ParseQuery.or(Arrays.asList(matchsPlayedAsUser1,matchsPlayedAsUser2));
            if(local){matchQuery.fromLocalDatastore();}
            // Newest first by updatedAt, although the result lists are re-sorted with
            // HWMMatchComparator before display.
            matchQuery.orderByDescending("updatedAt");
            // Including the user pointers returns the opponent objects with each match, so
            // getOpponentUser and getCurrentPlayer can be read in the callback.
            matchQuery.include("user1");
            matchQuery.include("user2");
            HWMMatch.addSetsIncludesToQuery(matchQuery);
            matchQuery.findInBackground(new FindCallback<HWMMatch>() {
                @Override
                public void done(List<HWMMatch> matchList, ParseException e) {
                    // The local flag is passed through so one handler can serve both the cached
                    // pass and the server pass.
                    didRetrieveMatchsInProgress(local, matchList, e);
                }
            });
        }
    }

    /**
     * Handles both passes: it classifies each valid match into the to-play or to-wait list,
     * collects datas ids to fetch, and on the remote pass also auto-gives-up stale matches, prunes
     * data, replaces pins and saves results. It ends by chaining the remote query after a local
     * pass, or by stopping the refresh indicator after a remote one.
     */
    private void didRetrieveMatchsInProgress(final boolean local, final List<HWMMatch> matchList, ParseException e){
        final ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null && e == null) {
            Log.d("getMatchsInProgress", matchList.size() + " matchs retrieved " + (local ? "(local)" : "(remote)"));
            // The previous lists are copied before they are cleared, so only newly seen matches
            // are recorded as played: with A and B shown and A, B, C retrieved, only C's datas are
            // added.
            List<HWMMatch> previousMatchsToUpdate = new ArrayList<>(matchsInProgressToPlay);
            previousMatchsToUpdate.addAll(matchsInProgressToWait);
            updateLocalQuestionsPlayed(previousMatchsToUpdate, matchList);
            // Evaluated once before the loop, so that when no opponents were known at the start,
            // every retained match adds its opponent, not just the first one.
            final boolean shouldInitCurrentOpponents = HWMUserManager.getInstance().getCurrentOpponents() == null;
            matchsInProgressToPlay.clear();
            matchsInProgressToWait.clear();
            final List<String> datasToFetch = new ArrayList<>();
            final List<HWMMatch> matchsToSaveAfterAutomaticGiveUp = new ArrayList<>();
            // These holders give the anonymous validity callbacks a final reference whose value
            // they can still change.
            final BooleanContainer atLeastOneMatchHasBeenFetched = new BooleanContainer(false);
            // Counts down once per validity callback on the remote pass; the completion block runs
            // when it reaches zero, for example after the third callback for three matches.
            final IntContainer nMatchToCheck = new IntContainer(matchList.size());
            for(final HWMMatch match : matchList){
                match.checkValidity(new HWMIValidity() {
                    @Override
                    public void onCompletion(boolean valid, boolean matchIsUpToDate, boolean matchHasToBeGiveUp) {
                        if(valid){
                            // Only valid matches are restored and kept; invalid ones still count
                            // down below but are otherwise dropped.
                            match.restoreCoherency();
                            // Automatic give-up happens only on the remote pass, so cached data
                            // never triggers it; the match is pinned and queued for a batch save
                            // instead of being listed.
                            if(!local && matchHasToBeGiveUp){
                                match.giveUpAutomatically();
                                match.pinInBackground();
                                matchsToSaveAfterAutomaticGiveUp.add(match);
                            }
                            else {
                                HWMUser currentPlayer = match.getCurrentPlayer();
                                HWMUser opponentPlayer = match.getOpponentUser();
                                // To play: the user is the current player, or both users are set,
                                // no one is the current player, and the user has not yet seen the
                                // last set's answer.
                                if(currentPlayer == currentUser || (match.getUser1() != null && match.getUser2() != null && currentPlayer == null && !match.hasCurrentUserSeeLastSetAnswer())){
                                    matchsInProgressToPlay.add(match);
                                }
                                else if(currentPlayer == opponentPlayer){
                                    matchsInProgressToWait.add(match);
                                }
                                else{
                                    // A match that is neither the user's turn nor the opponent's
                                    // is marked done for the current user and saved, and it is
                                    // left out of both lists.
                                    match.setCurrentUserState(HWMMatchState.HWMMatchDone);
                                    match.saveInBackground();
                                }
                                if(shouldInitCurrentOpponents){
                                    HWMUserManager.getInstance().addCurrentOpponent(match);
                                }
                                // One fresh match is enough to trigger the second adapter refresh
                                // at the end of the remote pass.
                                if(matchIsUpToDate){
                                    atLeastOneMatchHasBeenFetched.value = true;
                                }
                            }
                            // Every set is read with five datas slots; any datas that
                            // shouldFetchDatas reports is queued by id for fetchDatas.
                            for(HWMSet set : match.getArrayOfSets()){
                                if(set != null){
                                    for(int iData = 0; iData < 5; iData++){
                                        HWMDatas datas = set.getDatas(iData);
                                        if(datas != null){
                                            if(set.shouldFetchDatas(datas)){
                                                datasToFetch.add(datas.getObjectId());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Only the remote pass counts down, so the completion work below never
                        // runs for cached results.
                        if(!local){
                            nMatchToCheck.value--;
                            if(nMatchToCheck.value == 0){
                                // All the collected datas ids are fetched in one query capped at
                                // 500 results.
                                fetchDatas(datasToFetch, 500);
                                isRetrievingMatchsInProgress = false;
                                // Pruning waits until the finished-matches pass is idle, because
                                // removeUnusedDatasInfos keeps only ids that are referenced by all
                                // three lists.
                                if(!isRetrievingMatchsDone){
                                    removeUnusedDatasInfos();
                                }
                                if(matchsToSaveAfterAutomaticGiveUp.size() > 0){
                                    matchsAutomaticallyGivenUp.clear();
                                    // isRetrievingMatchsDone is the same for the whole loop, so
                                    // either all given-up matches are parked for the finished pass
                                    // or all are inserted at the front of matchsDone.
                                    for(HWMMatch match : matchsToSaveAfterAutomaticGiveUp){
                                        if(isRetrievingMatchsDone){
                                            matchsAutomaticallyGivenUp.add(match);
                                        }
                                        else{
                                            insertMatchDone(match, false);
                                        }
                                    }
                                    // The sizes differ only when the matches were inserted
                                    // directly, for example 0 parked against 2 queued, so the
                                    // adapter needs a refresh now; parked matches are shown by the
                                    // finished pass instead.
                                    if(matchsAutomaticallyGivenUp.size() != matchsToSaveAfterAutomaticGiveUp.size()){
                                        matchDoneHasBeenRetrieved(false);
                                    }
                                    if(!isSavingMatchsToAutomaticallyGivenUp){
                                        isSavingMatchsToAutomaticallyGivenUp = true;
                                        ParseObject.saveAllInBackground(matchsToSaveAfterAutomaticGiveUp, new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                // The guard is released before the result is
                                                // checked, so a failed save does not block later
                                                // batches.
                                                isSavingMatchsToAutomaticallyGivenUp = false;
                                                if(e == null){
                                                    // Sets indexLastMatch to the number of qualifying
                                                    // matches minus one; with 3 of 4 qualifying it
                                                    // becomes 2.
                                                    int indexLastMatch = -1;
                                                    for(HWMMatch match : matchsToSaveAfterAutomaticGiveUp){
                                                        if(match.shouldComputeRankingAndStats()){
                                                            indexLastMatch++;
                                                        }
                                                    }
                                                    int currentIndex = 0;
                                                    for(HWMMatch match : matchsToSaveAfterAutomaticGiveUp){
                                                        if(match.shouldComputeRankingAndStats()){
                                                            HWMUserStatsManager.getInstance().getStatsFromMatchDone(match, true, getContext(), false);
                                                            // Only the final qualifying match passes true as the
                                                            // last argument, so the ranking update is flagged
                                                            // once per batch.
                                                            HWMRankingManager.getInstance().updateRanking(match, true, currentIndex == indexLastMatch);
                                                            currentIndex++;
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                // Shows the classified lists a second time, now that the validity
                                // checks have finished.
                                if(atLeastOneMatchHasBeenFetched.value){
                                    matchInProgressHasBeenRetrieved();
                                }
                            }
                        }
                    }
                });
            }
            // Runs right after the loop on both passes, sorting and showing whatever has been
            // classified so far.
            matchInProgressHasBeenRetrieved();
            if(!local){
                // An empty remote result produces no callbacks, so the countdown never reaches
                // zero; its flag reset and pruning are done here instead.
                if(matchList.isEmpty()){
                    isRetrievingMatchsInProgress = false;
                    if(!isRetrievingMatchsDone){
                        removeUnusedDatasInfos();
                    }
                }
                // Replaces the locally pinned in-progress matches with the server's list.
                unpinPreviousMatchsInProgressAndPinNewMatchs(matchList);
            }
        } else if(e != null){
            Log.d("getMatchsInProgress", "Error : " + e.getMessage());
            // A failed local query clears the cached in-progress pins; a failed remote query
            // leaves them as they are.
            if(local){
                unpinPreviousMatchsInProgressAndPinNewMatchs(new ArrayList<HWMMatch>());
            }
        }
        // The local pass always chains the remote query, whatever the local outcome was.
        if(local){
            getMatchsInProgress(false);
        }
        else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Looks up all the ids in one whereContainedIn query capped by limit and hands the results to
     * HWMDatasManager; an empty id list sends no query, and failures are only ignored.
     */
    private void fetchDatas(List<String> datasIds, int limit){
        Log.d("fetchDatas", "Fetching " + String.valueOf(datasIds.size()) + " datas with limit " + String.valueOf(limit));
        if(datasIds.size() > 0){
            ParseQuery<HWMDatas> query = ParseQuery.getQuery(HWMDatas.class);
            query.setLimit(limit);
            query.whereContainedIn("objectId", datasIds);
            query.findInBackground(new FindCallback<HWMDatas>() {
                @Override
                public void done(List<HWMDatas> datas, ParseException e) {
                    if(e == null){
                        HWMDatasManager.getInstance().add(datas);
                    }
                }
            });
        }
    }

    /**
     * Collects the datas ids of all five slots of every set across the three lists and passes them
     * to removeUnusedDatas as the ids still in use; it must run only after both pipelines have
     * refilled their lists.
     */
    private void removeUnusedDatasInfos(){
        List<HWMMatch> matchList = new ArrayList<>(matchsInProgressToPlay);
        matchList.addAll(matchsInProgressToWait);
        matchList.addAll(matchsDone);
        List<String> datasIds = new ArrayList<>();
        for(HWMMatch match : matchList){
            for(HWMSet set : match.getArrayOfSets()){
                if(set != null){
                    for(int iData = 0; iData < 5; iData++){
                        HWMDatas datas = set.getDatas(iData);
                        if(datas != null){
                            datasIds.add(datas.getObjectId());
                        }
                    }
                }
            }
        }
        HWMDatasManager.getInstance().removeUnusedDatas(datasIds);
    }

    //Matchs Done
    public void getMatchsDone(final boolean local){
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if(currentUser != null){
            ParseQuery<HWMMatch> matchsPlayedAsUser1 = ParseQuery.getQuery(HWMMatch.class);
            matchsPlayedAsUser1.whereEqualTo("user1", currentUser);
            matchsPlayedAsUser1.whereContainedIn("user1State",Arrays.asList(
                    HWMMatchState.HWMMatchDone.value,
                    HWMMatchState.HWMMatchDoneGiveUp.value,
                    HWMMatchState.HWMMatchDoneAutomaticGiveUp.value));

            ParseQuery<HWMMatch> matchsPlayedAsUser2 = ParseQuery.getQuery(HWMMatch.class);
            matchsPlayedAsUser2.whereEqualTo("user2", currentUser);
            matchsPlayedAsUser2.whereContainedIn("user2State",Arrays.asList(
                    HWMMatchState.HWMMatchDone.value,
                    HWMMatchState.HWMMatchDoneGiveUp.value,
                    HWMMatchState.HWMMatchDoneAutomaticGiveUp.value));
            ParseQuery<HWMMatch> matchQuery = ParseQuery.or(Arrays.asList(matchsPlayedAsUser1, matchsPlayedAsUser2));
            if(local){matchQuery.fromLocalDatastore();}
            matchQuery.orderByDescending("updatedAt");
            // Only the 10 most recently updated finished matches are loaded.
            matchQuery.setLimit(10);
            matchQuery.include("user1");
            matchQuery.include("user2");
            HWMMatch.addSetsIncludesToQuery(matchQuery);
            // The flag is set before the query is sent, so the in-progress pass parks its given-up
            // matches until this pass completes.
            isRetrievingMatchsDone = true;
            matchQuery.findInBackground(new FindCallback<HWMMatch>(){
                @Override
                public void done(List<HWMMatch> matchList, ParseException e) {
                    if(e == null){
                        Log.d("getMatchsDone", matchList.size() + " matchs retrieved " + (local ? "(local)" : "(remote)"));
                        // Clearing on both passes also drops matches added by insertMatchDone
                        // since the last load, unless the queries return them again.
                        matchsDone.clear();
                        final List<String> datasToFetch = new ArrayList<>();
                        final IntContainer nMatchToCheck = new IntContainer(matchList.size());
                        final BooleanContainer atLeastOneMatchHasBeenFetched = new BooleanContainer(false);
                        // Sorting first makes callbacks that complete immediately add the matches
                        // in comparator order; the list is sorted again later if any match was
                        // fresh.
                        Collections.sort(matchList, new HWMMatchComparator());
                        for(final HWMMatch match : matchList){
                            match.checkValidity(new HWMIValidity() {
                                @Override
                                public void onCompletion(boolean valid, boolean matchIsUpToDate, boolean shouldFetchRemoteInputDatas) {
                                    if(valid){
                                        match.restoreCoherency();
                                        matchsDone.add(match);
                                        if(matchIsUpToDate){
                                            atLeastOneMatchHasBeenFetched.value = true;
                                        }
                                        for (HWMSet set : match.getArrayOfSets()) {
                                            if(set != null){
                                                for(int iData = 0; iData < 5; iData++){
                                                    HWMDatas datas = set.getDatas(iData);
                                                    if(datas != null){
                                                        if(set.shouldFetchDatas(datas)){
                                                            datasToFetch.add(datas.getObjectId());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Only the remote pass counts down, as in the in-progress
                                    // pipeline.
                                    if(!local){
                                        nMatchToCheck.value--;
                                        if(nMatchToCheck.value == 0){
                                            // Finished matches fetch at most 50 datas, far fewer
                                            // than the 500 allowed for in-progress matches.
                                            fetchDatas(datasToFetch, 50);
                                            isRetrievingMatchsDone = false;
                                            // Pruning waits until the in-progress pass is idle,
                                            // for the same reason as in that pipeline.
                                            if(!isRetrievingMatchsInProgress){
                                                removeUnusedDatasInfos();
                                            }
                                            if(atLeastOneMatchHasBeenFetched.value){
                                                Collections.sort(matchsDone, new HWMMatchComparator());
                                            }
                                            // Parked given-up matches are merged only after this
                                            // pass has refilled matchsDone, so the clear at the
                                            // start cannot drop them.
                                            if(matchsAutomaticallyGivenUp.size() > 0){
                                                for(HWMMatch match :  matchsAutomaticallyGivenUp){
                                                    insertMatchDone(match, false);
                                                }
                                                matchsAutomaticallyGivenUp.clear();
                                            }
                                            if(atLeastOneMatchHasBeenFetched.value){
                                                matchDoneHasBeenRetrieved(false);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        // Pushes the lists right after the loop; passing local keeps cached data
                        // from updating the latest opponents.
                        matchDoneHasBeenRetrieved(local);
                        if(!local){
                            // An empty remote result never reaches the countdown, so the flag
                            // reset, pruning and merge of parked matches happen here, followed by
                            // an immediate refresh.
                            if(matchList.isEmpty()){
                                isRetrievingMatchsDone = false;
                                if(!isRetrievingMatchsInProgress){
                                    removeUnusedDatasInfos();
                                }
                                if(matchsAutomaticallyGivenUp.size() > 0){
                                    for(HWMMatch match : matchsAutomaticallyGivenUp){
                                        insertMatchDone(match, false);
                                    }
                                    matchsAutomaticallyGivenUp.clear();
                                    matchDoneHasBeenRetrieved(false);
                                }
                            }
                            // Replaces the locally pinned finished matches with the server's list.
                            unpinPreviousMatchsDoneAndPinNewMatchs(matchList);
                        }
                    }
                    else{
                        Log.d("getMatchsDone", "Error : " + e.getMessage());
                        // A failed local query clears the cached finished-match pins; a failed
                        // remote query leaves them.
                        if(local){
                            unpinPreviousMatchsDoneAndPinNewMatchs(new ArrayList<HWMMatch>());
                        }
                    }
                    // The local pass always chains the remote query; the remote pass ends the
                    // refresh indicator.
                    if(local){
                        getMatchsDone(false);
                    }
                    else{
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * Sorts both in-progress lists, registers their opponents, redraws the adapter and stops the
     * refresh indicator.
     */
    private void matchInProgressHasBeenRetrieved(){
        Collections.sort(matchsInProgressToPlay, new HWMMatchComparator());
        Collections.sort(matchsInProgressToWait, new HWMMatchComparator());
        addOpponentUsers(matchsInProgressToPlay);
        addOpponentUsers(matchsInProgressToWait);
        updateAdapterMatchs();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Latest opponents are updated only from remote results; the adapter is redrawn either way.
     */
    private void matchDoneHasBeenRetrieved(boolean local){
        addOpponentUsers(matchsDone);
        if(!local){
            HWMUserManager.getInstance().updateLatestOpponentsForMatchs(matchsDone);
        }
        updateAdapterMatchs();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void addOpponentUsers(List<HWMMatch> matchList){
        HWMUserManager uManager = HWMUserManager.getInstance();
        // Matches without an opponent user are skipped.
        for(HWMMatch match : matchList){
            HWMUser user = match.getOpponentUser();
            if(user != null){
                uManager.addUser(user);
            }
        }
    }

    private void updateAdapterMatchs(){
        // All three lists go to the adapter in one call, so every refresh redraws all groups.
        homeAdapter.updateMatchs(matchsInProgressToPlay, matchsInProgressToWait, matchsDone);
    }

    /**
     * Queries the locally pinned in-progress matches, subtracts the new list using equals, unpins
     * the stale remainder and only then pins the new list, so the new pins are not undone by the
     * unpin.
     */
    public void unpinPreviousMatchsInProgressAndPinNewMatchs(final List<HWMMatch> matchList){
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if(currentUser != null){
            ParseQuery<HWMMatch> matchsPlayedAsUser1 = ParseQuery.getQuery(HWMMatch.class);
            matchsPlayedAsUser1.whereEqualTo("user1", currentUser);
            matchsPlayedAsUser1.whereEqualTo("user1State", HWMMatchState.HWMMatchPlaying.value);

            ParseQuery<HWMMatch> matchsPlayedAsUser2 = ParseQuery.getQuery(HWMMatch.class);
            matchsPlayedAsUser2.whereEqualTo("user2", currentUser);
            matchsPlayedAsUser2.whereEqualTo("user2State", HWMMatchState.HWMMatchPlaying.value);
            ParseQuery<HWMMatch> matchQuery = ParseQuery.or(Arrays.asList(matchsPlayedAsUser1, matchsPlayedAsUser2));
            matchQuery.fromLocalDatastore();
            matchQuery.include("user1");
            matchQuery.include("user2");
            HWMMatch.addSetsIncludesToQuery(matchQuery);
            matchQuery.findInBackground(new FindCallback<HWMMatch>(){
                @Override
                public void done(List<HWMMatch> matchList2, ParseException e) {
                    if (e == null) {
                        // What is left after removeAll is the set of pinned matches that are no
                        // longer in progress.
                        matchList2.removeAll(matchList);
                        ParseObject.unpinAllInBackground(matchList2, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                ParseObject.pinAllInBackground(matchList);
                            }
                        });
                    }
                    else{
                        // If the local query fails, unpinAllInBackground without a list unpins
                        // everything in the default pin, including the other group's matches,
                        // before this list is pinned again.
                        ParseObject.unpinAllInBackground(new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                ParseObject.pinAllInBackground(matchList);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same replace-the-pins sequence as the in-progress version, applied to finished matches.
     */
    private void unpinPreviousMatchsDoneAndPinNewMatchs(final List<HWMMatch> matchList){
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if(currentUser != null){
            ParseQuery<HWMMatch> matchsPlayedAsUser1 = ParseQuery.getQuery(HWMMatch.class);
            matchsPlayedAsUser1.whereEqualTo("user1", currentUser);
            matchsPlayedAsUser1.whereContainedIn("user1State",Arrays.asList(
                    HWMMatchState.HWMMatchDone.value,
                    HWMMatchState.HWMMatchDoneGiveUp.value,
                    HWMMatchState.HWMMatchDoneAutomaticGiveUp.value));

            ParseQuery<HWMMatch> matchsPlayedAsUser2 = ParseQuery.getQuery(HWMMatch.class);
            matchsPlayedAsUser2.whereEqualTo("user2", currentUser);
            matchsPlayedAsUser2.whereContainedIn("user2State",Arrays.asList(
                    HWMMatchState.HWMMatchDone.value,
                    HWMMatchState.HWMMatchDoneGiveUp.value,
                    HWMMatchState.HWMMatchDoneAutomaticGiveUp.value));
            ParseQuery<HWMMatch> matchQuery = ParseQuery.or(Arrays.asList(matchsPlayedAsUser1, matchsPlayedAsUser2));
            matchQuery.fromLocalDatastore();
            matchQuery.include("user1");
            matchQuery.include("user2");
            HWMMatch.addSetsIncludesToQuery(matchQuery);
            matchQuery.findInBackground(new FindCallback<HWMMatch>(){
                @Override
                public void done(List<HWMMatch> matchList2, ParseException e) {
                    if (e == null) {
                        // What is left after removeAll is the set of pinned finished matches that
                        // the new list no longer contains.
                        matchList2.removeAll(matchList);
                        ParseObject.unpinAllInBackground(matchList2, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                ParseObject.pinAllInBackground(matchList);
                            }
                        });
                    }
                    else{
                        // On a failed query, everything in the default pin is unpinned before this
                        // list is pinned.
                        ParseObject.unpinAllInBackground(new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                ParseObject.pinAllInBackground(matchList);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Only matches that were not shown before this retrieval have their datas recorded, so
     * reloading the same matches does not add them again.
     */
    private void updateLocalQuestionsPlayed(List<HWMMatch> previousMatchsToUpdate, List<HWMMatch> matchsToUpdate){
        List<HWMMatch> matchsToUpdateCopy = new ArrayList<>(matchsToUpdate);
        matchsToUpdateCopy.removeAll(previousMatchsToUpdate);
        if(matchsToUpdateCopy.size() > 0){
            updateLocalDatasPlayed(matchsToUpdateCopy);
        }
    }

    /**
     * Keeps a JSON array of played datas ids in user preferences under LOCAL_DATAS_PLAYED,
     * appending each match's new ids and registering its opponent; any exception, such as
     * malformed stored JSON, is logged and nothing is saved.
     */
    private void updateLocalDatasPlayed(List<HWMMatch> matchs){
        try {
            List<String> datasIds = new ArrayList<>();
            String datasIdsKey = "LOCAL_DATAS_PLAYED";
            String datasIdsJsonString = HWMUserPreferences.getInstance().getString(datasIdsKey);
            // A missing or empty stored value starts the list from empty.
            if(datasIdsJsonString != null && !datasIdsJsonString.isEmpty()){
                JSONArray myJsonArray = new JSONArray(datasIdsJsonString);
                for (int i = 0; i < myJsonArray.length(); i++) {
                    datasIds.add(myJsonArray.get(i).toString());
                }
            }
            for(HWMMatch match : matchs){
                HWMUserManager.getInstance().addCurrentOpponent(match);
                int localDatasCount = datasIds.size();
                int dataMax = 400;
                // The oldest 5 ids are dropped once the list holds 400 or more before a match is
                // processed: 400 becomes 395 and then grows again. One match can add more than 5
                // ids, so the list stays near the cap rather than strictly under it.
                if(localDatasCount >= dataMax){
                    int questionNumberToRemove = 5;
                    datasIds.subList(0, questionNumberToRemove).clear();
                }
                for(HWMSet set : match.getArrayOfSets()){
                    if(set != null){
                        for(int iData = 0; iData < 5; iData++){
                            HWMDatas datas = set.getDatas(iData);
                            if(datas != null){
                                String datasId = datas.getObjectId();
                                // Duplicates are skipped, so an id is stored once however many
                                // matches use it.
                                if(!datasIds.contains(datasId)){
                                    datasIds.add(datasId);
                                }
                            }
                        }
                    }
                }
            }
            // The whole list is written back in one value, replacing the earlier array.
            HWMUserPreferences.getInstance().saveString(datasIdsKey, new JSONArray(datasIds).toString());
        }
        catch (Exception e){
            Log.d("FightList", e.toString());
        }
    }

    /******************************************************************************************************************/
    /********************************************  UI Actions  ********************************************************/
    /******************************************************************************************************************/

    public void insertMatchInProgress(HWMMatch matchInProgress){
        // Uses the same to-play and to-wait rules as the remote pass; a match that fits neither is
        // simply not inserted, whereas the pass marks it done and saves it.
        HWMUser currentPlayer = matchInProgress.getCurrentPlayer();
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if(currentPlayer == currentUser || (matchInProgress.getUser1() != null && matchInProgress.getUser2() != null && currentPlayer == null && !matchInProgress.hasCurrentUserSeeLastSetAnswer())){
            insertMatchInProgressToPlay(matchInProgress);
        }
        else if(currentPlayer == matchInProgress.getOpponentUser()){
            insertMatchInProgressToWait(matchInProgress);
        }
    }

    private void insertMatchInProgressToPlay(HWMMatch matchInProgress) {
        // Inserts at the front only if indexOfMatch finds no existing copy, then records the
        // match's datas as played and redraws.
        if(HWMUtility.indexOfMatch(matchInProgress, matchsInProgressToPlay) == -1){
            matchsInProgressToPlay.add(0, matchInProgress);
            updateLocalDatasPlayed(Arrays.asList(matchInProgress));
            updateAdapterMatchs();
        }
    }

    private void insertMatchInProgressToWait(HWMMatch matchInProgress) {
        // The same duplicate check and front insertion as the to-play list.
        if(HWMUtility.indexOfMatch(matchInProgress, matchsInProgressToWait) == -1){
            matchsInProgressToWait.add(0, matchInProgress);
            updateLocalDatasPlayed(Arrays.asList(matchInProgress));
            updateAdapterMatchs();
        }
    }

    /**
     * Tries both lists, since the caller may not know which one holds the match; each removal
     * redraws separately when shouldRefresh is true.
     */
    public void removeMatchInProgress(HWMMatch matchToRemove, boolean shouldRefresh){
        removeMatchInProgressToPlay(matchToRemove, shouldRefresh);
        removeMatchInProgressToWait(matchToRemove, shouldRefresh);
    }

    public void removeMatchInProgressToPlay(HWMMatch matchToRemove, boolean shouldRefresh) {
        // Nothing happens when the match is absent, including no redraw.
        int index = HWMUtility.indexOfMatch(matchToRemove, matchsInProgressToPlay);
        if(index != -1){
            matchsInProgressToPlay.remove(index);
            if(shouldRefresh){
                updateAdapterMatchs();
            }
        }
    }

    public void removeMatchInProgressToWait(HWMMatch matchToRemove, boolean shouldRefresh) {
        // Nothing happens when the match is absent, including no redraw.
        int index = HWMUtility.indexOfMatch(matchToRemove, matchsInProgressToWait);
        if(index != -1){
            matchsInProgressToWait.remove(index);
            if(shouldRefresh){
                updateAdapterMatchs();
            }
        }
    }

    public void refresh(){
        // Redraws from the current lists without querying anything.
        updateAdapterMatchs();
    }

    public void insertMatchDone(HWMMatch matchDone, boolean shouldRefresh) {
        // With shouldRefresh false, the caller must redraw later; the retrieval pipelines rely on
        // this to insert several matches before one refresh.
        if(HWMUtility.indexOfMatch(matchDone, matchsDone) == -1){
            matchsDone.add(0, matchDone);
            if(shouldRefresh){
                updateAdapterMatchs();
            }
        }
    }

    public void removeMatchDone(HWMMatch matchToRemove) {
        // A match that is found is removed and the adapter redrawn; an absent match changes
        // nothing.
        int index = HWMUtility.indexOfMatch(matchToRemove, matchsDone);
        if(index != -1){
            matchsDone.remove(index);
            updateAdapterMatchs();
        }
    }

    /**
     * A mutable boolean the anonymous validity callbacks can set through a final reference.
     */
    private class BooleanContainer{
        public boolean value;

        public BooleanContainer(boolean value){
            this.value = value;
        }
    }

    /**
     * A mutable counter the validity callbacks decrement to detect when the last match has been
     * checked.
     */
    private class IntContainer{
        public int value;

        public IntContainer(int value){
            this.value = value;
        }
    }
}
