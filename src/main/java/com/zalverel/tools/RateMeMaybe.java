/*
 * Keeps three values in AppPreferences: a never-again flag, the first time run was called and the
 * time of the last prompt. run checks them in that order and records the prompt time before the
 * dialog is built, so closing the dialog in any way, Later included, postpones the next prompt by
 * a full interval. The positive and negative buttons set the never-again flag, and the positive
 * one then opens the store page.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zalverel.application.AppPreferences;
import com.zalverel.config.Config;

import java.util.concurrent.TimeUnit;

import zalverel.android.racingbiz.R;

/**
 * The "rate this app" prompt. It is due once the configured number of days has passed since the
 * app first asked whether it was due, and again that many days after each "Later". "Rate it" and
 * "No, thanks" end the prompting for good.
 */
public class RateMeMaybe {
    private static final String FIRST_SEEN_KEY = "rate_me_first_seen";
    private static final String LAST_PROMPT_KEY = "rate_me_last_prompt";
    private static final String DONT_SHOW_AGAIN_KEY = "rate_me_dont_show_again";

    private final Activity mActivity;

    private RateMeMaybe(Activity activity) {
        mActivity = activity;
    }

    public static RateMeMaybe create(Activity activity) {
        return new RateMeMaybe(activity);
    }

    /**
     * Shows the prompt if it is due.
     */
    public void run() {
        if (AppPreferences.getValue(DONT_SHOW_AGAIN_KEY, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long firstSeen = AppPreferences.getValue(FIRST_SEEN_KEY, 0L);
        // 0 marks an unset first-seen time, so the first call only starts the clock and, with a
        // positive interval, returns without a prompt.
        if (firstSeen == 0L) {
            firstSeen = now;
            AppPreferences.putValue(FIRST_SEEN_KEY, firstSeen);
        }
        // Before any prompt the last-prompt time defaults to the first-seen time, so the first
        // wait is also counted from first use.
        long since = AppPreferences.getValue(LAST_PROMPT_KEY, firstSeen);
        long interval = TimeUnit.DAYS.toMillis(Config.instance().getRatingPromptDaysInterval());
        // Example: with a 7-day setting the interval is 604800000 ms; first use on day 0 stores
        // the time, a call on day 6 returns here, and a call on day 7 prompts and restarts the
        // wait. A setting of 0 or less prompts on every run unless the clock has moved back.
        if (now - since < interval) {
            return;
        }
        AppPreferences.putValue(LAST_PROMPT_KEY, now);
        showDialog();
    }

    private void showDialog() {
        String appName = mActivity.getString(R.string.app_name);
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.rate_me_title, appName))
                .setMessage(mActivity.getString(R.string.rate_me_message, appName))
                .setPositiveButton(R.string.rate_me_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the store is opened, so prompting ends even
                        // when no store app can take the link.
                        AppPreferences.putValue(DONT_SHOW_AGAIN_KEY, true);
                        openStore();
                    }
                })
                .setNeutralButton(R.string.rate_me_later, null)
                .setNegativeButton(R.string.rate_me_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.putValue(DONT_SHOW_AGAIN_KEY, true);
                    }
                })
                .show();
    }

    /**
     * The app's store page, as Settings' "rate" row opens it.
     */
    private void openStore() {
        try {
            // Without an app for the market scheme, startActivity throws
            // ActivityNotFoundException, which is turned into a short toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName()));
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, mActivity.getString(R.string.rate_me_no_play_store), Toast.LENGTH_SHORT).show();
        }
    }
}
