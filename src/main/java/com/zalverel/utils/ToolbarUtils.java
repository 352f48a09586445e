package com.zalverel.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zalverel.application.AppResources;
import com.zalverel.config.InterfaceSettings;

import zalverel.android.racingbiz.R;

public class ToolbarUtils {

    /**
     * An empty logo setting leaves the toolbar without a logo. A path starting with "/" is made
     * absolute, so "/logo.png" becomes the root URL + "/logo.png".
     */
    public static void setupActionBar(Toolbar toolbar, RequestManager glideImageManager) {
        String logoUrl = InterfaceSettings.instance().getLogo();
        if (logoUrl.length() > 0) {
            if ( logoUrl.startsWith("/")) {
                logoUrl = SettingsUtils.getRootUrl() + logoUrl;
            }

            // The logo view is looked up from the toolbar's root view, not the toolbar itself.
            // Layouts without it are skipped.
            ImageView logoImageView = (ImageView) toolbar.getRootView().findViewById(R.id.actionbar_logo);
            if (logoImageView != null) {
                glideImageManager.load(logoUrl).fitCenter().into(logoImageView);
            }
        }
    }

    public static void setTitle(final Toolbar toolbar, String title) {
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
            // Without an explicit color, the title uses the configured background text color.
            toolbarTitle.setTextColor(SettingsUtils.getBackgroundTextColor());
        }
    }

    public static void setTitle(final Toolbar toolbar, String title, Integer textColor) {
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
            toolbarTitle.setTextColor(textColor);
        }
    }

    public static void setTitle(final Toolbar toolbar, @StringRes int stringRes) {
        setTitle(toolbar, AppResources.getString(stringRes));
    }

    public static void setTitle(final Toolbar toolbar, @StringRes int stringRes, int textColor) {
        setTitle(toolbar, AppResources.getString(stringRes), textColor);
    }

    public static void setBackgroundColor(AppCompatActivity activity, Toolbar toolbar) {
        int color = getBackgroundColor();
        // 0 means no background color is configured, and the theme color stays. A parsed fully
        // transparent color is also 0 and is skipped the same way.
        if (color != 0) {
            toolbar.setBackgroundColor(color);
        }

        // With dark action bar text, the up indicator is tinted gray so it stays visible on a
        // light background.
        if (SettingsUtils.isActionBarTextDark() && activity != null &&
                activity.getDrawerToggleDelegate() != null) {
            Drawable actionModeDrawable = DrawableCompat.wrap(activity.getDrawerToggleDelegate().getThemeUpIndicator().mutate());
            DrawableCompat.setTint(actionModeDrawable, Color.GRAY);
            toolbar.setNavigationIcon(actionModeDrawable);
        }
    }

    public static int getBackgroundColor() {
        String backgroundColor = InterfaceSettings.instance().getBackgroundColor();
        // An empty setting returns 0 (no color). A value that cannot be parsed returns black.
        if (backgroundColor.length() != 0 ) {
            return Utils.safeParseColor(backgroundColor, Color.BLACK);
        }
        return 0;
    }

    public static void changeStatusBarColor(Activity activity, String color) {
        // Status bar coloring needs API 21. On older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int parsedColor = Utils.safeParseColor(color, Color.WHITE);

            Window window = activity.getWindow();
            // Translucent status must be cleared and system bar backgrounds enabled, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(parsedColor);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, a light status bar color gets dark status icons, and a dark
                // one clears that flag again. setSystemUiVisibility replaces the decor view's other
                // UI visibility flags.
                if (!SettingsUtils.isColorDark(parsedColor)) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                            & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }
    public static void changeStatusBarColor(Activity activity) {
        final String color = InterfaceSettings.instance().getBackgroundColor();
        changeStatusBarColor(activity, color);
    }
}
