package com.valsalix.fivetwelvegbrambooster.utility;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/** Internal storage figures, in kilobytes. */
public class DeviceMemory 
{
	public static long getAvailableInternalMemorySize()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
	}

	public static long getTotalInternalMemorySize()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong() / 1024;
	}

	/** Formats a size in kilobytes with the largest unit that keeps it at 1 or more. */
	public static String formatSize(float sizeKb, boolean withUnit)
	{
		String unit = "KB";
		if (sizeKb >= 1024) {
			sizeKb /= 1024;
			unit = "MB";
		}
		if (sizeKb >= 1024) {
			sizeKb /= 1024;
			unit = "GB";
		}
		return String.format(Locale.US, "%.2f %s", sizeKb, unit);
	}
}
