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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsTheLoginControls() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HWMApplicationController);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HWMLoginActivity.class.getName(), launch.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(HWMLoginActivity.class, launch).setup().get();
        idle();
        View root = login.getWindow().getDecorView();
        assertEquals(1, findByText(root, login.getString(R.string.kLoginGuest)).size());
        assertEquals(1, findByText(root, login.getString(R.string.kLoginFacebook).toUpperCase()).size()
                + findByText(root, login.getString(R.string.kLoginFacebook)).size());
    }
}
