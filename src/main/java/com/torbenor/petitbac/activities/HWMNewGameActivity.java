/*
 * Builds the screen where the user picks an opponent for a new match. The friend and
 * latest-opponent id lists stored on the current Parse user are resolved first through
 * HWMUserManager's cache, and any ids it lacks are fetched with one query. Typing in the search
 * bar schedules a delayed cloud search whose result replaces matchingUsers, and reloadListView is
 * the only path by which the three lists reach the adapter. Adapter callbacks add or remove
 * friends, open the Facebook friends screen, or request a match. canCreateNewMatch blocks a second
 * request until a friend request fails or the screen finishes; a match that is obtained is saved,
 * opened in the overview screen and reported back through the activity result.
 */
package com.torbenor.petitbac.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMNewGameAdapter;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.interfaces.HWMICompletion;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.managers.HWMMatchManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMCustomTypefaceSpan;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;
import com.torbenor.petitbac.views.common.HWMLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HWMNewGameActivity lets the user start a new match against a friend, a latest opponent, a searched player or a random opponent.
 */
public class HWMNewGameActivity extends HWMBaseActivity {

    private LinearLayout facebookMainLayout;
    private HWMLoader loader;
    private HWMNewGameAdapter listViewAdapter;
    private ListView listView;
    private EditText searchEditText;
    private boolean isGuestUser = false;

    /**
     * Resolved user objects shown by the adapter; friends and latestOpponents are filled by
     * getUsers and may be replaced with reordered lists, while matchingUsers holds the last
     * accepted search result.
     */
    private List<HWMUser> friends = new ArrayList<>();
    private List<HWMUser> latestOpponents = new ArrayList<>();
    private List<HWMUser> matchingUsers = new ArrayList<>();

