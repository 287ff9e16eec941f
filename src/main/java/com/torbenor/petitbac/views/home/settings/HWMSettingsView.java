/*
 * Builds the settings screen as a vertical layout holding a title bar above a list, with each list
 * row described by a small JSON object that the adapter renders. The constructor runs InitView,
 * which adds the top bar, then the list, then fills the adapter with the row descriptions. Whether
 * the username row appears depends on the guest check, which is read once during construction.
 * Tapping a row that the adapter exposes as a default cell maps its detail type to one HWMIHome
 * callback. reloadListView only asks the adapter to redraw the rows it already holds.
 */
package com.torbenor.petitbac.views.home.settings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMSettingsAdapter;
import com.torbenor.petitbac.enums.HWMSettingsCellDetailType;
import com.torbenor.petitbac.enums.HWMSettingsCellType;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HWMSettingsView extends LinearLayout {

    /**
     * Callback target for row taps; when it is null, taps are ignored because the click handler
     * checks it before dispatching.
     */
    private HWMIHome iHome;

    private ListView listView;
    private HWMSettingsAdapter settingsAdapter;

    public HWMSettingsView(Context context, HWMIHome iHome) {
        super(context);
        this.iHome = iHome;
        InitView();
    }

    /**
     * Order matters: the top bar is added before the list so it sits above it, and initListView
     * must run before setupSettingsDatas because the latter uses settingsAdapter.
     */
    private void InitView() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        initTopBar();
        initListView();
        setupSettingsDatas();
    }

    private void initTopBar() {
        HWMBasicTopBar topBar = new HWMBasicTopBar(getContext(), null, R.string.kSettingsTitle, false);
        addView(topBar);
    }

    private void initListView() {
        settingsAdapter = new HWMSettingsAdapter(getContext());

        listView = new ListView(getContext());
        listView.setVerticalScrollBarEnabled(false);
        // A height of 0 with weight 1 lets the list fill whatever vertical space the top bar
        // leaves.
        listView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1
        ));
        listView.setAdapter(settingsAdapter);
        // A zero divider height and a null divider together remove any separator lines between
        // rows.
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at a position comes from the adapter's data, so it is one of the
                // entries built in setupSettingsDatas after the adapter processes them.
                HWMSettingsAdapter.HWMSettingsAdapterItem item = (HWMSettingsAdapter.HWMSettingsAdapterItem)listView.getItemAtPosition(position);

                if(item instanceof HWMSettingsAdapter.HWMSettingsDefaultCell) {
                    HWMSettingsAdapter.HWMSettingsDefaultCell cell = (HWMSettingsAdapter.HWMSettingsDefaultCell) item;

                    if(cell != null) {
                        HWMSettingsCellDetailType cellDetailType = cell.cellDetailType;
                        // Detail types with no case below, such as kCellDetailTypeSounds and
                        // kCellDetailTypeNotifications, reach the switch and do nothing here, as
                        // does kCellDetailTypeNone, which is filtered out first.
                        if(iHome != null && cellDetailType != HWMSettingsCellDetailType.kCellDetailTypeNone) {
                            switch (cellDetailType) {
                                case kCellDetailTypeUsername:
                                    // Only the username row plays the menu selection sound before
                                    // its callback runs.
                                    HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeMenuSelection);
                                    iHome.updateGuestUsername();
                                    break;
                                case kCellDetailTypeLanguage:
                                    iHome.showLanguageSelection();
                                    break;
                                case kCellDetailTypeAppRating:
                                    iHome.rateApplication();
                                    break;
                                case kCellDetailTypeInviteFriends:
                                    iHome.inviteFriends();
                                    break;
                                case kCellDetailTypeFollowUs:
                                    iHome.followUs();
                                    break;
                                case kCellDetailTypeSuggestCategory:
                                    iHome.submitTheme();
                                    break;
                                case kCellDetailTypeFaq:
                                    iHome.showFaq();
                                    break;
                                case kCellDetailTypeHelp:
                                    iHome.contactUs();
                                    break;
                                case kCellDetailTypePrivacyPreferences:
                                    iHome.showPrivacyPreferencyPopUp();
                                    break;
                                case kCellDetailTypeRestorePurchase:
                                    iHome.restorePurchases();
                                    break;
                                case kCellDetailTypeLogout:
                                    iHome.logout();
                                    break;
                            }
                        }
                    }
                }
            }
        });
        addView(listView);
    }

    private void setupSettingsDatas() {

        List<JSONObject> datas = new ArrayList<>();

        // Read only here, so a change in guest status after construction does not add or remove
        // the username row.
        boolean isGuest = HWMUtility.isGuestUser();

        // Arguments follow createJsonObject's order; -1 marks a resource slot the row does not
        // use. Headers fill only the header title, rows fill the title and icon, and every row
        // here leaves imageId at -1.
        JSONObject headerOptionTitle = createJsonObject(HWMSettingsCellType.kCellTypeHeader, null, R.string.kSettingsHeaderOptions, -1, -1, -1);

        // For a signed-in user this stays null, and that null is still added to the list below and
        // passed as-is to populateList.
        JSONObject guestUsernameCell = null;
        if(isGuest) {
            guestUsernameCell = createJsonObject(HWMSettingsCellType.kCellTypeUsername, HWMSettingsCellDetailType.kCellDetailTypeUsername, -1, R.string.kSettingsUsername, R.string.fa_user, -1);
        }

        JSONObject languageCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeLanguage, -1, R.string.kSettingsLanguage, R.string.fa_globe, -1);
        JSONObject soundCell = createJsonObject(HWMSettingsCellType.kCellTypeSwitch, HWMSettingsCellDetailType.kCellDetailTypeSounds, -1, R.string.kSettingsSoundEffects, R.string.fa_volume_up, -1);
        JSONObject notificationCell = createJsonObject(HWMSettingsCellType.kCellTypeSwitch, HWMSettingsCellDetailType.kCellDetailTypeNotifications, -1, R.string.kSettingsNotifications, R.string.fa_bell, -1);
        JSONObject headerShareTitle = createJsonObject(HWMSettingsCellType.kCellTypeHeader, null, R.string.kSettingsHeaderShare, -1, -1, -1);
        JSONObject appRatingCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeAppRating, -1, R.string.kSettingsAppRating, R.string.fa_star, -1);
        JSONObject inviteCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeInviteFriends, -1, R.string.kSettingsInviteFriends, R.string.fa_enveloppe, -1);
        JSONObject followUsCell = createJsonObject(HWMSettingsCellType.kCellTypeFollowUs, HWMSettingsCellDetailType.kCellDetailTypeFollowUs, -1, R.string.kSettingsFollowUs, R.string.fa_thumbs_up, -1);
        JSONObject headerContactTitle = createJsonObject(HWMSettingsCellType.kCellTypeHeader, null, R.string.kSettingsHeaderContact, -1, -1, -1);
        JSONObject suggestCategoryCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeSuggestCategory, -1, R.string.kSettingsSuggestCategory, R.string.fa_lightbulb, -1);
        JSONObject faqCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeFaq, -1, R.string.kFAQ, R.string.fa_book, -1);
        JSONObject privacyCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypePrivacyPreferences, -1, R.string.kGrpdPrivacyPreferences, R.string.fa_bookmark, -1);
        JSONObject helpCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeHelp, -1, R.string.kSettingsHelp, R.string.fa_question_circle, -1);
        // One object is reused for both spacer rows, so a change made to it through one list
        // position would also show at the other.
        JSONObject spaceCell = createJsonObject(HWMSettingsCellType.kCellTypeSpace, null, -1, -1, -1, -1);
        JSONObject restoreTransactionCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeRestorePurchase, -1, R.string.kSettingsRestorePurchases, R.string.fa_refresh, -1);

        // The same space cell is used before and after the restore purchases cell
        datas.addAll(Arrays.asList(
            headerOptionTitle,
            guestUsernameCell,
            languageCell,
            soundCell,
            notificationCell,
            headerShareTitle,
            appRatingCell,
            inviteCell,
            followUsCell,
            headerContactTitle,
            suggestCategoryCell,
            faqCell,
            privacyCell,
            helpCell,
            spaceCell,
            restoreTransactionCell,
            spaceCell));


        // The adapter is filled before the notification so the ListView redraws with the new rows.
        settingsAdapter.populateList(datas);
        settingsAdapter.notifyDataSetChanged();
    }

    /**
     * Packs one row description under fixed keys that the adapter reads. Enum values are stored as
     * objects, not strings. With Android's JSONObject, putting a null value removes the key
     * instead of storing null, so header and space rows end up with no "settingsCellDetailType"
     * entry at all.
     */
    private JSONObject createJsonObject(HWMSettingsCellType type, HWMSettingsCellDetailType detailType, int headerTitleId, int titleId, int icon, int imageId) {
        JSONObject json = new JSONObject();

        try {
            json.put("settingsCellType", type);
            json.put("settingsCellDetailType", detailType);
            json.put("settingsHeaderTitleId", headerTitleId);
            json.put("settingsTitleId", titleId);
            json.put("settingsIcon", icon);
            json.put("settingsImageId", imageId);

        } catch (JSONException e) {
            // The error is only printed; the caller still gets the object with whatever keys were
            // set before the failure.
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Triggers a redraw of the current rows, for example after a username or language change. It
     * does not rebuild the row list, so rows added or removed by a change in guest status would
     * not appear. The null check skips the call if the adapter has not been created.
     */
    public void reloadListView() {
        if(settingsAdapter != null) {
            settingsAdapter.notifyDataSetChanged();
        }
    }
}
