package com.valsalix.fivetwelvegbrambooster.adapter;

/** One label/value row of the device info list. */
public class HardwareObject 
{
	private final String label;
	private final String value;

	public HardwareObject(String label, String value)
	{
		this.label = label;
		this.value = value;
	}

	public String getLabel()
	{
		return label;
	}

	public String getValue()
	{
		return value;
	}
}