    /**
     * Created while the activity is constructed on the main thread, so the search runnable it
     * posts runs on that thread and can touch the views.
     */
    private Handler handler = new Handler();
    private boolean isSearchingForUsers = false;
    /**
     * Cleared when a match request starts and set again only when a friend-match attempt fails;
     * the random-match path ends every outcome in finish instead.
     */
    private boolean canCreateNewMatch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwmfacebookfriends);

        // Result code 0 is the default when the user leaves without a match; loadNewMatch
        // overwrites it with 1 or 2 and the match id.
        setResult(0, getIntent());

        isGuestUser = HWMUtility.isGuestUser();

        // initActivity must run first because getUsers can call reloadListView, which uses
        // listViewAdapter and searchEditText.
        initActivity();
        getUsers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook login flow of the Parse SDK can complete.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the Facebook friends screen opened by startFacebookFriendActivity;
        // users it added are read back from the local cache and appended to friends.
        if (requestCode == 1) {
            final List<HWMUser> addedUsers = HWMLocalCache.getInstance().retrieveAddedUsers();
            if (addedUsers != null && addedUsers.size() > 0) {
                friends.addAll(addedUsers);
                reloadListView();
            }
        }
    }

    /**
     * Inits the activity view elements.
     */
    private void initActivity() {
        loader = new HWMLoader(this);
        facebookMainLayout = (LinearLayout) findViewById(R.id.facebookMainLayout);

        // The views are added to facebookMainLayout in this order, so the top bar sits above the
        // search bar and the list comes last.
        initTopBar();
        initSearchBar();
        initContentView();
    }

    /**
     * Inits the top bar.
     */
    private void initTopBar() {
        HWMBasicTopBar basicTopBar = new HWMBasicTopBar(this, this, R.string.kNewGameTitle, true);
        facebookMainLayout.addView(basicTopBar);
    }

    /**
     * Inits the search bar.
     */
    private void initSearchBar() {
        float dp = HWMConstants.getDp(this);

        // LinearLayout.
        LinearLayout facebookLinearLayout = new LinearLayout(this);
        facebookLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        facebookLinearLayout.setFocusable(true);
        facebookLinearLayout.setFocusableInTouchMode(true);

        // Sizes are in dp scaled by the device factor; with a factor of 2.0 the bar is 80 px high,
        // with 20 px side margins and 16 px top and bottom margins.
        LinearLayout.LayoutParams linearLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * dp));
        int margin = (int) (10 * dp);
        int middleMargin = (int) (8 * dp);
        linearLayoutLayoutParams.setMargins(margin, middleMargin, margin, middleMargin);

        facebookMainLayout.addView(facebookLinearLayout, linearLayoutLayoutParams);

        // Apply style.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(this, R.color.white));
        gradientDrawable.setCornerRadius(10.0f);
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            facebookLinearLayout.setBackgroundDrawable(gradientDrawable);
        } else {
            facebookLinearLayout.setBackground(gradientDrawable);
        }

        // The search bar.
        searchEditText = new EditText(this);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Apply attributes.
        String searchTitle = getString(R.string.fa_search);
        // The hint is the icon glyph, two spaces, then the hint text; the first span gives the
        // glyph range [0, searchTitle.length()) the icon font, and the second gives the rest the
        // text font. For a one-character glyph those ranges are 0 to 1 and 1 to the end.
        SpannableString spanString = new SpannableString(searchTitle + "  " + getString(R.string.kSearchPlayerHint));
        spanString.setSpan(new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this, "fonts/fontawesome-webfont.ttf")), 0, searchTitle.length(), 0);
        spanString.setSpan(new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this, "fonts/HVD Fonts - MikadoMedium.otf")), searchTitle.length(), spanString.length(), 0);
        searchEditText.setHint(spanString);
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.HWMEditTextHintTextColor));

        searchEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        searchEditText.setBackgroundColor(Color.TRANSPARENT);
        searchEditText.setPadding(margin, 0, 0, 0);
        searchEditText.setTypeface(HWMFontManager.getTypeface(this, "fonts/HVD Fonts - MikadoMedium.otf"));

        searchEditText.addTextChangedListener(new TextWatcher() {

            /**
             * After text changed in the search edit text.
             * @param s
             * @param start
             * @param before
             * @param count
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; trimming makes text that is only spaces count as empty,
                // which clears the search.
                if (s != null) {
                    updateFriends(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Add views to high-level views.
        LinearLayout.LayoutParams searchEditTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        facebookLinearLayout.addView(searchEditText, searchEditTextLayoutParams);
    }

    /**
     * Updates the friends.
     * @param searchText
     */
    private void updateFriends(final String searchText) {
        // Each call cancels the pending search, so quick typing sends a single query: typing "abc"
        // within 650 ms posts and cancels twice, then queries once 650 ms after the last key. An
        // empty search reloads at once, and the adapter is told no search is active, while
        // matchingUsers keeps its old contents.
        handler.removeCallbacks(matchingUserRunnable);
        isSearchingForUsers = true;

        if (searchText.length() > 0) {
            handler.postDelayed(matchingUserRunnable, 650);
        } else {
            isSearchingForUsers = false;
            reloadListView();
        }
    }

    /**
     * Manages the matching user found in cloud code.
     */
    private Runnable matchingUserRunnable = new Runnable() {

        /**
         * Retrieves the matching users in cloud code for updates.
         */
        @Override
        public void run() {
            // Reads the text when the delay ends rather than the text that scheduled it, and keeps
            // it so the callback can spot a stale reply.
            final String searchText = searchEditText.getText().toString().trim();

            Map<String, Object> params = new HashMap<>();
            params.put("searchText", searchText);
            params.put("sequentialQueries", false);

            // The callback compares the text it searched with the current text, so a reply that
            // arrives after the user typed more is dropped.
            ParseCloud.callFunctionInBackground("findSpecificUsers", params, new FunctionCallback<List<HWMUser>>() {

                /**
                 * Success callback.
                 * @param matchingUsers
                 * @param parseException
                 */
                @Override
                public void done(List<HWMUser> matchingUsers, ParseException parseException) {
                    // A null result, as on error, changes nothing, and the previous matchingUsers
                    // stay in place.
                    // A result for text other than the current search text is ignored.
                    if (matchingUsers != null && searchText.equals(searchEditText.getText().toString().trim())) {
                        isSearchingForUsers = false;
                        didRetrieveMatchingUsers(matchingUsers, parseException);
                    }
                }
            });
        }
    };

    /**
     * After retrieved the matching users in cloud code.
     * @param matchingUsers
     * @param e
     */
    private void didRetrieveMatchingUsers(List<HWMUser> matchingUsers, ParseException e) {
        // Replaces the list reference wholesale; the exception argument is not used here.
        this.matchingUsers = matchingUsers;
        reloadListView();
    }

    /**
     * Reloads the table view.
     */
    private void reloadListView() {
        // The list references are passed again on each reload because getUsers may have replaced
        // friends and latestOpponents with new lists; the boolean is true when the trimmed search
        // text is not empty.
        listViewAdapter.updateFriends(friends, latestOpponents, matchingUsers, searchEditText.getText().toString().trim().length() > 0, iNewGameAdapter);
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Inits the content view.
     */
    private void initContentView() {
        // Starts empty; the first reloadListView from getUsers or the search fills it.
        listViewAdapter = new HWMNewGameAdapter(this);

        listView = new ListView(this);
        listView.setAdapter(listViewAdapter);
        // Zero height and a null divider together remove the separators between rows.
        listView.setDividerHeight(0);
        listView.setDivider(null);

        // Add views.
        LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        facebookMainLayout.addView(listView, listViewLayoutParams);
    }

    /**
     * Retrieved the latest users you played against and you have added to favourites.
     * Checks inside the local cache first whether it already contains the user objects, if not, retrieves their data on Parse.
     * Retrieves data from the cache and you connect to the Internet if necessary (depending on whether you have the users in your local cache)
     */
    @SuppressWarnings("unchecked")
    private void getUsers() {
        // Reads the "friends" and "latestOpponents" id arrays from the current user, treating a
        // missing key as an empty list. With no current user nothing is loaded, and the list is
        // never reloaded from here.
        HWMUser currentUserObject = HWMUser.getParseCurrentUser();
        if (currentUserObject != null) {
            final List<String> friendsUsersIds;
            final List<String> latestOpponentUsersIds;

            if (currentUserObject.has("friends")) {
                friendsUsersIds = (List<String>) currentUserObject.get("friends");
            } else {
                friendsUsersIds = new ArrayList<>();
            }

            if (currentUserObject.has("latestOpponents")) {
                latestOpponentUsersIds = (List<String>) currentUserObject.get("latestOpponents");
            } else {
                latestOpponentUsersIds = new ArrayList<>();
            }

            // Initializes friends and latestOpponents.
            friends.clear();
            latestOpponents.clear();

            if (friendsUsersIds != null && latestOpponentUsersIds != null) {
                // The union is queried only once per id: friends [a, b] and latest opponents [b,
                // c] give the set {a, b, c}.
                Set<String> userIds = new HashSet<>(friendsUsersIds);
                userIds.addAll(latestOpponentUsersIds);

                // Store the users to remove from the users ids.
                List<String> usersIdsToRemove = new ArrayList<>();
                HWMUserManager userManager = HWMUserManager.getInstance();

                for (String userId : userIds) {
                    
                    // Ids already in the user manager are placed into their lists at once and
                    // marked for removal, so only the uncached ids go to the server.
                    if (userManager.containsUserId(userId)) {
                        usersIdsToRemove.add(userId);

                        HWMUser user = userManager.getUser(userId);

                        if (friendsUsersIds.contains(userId) && !friends.contains(user)) {
                            friends.add(user);
                        }

                        if (latestOpponentUsersIds.contains(userId) && !latestOpponents.contains(user)) {
                            latestOpponents.add(user);
                        }
                    }
                }

                // We remove the user ids contained inside the local cache.
                userIds.removeAll(usersIdsToRemove);

                // With every id cached, no query runs and the list reloads right away.
                if (userIds.size() > 0) {

                    // Get users.
                    ParseQuery<HWMUser> friendsDataQuery = ParseQuery.getQuery(HWMUser.class);
                    // One query fetches every missing user by objectId.
                    friendsDataQuery.whereContainedIn("objectId", userIds);
                    friendsDataQuery.findInBackground(new FindCallback<HWMUser>() {

                        public void done(List<HWMUser> users, ParseException e) {
                            // On an error or an empty result the lists keep only the cached users,
                            // and the reload below still runs so those are shown.
                            if (e == null && users != null && users.size() > 0) {
                                // Adds them to the main cache.
                                userManager.addUsers(users);

                                // If they belong either to your friends or latest opponents list, we store them inside the proper lists.
                                for (HWMUser user : users) {

                                    if (friendsUsersIds.contains(user.getObjectId())) {
                                        if (!friends.contains(user)) {
                                            friends.add(user);
                                        }
                                    }
                                    if (latestOpponentUsersIds.contains(user.getObjectId())) {
                                        if (!latestOpponents.contains(user)) {
                                            latestOpponents.add(user);
                                        }
                                    }
                                }

                                // Re-sorts each list to follow its stored id array, the third
                                // argument being passed as false; this reordering happens only
                                // after a fetch.
                                friends = HWMUtility.getOrderedUsers(friends, friendsUsersIds, false);
                                latestOpponents = HWMUtility.getOrderedUsers(latestOpponents, latestOpponentUsersIds, false);
                            }

                            // Runs whether or not the fetch succeeded.
                            reloadListView();
                        }
                    });
                } else {
                    reloadListView();
                }
            }
        }
    }

    /**
     * Manages the HWMNewGameActivity table element methods.
     */
    private HWMNewGameAdapter.HWMINewGameAdapter iNewGameAdapter = new HWMNewGameAdapter.HWMINewGameAdapter() {

        /**
         * Add friend button was tapped.
         * @param followedUser
         */
        @Override
        public void didTapAddFriend(HWMUser followedUser) {
            // Needs a logged-in user; the manager records the new friend id, and the user is
            // inserted at index 0 so it appears first.
            HWMUser currentUser = HWMUser.getParseCurrentUser();
            if (followedUser == null || currentUser == null) {
                return;
            }

            HWMUserManager.getInstance().addNewFriend(followedUser.getObjectId());

            friends.add(0, followedUser);
            reloadListView();
        }

        /**
         * Starts a new match against the given user.
         * @param userToChallenge
         */
        @Override
        public void didTapChallengeFriend(HWMUser userToChallenge) {
            if (userToChallenge != null) {
                // The objectId is passed, which the lookup in initNewMatchWithFriendId matches
                // either as objectId or as facebookId.
                initNewMatchWithFriendId(userToChallenge.getObjectId());
            }
        }

        /**
         * Random match button was tapped.
         */
        @Override
        public void didTapRandomMatchButton() {
            initRandomMatch();
        }

        /**
         * Add Facebook friends button was tapped.
         */
        @Override
        public void didTapAddFacebookFriends() {
            startFacebookFriendActivity();
        }

        /**
         * Remove user from friends button was tapped.
         */
        @Override
        public void didTapRemoveFriend(HWMUser friendToRemove) {
            HWMUser currentUser = HWMUser.getParseCurrentUser();
            if (friendToRemove == null || currentUser == null) {
                return;
            }

            // The manager drops the id and the local list removes the matching object, after which
            // the adapter is refreshed.
            HWMUserManager.getInstance().removeFriend(friendToRemove.getObjectId());

            friends.remove(friendToRemove);
            reloadListView();
        }
    };

    /**
     * Initializes a new match with friend.
     * @param userId
     */
    private void initNewMatchWithFriendId(String userId) {
        // The flag is cleared before the query starts, so further taps are ignored until this
        // attempt fails or the screen finishes.
        if (userId == null || !canCreateNewMatch) {
            return;
        }

        canCreateNewMatch = false;
        loader.show(R.string.kLoading);

        ParseQuery<HWMUser> userIDQuery = ParseQuery.getQuery(HWMUser.class);
        userIDQuery.whereEqualTo("objectId", userId);

        ParseQuery<HWMUser> fbUserIDQuery = ParseQuery.getQuery(HWMUser.class);
        fbUserIDQuery.whereEqualTo("facebookId", userId);

        // The OR query finds a user whose objectId or facebookId equals the given id, so a
        // Facebook id such as one from the friends screen also resolves.
        List<ParseQuery<HWMUser>> queries = Arrays.asList(userIDQuery, fbUserIDQuery);
        ParseQuery<HWMUser> mainQuery = ParseQuery.or(queries);

        mainQuery.findInBackground(new FindCallback<HWMUser>() {

            /**
             * Success callback.
             * @param users
             * @param e
             */
            @Override
            public void done(List<HWMUser> users, ParseException e) {
                if (e == null) {
                    // Exactly one user must match; zero or several matches fall to the branch that
                    // re-enables match creation.
                    if (users != null && users.size() == 1) {
                        HWMUser friend = users.get(0);
                        // Returns either an existing match with this friend or a new one, and
                        // isNewMatch tells loadNewMatch which result code to report.
                        HWMMatchManager.createOrGetMatch(friend, new HWMICompletion() {

                            /**
                             * Success callback.
                             * @param object
                             */
                            @Override
                            public void onSuccess(ParseObject object, boolean isNewMatch) {
                                // The activity may have been destroyed while the request ran, and
                                // then the loader and results must not be touched; isDestroyed
                                // needs API 17.
                                if (isDestroyed ()) {
                                    return;
                                }

                                if (loader != null) {
                                    loader.dismiss();
                                }

                                HWMMatch match = (HWMMatch) object;
                                if (match != null) {
                                    loadNewMatch(match, isNewMatch);
                                }
                            }

                            /**
                             * Error callback.
                             */
                            @Override
                            public void onError() {
                                if (isDestroyed ()) {
                                    return;
                                }

                                if (loader != null) {
                                    loader.dismiss();
                                }

                                // Lets the user try again after a failed creation.
                                canCreateNewMatch = true;
                            }
                        });
                    } else {
                        if (isDestroyed ()) {
                            return;
                        }

                        if (loader != null) {
                            loader.dismiss();
                        }
                        
                        canCreateNewMatch = true;
                    }
                } else {
                    if (isDestroyed ()) {
                        return;
                    }

                    if (loader != null) {
                        loader.dismiss();
                    }

                    canCreateNewMatch = true;
                }
            }
        });
    }

    /**
     * Loads the match game/results activity.
     * @param match
     */
    private void loadNewMatch(HWMMatch match, boolean isNewMatch) {
        if (match != null) {

            // A match the user had not started counts as playing once it is opened from here.
            if (match.getCurrentUserState() == HWMMatchState.HWMMatchNotStarted) {
                match.setCurrentUserState(HWMMatchState.HWMMatchPlaying);
            }

            // Pinned to the Parse local datastore and queued with saveEventually, so the state
            // change is kept offline and sent to the server when possible.
            match.pinInBackground();
            match.saveEventually();
            match.initLocalVariable();

            HWMLocalCache.getInstance().saveMatch(match);

            Intent nextActivityIntent = new Intent(this, HWMGameOverviewActivity.class);
            // NEW_TASK together with CLEAR_TOP removes activities above any existing overview
            // instance in the stack.
            nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nextActivityIntent.putExtra("matchId", match.getObjectId());

            startActivityForResult(nextActivityIntent, 2);

            // Dismiss the current activity.
            Intent intent = new Intent();
            intent.putExtra("matchId", match.getObjectId());

            // The caller receives the match id with result 2 for a new match and 1 for an existing
            // one.
            if (isNewMatch) {
                setResult(2, intent);
            } else {
                setResult(1, intent);
            }
        }

        // Runs even when match is null; the caller then gets result 0 from onCreate.
        finish();
    }

    /**
     * Starts a new random match.
     */
    private void initRandomMatch() {
        if (!canCreateNewMatch) {
            return;
        }

        // This path never resets the flag, because every outcome below ends in finish unless the
        // activity is already destroyed.
        canCreateNewMatch = false;
        loader.show(R.string.kLoaderSearchingForOpponentTitle);
        // Called before the language is read from the current user just below.
        HWMUserManager.getInstance().checkUserLanguage();

        HWMUser mainUser = HWMUser.getParseCurrentUser();

        final Map<String, Object> params = new HashMap<>();
        if (mainUser != null && mainUser.has("language")) {
            params.put("language", mainUser.getString("language"));
        }
        // The current opponent ids are sent together with the optional language to the
        // getLocalizedRandomMatch cloud function.
        params.put("currentOpponentUsers", HWMUserManager.getInstance().getCurrentOpponentsIds());

        ParseCloud.callFunctionInBackground("getLocalizedRandomMatch", params, new FunctionCallback<HWMMatch>() {

            /**
             * Success callback.
             * @param randomMatch
             * @param parseException
             */
            @Override
            public void done(HWMMatch randomMatch, ParseException parseException) {
                // On any cloud error the code falls back to createMatch with a null opponent; a
                // null result or an error there just closes the screen.
                if (parseException != null) {
                    HWMMatchManager.createMatch(null, new HWMICompletion() {

                        /**
                         * Success callback.
                         * @param object
                         */
                        @Override
                        public void onSuccess(ParseObject object, boolean isNewMatch) {
                            if (isDestroyed ()) {
                                return;
                            }

                            if (loader != null) {
                                loader.dismiss();
                            }

                            HWMMatch randomMatch = (HWMMatch) object;
                            if (randomMatch != null) {
                                loadNewMatch(randomMatch, isNewMatch);
                            } else {
                                finish();
                            }
                        }

                        /**
                         * Error callback.
                         */
                        @Override
                        public void onError() {
                            if (isDestroyed ()) {
                                return;
                            }

                            if (loader != null) {
                                loader.dismiss();
                            }

                            finish();
                        }
                    });
                } else {
                    // On success the loader is not dismissed, since loadNewMatch finishes the
                    // activity; a null randomMatch makes loadNewMatch skip straight to finish, so
                    // the caller gets result 0.
                    if (isDestroyed ()) {
                        return;
                    }

                    loadNewMatch(randomMatch, false);
                }
            }
        });
    }

    /**
     * Starts the Facebook friend activity.
     */
    private void startFacebookFriendActivity() {
        Intent intent = new Intent(this, HWMFacebookFriendsActivity.class);
        // Request code 1 is the one onActivityResult checks to pick up users added on that screen.
        startActivityForResult(intent, 1);
    }

}
