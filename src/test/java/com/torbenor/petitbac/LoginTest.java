/*
 * Tests the login screen's paths: a signed-in guest sent straight home, guest sign-up by typed
 * name, logging the kept guest in again, Facebook login through a profile set on AccessToken, and
 * logout. The @After hook clears that profile so no test sees a Facebook sign-in left by another.
 * Tests check the current Parse user, the coins and gems granted, the stored guest identifiers and
 * the activities started.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.activities.HWMLoginActivity;
import com.torbenor.petitbac.managers.HWMSecureUserPreferences;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.views.common.HWMEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void signOutOfFacebook() {
        AccessToken.setSignedInProfile(null);
    }

    @Test
    public void signedInGuestGoesStraightHomeAndBackLeavesToTheLauncher() {
        HWMUser guest = HWMUser.getParseCurrentUser();
        // No user exists at the start, so the guest made next is the only one.
        assertNull(guest);
        Flow.newGuest(HWMHomeActivity.class);

        Activity login = Flow.launch();
        // With a user already signed in, the login screen finishes itself at launch and forwards
        // to home.
        assertTrue(login.isFinishing());
        Flow.next(login, HWMHomeActivity.class);

        // Back from login starts the launcher: an ACTION_MAIN intent with CATEGORY_HOME.
        login.onBackPressed();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void typedNameSignsUpAGuestAndAnEmptyNameIsRefused() {
        Activity login = Flow.launch();
        Flow.tap(login, R.string.kLoginGuest);
        HWMEditText name = (HWMEditText) Flow.all(Flow.root(login), HWMEditText.class).get(0);

        // A name of spaces only counts as empty: no activity starts and no user is made.
        name.setText("   ");
        Flow.tap(name, login.getString(R.string.kSend));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(HWMUser.getParseCurrentUser());

        name.setText("alice");
        Flow.tap(name, login.getString(R.string.kSend));
        Flow.next(login, HWMHomeActivity.class);
        HWMUser user = HWMUser.getParseCurrentUser();
        // The typed name comes back capitalized, and a guest starts with 200 coins.
        assertEquals("Alice", user.getFirstName());
        assertEquals(200, HWMUserManager.getInstance().getCurrentUserFightCoins());
        // 30 gems at sign-up, then the home's one-off gems migration (initUser) divides them by 10.
        assertEquals(3, HWMUserManager.getInstance().getCurrentUserFightGems());
        // The guest's objectId goes to plain preferences and its username to the secure ones.
        assertEquals(user.getObjectId(), HWMUserPreferences.getInstance().getString("GUEST_OBJECT_ID"));
        assertEquals(user.getUsername(), HWMSecureUserPreferences.getInstance().getGuestUsername());
    }

    @Test
    public void keptCredentialsLogTheSameGuestInAgain() {
        Flow.newGuest(HWMHomeActivity.class);
        HWMUser guest = HWMUser.getParseCurrentUser();
        // Logs out without touching the kept credentials; the empty callback ignores the result.
        ParseUser.logOutInBackground(e -> { });
        Flow.idle();

        Activity login = Flow.launch();
        Flow.tap(login, R.string.kLoginGuest);
        Flow.next(login, HWMHomeActivity.class);
        // assertSame requires the very same HWMUser instance back, not just an equal one.
        assertSame(guest, HWMUser.getParseCurrentUser());
    }

    @Test
    public void facebookLoginNeedsASignedInProfile() throws Exception {
        Activity login = Flow.launch();
        Flow.tap(login, R.string.kLoginFacebook);
        // Without a signed-in profile the Facebook button starts nothing and makes no user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(HWMUser.getParseCurrentUser());

        AccessToken.setSignedInProfile(new JSONObject().put("id", "fb1").put("name", "Bob Stone")
                .put("first_name", "Bob").put("last_name", "Stone"));
        Flow.tap(login, R.string.kLoginFacebook);
        Flow.next(login, HWMHomeActivity.class);
        HWMUser user = HWMUser.getParseCurrentUser();
        // The profile id becomes the Facebook id and the base of a generated email; a Facebook
        // sign-up gets 1000 coins, against a guest's 200.
        assertEquals("fb1", user.getFacebookId());
        assertEquals("Bob Stone", user.getFullName());
        assertEquals("fb1@fakemail.com", user.getEmail());
        assertEquals(1000, HWMUserManager.getInstance().getCurrentUserFightCoins());
        // 30 gems at sign-up, then the home's one-off gems migration (initUser) divides them by 10.
        assertEquals(3, HWMUserManager.getInstance().getCurrentUserFightGems());
    }

    @Test
    public void logoutUnlinksAndSignsTheGuestInAgain() {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        HWMUser guest = HWMUser.getParseCurrentUser();
        // Before logout the installation's user is the guest; afterwards it is JSONObject.NULL,
        // yet the current user is still the same guest, and the home finishes on its way to login.
        assertSame(guest, ParseInstallation.getCurrentInstallation().get("user"));

        home.logout();
        Flow.idle();
        assertEquals(JSONObject.NULL, ParseInstallation.getCurrentInstallation().get("user"));
        assertSame(guest, HWMUser.getParseCurrentUser());
        assertTrue(home.isFinishing());
        Flow.next(home, HWMLoginActivity.class);
    }
}
