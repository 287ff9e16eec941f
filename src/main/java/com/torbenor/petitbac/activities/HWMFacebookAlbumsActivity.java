/*
 * Lists the current user's Facebook albums and opens one of them in
 * HWMFacebookAlbumPhotosActivity. onCreate builds the top bar and list, shows a loader, then
 * fetches albums at once if the current token already holds "user_photos", or else first runs a
 * Facebook login asking for that permission. The login path creates callbackManager, and
 * onActivityResult forwards results to it so facebookCallback fires; a granted permission then
 * leads to the same album fetch. Picking an album starts the photos screen with request code 7,
 * and when it returns result 1 with the refresh flag, this screen returns the same result and
 * finishes.
 */
package com.torbenor.petitbac.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMFacebookAlbumsAdapter;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;
import com.torbenor.petitbac.views.common.HWMLoader;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWMFacebookAlbumsActivity extends HWMBaseActivity {

    private ListView listView;

    private LinearLayout mainLayout;
    private HWMFacebookAlbumsAdapter facebookAlbumsAdapter;

    /**
     * Filled from the "albums.data" array of the /me response and handed whole to the adapter.
     */
    private ArrayList<JSONObject> facebookAlbumsArray = new ArrayList<>();

    private HWMLoader loader;

    /**
     * Stays null unless a login was needed; onActivityResult checks for that.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(HWMFacebookAlbumsActivity.this, R.color.HWMMainColor));

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        );

        mainLayout.setLayoutParams(layoutParams);

        //Set content view
        setContentView(mainLayout);

        initTopBar();
        initListView();

        loader = new HWMLoader(this);
        loader.show(R.string.kLoading);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Both a token and the "user_photos" permission are required to skip the login dialog.
        if (accessToken != null && accessToken.getPermissions().contains("user_photos")) { //Already logged in
            getFacebookAlbums();
        } else {
            getFacebookPermission();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null) {
            // The login flow reports through onActivityResult, so without this forward
            // facebookCallback would never run.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Code 7 is the one used when the photos screen is started; result 1 with the flag is what
        // that screen sets after a successful upload, and it is passed up unchanged.
        if (requestCode == 7 && resultCode == 1 && data != null) {
            boolean shouldRefreshUserProfilePhoto = data.getBooleanExtra("shouldRefreshUserProfilePhoto", false);
            if (shouldRefreshUserProfilePhoto) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("shouldRefreshUserProfilePhoto", true);
                setResult(1, returnIntent);
                finish();
            }
        }
    }

    private void initTopBar() {
        HWMBasicTopBar basicTopBar = new HWMBasicTopBar(mainLayout.getContext(), this, R.string.kFacebookAlbums, true);
        mainLayout.addView(basicTopBar);
    }

    private void initListView() {
        facebookAlbumsAdapter = new HWMFacebookAlbumsAdapter(mainLayout.getContext());

        listView = new ListView(mainLayout.getContext());
        listView.setVerticalScrollBarEnabled(false);

        // Height 0 with weight 1 gives the list all space under the top bar.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f
        );

        listView.setLayoutParams(linearLayoutParams);
        listView.setAdapter(facebookAlbumsAdapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setItemsCanFocus(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HWMFacebookAlbumsAdapter.HWMFacebookAlbumsItem item =
                        (HWMFacebookAlbumsAdapter.HWMFacebookAlbumsItem)listView.getItemAtPosition(position);

                // Only default cells open an album; other item types the adapter returns are
                // ignored.
                if (item instanceof HWMFacebookAlbumsAdapter.HWMFacebookAlbumsDefaultCell) {
                    final HWMFacebookAlbumsAdapter.HWMFacebookAlbumsDefaultCell cell =
                            (HWMFacebookAlbumsAdapter.HWMFacebookAlbumsDefaultCell)item;
                    if (cell != null) {
                        Intent intent = new Intent(HWMFacebookAlbumsActivity.this, HWMFacebookAlbumPhotosActivity.class);
                        // The album id and name are passed as the extras the photos screen reads
                        // in its onCreate.
                        intent.putExtra("facebookAlbumId", cell.data.optString("id"));
                        intent.putExtra("facebookAlbumName", cell.data.optString("name"));
                        startActivityForResult(intent, 7);
                    }
                }
            }
        });

        mainLayout.addView(listView);
    }

    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            System.out.println("-------- Success getting token");

            //Get shared photos and albums
            if (loginResult.getRecentlyGrantedPermissions().contains("user_photos")) {
                getFacebookAlbums();
            } else {
                loader.dismiss();
            }
        }

        @Override
        public void onCancel() {
            // Cancelling the login closes this screen.
            loader.dismiss();
            finish();
            System.out.println("-------- Error getting token");
        }

        @Override
        public void onError(FacebookException e) {
            System.out.println("-------- Exception getting token: "+e);
            // A login error only dismisses the loader, leaving the screen open with an empty list.
            loader.dismiss();
        }
    };

    private void getFacebookPermission() {

        // Must be created and registered before the login starts, since onActivityResult forwards
        // to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_photos"));
    }

    private void getFacebookAlbums() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {

            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (response.getError() != null) {
                                Log.d("FightList", "Facebook graph request error");
                                Toast.makeText(HWMFacebookAlbumsActivity.this, getString(R.string.kErrorTryLater), Toast.LENGTH_LONG).show();
                            } else {
                                if (object != null) {
                                    // Replaces any earlier contents so a repeated fetch does not
                                    // duplicate albums.
                                    facebookAlbumsArray.clear();
                                    JSONObject jsonObject = object.optJSONObject("albums");
                                    if (jsonObject != null) {
                                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                                        if (jsonArray != null) {

                                            for (int i=0; i<jsonArray.length(); i++) {

                                                facebookAlbumsArray.add(jsonArray.optJSONObject(i));
                                            }

                                            facebookAlbumsAdapter.populateList(facebookAlbumsArray);
                                            facebookAlbumsAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }

                            // Dismissed after every response, whether it failed, was empty or
                            // filled the list.
                            loader.dismiss();
                        }
                    }
            );
            Bundle parameters = new Bundle();
            // Asking for the "albums" field makes the /me response nest the albums under "albums",
            // with the list in its "data" array.
            parameters.putString("fields", "albums");

            request.setParameters(parameters);
            request.executeAsync();
        }

    }

}
