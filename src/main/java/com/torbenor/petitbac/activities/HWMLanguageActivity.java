/*
 * Lets the player pick a preferred language from a list and reports result code 1 to the caller
 * when leaving. Tapping a language cell stores that language through HWMLanguageManager and
 * redraws the list. Leaving with the back button also queues a save of the current Parse user,
 * while leaving through the top bar only sets the result.
 */
package com.torbenor.petitbac.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMLanguageAdapter;
import com.torbenor.petitbac.managers.HWMLanguageManager;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;

public class HWMLanguageActivity extends HWMBaseActivity {

    private LinearLayout mainLayout;
    private ListView listView;
    private HWMLanguageAdapter languageAdapter;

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

    @Override
    public void onBackPressed() {
        // saveEventually queues the save, so it can complete later if the device is offline.
        HWMUser user = HWMUser.getParseCurrentUser();
        if(user != null){
            user.saveEventually();
        }

        Intent returnIntent = new Intent();
        // 1 is the value of RESULT_FIRST_USER, the first result code free for app use.
        this.setResult(1, returnIntent);
        finish();
    }

    private void initTopBar(){
        HWMBasicTopBar topBar = new HWMBasicTopBar(mainLayout.getContext(), this, R.string.kSettingsLanguage, true);
        topBar.setActionBeforeFinish(new HWMBasicTopBar.HWMIBasicTopBar(){
            @Override
            public void onBeforeFinish() {
                // Runs before the top bar finishes the screen, so the caller gets the same code 1
                // as with the back button.
                Intent returnIntent = new Intent();
                setResult(1, returnIntent);
            }
        });
        mainLayout.addView(topBar);
    }

    private void initListView(){

        languageAdapter = new HWMLanguageAdapter(mainLayout.getContext());

        listView = new ListView(mainLayout.getContext());
        listView.setVerticalScrollBarEnabled(false);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        listView.setAdapter(languageAdapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only language cells act on a tap; other item kinds are ignored.
                HWMLanguageAdapter.HWMLanguageAdapterItem item = (HWMLanguageAdapter.HWMLanguageAdapterItem) languageAdapter.getItem(position);
                if (item != null && item instanceof HWMLanguageAdapter.HWMLanguageCell){
                    HWMLanguageAdapter.HWMLanguageCell languageCell = (HWMLanguageAdapter.HWMLanguageCell)item;
                    HWMLanguageManager.getInstance().setPreferredLanguage(languageCell.language.languageIdentifier, false);
                    // Redraws the rows so they reflect the newly stored preference.
                    languageAdapter.notifyDataSetChanged();
                }
            }
        });

        mainLayout.addView(listView);
    }
}
