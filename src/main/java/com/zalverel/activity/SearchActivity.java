/*
 * Shows search results for one query and lets the user change it from the toolbar. The query is
 * read from the launch intent, or from saved state after recreation, and is always held in
 * stringToSearch. loadSearch builds a search-endpoint fragment from the search URL plus the query
 * and puts it in the fragment container. Later submissions from the toolbar SearchView do not
 * replace that fragment. Instead they are sent as a local "updated-search_query" broadcast. The
 * drawer menu is rebuilt from the shared Utils.menu, and the query is written back to the bundle
 * whenever state is saved.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.config.type.NavigationType;
import com.zalverel.fragment.EndpointFragmentFactory;
import com.zalverel.tools.EventsTracker;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;

import io.fabric.sdk.android.Fabric;

import zalverel.android.racingbiz.R;

public class SearchActivity extends DrawerFragmentActivity {

    // Extra that contains search string.
    static String EXTRA_SEARCH = "SEARCH";

    // String, that was inserted in the search field.
    private String stringToSearch;

    /**
     * Hidden in setupActionBar, hidden again when the search icon is clicked, and shown again when
     * the SearchView closes.
     */
    private TextView titleView;

    /**
     * This flag is not saved with instance state, so a recreated activity starts at true again and
     * skips its own startup submit.
     */
    private boolean firstRequest = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because both setup methods look up the toolbar, drawer and
        // navigation views inside it.
        setContentView(R.layout.activity_search);
        ToolbarUtils.changeStatusBarColor(this);
        // Fills the inherited navigationView field, which SearchActivity does not declare itself.
        setupNavigationView();
        setupActionBar();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // On first launch the query comes from the EXTRA_SEARCH intent extra. After recreation it
        // comes from the bundle written in onSaveInstanceState under the same key.
        if(savedInstanceState == null) {
            Intent intent = getIntent();
            stringToSearch = intent.getStringExtra(EXTRA_SEARCH);
        } else {
            stringToSearch = savedInstanceState.getString(EXTRA_SEARCH);
        }
        // Runs on every creation, including after rotation, so the query is tracked and the
        // fragment rebuilt each time.
        loadSearch(stringToSearch);
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        titleView.setVisibility(View.GONE);
        // With hamburger navigation off, the drawer is locked closed so it cannot be swiped open.
        if (!Config.instance().isHamburgerNavigationEnabled()) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            // The up arrow this enables arrives as android.R.id.home in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ToolbarUtils.setTitle(toolbar, R.string.action_search);
        ToolbarUtils.setBackgroundColor(this, toolbar);
    }

    private void setupNavigationView() {
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        Menu menu = navigationView.getMenu();
        // When a shared menu exists, the layout's own items are cleared and each shared item is
        // copied with its group, id, order, title and intent. When Utils.menu is null, the
        // layout's menu stays as it is.
        if (Utils.menu != null) {
            menu.clear();
            for (int i = 0; i < Utils.menu.size(); i++) {
                MenuItem menuItem = Utils.menu.getItem(i);
                menu.add(menuItem.getGroupId(), menuItem.getItemId(), menuItem.getOrder(), menuItem.getTitle())
                        .setIntent(menuItem.getIntent());
            }
        }
    }

    private void loadSearch(String query) {
        EventsTracker.getTracker().trackSearch(query);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces the fragment restored after a recreation, which keeps no endpoint of its own.
        transaction.replace(R.id.fragment_container, EndpointFragmentFactory.getFragment(NavigationType.SEARCH, SettingsUtils.getSearchUrl() + query));
        // A state-loss commit still goes through if the activity has already saved its state, but
        // the change may be dropped if the activity is then destroyed and restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_homepage, menu);

        // Get search view from menu.
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        // The cast requires the action_search item in menu_homepage to use a SearchView as its
        // action view.
        final SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The first submit comes from setQuery below at startup and is skipped.
                if (firstRequest) {
                    firstRequest = false;
                } else {
                    // The new text is stored so onSaveInstanceState keeps it, and it goes out in
                    // EXTRA_TEXT. Only receivers registered for this action see it, because no
                    // fragment is replaced here.
                    stringToSearch = query;
                    Intent intent = new Intent("updated-search_query");
                    intent.putExtra(Intent.EXTRA_TEXT, stringToSearch);
                    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
                }
                // Returning false lets the SearchView also run its own default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });


        // Expands the field, fills in the current query and submits it with submit=true, which
        // triggers the skipped first onQueryTextSubmit. clearFocus then leaves the field
        // unfocused.
        searchView.setIconified(false);
        searchView.setQuery(stringToSearch, true);
        searchView.clearFocus();
        // On a dark action bar text setting, the field text, hint and search and close icons are
        // turned gray.
        if(SettingsUtils.isActionBarTextDark()){
            ((EditText)searchView.findViewById(R.id.search_src_text)).setTextColor(Color.GRAY);
            ((EditText)searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.LTGRAY);
            ((ImageView)searchView.findViewById(R.id.search_button)).setColorFilter(Color.GRAY);
            ((ImageView)searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.GRAY);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
                break;
        }
        // Returns true for every item, so items other than home are consumed without any action.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The query is put in before the super call, so it reaches the bundle even if super
        // throws. Such an exception goes to the Crashlytics log only when Fabric is initialized,
        // and is always printed.
        outState.putString(EXTRA_SEARCH, stringToSearch);
        try{
            super.onSaveInstanceState(outState);
        } catch (Exception e){
            if (Fabric.isInitialized()) Crashlytics.log(e.getMessage());
            e.printStackTrace();
        }
    }
}
