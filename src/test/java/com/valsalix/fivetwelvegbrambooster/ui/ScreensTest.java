/*
 * Checks the two screens under Robolectric. The device info list must have the right rows. The
 * menu key and the settings icon must each open the three-item popup. The menu items must start
 * the other screen or the exit path. The ad banner must load unless the remove-ads preference is
 * set. Menu choices are made by calling the popup's click listener directly, then reading the next
 * started intent from the activity's shadow.
 */
package com.valsalix.fivetwelvegbrambooster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valsalix.fivetwelvegbrambooster.R;
import com.valsalix.fivetwelvegbrambooster.database.SharDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	@Test
	public void deviceInfoListsBuildAndDisplayProperties()
	{
		DeviceInfoActivity activity = Robolectric.setupActivity(DeviceInfoActivity.class);
		ListView list = activity.findViewById(R.id.android_hardware);
		ListAdapter adapter = list.getAdapter();
		// 22 rows in all. Rows 4, 20 and 21 are checked below against Build.MODEL, the display
		// width and the Fingerprint label.
		assertEquals(22, adapter.getCount());

		View model = adapter.getView(4, null, list);
		assertEquals("Model", ((TextView) model.findViewById(R.id.tvHardwareLabel)).getText().toString());
		assertEquals(Build.MODEL, ((TextView) model.findViewById(R.id.tvHardwareValue)).getText().toString());
		View last = adapter.getView(21, null, list);
		assertEquals("Fingerprint", ((TextView) last.findViewById(R.id.tvHardwareLabel)).getText().toString());
		// Row 20 holds the screen width in pixels as a plain number.
		assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels),
				((TextView) adapter.getView(20, null, list).findViewById(R.id.tvHardwareValue)).getText().toString());
	}

	@Test
	public void menuKeyAndSettingsIconOpenTheMenu()
	{
		// Both screens are checked, since each must open the menu from the key as well as from the
		// icon.
		for (Class<? extends Activity> screen : new Class[] { CacheActivity.class, DeviceInfoActivity.class })
		{
			Activity activity = Robolectric.setupActivity(screen);
			activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			PopupMenu fromKey = ShadowPopupMenu.getLatestPopupMenu();
			// Three items, matching the three ids that the listener in openPopupmenu handles.
			assertEquals(3, fromKey.getMenu().size());
			assertTrue(shadowOf(fromKey).isShowing());

			activity.findViewById(R.id.imgHomeScreenSettings).performClick();
			// Each open builds a new PopupMenu, so the icon's popup is a different object from the
			// key's.
			assertNotSame(fromKey, ShadowPopupMenu.getLatestPopupMenu());
			assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
		}
	}

	/**
	 * Opens the menu through the icon, calls its listener as a tap on itemId would, and returns
	 * the intent the activity started.
	 */
	private static Intent choose(Activity activity, int itemId)
	{
		activity.findViewById(R.id.imgHomeScreenSettings).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(itemId));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void menuItemsOpenEitherScreen()
	{
		Activity cache = Robolectric.setupActivity(CacheActivity.class);
		assertEquals(DeviceInfoActivity.class.getName(), choose(cache, R.id.menu_device_info).getComponent().getClassName());
		Activity info = Robolectric.setupActivity(DeviceInfoActivity.class);
		assertEquals(CacheActivity.class.getName(), choose(info, R.id.menu_cache).getComponent().getClassName());
	}

	@Test
	public void exitClearsTheStackAndTheLauncherScreenFinishes()
	{
		Activity info = Robolectric.setupActivity(DeviceInfoActivity.class);
		Intent exit = choose(info, R.id.menu_exit);
		assertEquals(CacheActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Started with the exit intent, which carries EXIT true, the launcher screen must already
		// be finishing once set up.
		assertTrue(Robolectric.buildActivity(CacheActivity.class, exit).setup().get().isFinishing());
	}

	@Test
	public void adsLoadUnlessRemoved()
	{
		for (Class<? extends Activity> screen : new Class[] { CacheActivity.class, DeviceInfoActivity.class })
		{
			// Without the preference, loadAd has run, so the banner reads Ad and is visible.
			AdView ad = Robolectric.setupActivity(screen).findViewById(R.id.adView);
			assertEquals("Ad", ad.getText().toString());
			assertEquals(View.VISIBLE, ad.getVisibility());
		}
		// commit writes at once, so the screens created next read the flag as true.
		RuntimeEnvironment.getApplication().getSharedPreferences(SharDatabase.PREFS_NAME, 0).edit()
				.putBoolean(SharDatabase.KEY_AD_REMOVED, true).commit();
		for (Class<? extends Activity> screen : new Class[] { CacheActivity.class, DeviceInfoActivity.class })
		{
			AdView ad = Robolectric.setupActivity(screen).findViewById(R.id.adView);
			// With ads removed the banner is gone and its text stays empty, so loadAd did not run.
			assertEquals("", ad.getText().toString());
			assertEquals(View.GONE, ad.getVisibility());
		}
	}
}
