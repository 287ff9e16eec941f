/*
 * Tests the settings tab of the home screen, each starting from a new guest. settings() opens the
 * tab and returns its view. switchOf finds a row's switch by the row's title. The tests then tap
 * rows and check where the result lands: user preferences, the Parse stores, started intents,
 * dialogs, or views added to the home screen.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.torbenor.petitbac.activities.HWMFaqActivity;
import com.torbenor.petitbac.activities.HWMFollowUsActivity;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.activities.HWMLanguageActivity;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.views.common.HWMAdvertisingView;
import com.torbenor.petitbac.views.home.home.HWMHomeTabbar;
import com.torbenor.petitbac.views.home.settings.HWMAppRatingView;
import com.torbenor.petitbac.views.home.settings.HWMSettingsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static View settings(HWMHomeActivity home) {
        // The idle step lets the tab be built before its view is looked up.
        home.showPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarSettings);
        Flow.idle();
        return Flow.all(Flow.root(home), HWMSettingsView.class).get(0);
    }

    static CompoundButton switchOf(View settings, int titleId) {
        // Only the first ListView under the settings view is searched.
        android.widget.ListView list = (android.widget.ListView) Flow.all(settings, android.widget.ListView.class).get(0);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built anew by the adapter, so rows scrolled out of view are found as
            // well; the switch returned is that new row's, not the one on screen.
            View row = list.getAdapter().getView(i, null, list);
            for (View label : Flow.all(row, TextView.class)) {
                // The first row with a label equal to the title gives its first CompoundButton.
                if (label.getContext().getString(titleId).equals(((TextView) label).getText().toString())) {
                    return (CompoundButton) Flow.all(row, CompoundButton.class).get(0);
                }
            }
        }
        // A title that no row shows fails the test.
        throw new AssertionError();
    }

    @Test
    public void theSwitchesKeepSoundAndNotifications() throws Exception {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        View settings = settings(home);
        switchOf(settings, R.string.kSettingsSoundEffects).setChecked(false);
        // The default true means a missing key reads as sound on, so only a stored false passes.
        assertFalse(HWMUserPreferences.getInstance().getBoolean("shouldPlaySound", true));
        switchOf(settings, R.string.kSettingsNotifications).setChecked(false);
        // After the switch is turned off, the current installation must be among those whose
        // "notifications" equals a one-element list holding "all".
        assertTrue(ParseQuery.getQuery("_Installation").whereEqualTo("notifications", java.util.Collections.singletonList("all")).find()
                .contains(ParseInstallation.getCurrentInstallation()));
    }

    @Test
    public void aChosenLanguageIsCarriedToTheScreensAndTheNextMatch() {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        Flow.tapRow(settings(home), home.getString(R.string.kSettingsLanguage));
        HWMLanguageActivity languages = Flow.next(home, HWMLanguageActivity.class);
        Flow.tapRow(Flow.root(languages), "France");
        // Leaving the language screen sets its result. Robolectric does not pass it back by
        // itself, so the home screen receives it by hand, together with the intent it started for
        // result.
        languages.onBackPressed();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        Flow.idle();
        assertEquals("fr", HWMUser.getParseCurrentUser().getLanguage());

        // A fresh launch must come up in French and build new matches from the French category
        // data, whose first category is "Animaux".
        HWMHomeActivity frenchHome = Flow.next(Flow.launch(), HWMHomeActivity.class);
        assertEquals("fr", frenchHome.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Flow.tap(frenchHome, R.string.kNewGameTitle);
        Flow.tap(Flow.next(frenchHome, com.torbenor.petitbac.activities.HWMNewGameActivity.class), R.string.kNewGameRandomTitle);
        assertEquals("Animaux", HWMLocalCache.getInstance().retrieveMatch().getSet(0).getDatas(0).getName());
    }

    @Test
    public void followingANetworkOpensItsPageAndGivesCoinsOnce() {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        Flow.tapRow(settings(home), home.getString(R.string.kSettingsFollowUs));
        HWMFollowUsActivity follow = Flow.next(home, HWMFollowUsActivity.class);
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        Flow.tapRow(Flow.root(follow), follow.getString(R.string.kFollowOnFacebook));
        // The first tap opens the network's page as an ACTION_VIEW intent.
        Intent page = shadowOf(follow).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://www.facebook.com/"));
        Flow.tapRow(Flow.root(follow), follow.getString(R.string.kFollowOnFacebook));
        // Two taps add 50 coins in all, so the reward is given once per network.
        assertEquals(coins + 50, HWMUserManager.getInstance().getCurrentUserFightCoins());
    }

    @Test
    public void theFaqShowsItsQuestions() {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        Flow.tapRow(settings(home), home.getString(R.string.kFAQ));
        HWMFaqActivity faq = Flow.next(home, HWMFaqActivity.class);
        boolean found = false;
        for (View view : Flow.all(Flow.root(faq), TextView.class)) {
            // Any text view containing the give-up question's title is enough to pass.
            found |= ((TextView) view).getText().toString().contains(faq.getString(R.string.kFaqTitleGiveUp));
        }
        assertTrue(found);
    }

    @Test
    public void theOtherRowsDoWhatTheyName() throws Exception {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        View settings = settings(home);

        Flow.tapRow(settings, home.getString(R.string.kSettingsHelp));
        // The started intent wraps the real one in EXTRA_INTENT, as a chooser does; the mail
        // intent carries a bare "mailto:" with no address.
        Intent contact = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", contact.getDataString());

        Flow.tapRow(settings, home.getString(R.string.kSettingsInviteFriends));
        Intent invite = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The invitation shares the user's share link as its text.
        assertEquals(HWMUserManager.getInstance().getUserShareLink(), invite.getStringExtra(Intent.EXTRA_TEXT));

        // A blank suggestion and then a real one are sent through the same dialog.
        for (String text : new String[]{"  ", "Rivers"}) {
            Flow.tapRow(settings, home.getString(R.string.kSettingsSuggestCategory));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) Flow.all(dialog.getWindow().getDecorView(), EditText.class).get(0)).setText(text);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Flow.idle();
        }
        // One stored proposition means the blank one was dropped.
        assertEquals(1, ParseQuery.getQuery("DatasProposition").find().size());

        Flow.tapRow(settings, home.getString(R.string.kGrpdPrivacyPreferences));
        // Each row adds exactly one view of its kind to the home screen.
        assertEquals(1, Flow.all(Flow.root(home), HWMAdvertisingView.class).size());
        Flow.tapRow(settings, home.getString(R.string.kSettingsAppRating));
        assertEquals(1, Flow.all(Flow.root(home), HWMAppRatingView.class).size());
    }
}
