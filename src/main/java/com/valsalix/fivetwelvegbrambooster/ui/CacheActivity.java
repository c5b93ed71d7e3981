/*
 * Scans the cache size of every installed package, shows a running total while answers arrive, and
 * lets the user clear all caches. A progress wheel shows free internal storage throughout. The
 * clean button moves through three states: scan, confirm a stop, and clean. A started scan is
 * posted to the main handler, and scanPackageCaches asks each package for its size through a
 * hidden PackageManager call. Each binder answer adds to a shared total under the activity lock,
 * reports that total to hanUpdateStatus and calls countAnswer, and the last answer posts
 * handlerForEndOfSearching. The isCancel flag is checked by the loop, the callbacks and the status
 * handler, and each of them posts handlerForInterruptScanning when it is set.
 */
package com.valsalix.fivetwelvegbrambooster.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valsalix.fivetwelvegbrambooster.R;
import com.valsalix.fivetwelvegbrambooster.database.SharDatabase;
import com.valsalix.fivetwelvegbrambooster.menu.ActionBarAppActivity;
import com.valsalix.fivetwelvegbrambooster.utility.CacheHoldingObject;
import com.valsalix.fivetwelvegbrambooster.utility.CommonKill;
import com.valsalix.fivetwelvegbrambooster.utility.DeviceMemory;
import com.valsalix.fivetwelvegbrambooster.utility.StrUtil;
import com.valsalix.fivetwelvegbrambooster.wheel.ProgressWheel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;
import java.util.List;

