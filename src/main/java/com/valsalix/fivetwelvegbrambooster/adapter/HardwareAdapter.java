/*
 * Binds a list of HardwareObject label/value pairs to list rows inflated from the hardware_row
 * layout, one row per entry, reusing a recycled row when the list view passes one in.
 */
package com.valsalix.fivetwelvegbrambooster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valsalix.fivetwelvegbrambooster.R;

import java.util.List;

/** Shows each HardwareObject as a row with its label and value. */
public class HardwareAdapter extends ArrayAdapter<HardwareObject> 
{
	public HardwareAdapter(Context context, List<HardwareObject> objects)
	{
		super(context, R.layout.hardware_row, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		// A null convertView means there is no recycled row, so a new one is inflated;
		// attachToRoot is false because the list view adds the row itself.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.hardware_row, parent, false);

		// Both text views are set on every call, reused rows included, so no label or value from
		// an earlier position stays behind.
		HardwareObject item = getItem(position);
		((TextView) row.findViewById(R.id.tvHardwareLabel)).setText(item.getLabel());
		((TextView) row.findViewById(R.id.tvHardwareValue)).setText(item.getValue());
		return row;
	}
}
