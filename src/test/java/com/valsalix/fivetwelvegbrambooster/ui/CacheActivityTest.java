/*
 * Drives CacheActivity under Robolectric with a fixed 32 GB data partition and a shadowed package
 * manager whose installed packages carry chosen cache sizes. Each test waits for the storage
 * figures to appear. It then clicks the one scan/clean button and checks the button label, status
 * text, toast, and the wheel's private fields. The shadow's static fields outlive each test
 * instance, so setUp resets them before the activity starts.
 */
package com.valsalix.fivetwelvegbrambooster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.valsalix.fivetwelvegbrambooster.R;
import com.valsalix.fivetwelvegbrambooster.wheel.ProgressWheel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Registering the shadow here makes every ApplicationPackageManager in these tests go through the
 * two overridden calls below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CacheActivityTest.FreeStoragePackageManager.class)
public class CacheActivityTest
{
	/**
	 * Records what the app asks the system package manager to free; can fail one package's size
	 * request, or hold the size answers back for the test to deliver.
	 */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class FreeStoragePackageManager extends ShadowApplicationPackageManager
	{
		/**
		 * requested keeps the last size passed to freeStorageAndNotify. failing names one package
		 * whose size query throws. held, when not null, queues size queries instead of answering
		 * them.
		 */
		static long requested;
		static String failing;
		static List<Runnable> held;

		@Implementation
		@Override
		protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer)
		{
			// Throwing lets a test check that the scan still ends when one package's query fails.
			if (packageName.equals(failing))
				throw new IllegalStateException("No size for " + packageName);
			// With held null the answer comes at once through Robolectric's shadow; otherwise it
			// waits in the list until the test runs it.
			if (held == null)
				super.getPackageSizeInfoAsUser(packageName, userId, observer);
			else
				held.add(() -> super.getPackageSizeInfoAsUser(packageName, userId, observer));
		}

