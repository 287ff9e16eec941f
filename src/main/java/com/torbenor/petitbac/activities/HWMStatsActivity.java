/*
 * Shows a stats view for one user, built from intent extras in one of two modes. When
 * comesFromStats is true only the object id and first name are passed, and the view loads the rest
 * itself; otherwise the caller supplies stats, Facebook id, gender and ranking points. Opening an
 * opponent's stats launches another instance with request code 8, and when that child returns
 * result 1 this screen returns 1 too, so a start-match request passes back through every stacked
 * stats screen.
 */
package com.torbenor.petitbac.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIStats;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.views.home.stats.HWMStatsView;
import com.torbenor.petitbac.utility.HWMConstants;

/**
 * HWMStatsActivity shows the Game Stats screen.
 */
public class HWMStatsActivity extends HWMBaseActivity implements HWMIStats {

    // UI elements.
    private LinearLayout mainLayout;

    // Data.
    private Boolean comesFromStats;
    /**
     * Copies of the intent extras, kept for the lifetime of the screen; only userObjectId and
     * userFirstName are read in both modes.
     */
    private String userObjectId;
    private String userStatsString;
    private String userFacebookId;
    private String userGender;
    private String userFirstName;
    private int userRankingPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create main layout.
        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainColor));

        // Add the main layout to the activity.
        setContentView(mainLayout);

        // Initialize the needed variables.
        userObjectId = getIntent().getStringExtra("userObjectId");
        // Missing extra means false, so a caller that does not set it must provide the full extra
        // set below.
        comesFromStats = getIntent().getBooleanExtra("comesFromStats", false);

        // Create the view and add it.
        HWMStatsView statsView = null;
        if (comesFromStats) {
            userFirstName = getIntent().getStringExtra("userFirstName");
            statsView = new HWMStatsView(this, this, userObjectId, userFirstName, this);
        } else {
            userStatsString = getIntent().getStringExtra("userStats");
            userFacebookId = getIntent().getStringExtra("userFacebookId");
            userGender = getIntent().getStringExtra("userGender");
            userFirstName = getIntent().getStringExtra("userFirstName");
            // Falls back to the starting ranking points when the extra is absent.
            userRankingPoints = getIntent().getIntExtra("userRankingPoints", HWMConstants.RANKING_START_POINTS);
            // userGender must be present in this mode because equals is called on it; the view
            // only receives whether it is "female".
            statsView = new HWMStatsView(this, this, userObjectId, userStatsString, userFacebookId, userFirstName, userGender.equals("female"), userRankingPoints, this);
        }

        mainLayout.addView(statsView);
    }

    /**
     * Done activity callback.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a child stats screen opened with code 8 that returned 1 starts a match, and this
        // propagates the request up by finishing with 1 as well.
        if (requestCode == 8 && resultCode == 1) {
            startNewMatch();
        }
    }

    /**
     * The user wants to see stats of another opponent.
     * @param objectId
     * @param userFirstName
     */
    @Override
    public void showOpponentUserStats(String objectId, String userFirstName) {
        Intent intent = new Intent(this, HWMStatsActivity.class);
        // The child opens in the short mode, needing only the id and first name.
        intent.putExtra("comesFromStats", true);
        intent.putExtra("userObjectId", objectId);
        intent.putExtra("userFirstName", userFirstName);
        startActivityForResult(intent, 8);
    }

    /**
     * The user wants to show Facebook albums fo the User profile.
     */
    @Override
    public void showFacebookAlbums() {
        // Plays the menu sound before opening the albums screen, which returns no result.
        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeMenuSelection);

        Intent intent = new Intent(this, HWMFacebookAlbumsActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a new match.
     */
    @Override
    public void startNewMatch() {
        Intent intent = new Intent();
        // Result code 1 with an empty intent is what the parent screen, stats or not, reads as a
        // request to start a new match.
        setResult(1, intent);
        finish();
    }
}
