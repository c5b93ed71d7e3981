package com.valsalix.fivetwelvegbrambooster.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valsalix.fivetwelvegbrambooster.R;
import com.valsalix.fivetwelvegbrambooster.ui.CacheActivity;
import com.valsalix.fivetwelvegbrambooster.ui.DeviceInfoActivity;
import com.valsalix.fivetwelvegbrambooster.utility.CommonKill;

/**
 * The screens' base class: the options popup menu, which opens either screen or exits.
 */
public class ActionBarAppActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		CommonKill.init(this);
	}

	/** Opens the options menu anchored at the view; the settings icon calls it on a tap. */
	public void openPopupmenu(View view)
	{
		PopupMenu popup = new PopupMenu(this, view);
		popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) 
			{
				int id = item.getItemId();
				if (id == R.id.menu_cache)
				{
					startActivity(new Intent(ActionBarAppActivity.this, CacheActivity.class));
				}
				else if (id == R.id.menu_device_info)
				{
					startActivity(new Intent(ActionBarAppActivity.this, DeviceInfoActivity.class));
				}
				else if (id == R.id.menu_exit)
				{
					// The launcher screen comes back on top of an emptied stack and finishes itself.
					Intent intent = new Intent(ActionBarAppActivity.this, CacheActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT", true);
					startActivity(intent);
				}
				return true;
			}
		});
		popup.show();
	}
}
