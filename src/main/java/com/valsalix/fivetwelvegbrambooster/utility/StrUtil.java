package com.valsalix.fivetwelvegbrambooster.utility;

public class StrUtil 
{
	/** Drops the fraction: 12.9 gives 12. */
	public static int parseInt(float value)
	{
		return (int) value;
	}
}
