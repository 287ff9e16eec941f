/*
 * Shows the photos of one Facebook album in a grid and lets the user set one of them as their
 * profile picture. onCreate reads the album id and name from the intent extras, builds the top bar
 * and the grid, shows a loader and starts the Graph request; each response appends rows to
 * facebookAlbumPhotosArray, refreshes the adapter and may ask for the next page by cursor. Tapping
 * a cell and choosing the photo stores its id in photoToUploadId, then
 * getSelectedPhotoAndUploadToParse downloads the picture and uploadImageToParse saves it on the
 * Parse user. After a successful save the activity returns result 1 with the flag
 * shouldRefreshUserProfilePhoto. The loader field is shared: the upload replaces it with a new
 * loader, and whichever callback ends the step dismisses it.
 */
package com.torbenor.petitbac.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMFacebookAlbumPhotosAdapter;
import com.torbenor.petitbac.interfaces.HWMIPlayerImage;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMImageAsyncTask;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;
import com.torbenor.petitbac.views.common.HWMLoader;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWMFacebookAlbumPhotosActivity extends HWMBaseActivity {

    private GridView gridView;

    private LinearLayout mainLayout;
    private HWMFacebookAlbumPhotosAdapter facebookAlbumPhotosAdapter;

    /**
     * Grows across paged responses, because each page is appended, and is handed whole to the
     * adapter after every page; onCreate empties it before the first request.
     */
    private ArrayList<JSONObject> facebookAlbumPhotosArray = new ArrayList<>();
    private String facebookAlbumId;
    private String facebookAlbumName;

    private HWMLoader loader;
    /**
     * Set by the popup menu just before getSelectedPhotoAndUploadToParse runs, which reads it to
     * build the picture URL.
     */
    private String photoToUploadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(HWMFacebookAlbumPhotosActivity.this, R.color.HWMMainColor));

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        );

        mainLayout.setLayoutParams(layoutParams);

        // Either extra may be absent; initTopBar shows an empty title when the name is null.
        facebookAlbumId = getIntent().getStringExtra("facebookAlbumId");
        facebookAlbumName = getIntent().getStringExtra("facebookAlbumName");

        //Set content view
        setContentView(mainLayout);

        // Both views are added to mainLayout in this order, so the top bar sits above the grid.
        initTopBar();
        initListView();

        loader = new HWMLoader(this);
        loader.show(R.string.kLoading);

        // The first page asks only for each photo's id and name; the id is what a later pick
        // needs.
        facebookAlbumPhotosArray.clear();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("fields", "id, name");
        getFacebookAlbumPhotos(parameters);
    }

    private void initTopBar() {
        HWMBasicTopBar basicTopBar = new HWMBasicTopBar(
                mainLayout.getContext(),
                this,
                facebookAlbumName == null ? "" : facebookAlbumName,
                true
        );
        mainLayout.addView(basicTopBar);
    }

    private void initListView() {

        // Screen width is converted from pixels to dp so the column math can work in dp and scale
        // back at the end.
        float scale = getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float width = ((float) size.x) / scale; //in dps

        facebookAlbumPhotosAdapter = new HWMFacebookAlbumPhotosAdapter(mainLayout.getContext());

        gridView = new GridView(mainLayout.getContext());

        // A 5 dp gap in pixels, used for the padding and for both spacings; at density 3 it is 15
        // px.
        int border = (int) (5 * scale);

        // Height 0 with weight 1 lets the grid take all space left under the top bar.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f
        );

        gridView.setLayoutParams(linearLayoutParams);
        gridView.setPadding(border, border, border, border);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalSpacing(border);
        gridView.setHorizontalSpacing(border);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setNumColumns(GridView.AUTO_FIT);
        int columns = 4;
        // Four columns leave five 5 dp gaps (two paddings and three spacings), so width is (dp
        // width - 25) / 4 dp, then scaled to px; for a 1080 px screen at density 3: (360 - 25) / 4
        // = 83.75 dp, times 3 = 251 px. AUTO_FIT with STRETCH_COLUMN_WIDTH then fits as many such
        // columns as possible and stretches them.
        int colWidth = (int) ((width-((columns+1)*5))/(double) columns*scale);
        gridView.setColumnWidth(colWidth);
        gridView.setAdapter(facebookAlbumPhotosAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                HWMFacebookAlbumPhotosAdapter.HWMFacebookAlbumPhotosItem selectedItem =
                        (HWMFacebookAlbumPhotosAdapter.HWMFacebookAlbumPhotosItem)gridView.getItemAtPosition(position);

                // Only default cells react to a tap; any other item type the adapter returns is
                // ignored.
                if (selectedItem instanceof HWMFacebookAlbumPhotosAdapter.HWMFacebookAlbumPhotosDefaultCell) {

                    final HWMFacebookAlbumPhotosAdapter.HWMFacebookAlbumPhotosDefaultCell cell =
                            (HWMFacebookAlbumPhotosAdapter.HWMFacebookAlbumPhotosDefaultCell) selectedItem;

                    if (cell != null) {

                        PopupMenu popUp = new PopupMenu(HWMFacebookAlbumPhotosActivity.this, view);
                        popUp.getMenu().add(R.string.kChoosePhoto);
                        popUp.getMenu().add(R.string.kCancel);
                        popUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The menu items are added without ids, so the tapped item is
                                // matched by its title string.
                                if (item.getTitle().equals(getString(R.string.kChoosePhoto))) {
                                    String photoId = cell.data.optString("id");
                                    // optString yields an empty string when "id" is missing, so
                                    // the length check keeps a photo without id from starting an
                                    // upload.
                                    if (photoId != null && photoId.length() > 0) {
                                        loader = new HWMLoader(HWMFacebookAlbumPhotosActivity.this);
                                        loader.show(R.string.kUpdatingpPhoto);
                                        photoToUploadId = photoId;
                                        // photoToUploadId must be set before this call, since the
                                        // download reads it.
                                        getSelectedPhotoAndUploadToParse();
                                    }
                                }
                                return false;
                            }
                        });
                        popUp.show();
                    }

                }

            }

        });

        mainLayout.addView(gridView);

    }

    private void getFacebookAlbumPhotos(final HashMap<String, String> parameters) {

        // Only runs when a current Facebook token exists; with no token no request is sent.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {

            GraphRequest request = GraphRequest.newGraphPathRequest(
                    accessToken,
                    facebookAlbumId+"/photos",
                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() != null) {
                                Log.d("FightList", "Facebook graph request error");
                                Toast.makeText(HWMFacebookAlbumPhotosActivity.this, getString(R.string.kErrorTryLater), Toast.LENGTH_LONG).show();
                            } else {
                                System.out.println("--------- Gettings graph photos success");
                                JSONObject jsonObject = response.getJSONObject();
                                System.out.println("--------- Graph photos object: "+jsonObject);
                                if (jsonObject != null) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                                    // An empty or missing "data" array skips the adapter refresh
                                    // and the paging step.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i=0; i<jsonArray.length(); i++) {

                                            facebookAlbumPhotosArray.add(jsonArray.optJSONObject(i));
                                        }

                                        System.out.println("----------- Facebook photos :"+facebookAlbumPhotosArray);

                                        facebookAlbumPhotosAdapter.populateList(facebookAlbumPhotosArray);
                                        facebookAlbumPhotosAdapter.notifyDataSetChanged();

                                        // When paging is present, the next page is requested with
                                        // the "after" cursor from paging.cursors, and its callback
                                        // appends to the same list; that follow-up request carries
                                        // only the cursor parameter.
                                        if (jsonObject.optJSONObject("paging").optString("next") != null) {
                                            HashMap<String, String> parameters = new HashMap<>();
                                            parameters.put("after", jsonObject.optJSONObject("paging").optJSONObject("cursors").optString("after"));
                                            getFacebookAlbumPhotos(parameters);
                                        }

                                    }
                                }
                            }
                            // Runs after every response, error or not, so each page dismisses the
                            // loader.
                            loader.dismiss();
                        }
                    }
            );

            Bundle parametersBundle = new Bundle();
            // The string map is copied into a Bundle because GraphRequest takes its query
            // parameters as a Bundle.
            for (String key : parameters.keySet()) {
                parametersBundle.putString(key, parameters.get(key));
            }

            request.setParameters(parametersBundle);
            request.executeAsync();
        }
    }

    private void getSelectedPhotoAndUploadToParse() {
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // The Graph picture endpoint is called with the chosen photo id and the current token
            // as a query parameter; type=normal asks for the normal-size rendition.
            URL url = new URL(String.format("https://graph.facebook.com/%s/picture?type=normal&access_token=%s", photoToUploadId, accessToken.getToken()));

            HWMImageAsyncTask task = new HWMImageAsyncTask(url, new HWMIPlayerImage() {

                @Override
                public void setImageBitmap(Bitmap bitmap) {
                    // The downloaded bitmap is handed straight on to the Parse upload.
                    uploadImageToParse(bitmap);
                }
            });

            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL ends the flow here, so the loader shown by the menu is dismissed.
            loader.dismiss();
        }
    }

    /**
     * Encodes the bitmap and saves it on the current Parse user under "profilePicture". Only
     * dismisses the loader when no Parse user is logged in.
     */
    private void uploadImageToParse(Bitmap bitmap) {
        HWMUser user = HWMUser.getParseCurrentUser();

        if (user != null) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            // The file name is built from the user's object id, giving names like
            // "<objectId>_profile_picture".
            ParseFile photoFile = new ParseFile(String.format("%s_profile_picture", user.getObjectId()), byteArray);
            user.put("profilePicture", photoFile);
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Toast.makeText(HWMFacebookAlbumPhotosActivity.this, R.string.kUploadPhotoSuccess, Toast.LENGTH_SHORT).show();
                        // Sets result 1 with the refresh flag and finishes; the albums screen that
                        // started this one with request code 7 passes that result on.
                        Thread timer = new Thread () {
                            public void run () {
                                try {
                                    sleep(0);
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("shouldRefreshUserProfilePhoto", true);
                                    setResult(1, returnIntent);
                                    finish();
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        };
                        timer.start();
                    } else {
                        Toast.makeText(HWMFacebookAlbumPhotosActivity.this, R.string.kUploadPhotoError, Toast.LENGTH_LONG).show();
                    }
                    // Dismissed after both success and failure of the save.
                    loader.dismiss();
                }
            });

        } else {
            loader.dismiss();
        }
    }

}
