/*
 * Reads a navigation type, an endpoint and a title from the launching intent. It builds a
 * NativeFragment from the type and endpoint and adds it to the fragment container in onCreate. The
 * toolbar shows an up arrow with its built-in title hidden, and a custom title is set only when
 * the show_page_titles flag allows it. Both back and up close the activity, but only back plays
 * the left-to-right exit animation.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zalverel.application.AppResources;
import com.zalverel.config.type.NavigationType;
import com.zalverel.fragment.NativeFragment;
import com.zalverel.utils.ToolbarUtils;

import zalverel.android.racingbiz.R;

public class NativeActivity extends BaseFragmentActivity {

    /**
     * Unlike the other two keys, this one has package visibility, so only code in this package can
     * refer to the constant.
     */
    static String EXTRA_TYPE = "EXTRA_TYPE";
    public static String EXTRA_TITLE = "EXTRA_TITLE";
    public static String EXTRA_ENDPOINT = "EXTRA_ENDPOINT";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed() so it replaces the default exit transition of the
        // finishing activity.
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // Only the up arrow has an action, yet true is returned for every item, so this activity
        // treats every menu selection as handled.
        switch (mi.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must supply R.id.toolbar and R.id.fragment_container, which are looked up
        // below.
        setContentView(R.layout.activity_type_link);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String endpoint = getIntent().getStringExtra(EXTRA_ENDPOINT);

        setupActionBar(title);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        NativeFragment fragment =
                new NativeFragment.Builder()
                        .setType(NavigationType.fromString(type))
                        .setEndpoint(endpoint)
                        .build();
        transaction.add(R.id.fragment_container, fragment);
        // commit() is asynchronous, so the fragment is attached after onCreate returns and not at
        // this line.
        transaction.commit();
    }

    private void setupActionBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // The default title is hidden so that ToolbarUtils.setTitle is the only thing that
            // puts text on the toolbar.
            ab.setDisplayShowTitleEnabled(false);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);
        // A title appears only if the resource flag is true and the EXTRA_TITLE extra was present;
        // otherwise the toolbar stays untitled.
        if (AppResources.getBoolean(R.bool.show_page_titles) && title != null) ToolbarUtils.setTitle(toolbar, title);

    }
}
