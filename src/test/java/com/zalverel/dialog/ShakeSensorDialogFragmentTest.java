/*
 * Drives the demo-mode prompt that a shake opens on the home screen. A faked accelerometer reading
 * makes the ShakeSensorDialog appear. A site URL is typed into the focused field and OK is
 * pressed. The app then asks that site, kills its process, sends the user home and schedules an
 * alarm to relaunch. The first test plays the new process by clearing static state and building
 * the splash from the alarm's intent, then checks that the second site's config is shown. The
 * second test holds AsyncTask work back to show that the site is not asked on the main thread.
 */
package com.zalverel.dialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalverel.FirstLaunchTest;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cms.CmsServer;
import cms.Screen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeSensorDialogFragmentTest {

    /**
     * The second site, created only by the first test; that is why teardown closes it only when it
     * is set.
     */
    private CmsServer other;

    @After
    public void stopSites() {
        CmsServer.stop();
        if (other != null) {
            other.close();
        }
    }

    /**
     * The app as built (its root_url, no preview launch), shake, enter a second site's URL,
     * OK: after the restart the app reads that site's config.
     */
    @Test
    public void demoModeRestartsOnTheEnteredSite() throws Exception {
        // The default port is used because launch(null) passes no site URL, and the app then
        // reaches the site at its built-in address.
        CmsServer.start(CmsServer.DEFAULT_PORT, null);
        other = CmsServer.create(0, null);
        JsonObject otherTab = other.data().getAsJsonObject("config").getAsJsonArray("horizontal_navigation").get(0).getAsJsonObject();
        // Renaming the second site's first tab gives a label that only that site's home screen can
        // show.
        otherTab.addProperty("label", "Other latest");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        HomepageActivity home = FirstLaunchTest.launch(null);

        // The reading has a magnitude of √(20² + 20²) ≈ 28.3 m/s², about 2.9 times gravity.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20f, 20f, 0f}).build());
        DialogFragment dialog = Screen.waitFor(() -> (DialogFragment) home.getFragmentManager().findFragmentByTag("ShakeSensorDialog"));
        AlertDialog prompt = (AlertDialog) dialog.getDialog();
        // Polled until the prompt's field has focus, and the focused view is taken as the address
        // field.
        EditText address = Screen.waitFor(() -> (EditText) prompt.getWindow().getDecorView().findFocus());
        address.setText(other.rootUrl());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The restart kills the current process. ShadowProcess records this instead of ending the
        // JVM.
        Screen.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Lets the old screens' delayed work run out before the relaunch, so it does not act on
        // the new screens.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the old screens' queued work ends with their process

        // The new process: no static cache survives, and the alarm starts the launcher activity.
        FirstLaunchTest.forgetCachedConfig();
        Utils.restartedRegistered = false;
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Takes the intent saved in the PendingIntent of the next scheduled alarm. Building the
        // splash from it plays the alarm firing.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, relaunch).setup().get();
        Intent next = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        HomepageActivity second = Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
        // The texts are joined with "|", so a failure message shows everything that was on screen.
        String shown = String.join("|", Screen.texts(second.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("Other latest"));
    }

    /** OK closes the prompt at once; the entered site is asked off the main thread, then the app restarts. */
    @Test
    public void okAsksTheSiteOffTheMainThread() throws Exception {
        CmsServer.start(0, null);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20f, 20f, 0f}).build());
        DialogFragment dialog = Screen.waitFor(() -> (DialogFragment) home.getFragmentManager().findFragmentByTag("ShakeSensorDialog"));
        AlertDialog prompt = (AlertDialog) dialog.getDialog();
        EditText address = Screen.waitFor(() -> (EditText) prompt.getWindow().getDecorView().findFocus());
        address.setText(CmsServer.getRootUrl());
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected in the list instead of run, so the click's main-thread work
        // can be checked on its own.
        ShadowPausedAsyncTask.overrideExecutor(background::add); // held until the click is handled
        try {
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // With background work held, no kill after idling shows the click did not ask the site
            // on the main thread.
            shadowOf(getMainLooper()).idle();
            assertFalse(ShadowProcess.wasKilled(Process.myPid())); // the click did not ask the site itself
            // Running the held tasks lets the request to the site and the restart go ahead.
            background.forEach(Runnable::run);
            Screen.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            // Reset in finally, so a later test starts as a fresh process even if this one fails.
            Utils.restartedRegistered = false; // as in a new process
        }
    }
}
