/*
 * Hosts one endpoint fragment in a toolbar screen, chosen from the navigation type and URL passed
 * as intent extras. onCreate reads the extras, styles the toolbar and adds the fragment from
 * EndpointFragmentFactory. When PianoClient is enabled, it also listens for the local
 * "updated-oauth-state" broadcast, which closes the screen; onDestroy unregisters that receiver.
 */
package com.zalverel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zalverel.application.AppResources;
import com.zalverel.config.type.NavigationType;
import com.zalverel.fragment.EndpointFragmentFactory;
import com.zalverel.tools.PianoClient;
import com.zalverel.utils.ToolbarUtils;

import zalverel.android.racingbiz.R;

public class WebActivity extends BaseFragmentActivity {
    /**
     * Keys for the launch intent: the title defaults to empty and the type to LINK when absent.
     */
    public static String EXTRA_URL = "EXTRA_URL";
    public static String EXTRA_TITLE = "EXTRA_TITLE";
    public static String EXTRA_TYPE = "EXTRA_TYPE";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_link);

        String title = getIntent().hasExtra(EXTRA_TITLE) ? getIntent().getStringExtra(EXTRA_TITLE) : "";
        String type = getIntent().hasExtra(EXTRA_TYPE) ? getIntent().getStringExtra(EXTRA_TYPE) : NavigationType.LINK.toString();
        // The URL has no default and is null when the extra is missing; it goes to the factory as
        // is.
        String url = getIntent().getStringExtra(EXTRA_URL);

        setupActionBar(title);
        ToolbarUtils.changeStatusBarColor(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container,
                EndpointFragmentFactory.getFragment(NavigationType.fromString(type), url));
        fragmentTransaction.commit();

        if (PianoClient.isEnabled()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(updatingOAuthState,
                    new IntentFilter("updated-oauth-state"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatingOAuthState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no selection reaches the superclass; only home triggers
        // the back behavior and its animation.
        return true;
    }

    private void setupActionBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        ToolbarUtils.setBackgroundColor(this, toolbar);

        // The title is shown only when the show_page_titles resource flag is set and the title is
        // non-null; the empty default title still passes this check.
        if (AppResources.getBoolean(R.bool.show_page_titles) && title != null) {
            ToolbarUtils.setTitle(toolbar, title);
        }
    }

    /**
     * Any broadcast on the registered action ends the screen with the same slide-out animation as
     * the back key.
     */
    private final BroadcastReceiver updatingOAuthState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
        }
    };
}
