/*
 * Exercises SettingsActivity: the push switch and logout for a signed-in user, the tag list's
 * height helper, and the email button with no mail app. Sign-in goes through the LoginActivity
 * opened from the home drawer, using credentials the CmsServer accepts. OneSignal's subscription
 * state and sent tags are read back to check what the switch did.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.onesignal.OneSignal;
import com.zalverel.FirstLaunchTest;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** The push switch unsubscribes and resubscribes (tags sent again); logout clears the login and restarts at the splash. */
    @Test
    public void pushSwitchTogglesSubscriptionAndLogoutRestartsAtSplash() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, DrawerMenu.tap(home, "Log in")).setup().get();
        ((EditText) login.findViewById(R.id.login)).setText("reader");
        ((EditText) login.findViewById(R.id.password)).setText("racing-2020");
        login.findViewById(R.id.btn_sign_in).performClick();
        // The login screen finishes once sign-in succeeds; waiting covers the round trip to the
        // site.
        Screen.waitFor(login::isFinishing);
        assertTrue(AuthorizeFunctions.isAuthorized());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, DrawerMenu.tap(home, "Settings")).setup().get();
        Switch push = settings.findViewById(R.id.button_push_notifications);
        // A signed-in user starts with the switch on and subscribed.
        assertTrue(push.isChecked() && OneSignal.isSubscribed());
        push.performClick();
        assertFalse(OneSignal.isSubscribed());
        // The tags are captured while unsubscribed, so the next check can tell that turning push
        // back on sent them again.
        JSONObject tagsBefore = OneSignal.getSentTags();
        push.performClick();
        assertTrue(OneSignal.isSubscribed());
        // assertNotSame compares identity, so a newly sent tags object passes even if its content
        // matches the old one.
        assertNotSame(tagsBefore, OneSignal.getSentTags());

        View logout = settings.findViewById(R.id.logout_button);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        assertFalse(AuthorizeFunctions.isAuthorized());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the task before the splash starts, so back cannot return
        // to the signed-in settings screen.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();
        Intent next = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        // A signed-out user is still sent home here, since this site's default config does not
        // gate on login.
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The push tags list is made as tall as its rows also when the rows wrap their content. */
    @Test
    public void tagListIsAsTallAsWrappedRows() {
        // A bare Activity hosts a ListView built in code, so the helper is tested without any
        // site.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"Breaking news", "Tracks"}));
        // The list's own measure sums its rows and dividers when its height is at most some bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        // Two rows from simple_list_item_1 measured under an AT_MOST bound give their heights plus
        // one divider, and that total is the height the helper must set.
        list.layout(0, 0, 480, list.getMeasuredHeight());
        Utils.setListViewHeightBasedOnItems(list);
        // The helper must write the list's measured total into its layout height.
        assertEquals(list.getMeasuredHeight(), list.getLayoutParams().height);
    }

    /** With no mail app, the email button tells so instead of crashing. */
    @Test
    public void emailWithoutMailAppTellsSo() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, DrawerMenu.tap(home, "Settings")).setup().get();
        // checkActivities(true) makes startActivity throw when no activity handles the intent, so
        // the mail intent fails and the button must show email_no_app instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.email_us_button).performClick();
        assertEquals(settings.getString(R.string.email_no_app), ShadowToast.getTextOfLatestToast());
    }
}
