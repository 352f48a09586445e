/*
 * Base activity for screens with a navigation drawer, which rebuilds the drawer menu from the
 * configured hamburger navigation entries. Each entry type becomes a menu item that either carries
 * an intent to a web, native, article, login or settings screen, or runs a click action for links
 * and the home screen. After building, the items are copied into the shared Utils.menu. Subclasses
 * must assign navigationView before setupNavigationDrawer runs, and drawerLayout for the
 * home-screen action.
 */
package com.zalverel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;

import com.zalverel.config.Config;
import com.zalverel.config.PostSettings;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.OpeningMethod;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ShareUtils;
import com.zalverel.utils.Utils;

@SuppressLint("Registered")
public class DrawerFragmentActivity extends BaseFragmentActivity {
    protected NavigationView navigationView;
    DrawerLayout drawerLayout;
    /**
     * State sets are matched in order: selected gives red, focused and pressed together gives
     * blue, and the empty set matches anything else with gray. For example, an item that is only
     * pressed falls through to gray.
     */
    private final int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, new int[]{}};
    private final int[] colors = new int[]{Color.RED, Color.BLUE, Color.GRAY};

    @Override
    protected void onPause() {
        super.onPause();
        // Closing here and on a new intent keeps the drawer from staying open when the user
        // returns to the screen.
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    @SuppressLint("RestrictedApi")
    void setupNavigationDrawer() {
        Menu menu = navigationView.getMenu();
        // Clearing first makes repeated calls replace the items instead of appending duplicates.
        menu.clear();
        navigationView.setItemTextColor(new ColorStateList(states, colors));
        navigationView.setItemIconTintList(new ColorStateList(states, colors));

        for (Navigation btn : Config.instance().getHamburgerNavigation()) {
            switch (btn.getType()) {
                case FAVORITES: {
                    // With web post lists, favorites open as a page at the favorites URL from the
                    // database helpers. Otherwise the native list screen is used, with no endpoint
                    // extra.
                    if (PostSettings.instance().getType() == ListType.WEB) {
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra(WebActivity.EXTRA_TITLE, btn.getLabel());
                        intent.putExtra(WebActivity.EXTRA_TYPE, btn.getType().toString());
                        intent.putExtra(WebActivity.EXTRA_URL, DatabaseFunctions.getFavoritesUrl(this));
                        addMenuItem(menu, btn.getLabel()).setIntent(intent);
                    } else {
                        Intent intent = new Intent(this, NativeActivity.class);
                        intent.putExtra(NativeActivity.EXTRA_TITLE, btn.getLabel());
                        intent.putExtra(NativeActivity.EXTRA_TYPE, btn.getType().toString());
                        addMenuItem(menu, btn.getLabel()).setIntent(intent);
                    }
                }
                break;
                case PAGE: {
                    // The entry id is appended directly to the configured page URL, with no
                    // separator added.
                    String url = SettingsUtils.getPageUrl() + btn.getId();
                    Intent intent = new Intent(DrawerFragmentActivity.this, WebActivity.class);
                    intent.putExtra(WebActivity.EXTRA_TITLE, btn.getLabel());
                    intent.putExtra(WebActivity.EXTRA_URL, url);
                    addMenuItem(menu, btn.getLabel()).setIntent(intent);
                }
                break;
                case CATEGORY: {
                    if (PostSettings.instance().getType() == ListType.WEB) {
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra(WebActivity.EXTRA_TITLE, btn.getLabel());
                        intent.putExtra(WebActivity.EXTRA_TYPE, btn.getType().toString());
                        intent.putExtra(WebActivity.EXTRA_URL, btn.getEndpointUrl());
                        addMenuItem(menu, btn.getLabel()).setIntent(intent);
                    } else {
                        Intent intent = new Intent(this, NativeActivity.class);
                        intent.putExtra(NativeActivity.EXTRA_TITLE, btn.getLabel());
                        intent.putExtra(NativeActivity.EXTRA_TYPE, btn.getType().toString());
                        intent.putExtra(NativeActivity.EXTRA_ENDPOINT, btn.getEndpointUrl());
                        addMenuItem(menu, btn.getLabel()).setIntent(intent);
                    }
                }
                break;
                case POST: {
                    // Opens the single article whose id comes from the entry.
                    Intent intent = new Intent(this, ArticleActivity.class);
                    intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, btn.getId());
                    addMenuItem(menu, btn.getLabel()).setIntent(intent);
                }
                break;
                case LINK: {
                    final String link = btn.getLink();
                    final String label = btn.getLabel();
                    final OpeningMethod method = btn.getOpeningMethod();
                    addMenuItem(menu, btn.getLabel()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // NATIVE opens the in-app browser with the entry label as title,
                            // INTERNAL opens a custom tab, and EXTERNAL goes through
                            // openInBrowser. The click counts as handled whichever method is set.
                            switch (method) {
                                case NATIVE:
                                    LinkUtil.openInNativeBrowser(DrawerFragmentActivity.this.getBaseContext(), link, label);
                                    break;
                                case INTERNAL:
                                    LinkUtil.openInCustomTab(DrawerFragmentActivity.this.getBaseContext(), link);
                                    break;
                                case EXTERNAL:
                                    LinkUtil.openInBrowser(DrawerFragmentActivity.this.getBaseContext(), link);
                                    break;
                            }
                            return true;
                        }
                    });
                    break;
                }
                case LOGIN: {
                    // The login item is added only while the user is neither subscribed nor
                    // authorized, so the menu must be rebuilt to reflect a change in either state.
                    if (!(AuthorizeFunctions.isSubscribed() || AuthorizeFunctions.isAuthorized())) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        // CAN_BACK lets the user close the login screen instead of exiting the
                        // app.
                        intent.putExtra(BaseLoginActivity.EXTRA_CAN_BACK, true);
                        addMenuItem(menu, btn.getLabel()).setIntent(intent);
                    }
                    break;
                }
                case SETTINGS: {
                    Intent intent = new Intent(this, SettingsActivity.class);
                    addMenuItem(menu, btn.getLabel()).setIntent(intent);
                }
                break;
                case HOMESCREEN: {
                    addMenuItem(menu, btn.getLabel()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Sent through LocalBroadcastManager under the action
                            // click_home_screen, so only receivers registered with it in this
                            // process hear it. drawerLayout must be set by then.
                            Intent i = new Intent("click_home_screen");
                            LocalBroadcastManager.getInstance(DrawerFragmentActivity.this.getBaseContext()).sendBroadcast(i);
                            drawerLayout.closeDrawers();
                            return true;
                        }
                    });
                    break;
                }
            }
        }
        // The copy keeps only group, id, order, title and intent. Click listeners are not copied,
        // so LINK and HOMESCREEN entries in Utils.menu carry no action.
        Utils.menu = new MenuBuilder(this);
        Utils.menu.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Utils.menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle()).setIntent(item.getIntent());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // request code 1 asks for storage access to share the feature image
        if (requestCode == ShareUtils.REQUEST_EXTERNAL_STORAGE) {
            // An empty result array means the request was interrupted, so sharing runs only when
            // the first permission is granted. The image URL comes from this activity's launching
            // intent.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ShareUtils.shareFeatureImage(this, getIntent().getStringExtra(ShareUtils.EXTRA_IMAGE_URL));
            }
        }
    }

    private static MenuItem addMenuItem(Menu menu, String label) {
        // Every item gets group 0, id 0 and order 1, so items cannot be told apart by id.
        return menu.add(0, 0, 1, label);
    }
}