		@Implementation
		@Override
		protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer)
		{
			// Only the size is recorded and the observer is never called, so the test sees the
			// request without any cache being freed.
			requested = freeStorageSize;
		}
	}

	private CacheActivity activity;
	private Button button;
	private TextView status;

	@Before
	public void setUp()
	{
		// A 32 GB data partition with 12 GB free, in 4 KB blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 3 << 20, 3 << 20);
		FreeStoragePackageManager.requested = 0;
		FreeStoragePackageManager.failing = null;
		FreeStoragePackageManager.held = null;
		// The shadow fields are reset before this line because the activity may query the package
		// manager as soon as it is set up.
		activity = Robolectric.setupActivity(CacheActivity.class);
		button = activity.findViewById(R.id.btn_clean);
		status = activity.findViewById(R.id.tvStatus);
		TextView romInfo = activity.findViewById(R.id.tvRomInfo);
		// The storage line is filled from a background thread, so the tests only start once it has
		// text.
		settle(() -> romInfo.length() > 0);
	}

	/** Runs the main looper until the background threads' posts have brought the condition. */
	private static void settle(BooleanSupplier done)
	{
		// At most 200 rounds of 10 ms, about two seconds. If the condition never holds, the loop
		// just returns and leaves the failure to the assertions.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Gives every installed package its stats: the app's own with no cache, the others these. */
	private void installCaches(long... cacheBytes) throws Exception
	{
		PackageManager pm = activity.getPackageManager();
		String own = activity.getPackageName();
		// The app's own package is added with empty stats, so it is queried but adds nothing. n
		// sizes therefore give n + 1 packages.
		shadowOf(pm).addPackage(pm.getPackageInfo(own, 0), new PackageStats(own));
		for (int i = 0; i < cacheBytes.length; i++)
		{
			PackageInfo info = new PackageInfo();
			info.packageName = "com.example.app" + i;
			PackageStats stats = new PackageStats(info.packageName);
			stats.cacheSize = cacheBytes[i];
			shadowOf(pm).addPackage(info, stats);
		}
	}

	private void scan()
	{
		button.performClick();
		// The scan counts as over once the button no longer reads Scanning.
		settle(() -> !button.getText().toString().startsWith("Scanning"));
	}

	@Test
	public void showsFreeStorageAndPercentOnTheWheel()
	{
		// 3 << 20 free blocks of 4 KB are 12 GB, and 8 << 20 blocks are 32 GB.
		assertEquals("Free: 12.00 GB / 32.00 GB", ((TextView) activity.findViewById(R.id.tvRomInfo)).getText().toString());
		ProgressWheel wheel = activity.findViewById(R.id.radial_view);
		// 12 of 32 is 37.5%, shown as 37. 37 of 100 on the 360-unit ring is 133.2, which drops to
		// 133.
		assertEquals("37%", ReflectionHelpers.getField(wheel, "text"));
		assertEquals(133, (int) ReflectionHelpers.getField(wheel, "progress"));
	}

	@Test
	public void scanSumsEveryPackagesCacheAndOffersClean() throws Exception
	{
		// 3 MB and 1 MB of cache, given in bytes, add up to the 4.00 MB that the button and status
		// show.
		installCaches(3 << 20, 1 << 20);
		scan();
		assertEquals("Clean 4.00 MB", button.getText().toString());
		assertEquals("Junk found: 4.00 MB", status.getText().toString());
	}

	@Test
	public void scanEndsOnlyWhenEveryPackageHasAnswered() throws Exception
	{
		installCaches(3 << 20, 1 << 20);
		FreeStoragePackageManager.held = new ArrayList<>();
		button.performClick();
		// No answer arrives while held is set. The wait lasts until all three packages, the app's
		// own plus two, have been queried.
		settle(() -> FreeStoragePackageManager.held.size() == 3);
		// The last listed package answers first.
		for (int i = 2; i >= 0; i--)
		{
			FreeStoragePackageManager.held.get(i).run();
			// Idling after each answer lets any posted update run, so a scan that ended early
			// would show before the last answer.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The full 4.00 MB appears only if the scan waited for the last of the three answers.
		assertEquals("Clean 4.00 MB", button.getText().toString());
	}

	@Test
	public void scanEndsWhenAPackagesSizeCannotBeAsked() throws Exception
	{
		installCaches(3 << 20, 1 << 20);
		// app1 is the 1 MB package, so only the 3 MB cache is counted.
		FreeStoragePackageManager.failing = "com.example.app1";
		scan();
		assertEquals("Clean 3.00 MB", button.getText().toString());
	}

	@Test
	public void scanWithoutCacheSaysThePhoneIsClean() throws Exception
	{
		installCaches(0);
		scan();
		// Trimming ignores any whitespace around the message.
		assertEquals("Your phone is clean", status.getText().toString().trim());
		assertEquals("Scan", button.getText().toString());
	}

	@Test
	public void stopDialogContinuesOrStopsTheScan() throws Exception
	{
		installCaches(1 << 20);
		ProgressWheel wheel = activity.findViewById(R.id.radial_view);
		button.performClick();
		// The first click starts the scan and sets the wheel spinning. A second click while
		// scanning opens the stop dialog.
		assertTrue(ReflectionHelpers.<Boolean>getField(wheel, "spinning"));
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Stop scanning?", ((TextView) dialog.findViewById(R.id.lbl_rateus_title)).getText().toString());
		dialog.findViewById(R.id.btn_alertrate_ok).performClick();
		assertFalse(dialog.isShowing());

		// A second dialog can only appear if the ok choice left the scan running.
		button.performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_alertrate_cancel).performClick();
		assertFalse(dialog.isShowing());
		// A condition that never holds makes settle run the looper for all 200 rounds, so every
		// pending post lands.
		settle(() -> false);
		assertEquals("Scan", button.getText().toString());
		// Free rather than a junk total shows the scan was stopped, not finished.
		assertEquals("Free", status.getText().toString());
		assertFalse(ReflectionHelpers.<Boolean>getField(wheel, "spinning"));
	}

	@Test
	public void cleanFreesEveryCacheAndReportsTheSize() throws Exception
	{
		installCaches(2 << 20);
		scan();
		// After a scan that found cache, the same button starts the clean. Any positive size
		// passed to freeStorageAndNotify passes the check.
		button.performClick();
		assertTrue(FreeStoragePackageManager.requested > 0);
		// The toast reports the scanned total, the 2 MB installed above.
		assertEquals("Space recovered: 2.00 MB", ShadowToast.getTextOfLatestToast());
		assertEquals("Free", status.getText().toString());
		assertEquals("Scan", button.getText().toString());
	}
}
