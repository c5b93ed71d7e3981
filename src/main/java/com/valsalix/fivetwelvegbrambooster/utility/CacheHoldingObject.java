package com.valsalix.fivetwelvegbrambooster.utility;

import java.io.Serializable;

/** Carries the scan's running cache total, in kilobytes, through a message bundle. */
public class CacheHoldingObject implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private final long cacheSize;

	public CacheHoldingObject(long cacheSize)
	{
		this.cacheSize = cacheSize;
	}

	public long getCacheSize()
	{
		return cacheSize;
	}
}
