/*
 * Downloads files through the system DownloadManager and shows a toast in the current activity
 * when a download finishes or fails. The first downloadImage call gets the system service and
 * registers the completion receiver on the application context, exactly once, since later calls
 * find the manager already set. setCurrentActivity must be called before downloading and must
 * still hold an activity when completion arrives, because both the request destination and the
 * toasts use it.
 */
package com.zalverel.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.zalverel.application.BaseApplication;

import zalverel.android.racingbiz.R;

public class ZalverelDownloadManager {
    @SuppressLint("StaticFieldLeak")
    private static ZalverelDownloadManager zalverelDownloadManager;
    private DownloadManager downloadManager;
    private Activity mCurrentActivity;

    public static ZalverelDownloadManager getDownloadManager() {
        if(zalverelDownloadManager == null) {
            zalverelDownloadManager = new ZalverelDownloadManager();
        }
        return zalverelDownloadManager;
    }

    private void startDownloadManager() {
        this.downloadManager = (DownloadManager) BaseApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        BaseApplication.getContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            // If the broadcast carries no id, 0 is queried, which normally matches no row, so no
            // toast appears.
            query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // Only successful and failed statuses produce a toast; any other status is
                // ignored.
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    Toast.makeText(mCurrentActivity, mCurrentActivity.getString(R.string.downloaded_simple), Toast.LENGTH_LONG).show();
                } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                    Toast.makeText(mCurrentActivity, mCurrentActivity.getString(R.string.not_downloaded), Toast.LENGTH_LONG).show();
                }
            }
            // Runs whether or not a row was found, so the cursor is released on both paths.
            c.close();
        }
    };

    public void downloadImage(String url) {
        // Registration happens only here, so the receiver is registered once per instance.
        if (downloadManager == null) {
            startDownloadManager();
        }
        Uri uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.allowScanningByMediaScanner();
        // The file name is the URL's last path segment; for example, a path ending in
        // "/images/photo.jpg" saves as "photo.jpg" in the activity's external Downloads folder.
        request.setDestinationInExternalFilesDir(mCurrentActivity, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // The download runs in the background; the result arrives later through downloadReceiver.
        downloadManager.enqueue(request);
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }
}
