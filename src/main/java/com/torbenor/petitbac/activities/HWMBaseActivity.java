/*
 * Locks the screen to portrait, gives the framework a locale-adjusted context, and uses the
 * application controller to notice returns from the background. Each pause starts the controller's
 * transition timer and each resume stops it. A resume that finds the controller's wasInBackground
 * flag set first calls onBecomeActive, which removes pending notifications.
 */
package com.torbenor.petitbac.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.torbenor.petitbac.controllers.HWMApplicationController;
import com.torbenor.petitbac.interfaces.HWMIBaseActivity;
import com.torbenor.petitbac.managers.HWMNotificationManager;
import com.torbenor.petitbac.utility.HWMLocaleManager;

public class HWMBaseActivity extends Activity implements HWMIBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is the portrait value for the requested orientation.
        setRequestedOrientation(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HWMApplicationController applicationController = (HWMApplicationController) getApplication();
        if (applicationController != null) {
            // The flag is read before the timer is stopped, so it reflects the state left behind
            // by the preceding pause.
            if (applicationController.wasInBackground) {
                onBecomeActive();
            }
            applicationController.stopActivityTransitionTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        HWMApplicationController applicationController = (HWMApplicationController) getApplication();
        if (applicationController != null) {
            applicationController.startActivityTransitionTimer();
        }
    }

    @Override
    public void onBecomeActive() {
        Log.d("HWMBaseActivity", "On resume from background");
        HWMNotificationManager.getInstance().removeNotifications(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The framework gets the context returned by HWMLocaleManager.setLocale instead of the raw
        // base, so resources loaded by this activity go through it.
        super.attachBaseContext(HWMLocaleManager.setLocale(base));
    }
}
