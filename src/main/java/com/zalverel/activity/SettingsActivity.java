/*
 * Shows the settings screen by hosting SettingsFragment in the container, inside the same drawer
 * and toolbar frame used by the other screens. The orientation lock is applied before the layout
 * is set. The fragment is added only on first creation, and after recreation the fragment manager
 * restores it. The drawer menu is copied from the shared Utils.menu, and the toolbar title uses
 * the configured title color.
 */
package com.zalverel.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.zalverel.config.AppSettings;
import com.zalverel.config.Config;
import com.zalverel.fragment.SettingsFragment;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;

import zalverel.android.racingbiz.R;

public class SettingsActivity extends AppCompatActivity {

    protected NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the first layout pass already runs in portrait.
        if (Config.instance().isLockOrientation()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_settings);
        // commitNow applies the replace at once, so the fragment is attached before the rest of
        // onCreate runs.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SettingsFragment.newInstance())
                    .commitNow();
        }
        // With hamburger navigation off, the drawer is locked closed and cannot be swiped open.
        if (!Config.instance().isHamburgerNavigationEnabled()) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        navigationView = (NavigationView) findViewById(R.id.navigationView);

        Menu menu = navigationView.getMenu();
        // Same copy as the search screen: each shared item keeps its group, id, order, title and
        // intent. A null Utils.menu leaves the layout's menu in place.
        if (Utils.menu != null) {
            menu.clear();
            for (int i = 0; i < Utils.menu.size(); i++) {
                MenuItem menuItem = Utils.menu.getItem(i);
                menu.add(menuItem.getGroupId(), menuItem.getItemId(), menuItem.getOrder(), menuItem.getTitle())
                        .setIntent(menuItem.getIntent());
            }
        }

        // Color.BLACK is passed as the fallback color for parsing the configured title color.
        int defTextColor = Utils.safeParseColor(AppSettings.instance().getTitleColor(), Color.BLACK);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ToolbarUtils.setTitle(toolbar, R.string.action_settings, defTextColor);
        ToolbarUtils.setBackgroundColor(this, toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Every item is reported as handled, so nothing falls through to the super implementation.
        return true;
    }

}
