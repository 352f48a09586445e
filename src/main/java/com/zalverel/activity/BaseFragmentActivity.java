/*
 * Base activity that applies shared window settings and connects each visible screen to app-wide
 * helpers. On resume it hands itself to the shake listener and the download manager and starts
 * shake detection, and it stops detection on pause. It also relays a file chooser result to a web
 * file-path callback, which a caller registers beforehand with setFilePathCallback.
 */
package com.zalverel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.zalverel.config.Config;
import com.zalverel.listener.ShakeSensorListener;
import com.zalverel.tools.ZalverelDownloadManager;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;

@SuppressLint("Registered")
public class BaseFragmentActivity extends AppCompatActivity {
    private ValueCallback<Uri[]> mFilePathCallback;

    @Override
    protected void onResume() {
        super.onResume();
        ShakeSensorListener.setActivity(this);
        ShakeSensorListener.startShakeListener();
        ZalverelDownloadManager.getDownloadManager().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeSensorListener.stopShakeListner();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // An exception from the superclass is printed, and creation continues with the
        // configuration steps below.
        try {
            super.onCreate(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The portrait lock, the right-to-left layout and the status bar color are applied only
        // once the configuration is loaded.
        if (Config.isLoaded()) {
            if (Config.instance().isLockOrientation()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (Config.instance().isRtlEnabled()) {
                ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);
            }
            ShakeSensorListener.setActivity(this);
            int backgroundColor = ToolbarUtils.getBackgroundColor();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // The status bar takes a darkened shade of the toolbar background. This needs the
                // system-bar-background flag set and translucency cleared first.
                getWindow().setStatusBarColor(Utils.getDarkenColor(backgroundColor));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Below Lollipop the result is neither delivered to the callback nor passed to the
        // superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // request code 1 is the file chooser
            if (requestCode != 1 || null == mFilePathCallback) {
                super.onActivityResult(requestCode, resultCode, intent);
            } else {
                // A cancelled pick, or a result without a data URI, reaches the callback as null.
                Uri[] uris = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            uris = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                mFilePathCallback.onReceiveValue(uris);
                // Cleared so each registered callback receives exactly one value.
                mFilePathCallback = null;
            }
        }
    }

    /**
     * Must be called before the chooser is launched with request code 1; otherwise the result goes
     * to the superclass.
     */
    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        mFilePathCallback = filePathCallback;
    }
}
