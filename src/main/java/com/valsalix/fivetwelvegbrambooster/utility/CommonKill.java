package com.valsalix.fivetwelvegbrambooster.utility;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class CommonKill 
{
	private static Context context;

	/** Hands over the context that ClearAllCache reaches the package manager through. */
	public static void init(Context ctx)
	{
		context = ctx.getApplicationContext();
	}

	/**
	 * Asks the system to free more storage than the device has, so that it clears the cache of
	 * every installed app.
	 */
	public static void ClearAllCache()
	{
		PackageManager packageManager = context.getPackageManager();
		try
		{
			// freeStorageAndNotify is a hidden API, so it is called through reflection
			Method freeStorageAndNotify = packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
			freeStorageAndNotify.invoke(packageManager, Long.MAX_VALUE, null);
		}
		catch (Exception ex) {}
	}
}
