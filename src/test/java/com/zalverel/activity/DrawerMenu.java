/*
 * Test helper that taps a drawer item by label through the NavigationView's menu and returns the
 * activity the tap starts, read from the application's queue of started activities. It drains that
 * queue first, so older starts cannot be mistaken for the tap's. The label must match an item
 * title exactly, or an AssertionError is thrown.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.robolectric.Shadows.shadowOf;

/** Taps a drawer item of a screen by its label, as the drawer does, and returns the screen it starts. */
public final class DrawerMenu {

    private DrawerMenu() {
    }

    public static Intent tap(Activity screen, String label) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The body is empty because each call removes one queued intent, so the loop runs until
        // none is left.
        while (app.getNextStartedActivity() != null) {
            // drop screens started before the tap
        }
        Menu menu = ((NavigationView) screen.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares with the CharSequence title without converting it.
            if (label.contentEquals(menu.getItem(i).getTitle())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                // The start may lag the action, so the queue is polled.
                return Screen.waitFor(app::getNextStartedActivity);
            }
        }
        throw new AssertionError("no drawer item " + label);
    }
}
