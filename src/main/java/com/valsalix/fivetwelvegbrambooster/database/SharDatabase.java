package com.valsalix.fivetwelvegbrambooster.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences store. The remove-ads flag is a purchase state that the app only
 * reads.
 */
public class SharDatabase 
{
	public static final String PREFS_NAME = "SharDatabase";
	public static final String KEY_AD_REMOVED = "isAdRemoved";

	private static SharedPreferences preferences;

	public static void openDataBase(Context context)
	{
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isAdRemoved()
	{
		return preferences.getBoolean(KEY_AD_REMOVED, false);
	}
}
