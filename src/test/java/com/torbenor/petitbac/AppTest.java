/*
 * Robolectric tests that run the app's real manifest and Application class. The first test
 * resolves the launcher intent, builds the login screen from it, and checks its buttons,
 * background colour and font by walking the view tree. The second test uses the main looper's
 * clock to tell a short pause between screens from a real trip to the background, and checks
 * notifications are cleared only after the real one.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbenor.petitbac.activities.HWMLoginActivity;
import com.torbenor.petitbac.controllers.HWMApplicationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The program's start: the launcher through the real manifest and Application class. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Walks the tree depth-first and returns every TextView whose text equals the given string
     * exactly, case included.
     */
    static List<View> findByText(View root, String text) {
        List<View> found = new ArrayList<>();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findByText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /**
     * Runs every task that is due on the main looper, so work posted during setup finishes before
     * the checks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsTheLoginControls() {
        // Confirms that the manifest's Application class is what Robolectric created.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HWMApplicationController);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent must resolve to the login activity, or the rest of the test would be
        // checking the wrong screen.
        assertEquals(HWMLoginActivity.class.getName(), launch.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(HWMLoginActivity.class, launch).setup().get();
        idle();
        View root = login.getWindow().getDecorView();
        // Exactly one view shows the guest label.
        assertEquals(1, findByText(root, login.getString(R.string.kLoginGuest)).size());
        // The Facebook button may show its label in upper case or as written, so the two counts
        // are added and exactly one match is expected.
        assertEquals(1, findByText(root, login.getString(R.string.kLoginFacebook).toUpperCase()).size()
                + findByText(root, login.getString(R.string.kLoginFacebook)).size());

        // The layout's root takes its colour, and the guest button its font from the assets.
        View layoutRoot = login.findViewById(R.id.mainRelativeLoginLayout);
        // The cast assumes the root's background is a plain ColorDrawable.
        assertEquals(login.getColor(R.color.HWMMainColor), ((android.graphics.drawable.ColorDrawable) layoutRoot.getBackground()).getColor());
        TextView guest = (TextView) findByText(root, login.getString(R.string.kLoginGuest)).get(0);
        assertNotNull(guest.getTypeface());
        // The findViewById result must exist and be a LinearLayout, or instanceof is false.
        assertTrue(login.findViewById(R.id.mainLoginLayout) instanceof android.widget.LinearLayout);
    }

    @Test
    public void backFromTheBackgroundClearsNotificationsOnce() {
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        ActivityController<com.torbenor.petitbac.activities.HWMFaqActivity> faq =
                Robolectric.buildActivity(com.torbenor.petitbac.activities.HWMFaqActivity.class).setup();
        HWMApplicationController application = (HWMApplicationController) RuntimeEnvironment.getApplication();
        // One posted notification, which only a real return from the background should clear.
        notifications.notify(1, new android.app.Notification());

        // Moving between the app's own screens is quicker than the transition timer.
        faq.pause();
        // One second of looper time passes, too short to count as leaving the app.
        Flow.wait(1);
        faq.resume();
        // The notification is still there after the short pause.
        assertEquals(1, shadowOf(notifications).size());

        faq.pause();
        // Three seconds is long enough for the application to mark itself as in the background.
        Flow.wait(3);
        assertTrue(application.wasInBackground);
        faq.resume();
        // Resuming after a real background trip cleared the notification and reset the flag.
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(!application.wasInBackground);
    }
}