public class CacheActivity extends ActionBarAppActivity 
{
	boolean	isAdDisplayed = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache);
		
		Intent intent = getIntent();
	    boolean exitApplication = intent.getBooleanExtra("EXIT", false);     // flag to exit from application
	    if (exitApplication) {
	      finish();
	    }

		// The database is opened before isAdRemoved is asked, and the ad is requested only when
		// that returns false.
		SharDatabase.openDataBase(this);
		if (!SharDatabase.isAdRemoved())
	    	processADMOB();
		
		isJunkFound = false;
		
		// Created on the UI thread in onCreate, so every Runnable posted to it runs on the main
		// thread, including the scan loop and all UI updates.
		handler = new Handler();

		prgWheel                 = findViewById(R.id.radial_view);
    	tvRomInfo                = findViewById(R.id.tvRomInfo);
    	tvStatus                 = findViewById(R.id.tvStatus);
    	
    	btn_Clean = findViewById(R.id.btn_clean);
    	btn_Clean.setOnClickListener(btnCleanListener);
		
    	// Fills the free-storage wheel once at start and builds the status handler before any scan
    	// can begin.
    	loadInitialData();
	}
	
	/**
	 * Starts a thread whose only work is to post handlerForLoadingData to the main handler, so
	 * updateUiFromThread and calculateROM run on the UI thread after onCreate returns.
	 */
	public void loadInitialData()
	{
		try{
			Thread t = new Thread(new Runnable() {
				public void run() 
				{
					handler.post(handlerForLoadingData);
				}  
			});
			t.start();
		}
		catch(Exception ex){}
	}
	private Handler hanUpdateStatus;
	/**
	 * Builds the handler that receives scan progress on the thread that calls this. Scan callbacks
	 * send to hanUpdateStatus, so this must run before any scan starts.
	 */
	private void updateUiFromThread() 
	{
		hanUpdateStatus = new Handler()
	    {
	      @Override
	      public void handleMessage(Message msg)
	      {
	    	  super.handleMessage(msg);
	    	  
	    	  // A cancel noticed while a progress message is pending resets the UI instead of
	    	  // showing a stale total.
	    	  if (isCancel)
	    	  {
	    		  handler.post(handlerForInterruptScanning);
	    	  }
	    	  else
	    	  {
	    	  
	          Bundle b = msg.getData();
	          CacheHoldingObject itemObj = (CacheHoldingObject) b.getSerializable("dpObject");
	          
	          {
	              // The object carries the running total after each cacheSize was divided by 1024;
	              // zero means no package has reported any cache yet, so the searching text is
	              // shown.
	              float fltCacheMemory = itemObj.getCacheSize();
	              
	              if (fltCacheMemory !=0){
	              
	              String cacheMemory = DeviceMemory.formatSize(fltCacheMemory, true);

	              // The color resource int is placed straight into an HTML font tag, and
	              // Html.fromHtml turns the markup into a spannable that shows the size in that
	              // color.
	              String text = getString(R.string.cache_activity_junkfound)+" <font color='"+getResources().getColor(R.color.skyblue_color)+"'>" + cacheMemory + "</font>" ;
	              tvStatus.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
	              }
	              else
	              {
	            	  tvStatus.setText(getString(R.string.cache_activity_searchingjunk)); 
	              }	              
	          }
	    	  }
	      }
	    };
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = null;
	/**
	 * Running cache total of the current scan. Binder threads write it under the activity lock,
	 * and the UI thread reads it.
	 */
	private long    lngTotalCacheMemory = 0L;
	/**
	 * Packages of the current scan still to answer; it is set to the package count when a scan
	 * starts and lowered only by countAnswer.
	 */
	private int     intPendingStats = 0;
	/**
	 * Scan generation, raised at the start of each scan so that callbacks captured with an older
	 * number are dropped.
	 */
	private int     intScanCount = 0;
	private boolean isJunkFound = false;
	/**
	 * Set by the stop button; the loop, each callback and the status handler check it and post
	 * handlerForInterruptScanning.
	 */
	private boolean isCancel = false;
	private boolean isScanning = false;
	///////////////////////////////////////////////////////////////////////////////////////
	private Runnable handlerForLoadingData = new Runnable() {
		public void run() 
		{
			updateUiFromThread();
			CacheActivity.this.calculateROM();
		}
	};
	private List<PackageInfo> packs;
	private TextView tvStatus;
	private Button btn_Clean;
	private ProgressWheel prgWheel;
	private TextView tvRomInfo;
	private Thread tScan = null;
	///////////////////////////////////////////////////////////////////////////////////////
	private OnClickListener btnCleanListener = new OnClickListener() {
		public void onClick(View v) 
		{
			// State one: a finished scan found cache, so this press clears it. The toast reports
			// lngTotalCacheMemory from that scan, which is not reset here.
			if (isJunkFound) // if junk file found
			{
				isJunkFound = false;
				isScanning  = false;
				
				CommonKill.ClearAllCache();
			
				calculateROM();

				String strFreedMemory = DeviceMemory.formatSize(lngTotalCacheMemory, true);
				Toast.makeText(CacheActivity.this, (CacheActivity.this.getString(R.string.cache_activity_spacerecovered) + strFreedMemory), Toast.LENGTH_LONG).show();
				
				tvStatus.setTextColor(Color.parseColor("#8b8e8e"));
				tvStatus.setText(getString(R.string.home_activity_free));
				btn_Clean.setTextColor(Color.parseColor("#8b8e8e"));
				btn_Clean.setText(getString(R.string.cache_activity_scan));
			}
			else if (!isScanning)
			{
				// State two: no scan is running, so a new one starts. isCancel is cleared so that
				// a stop from an earlier scan does not cut this one short.
				isScanning = true;
				isCancel = false;
				
				btn_Clean.setText(getString(R.string.cache_activity_scan_cancel));
				prgWheel.spin();
				
				try {
			        // The thread only posts scanPackageCaches to the main handler, so the package
			        // loop runs on the UI thread. Stopping relies on the isCancel flag that the
			        // loop and callbacks check.
			        tScan = new Thread(new Runnable() {
						public void run() 
						{
							handler.post(handlerForScanning);
						}  
			        });
			        tScan.start();
				} 
				catch (Exception ex) {}
			}
			else
			{
				// State three: a scan is running, so the user is asked to confirm stopping it.
				stopScanningAlert();
			}
		}
	};
	private Runnable handlerForScanning = new Runnable() {
		public void run() 
		{
			scanPackageCaches();
		}
	};
	private Runnable handlerForEndOfSearching = new Runnable() {
		public void run() 
		{
			// No package reported cache, so the status says the phone is clean and isJunkFound
			// stays false, which makes the next press scan again.
			if (lngTotalCacheMemory <= 0)
			{
				isJunkFound = false;
				String strPhoneIsClean =  " <font color='"+getResources().getColor(R.color.skyblue_color)+"'>" + getString(R.string.cache_activity_phoneisclean) +  "</font>";
				tvStatus.setText(Html.fromHtml(strPhoneIsClean), TextView.BufferType.SPANNABLE);	
				btn_Clean.setText(getString(R.string.cache_activity_scan));
			}
			else
			{
				// Setting isJunkFound makes the next press of the button clear caches instead of
				// scanning.
				isJunkFound = true;
				
				String strCacheMemory = DeviceMemory.formatSize(lngTotalCacheMemory, true);
				String strButtonText  = getString(R.string.cache_activity_clean) + strCacheMemory;
				btn_Clean.setTextColor(Color.parseColor("#33B5E5"));
				btn_Clean.setText(strButtonText);
			}
			
			isScanning = false;
			prgWheel.stopSpinning();
			
			// A stop-confirmation dialog still open when the scan ends is closed, since there is
			// nothing left to stop.
			if (altDialogRate!=null){
				altDialogRate.dismiss();
			}
			
			calculateROM();
		}
	};
	private Runnable handlerForInterruptScanning = new Runnable() {
		@Override
		public void run() 
		{
			// Puts the wheel, button and status back to idle. A single cancel can post this
			// several times (from the stop button, the loop and late callbacks), and each run
			// resets the same views.
			prgWheel.stopSpinning();
			btn_Clean.setText(getString(R.string.cache_activity_scan));
			tvStatus.setText(getString(R.string.home_activity_free));
			calculateROM();
		}
	};
	@SuppressLint("NewApi")
	public void scanPackageCaches()
	{
		// Resets the totals so each scan counts from zero; stats of an earlier scan no longer count.
		synchronized (this)
		{
			lngTotalCacheMemory  = 0;
			intScanCount++;
		}
		final int intScan = intScanCount;
		isJunkFound = false;
		
		// GET_META_DATA only adds metadata to each PackageInfo; the loop itself uses just
		// packageName.
		int flags = PackageManager.GET_META_DATA;
		PackageManager packageManager = getApplicationContext().getPackageManager();
		packs = packageManager.getInstalledPackages(flags);
		// Completion is posted once every listed package has answered or failed, in any order.
		intPendingStats = packs.size();
		
		try
		{
			for (int i = 0; i < packs.size(); i++) 
			{
				// Checked before each request, so a stop ends the loop between packages. Requests
				// already sent still answer and see isCancel in their callback.
				if (isCancel)
				{
					handler.post(handlerForInterruptScanning);
					return;
				}
				
				PackageInfo p = packs.get(i);
				try 
		        {
					// getPackageSizeInfo is a hidden API, so it is called through reflection
					Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

					// The observer is a binder stub, so onGetStatsCompleted runs on a binder
					// thread rather than the UI thread, and its UI work is handed to
					// hanUpdateStatus.
					getPackageSizeInfo.invoke(packageManager, p.packageName, new IPackageStatsObserver.Stub() 
					{
						public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException 
						{
							try{
								
							if (isCancel)
							{
								handler.post(handlerForInterruptScanning);
								return;
							}
							
							float fltKb = 1024.0F;
							CacheHoldingObject obj;
							// Binder threads answer at once, so the total is added under a lock.
							synchronized (CacheActivity.this)
							{
								// An answer from an earlier scan returns here, before it adds to
								// the total or reaches countAnswer.
								if (intScan != intScanCount)
									return;
								// The sum is truncated after each add. For example, a total of 10
								// plus a cacheSize of 1536 gives 10 + 1.5 = 11.5, which is stored
								// as 11.
								lngTotalCacheMemory   = (long) (lngTotalCacheMemory + pStats.cacheSize / fltKb);
								// The object is built inside the lock so that it holds the total
								// as of this answer.
								obj = new CacheHoldingObject(lngTotalCacheMemory);
							}

							Message msg = Message.obtain();
							Bundle  b   = new Bundle();
							b.putSerializable("dpObject", obj);
							msg.setData(b);       
							hanUpdateStatus.sendMessage(msg);
							}
							catch (Exception ex) {}
							
							// Reached after a normal answer and after an exception in the block
							// above, so a failing callback still counts toward completion.
							countAnswer(intScan);
							
						}
					});
		        }
				catch (Exception ex) 
				{
					// A package whose size can't be asked counts as answered.
					countAnswer(intScan);
				}
			}
		}
		catch (Exception ex) 
		{
			// If listing the packages or the loop itself throws, the search ends at once with
			// whatever total has been gathered.
			handler.post(handlerForEndOfSearching);
		}
	}
	
	/** Counts one package of the given scan as answered; the last answer ends the search. */
	private synchronized void countAnswer(int intScan)
	{
		// Runs under the activity lock. The generation test comes first, so a stale answer never
		// lowers the count. For example, with three packages the third matching answer takes the
		// count from 1 to 0 and posts the end.
		if (intScan == intScanCount && --intPendingStats == 0)
			handler.post(handlerForEndOfSearching);
	}
	
	private void showAd()
	{
		
	}

	/**
	 * Reads free and total internal storage, shows them as text, and turns the free share into a
	 * wheel value out of 361. If both sizes parse to 16 and 64, the share is 25% and 25 * 361 /
	 * 100 = 90. Any exception leaves the wheel and text as they were.
	 */
	private void calculateROM()
	{
		try{
			
			float romFreeSpaceFloat  = DeviceMemory.getAvailableInternalMemorySize();
			float romTotalSpaceFloat = DeviceMemory.getTotalInternalMemorySize();
			int intRomPercentage     = ((StrUtil.parseInt(romFreeSpaceFloat) * 100)/StrUtil.parseInt(romTotalSpaceFloat));
			String romFreeSpaceString = DeviceMemory.formatSize(romFreeSpaceFloat, true);
			String romTotalSpaceString = DeviceMemory.formatSize(romTotalSpaceFloat, true);

			tvRomInfo.setText(getString(R.string.home_activity_free) + ": " + romFreeSpaceString + " / " + romTotalSpaceString);
			
			int progressRomValue     = (intRomPercentage *361)/100;
			prgWheel.setProgress(progressRomValue);
			prgWheel.setText(intRomPercentage + "%");
		}
		catch(Exception ex){}
	}
	
	private Dialog altDialogRate;
	private Button btnStop;
	private Button btnContinue;
	/**
	 * Reuses the ui_rateus dialog layout as a stop confirmation: its OK button becomes Continue,
	 * which only closes the dialog, and its cancel button becomes Stop.
	 */
	public void stopScanningAlert() 
	{

		altDialogRate = new Dialog(this, R.style.FullHeightDialog);
		altDialogRate.setContentView(R.layout.ui_rateus);
		altDialogRate.setCancelable(true);

		TextView tvDialogTitle = altDialogRate.findViewById(R.id.lbl_rateus_title);
		tvDialogTitle.setText(getString(R.string.cache_cancel_scanning_title));

		TextView tvDialogMessage = altDialogRate.findViewById(R.id.alert_txtdialog_t2);
		tvDialogMessage.setText(getString(R.string.cache_cancel_scanning_message));

		btnContinue = altDialogRate.findViewById(R.id.btn_alertrate_ok);
		btnContinue.setText(getString(R.string.alert_dialog_box_message_continue));

		btnStop = altDialogRate.findViewById(R.id.btn_alertrate_cancel);
		btnStop.setText(getString(R.string.alert_dialog_box_message_stop));			

		btnContinue.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				altDialogRate.dismiss();
			}
		});
		btnStop.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// isCancel is set before the reset is posted, so callbacks still pending see it
				// and post the reset instead of adding to the total.
				isScanning = false;
				isCancel = true;
				
				try{
					tScan.interrupt();
					tScan = null;
				}catch(Exception ex){}
				
				handler.post(handlerForInterruptScanning);
				
				altDialogRate.dismiss();
			}
		});
		altDialogRate.show();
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

	@Override
	public void onPause()
	{
		super.onPause();
		
		// A cancel still in effect becomes a UI reset. Both flags are then cleared so that the
		// button starts a fresh scan on return.
		if (isCancel)
		{
			handler.post(handlerForInterruptScanning);
		}
		
		isCancel   = false;
		isScanning = false;
		
		try{
			if (tScan !=  null)
			{
				tScan.interrupt();
				tScan = null;
			}
		}catch(Exception ex){}
		
	}
	
	@Override
	  public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // The hardware menu key opens the popup menu anchored to the settings image instead of the
	    // default menu.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	      
	      View myView = findViewById(R.id.imgHomeScreenSettings);
	      openPopupmenu(myView);
	      return true;
	    } else {
	      return super.onKeyUp(keyCode, event);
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
