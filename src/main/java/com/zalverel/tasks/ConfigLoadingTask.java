/*
 * Calls CommonFunctions.getSettings on the background thread, then on the main thread reports
 * success to the callback only if Config.isLoaded is true afterward.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.zalverel.config.Config;
import com.zalverel.interfaces.AllDataLoadingCallback;
import com.zalverel.tools.CommonFunctions;

/**
 * Fetches the config and stores it. The callback, which may be null, hears only of a loaded
 * config.
 */
public class ConfigLoadingTask extends AsyncTask<Void, Void, Boolean> {

	private final AllDataLoadingCallback mCallback;

	public ConfigLoadingTask(AllDataLoadingCallback callback) {
		mCallback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		// Nothing is taken from this call; success is judged only by Config.isLoaded below, and on
		// a false result no callback method is called.
		CommonFunctions.getSettings();
		return Config.isLoaded();
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		if (loaded && mCallback != null) {
			mCallback.onLoadedSuccessfully();
		}
	}
}
