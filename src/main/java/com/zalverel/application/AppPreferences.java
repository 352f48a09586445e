/*
 * Wraps one private SharedPreferences file behind getValue and putValue overloads, one per stored
 * type. Every call looks the file up again through BaseApplication's context, and every write is
 * its own edit, so two puts are two separate disk writes.
 */
package com.zalverel.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalverel.tools.Constants;

import java.util.HashSet;
import java.util.Set;

/**
 * Static key-value store over the app's SharedPreferences. Writes use commit(), so a value is on
 * disk when the call returns; some callers end the process right after writing.
 */
public class AppPreferences {

	/**
	 * Android returns the same SharedPreferences object for the same name, so this lookup is cheap
	 * and reads see earlier writes.
	 */
	private static SharedPreferences getPreferences() {
		return BaseApplication.getContext().getSharedPreferences(Constants.ZALVEREL_PREFERENCES, Context.MODE_PRIVATE);
	}

	public static String getValue(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	/**
	 * The overload is picked by the default's static type, and reading a key as a different type
	 * than it was stored with throws ClassCastException; for example, an int stored under a key
	 * and then read with a default of 0L fails.
	 */
	public static boolean getValue(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static int getValue(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static long getValue(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	/**
	 * Returns a copy: callers change the set and put it back.
	 */
	public static Set<String> getValue(String key, Set<String> defValue) {
		Set<String> value = getPreferences().getStringSet(key, defValue);
		// When the key is absent, a null default is returned as null.
		return value == null ? null : new HashSet<>(value);
	}

	public static void putValue(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static void putValue(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static void putValue(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static void putValue(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	public static void putValue(String key, Set<String> value) {
		// SharedPreferences keeps the given set, so it must not be changed afterwards; a copy from
		// getValue is fine to pass.
		getPreferences().edit().putStringSet(key, value).commit();
	}

	public static void clearSharedPreferences() {
		// Removes every key in the file, including keys other code wrote.
		getPreferences().edit().clear().commit();
	}
}
