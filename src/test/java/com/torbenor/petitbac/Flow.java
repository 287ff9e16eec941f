package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbenor.petitbac.activities.HWMLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user would: from the launcher, by tapping what the screens show. */
final class Flow {

    private Flow() {
    }

    private static final List<org.robolectric.android.controller.ActivityController<?>> CONTROLLERS = new ArrayList<>();

    /** Closes a screen that has finished, as the system would. */
    static void close(Activity activity) {
        for (org.robolectric.android.controller.ActivityController<?> controller : CONTROLLERS) {
            if (controller.get() == activity) controller.pause().stop().destroy();
        }
    }

    /** Comes back to a screen from the one it started, as the system pauses and resumes it. */
    static void backTo(Activity activity) {
        for (org.robolectric.android.controller.ActivityController<?> controller : CONTROLLERS) {
            if (controller.get() == activity) controller.pause().resume();
        }
        idle();
    }

    static void idle() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts a screen whose own timer thread keeps asking for layouts: its frames then wait for
     * their time, so the looper is run by time (runUntil) rather than until it is empty.
     */
    static <T extends Activity> T startTimed(Activity from, Class<T> type) {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        return setUp(type, nextIntent(from, type));
    }

    /** Builds the activity through its whole start and keeps its controller for close and backTo. */
    private static <T extends Activity> T setUp(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.add(controller);
        return controller.get();
    }

    /** The intent of the activity the given one started last, which must be of this type. */
    private static Intent nextIntent(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper ten milliseconds at a time until the condition holds. */
    static void runUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 10000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    static List<View> all(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static List<View> withText(View root, String text) {
        List<View> found = new ArrayList<>();
        for (View view : all(root, TextView.class)) {
            if (text.equalsIgnoreCase(((TextView) view).getText().toString()) && view.isShown()) found.add(view);
        }
        return found;
    }

    /** The list that has a row showing this text, built from the list's adapter, and the row's position. */
    private static Object[] findRow(View root, String text) {
        for (View view : all(root, android.widget.ListView.class)) {
            android.widget.ListView list = (android.widget.ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                for (View label : all(row, TextView.class)) {
                    if (text.equalsIgnoreCase(((TextView) label).getText().toString())) return new Object[]{list, i, row};
                }
            }
        }
        return null;
    }

    /** Scrolls the list that has a row showing this text so that the row is on screen; false if none has. */
    static boolean showRow(View root, String text) {
        Object[] found = findRow(root, text);
        if (found == null) return false;
        ((android.widget.ListView) found[0]).setSelection((Integer) found[1]);
        idle();
        return true;
    }

    /** Taps the row of a list that shows this text. */
    static void tapRow(View root, String text) {
        Object[] found = findRow(root, text);
        if (found == null) throw new AssertionError("no row " + text);
        android.widget.ListView list = (android.widget.ListView) found[0];
        int position = (Integer) found[1];
        list.performItemClick((View) found[2], position, list.getItemIdAtPosition(position));
        idle();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the view showing this text. */
    static void tap(Activity activity, int textId) {
        tap(root(activity), activity.getString(textId));
    }

    static void tap(View root, String text) {
        List<View> views = withText(root, text);
        assertEquals(text, 1, views.size());
        tap(views.get(0));
    }

    /** A touch on the view, or on the nearest view holding it that listens for touches or clicks. */
    static void tap(View view) {
        touch(view);
        idle();
    }

    /** A tap that runs nothing after it, for screens whose timers keep the looper busy. */
    static void touch(View view) {
        while (shadowOf(view).getOnTouchListener() == null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (shadowOf(view).getOnTouchListener() != null) {
            long now = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else {
            view.performClick();
        }
    }

    static Activity launch() {
        return launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The login screen started by this intent, as the system would. */
    static Activity launch(Intent intent) {
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        Activity login = Robolectric.buildActivity(HWMLoginActivity.class, intent).setup().get();
        idle();
        return login;
    }

    /** Starts an activity from an intent, as the system would. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        T activity = setUp(type, intent);
        idle();
        return activity;
    }

    /** Starts the activity the given one started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(type, nextIntent(from, type));
    }

    /** Another player on this device: the user logged out and the kept guest credentials gone. */
    static void switchPlayer() {
        com.parse.ParseUser.logOutInBackground(e -> { });
        RuntimeEnvironment.getApplication().getSharedPreferences("HWMSecureUserPreferences", 0).edit().clear().commit();
        idle();
    }

    /** The kept guest credentials of the player logged in here. */
    static java.util.Map<String, ?> credentials() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HWMSecureUserPreferences", 0).getAll();
    }

    /** Logs out, puts back a player's kept credentials, and logs that guest in from the launcher. */
    static <T extends Activity> T logInAgain(java.util.Map<String, ?> credentials, Class<T> home) {
        com.parse.ParseUser.logOutInBackground(e -> { });
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("HWMSecureUserPreferences", 0).edit();
        for (java.util.Map.Entry<String, ?> entry : credentials.entrySet()) editor.putString(entry.getKey(), (String) entry.getValue());
        editor.commit();
        idle();
        Activity login = launch();
        tap(login, R.string.kLoginGuest);
        runUntil(login::isFinishing);
        return next(login, home);
    }

    /** From the launcher, the guest button then the random name: a new guest on the home screen. */
    static <T extends Activity> T newGuest(Class<T> home) {
        Activity login = launch();
        tap(login, R.string.kLoginGuest);
        tap(login, R.string.kLoginRandomName);
        return next(login, home);
    }
}
