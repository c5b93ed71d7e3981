/*
 * Shows a list of device build properties and the screen size. getAndroidHardWare reads the Build
 * constants and the default display's metrics into a 22-entry string array. getHardwareInformation
 * pairs each entry with a label by fixed index, and onCreate hands the resulting list to a
 * HardwareAdapter on the ListView. The array order and the label indices must stay in step, so
 * adding a property means changing both methods. An ad loads unless SharDatabase reports ads
 * removed, and onResume hides the ad view when they are.
 */
package com.valsalix.fivetwelvegbrambooster.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.valsalix.fivetwelvegbrambooster.R;
import com.valsalix.fivetwelvegbrambooster.adapter.HardwareAdapter;
import com.valsalix.fivetwelvegbrambooster.adapter.HardwareObject;
import com.valsalix.fivetwelvegbrambooster.database.SharDatabase;
import com.valsalix.fivetwelvegbrambooster.menu.ActionBarAppActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceInfoActivity  extends ActionBarAppActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_activity_main);
		
		Intent intent = getIntent();
	    boolean exitApplication = intent.getBooleanExtra("EXIT", false);
	    if (exitApplication) {
	      finish();
	    }

		SharDatabase.openDataBase(this);
		if (!SharDatabase.isAdRemoved())
	    	processADMOB();
		
		// Read once per onCreate, so the screen size shown is the one at creation.
		List<HardwareObject> hardwareList = getHardwareInformation();

		ListView androidList = findViewById(R.id.android_hardware);
		HardwareAdapter hAdapter = new HardwareAdapter(this, hardwareList);
		androidList.setAdapter(hAdapter);
	}
	
	@SuppressWarnings("deprecation")
	private List<HardwareObject> getHardwareInformation()
	{		
		// Each label is paired by fixed index with getAndroidHardWare's array. Fingerprint is
		// taken from index 21, the last slot, even though that method reads it earlier.
		List<HardwareObject> hardware = new ArrayList<HardwareObject>();
		String[] mAndroid = getAndroidHardWare();

		hardware.add(new HardwareObject("SDK",mAndroid[0]));
		hardware.add(new HardwareObject("Version",mAndroid[1]));
		hardware.add(new HardwareObject("Brand",mAndroid[2]));
		hardware.add(new HardwareObject("Manufacturer",mAndroid[3]));
		hardware.add(new HardwareObject("Model",mAndroid[4]));
		hardware.add(new HardwareObject("Board",mAndroid[5]));
		hardware.add(new HardwareObject("BootLoader",mAndroid[6]));
		hardware.add(new HardwareObject("Display",mAndroid[7]));
		hardware.add(new HardwareObject("Hardware",mAndroid[8]));
		hardware.add(new HardwareObject("Host",mAndroid[9]));
		hardware.add(new HardwareObject("Id",mAndroid[10]));
		hardware.add(new HardwareObject("Product",mAndroid[11]));
		hardware.add(new HardwareObject("Serial",mAndroid[12]));
		hardware.add(new HardwareObject("Tags",mAndroid[13]));
		// The build time formatted as dd/MM/yy, not the current time.
		hardware.add(new HardwareObject("Time",mAndroid[14]));
		hardware.add(new HardwareObject("Type",mAndroid[15]));
		hardware.add(new HardwareObject("User",mAndroid[16]));
		// On Lollipop and later both ABI rows show empty strings.
		hardware.add(new HardwareObject("CPU_ABI",mAndroid[17]));
		hardware.add(new HardwareObject("CPU_ABI2",mAndroid[18]));
		hardware.add(new HardwareObject("Height Pixels",mAndroid[19]));
		hardware.add(new HardwareObject("Width Pixels",mAndroid[20]));
		hardware.add(new HardwareObject("Fingerprint",mAndroid[21]));

		return hardware;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private String[] getAndroidHardWare() 
	{
		String androidSDK = String.valueOf(android.os.Build.VERSION.SDK_INT);

		String androidVersion = android.os.Build.VERSION.RELEASE;
		String androidBrand   = android.os.Build.BRAND;
		String androidManufacturer = android.os.Build.MANUFACTURER;
		String androidModel     = android.os.Build.MODEL;
		String androidBoard     = android.os.Build.BOARD;
		String androidBootLoader= android.os.Build.BOOTLOADER;
		String androidDisplay   = android.os.Build.DISPLAY;
		String androidFingerprint = android.os.Build.FINGERPRINT;
		String androidHardware  = android.os.Build.HARDWARE;
		String androidHost      = android.os.Build.HOST;
		String androidId        = android.os.Build.ID;
		String androidProduct   = android.os.Build.PRODUCT;
		String androidSerial    = android.os.Build.SERIAL;
		String androidTags      = android.os.Build.TAGS;
		// Build.TIME is in milliseconds since the epoch, which Date takes directly; the formatter
		// uses the default locale.
		Date date               = new Date(android.os.Build.TIME);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
		String androidTime      = dateFormat.format(date);
		String androidType      = android.os.Build.TYPE;
		String androidUser      = android.os.Build.USER;
		
		String androidCPU_ABI  ;
		String androidCPU_ABI2;
		// From Lollipop on, the single ABI fields are left blank rather than read; older versions
		// read CPU_ABI and CPU_ABI2.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			androidCPU_ABI = "";
			androidCPU_ABI2 = "";
		} else {
			androidCPU_ABI = android.os.Build.CPU_ABI;
			androidCPU_ABI2 = android.os.Build.CPU_ABI2;
		}
		
		// Height and width come from the default display's metrics as reported through this
		// activity's window manager.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		String androidHeightPixels = String.valueOf(metrics.heightPixels);
		String androidWidthPixels = String.valueOf(metrics.widthPixels);

		// This order defines the indices used in getHardwareInformation: SDK at 0 through width
		// pixels at 20, with fingerprint last at 21.
		return new String[] { androidSDK, androidVersion, androidBrand,
				androidManufacturer, androidModel, androidBoard,
				androidBootLoader, androidDisplay, androidHardware,
				androidHost, androidId, androidProduct, androidSerial,
				androidTags, androidTime, androidType, androidUser,
				androidCPU_ABI, androidCPU_ABI2, androidHeightPixels,
				androidWidthPixels, androidFingerprint };
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The hardware menu key opens the popup menu anchored to the settings image instead of the
		// default menu.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			View myView = findViewById(R.id.imgHomeScreenSettings);
			openPopupmenu(myView);
			return true;
		}
		else{
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Checked on every resume, so the ad view is hidden whenever isAdRemoved returns true on
		// return to this screen.
		if (SharDatabase.isAdRemoved())
	    {
			AdView adView = this.findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
	    }
	}
	
	private AdView adView;
	/**
	 * Called from onCreate only when ads are not removed; it builds a default request and loads it
	 * into the layout's ad view.
	 */
	private void processADMOB() 
	{
			adView = this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
	}
}
