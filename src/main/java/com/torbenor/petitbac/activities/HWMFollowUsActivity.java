/*
 * Lists follow-us options on a main-coloured screen and, when a row is tapped, grants a one-time
 * coin bonus and opens the matching social page. Tapped rows that are default cells use
 * cellDetailType to choose the action: 1 for Facebook, 2 for Twitter, and any other value does
 * nothing. The bonus is recorded both in HWMUserManager and in HWMUserPreferences, and coins are
 * added only when neither record shows it. The bonus check runs before the page is opened.
 */
package com.torbenor.petitbac.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMFollowUsAdapter;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;

public class HWMFollowUsActivity extends HWMBaseActivity {

    private LinearLayout mainLayout;

    private ListView listView;

    private HWMFollowUsAdapter followUsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainColor));
        mainLayout.setLayoutParams(new AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        setContentView(mainLayout);

        initTopBar();
        initListView();
    }

    private void initTopBar(){
        HWMBasicTopBar topBar = new HWMBasicTopBar(mainLayout.getContext(), this, R.string.kSettingsFollowUs, true);
        mainLayout.addView(topBar);
    }

    private void initListView(){
        followUsAdapter = new HWMFollowUsAdapter(mainLayout.getContext());

        listView = new ListView(mainLayout.getContext());
        listView.setVerticalScrollBarEnabled(false);
        // Height 0 with weight 1 gives the list all the space below the top bar.
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        listView.setAdapter(followUsAdapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        // Keeps focus off the row children so taps reach the item click listener.
        listView.setItemsCanFocus(false);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Rows of any other item kind are ignored.
                HWMFollowUsAdapter.HWMFollowUsAdapterItem item = (HWMFollowUsAdapter.HWMFollowUsAdapterItem) listView.getItemAtPosition(position);
                if(item != null) {
                    if (item instanceof HWMFollowUsAdapter.HWMFollowUsDefaultCell) {
                        HWMFollowUsAdapter.HWMFollowUsDefaultCell followCell = (HWMFollowUsAdapter.HWMFollowUsDefaultCell)item;
                        if(item != null) {
                            switch (followCell.cellDetailType) {
                                case 1:
                                    addBonusIfNecessaryForFacebook();
                                    openFacebookPage();
                                    break;
                                case 2:
                                    addBonusIfNecessaryForTwitter();
                                    openTwitterPage();
                                    break;
                                case 0:
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        });

        mainLayout.addView(listView);
    }

    private void openFacebookPage(){
        try {
            // getPackageInfo throws when the Facebook app is not installed, and the catch then
            // opens the web page instead.
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            String facebookURL = "fb://page/183150822024666";
            Intent followPing = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookURL));
            startActivity(followPing);
        } catch (Exception e) {
            String facebookURL = "https://www.facebook.com/183150822024666";
            Intent followPing = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookURL));
            startActivity(followPing);
        }
    }

    private void openTwitterPage(){
        try {
            // Starting the app link throws when nothing handles the twitter scheme, which falls
            // back to the web link in the catch.
            String twitterURL = "twitter://user?screen_name=" + "FightList_EN";
            Intent followPing = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterURL));
            startActivity(followPing);
        } catch (Exception e) {
            String twitterURL = "https://twitter.com/#!/" + "FightList_EN";
            Intent followPing = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterURL));
            startActivity(followPing);
        }
    }

    private void addBonusIfNecessaryForFacebook(){
        // If the manager flag is already set, the method returns without coins or any other
        // change.
        if (HWMUserManager.getInstance().gotFacebookFollowBonus()){
            return;
        }
        // Grant the coins only if the bonus is not already recorded in the preferences
        else if (!HWMUserPreferences.getInstance().getBoolean("gotFacebookFollowBonus", false)){
            // The 50 coins and the preference flag are written together on the same tap.
            HWMUserManager.getInstance().addCurrentUserFightCoins(50.0, false, true);
            HWMUserPreferences.getInstance().saveBoolean("gotFacebookFollowBonus", true);
        }

        // Reached whether or not coins were granted, so the manager flag is set even when only the
        // preference had recorded the bonus; e.g. preference true and manager false gives no coins
        // and then sets the manager flag.
        HWMUserManager.getInstance().setGotFacebookFollowBonus();
    }

    private void addBonusIfNecessaryForTwitter(){
        if (HWMUserManager.getInstance().gotTwitterFollowBonus()){
            return;
        }
        // Grant the coins only if the bonus is not already recorded in the preferences
        else if (!HWMUserPreferences.getInstance().getBoolean("gotTwitterFollowBonus", false)){
            // Same rule as the Facebook bonus, with its own pair of flags so each network pays out
            // once.
            HWMUserManager.getInstance().addCurrentUserFightCoins(50.0, false, true);
            HWMUserPreferences.getInstance().saveBoolean("gotTwitterFollowBonus", true);
        }

        HWMUserManager.getInstance().setGotTwitterFollowBonus();
    }
}
