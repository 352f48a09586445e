/*
 * Static shortcuts that read strings, booleans, integers, drawables and dimensions through the
 * application context that BaseApplication stores, so callers need no Context. Every call throws a
 * NullPointerException if made before BaseApplication.onCreate has set that context.
 */
package com.zalverel.application;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.BoolRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;

public class AppResources {

	public static String getString(@StringRes int id) {
		return getResources().getString(id);
	}

	public static String getString(@StringRes int id, Object... formatArgs) {
		return getResources().getString(id, formatArgs);
	}

	public static boolean getBoolean(@BoolRes int id) {
		return getResources().getBoolean(id);
	}

	public static int getInteger(@IntegerRes int id) {
		return getResources().getInteger(id);
	}

	public static Drawable getDrawable(@DrawableRes int id) {
		return getResources().getDrawable(id);
	}

	/**
	 * Returns pixels as a float; callers that cast to int drop the fraction.
	 */
	public static float getDimension(@DimenRes int id) {
		return getResources().getDimension(id);
	}

	private static Resources getResources() {
		return BaseApplication.getContext().getResources();
	}

}
