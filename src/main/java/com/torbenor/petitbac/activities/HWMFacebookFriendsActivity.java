/*
 * Shows the signed-in player's Facebook friends who also have accounts in the game, and lets the
 * player add them as in-game friends. On create it shows a loader, builds the top bar and a
 * pull-to-refresh list, then asks the Graph API for the friends edge. If there is no Facebook
 * access token, it first runs the login flow through the shared callback manager and retries on
 * success. Friend ids that HWMUserManager already knows are resolved from it, the rest are fetched
 * with one Parse query on facebookId, and the merged list is ordered and handed to the adapter.
 * Users added from the list collect in addedUsers and are written to HWMLocalCache when the top
 * bar finishes the screen.
 */
package com.torbenor.petitbac.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMNewGameAdapter;
import com.torbenor.petitbac.interfaces.HWMILogin;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.managers.HWMLoginManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;
import com.torbenor.petitbac.views.common.HWMLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWMFacebookFriendsActivity extends HWMBaseActivity {

    private HWMLoader loader;
    private LinearLayout facebookMainLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private HWMNewGameAdapter listViewAdapter;

    /**
     * Created in initActivity before any login can start, so Facebook results forwarded from
     * onActivityResult always have a receiver.
     */
    private CallbackManager callbackManager;

    /**
     * Raw Graph friend objects from the latest response; cleared at the start of each successful
     * parse so a refresh replaces them.
     */
    private List<JSONObject> facebookFriends = new ArrayList<>();
    /**
     * Users shown in the list. It is not cleared between loads, so a refresh keeps earlier
     * entries, and the contains checks stop the same user from being added twice.
     */
    private List<HWMUser> facebookFriendsUsers = new ArrayList<>();
    /**
     * Users added from this screen, newest first; saved to the local cache only through the top
     * bar's finish action.
     */
    private List<HWMUser> addedUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwmfacebookfriends);

        // 0 is the value of RESULT_CANCELED, so the caller sees a cancelled result unless
        // something later replaces it.
        setResult(0, this.getIntent());

        initActivity();
        // Must run after initActivity, because the Graph callback uses loader, swipeRefreshLayout
        // and listViewAdapter, which are created there.
        loadFacebookFriends();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both forwards are needed: the callback manager completes the token request from
        // getFacebookToken, and ParseFacebookUtils completes any Parse login that went through
        // Facebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    private void initActivity(){
        callbackManager = CallbackManager.Factory.create();

        loader = new HWMLoader(this);
        // The terminal paths of loadFacebookFriends and the login error path dismiss this loader.
        loader.show(R.string.kLoading);

        facebookMainLayout = findViewById(R.id.facebookMainLayout);
        initTopBar();
        initContentView();
    }

    private void initTopBar(){
        HWMBasicTopBar topBar = new HWMBasicTopBar(this, this, R.string.kFacebookFriends, true);

        topBar.setActionBeforeFinish(new HWMBasicTopBar.HWMIBasicTopBar() {
            @Override
            public void onBeforeFinish() {
                HWMLocalCache.getInstance().saveAddedUsers(addedUsers);
            }
        });

        facebookMainLayout.addView(topBar);
    }

    private void reloadListView(){
        // Rebinds the adapter to the current user list with a new listener each time; only adding
        // a friend is handled, and the other taps do nothing on this screen.
        listViewAdapter.updateFriends(this.facebookFriendsUsers, new HWMNewGameAdapter.HWMINewGameAdapter() {
            @Override
            public void didTapAddFacebookFriends() {

            }

            @Override
            public void didTapAddFriend(HWMUser user) {
                ParseUser currentParseUser = ParseUser.getCurrentUser();
                if(user == null || currentParseUser == null){
                    return;
                }

                // Inserted at index 0 so the most recent addition comes first in what is saved on
                // finish.
                addedUsers.add(0, user);
                HWMUserManager.getInstance().addNewFriend(user.getObjectId());

                // Re-renders the list from the adapter after the friend is added.
                reloadListView();
            }

            @Override
            public void didTapRemoveFriend(HWMUser user) {

            }

            @Override
            public void didTapChallengeFriend(HWMUser user) {

            }

            @Override
            public void didTapRandomMatchButton() {

            }
        });
        listViewAdapter.notifyDataSetChanged();
    }

    private void initContentView(){
        listViewAdapter = new HWMNewGameAdapter(this);

        swipeRefreshLayout = new SwipeRefreshLayout(this);
        // Height 0 with weight 1 makes the refresh layout take all vertical space left below the
        // top bar.
        swipeRefreshLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh repeats the whole load, including the login fallback when no
                // token exists.
                loadFacebookFriends();
            }
        });
        facebookMainLayout.addView(swipeRefreshLayout);

        listView = new ListView(this);
        listView.setAdapter(listViewAdapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);

        // SwipeRefreshLayout expects a single scrollable child, so the list is its only child.
        swipeRefreshLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void loadFacebookFriends(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a current token the request cannot be made, so the Facebook login runs first and
        // calls back here on success.
        if(accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // On a Graph error only the loader is dismissed; the list keeps what it showed
                    // before.
                    if(response.getError() != null){
                        Log.d("FightList", "Facebook graph request error");
                        loader.dismiss();
                    } else {
                        Log.d("FightList", "Facebook graph request success");
                        if (object != null) {
                            facebookFriends.clear();

                            // Copies each entry of friends.data; a response without the friends
                            // edge or its data array leaves the list empty.
                            JSONObject fbFriends = object.optJSONObject("friends");
                            if(fbFriends != null) {
                                JSONArray data = fbFriends.optJSONArray("data");
                                if(data != null) {
                                    for(int i = 0 ; i < data.length() ; i++){
                                        JSONObject friend = data.optJSONObject(i);
                                        facebookFriends.add(friend);
                                    }
                                }
                            }

                            // Sorts by name ignoring case, e.g. "bob" before "Carl"; a pair where
                            // either object lacks a name compares as equal.
                            Collections.sort(facebookFriends, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject o1, JSONObject o2) {
                                    if(o1.has("name") && o2.has("name")){
                                        return o1.optString("name").compareToIgnoreCase(o2.optString("name"));
                                    }
                                    return 0;
                                }
                            });

                            if(facebookFriends.size() > 0){
                                // The set collapses repeated Graph ids, so each id is looked up
                                // once.
                                Set<String> facebookFriendsIds = new HashSet<>();
                                for(JSONObject friendObject : facebookFriends){
                                    facebookFriendsIds.add(friendObject.optString("id"));
                                }

                                List<String> userIdsToRemove = new ArrayList<>();
                                HWMUserManager userManager = HWMUserManager.getInstance();
                                for(String facebookId : facebookFriendsIds) {
                                    // Ids the user manager already holds are taken from it and
                                    // dropped from the set, so the Parse query below asks only for
                                    // unknown ones; e.g. ids {a, b, c} with a already known leave
                                    // {b, c} to query.
                                    if(userManager.containsUserId(facebookId)){
                                        userIdsToRemove.add(facebookId);
                                        HWMUser user = userManager.getUser(facebookId);
                                        if(!facebookFriendsUsers.contains(user)){
                                            facebookFriendsUsers.add(user);
                                        }
                                    }
                                }
                                facebookFriendsIds.removeAll(userIdsToRemove);

                                // A single whereContainedIn query fetches all remaining ids; on
                                // this path the loader is dismissed in the query callback rather
                                // than here.
                                if(facebookFriendsIds.size() > 0){
                                    ParseQuery<HWMUser> userQuery = ParseQuery.getQuery(HWMUser.class);
                                    userQuery.whereContainedIn("facebookId", facebookFriendsIds);
                                    userQuery.findInBackground(new FindCallback<HWMUser>() {
                                        public void done(List<HWMUser> objects, ParseException e) {
                                            loader.dismiss();

                                            if(e == null && objects != null && objects.size() > 0){
                                                // Fetched users are registered with the user
                                                // manager, so the next load finds them there and
                                                // skips the query for them.
                                                HWMUserManager.getInstance().addUsers(objects);
                                                for(HWMUser user : objects){
                                                    if(!facebookFriendsUsers.contains(user)){
                                                        facebookFriendsUsers.add(user);
                                                    }
                                                }
                                            }

                                            // Ordering runs even when the query failed or returned
                                            // nothing, so already-known friends still appear.
                                            facebookFriendsUsers = HWMUtility.getOrderedUsers(facebookFriendsUsers, facebookFriendsIds, true);
                                            reloadListView();
                                        }
                                    });
                                } else {
                                    loader.dismiss();
                                    facebookFriendsUsers = HWMUtility.getOrderedUsers(facebookFriendsUsers, facebookFriendsIds, true);
                                    reloadListView();
                                }
                            } else {
                                // No friends in the response: the list is redrawn with whatever
                                // users it already held.
                                loader.dismiss();
                                reloadListView();
                            }
                        } else {
                            loader.dismiss();
                        }
                    }
                    // Runs once the Graph response is handled, whatever the outcome, so the
                    // pull-to-refresh spinner stops; the Parse query may still be running at this
                    // point.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            Bundle parameters = new Bundle();
            // Graph API field expansion asks for the friends edge with up to 5000 entries in one
            // response.
            parameters.putString("fields", "friends.limit(5000)");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            getFacebookToken();
        }
    }

    private void getFacebookToken(){
        // On success the load is retried; on error the loader and the refresh spinner are stopped
        // and the list stays as it was.
        HWMLoginManager.getInstance().getFacebookToken(this, callbackManager, new HWMILogin() {
            @Override
            public void onSuccess(boolean isNewUser) {
                loadFacebookFriends();
            }

            @Override
            public void onError(boolean isNewUser) {
                loader.dismiss();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
