/*
 * Builds a diagnostic about screen. onCreate collects version, install, licence, time zone,
 * device, network and player details into one text block and shows it in a TextView. getSystemInfo
 * supplies the ABI list and purchase state, and getFireTvName labels the device model. Almost all
 * of the gathering sits in one try block, so any exception leaves the view empty. onKeyDown counts
 * directional key presses on each activity instance: five right presses open a purchase dialog or
 * start a licence check, and five of each open a debug dialog. A static flag queues the time zone
 * check task only once per process.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import database.EpgDatabase;
import app.dialogs.BuyCustomDialogFragment;
import app.dialogs.DebugDialog;
import display.UhdHelper;
import app.epg.AppHelper;
import app.listeners.ButtonClickListener;
import app.store.PurchaseManager;
import system.BuildProps;
import app.task.LicenseTask;
import app.task.TaskManager;
import app.task.TimezoneCheckTask;
import app.ui.MenuCursors;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;
import filter.ThemeHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class AboutActivity extends Activity
{
	/**
	 * Static, so it survives activity recreation; once it is set, later About screens in the same
	 * process do not queue another TimezoneCheckTask.
	 */
	public static boolean				analyticsSent		= false;

	/**
	 * Other keys never reset these counters; the right count resets whenever one of the three
	 * actions in onKeyDown fires, the left count only when the debug dialog opens.
	 */
	public int							rightPressCount		= 0;
	public int							leftPressCount		= 0;

	/**
	 * Each line keeps the previous value unless its code matches, and all codes are distinct, so
	 * at most one bracketed label is appended; an unknown model is returned unchanged, e.g. "XYZ"
	 * gives "XYZ", and null gives "null".
	 */
	public static String getFireTvName(String model)
	{
		String c = "";

		c = "AFTT".equals(model) ? " (Fire TV Stick 2)" : c;
		c = "AFTA".equals(model) ? " (Fire TV Cube 1)" : c;
		c = "AFTR".equals(model) ? " (Fire TV Cube 2)" : c;
		c = "AFTGAZL".equals(model) ? " (Fire TV Cube 3)" : c;
		c = "AFTMM".equals(model) ? " (Fire TV Stick 4K)" : c;
		c = "AFTM".equals(model) ? " (Fire TV Stick 1)" : c;
		c = "AFTB".equals(model) ? " (Fire TV 1)" : c;
		c = "AFTS".equals(model) ? " (Fire TV 2)" : c;
		c = "AFTN".equals(model) ? " (Fire TV 3)" : c;
		c = "AFTRS".equals(model) ? " (Fire TV Edition 4K)" : c;
		c = "AFTSS".equals(model) ? " (Fire TV Stick Lite 2020)" : c;
		c = "AFTSSS".equals(model) ? " (Fire TV Stick 3)" : c;
		c = "AFTKA".equals(model) ? " (Fire TV Stick 4K Max)" : c;
		c = "AEOHY".equals(model) ? " (Echo Show 15)" : c;
		c = "AFTKRT".equals(model) ? " (Fire TV Stick 4K Max 2)" : c;
		c = "AFTKM".equals(model) ? " (Fire TV Stick 4K 2)" : c;

		return model + c;
	}

	/**
	 * Returns the supported ABIs and a newline, then, only when a purchase is unlocked, a premium
	 * marker plus an order id or purchase time cut out of the stored purchase token; locked
	 * devices get just the ABI line.
	 */
	public final String getSystemInfo()
	{
		StringBuilder result = new StringBuilder();

		String abis = "";
		// e.g. {"arm64-v8a", "armeabi-v7a"} becomes "arm64-v8a armeabi-v7a"; a space is only added
		// between entries.
		for (String abi : Build.SUPPORTED_ABIS)
		{
			if (abis.length() > 0)
				abis += " ";
			abis += abi;
		}

		result.append(abis);
		result.append("\n");

		if (MenuCursors.getInstance().isPurchaseUnlocked())
		{
			// Four marker spellings tell the states apart: braces when this preference is false,
			// square brackets when INVALID_VERSION is set, plain when a purchase token exists,
			// parentheses otherwise.
			if (!ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9",
					false))
				result.append("{Premium}");
			else
			{
				if (ProfilePreferences.getInstance().getBoolean2("INVALID_VERSION", false))
					result.append("[Premium]");
				else if (MenuCursors.hasPurchaseToken())
					result.append("Premium");
				else
					result.append("(Premium)");
			}

			final String token = ProfilePreferences.initInstance(getApplicationContext()).getString3("PURCHASE_TOKEN", "");

			// An exception here keeps the marker already appended and drops the rest of this
			// section.
			try
			{
				// An order id wins over a purchase time; if the token has neither, " (ONLINE)" is
				// added only when onlinePurchase is set.
				if (token.contains("GPA."))
				{
					String orderId = ProfilePreferences.initInstance(getApplicationContext()).getString3("PURCHASE_TOKEN", "");
					// Keeps the text from "GPA." up to the next double quote, e.g.
					// "orderId":"GPA.12-34","x" yields "GPA.12-34".
					orderId = orderId.substring(orderId.indexOf("GPA."));
					if (orderId.contains("\""))
						orderId = orderId.substring(0, orderId.indexOf("\""));

					result.append(" (" + orderId + ")");
				}
				else if (token.contains("purchaseTime\":"))
				{
					String tToken = ProfilePreferences.initInstance(getApplicationContext()).getString3("PURCHASE_TOKEN", "");
					// 14 is the length of purchaseTime": so the cut starts at the value and ends
					// before the next comma, e.g. "purchaseTime":1700,"a" yields "1700".
					String token2 = tToken.substring(tToken.indexOf("purchaseTime\":") + 14);
					if (token2.contains(","))
						token2 = token2.substring(0, token2.indexOf(","));

					result.append(" (" + token2 + ")");
				}
				else if (ProfilePreferences.getInstance().getBoolean2("onlinePurchase", false))
				{
					result.append(" (ONLINE)");
				}

				// The installer package is only logged here, never appended to the result.
				PackageManager pm = getApplication().getPackageManager();
				String installSource = pm.getInstallerPackageName(getApplication().getPackageName());
				AppHelper.log("Installer: " + installSource, false, false, false);
			}
			catch (Exception e)
			{

			}
		}

		return result.toString();
	}

	/**
	 * Wraps the base context first with the saved language and then with the default font scale,
	 * so the activity's resources resolve with both applied.
	 */
	@Override
	public final void attachBaseContext(Context base)
	{
		try
		{
			Context updatedContext = AppHelper.updateLanguage(base);
			updatedContext = AppHelper.applyDefaultFontScale(updatedContext);
			super.attachBaseContext(updatedContext);
		}
		catch (Exception e)
		{

		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so the layout inflates with it.
		ThemeHelper.getInstance().applyTheme(this);

		setContentView(R.layout.about);
		AppHelper.getInstanceFor(this).hideSystemUi(this);

		TextView tx = (TextView) findViewById(R.id.textViewVersion);

		// Cleared first, so if anything below throws, the view stays empty rather than showing
		// partial text.
		tx.setText("");

		try
		{
			String displayShortDateF = EpgDatabase.getShortFormat().format(new Date());
			String displayLongDateF = EpgDatabase.getLongFormat().format(new Date());

			// When both formats give the same string it appears once; otherwise they are joined as
			// short|long.
			if (!displayShortDateF.equals(displayLongDateF))
				displayShortDateF += "|" + displayLongDateF;

			TimeZone tzLocal = AppHelper.getSavedTimeZone();
			String tz = TimeZone.getDefault().getID();

			// The system default zone comes first, followed by the app's saved zone after "|" only
			// when the two differ.
			if (!tz.equals(tzLocal.getID()))
				tz += "|" + tzLocal.getID();

			String text = "Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " ("
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";

			text += "\n" + ProfilePreferences.initInstance(this).getString3("install_date", "") + " (" + ProfilePreferences.initInstance(this).getString3("install_version", "") + ") ";

			String installerName = AppHelper.getInstanceFor(this).getInstallerName();

			// Known installer packages map to store labels; null, empty or the system package
			// installer count as "Local", and any other package name is shown as is.
			if ("com.android.vending".equals(installerName))
				installerName = "Google Play";
			else if ("com.amazon.venezia".equals(installerName))
				installerName = "Amazon Appstore";
			else if (installerName == null || installerName.length() == 0 || "com.google.android.packageinstaller".equals(installerName))
				installerName = "Local";

			text += installerName;
			text += "\n" + getSystemInfo();
			text += "\nTZ: " + tz + " (" + displayShortDateF + ")";

			String platform = "Android";
			// The first match wins: a stored google_tv_type of 1 beats both device checks, and the
			// plain "Android" label is used only when nothing matches.
			if (ProfilePreferences.initInstance(this).getInt2(-1, "google_tv_type") == 1)
				platform = "Google TV";
			else if (MainActivityTV.isAmazonFireDevice())
				platform = "Fire TV";
			else if (MainActivityTV.isTelevision(this))
				platform = "Android TV";

			text += "\nDevice: " + getFireTvName(android.os.Build.MODEL) + " (API " + android.os.Build.VERSION.SDK_INT + ") " + platform;
			text += "\nIP: " + AppHelper.getLocalIpAddress();

			// The E2-MAC line appears only when a MAC is stored, and it is shown in upper case.
			if (ProfilePreferences.initInstance(this).getString3("MAC", "").length() > 0)
				text += "\nE2-MAC: " + ProfilePreferences.initInstance(this).getString3("MAC", "").toUpperCase();

			text += "\nID: " + MenuCursors.getInstance().getUsedMacId(this);
			HashMap propertyCache = BuildProps.cache;
			text += "\nBoard: " + BuildProps.getProperty("ro.product.board") + " / Brand: " + BuildProps.getProperty("ro.product.brand");
			// A stored player name "Internal" is shown as "VLC"; the number after HW is the
			// settings_hardware preference, default 0.
			text += "\n" + ProfilePreferences.initInstance(this).getString3("global_player", "VLC").replace("Internal", "VLC") + " HW: "
					+ ProfilePreferences.initInstance(getApplicationContext()).getInt2(0, "settings_hardware");

			// This has its own try so that a failing display-mode lookup drops only the mode label
			// and its newline, not the rest of the text.
			try
			{
				UhdHelper uhd = new UhdHelper(this);
				String uhdInfo = uhd.getCurrentMode().getLabel();

				text += " " + uhdInfo;
				text += "\n";
			}
			catch (Exception e)
			{

			}

			text += "\nSupport: support@mail.example\n";

			text += getString(R.string.help) + ": https://guide.example/guide";

			text += "\n";

			tx.setText(text);
		}
		catch (Exception e)
		{
			
		}

		Button b = (Button) findViewById(R.id.buttonClose);
		b.setOnClickListener(new ButtonClickListener(this, 3));

		// True only on the first onCreate in this process.
		if (!analyticsSent)
		{
			analyticsSent = true;

			TaskManager tm = TaskManager.getInstanceForActivity(this);
			TimezoneCheckTask tst = new TimezoneCheckTask();
			tm.addTask(tst);

		}

		try
		{
			// Display metrics and the current mode are logged every time the screen is created; a
			// failure is logged instead of stopping startup.
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			AppHelper.log("Screen Details", false, false, false);
			AppHelper.log("---------------------------------------------------------", false, false, false);
			AppHelper.log("Screen Density: " + outMetrics.density, false, false, false);
			AppHelper.log("Screen DensityDpi: " + outMetrics.densityDpi, false, false, false);
			AppHelper.log("Screen Width Pix Width: " + outMetrics.widthPixels, false, false, false);
			AppHelper.log("Screen Width Pix Height: " + outMetrics.heightPixels, false, false, false);
			AppHelper.log("Screen Width xdpi: " + outMetrics.xdpi, false, false, false);
			AppHelper.log("Screen Width ydpi: " + outMetrics.ydpi, false, false, false);
			AppHelper.log("Screen Width ScaledDensity: " + outMetrics.scaledDensity, false, false, false);
			UhdHelper uhd = new UhdHelper(this);
			AppHelper.log("Screen UhdHelper: " + uhd.getCurrentMode().getLabel(), false, false, false);
			AppHelper.log("---------------------------------------------------------", false, false, false);
		}
		catch (Exception e1)
		{
			AppHelper.logException("Error in logDetails", e1);
		}
	}

	/**
	 * Branches are tried in order: while no purchase is unlocked, five right presses always open
	 * the buy dialog, so the debug dialog is reachable only when unlocked. When unlocked, five
	 * presses of each open the debug dialog, and five right presses alone queue a licence check.
	 * The key is always passed on to the superclass.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			rightPressCount++;

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			leftPressCount++;

		if (rightPressCount >= 5 && !MenuCursors.isPurchaseUnlocked())
		{
			rightPressCount = 0;
			BuyCustomDialogFragment dialog_init = new BuyCustomDialogFragment();
			dialog_init.activity = this;
			try
			{
				dialog_init.show(getFragmentManager(), "fragment_buy_dialog_custom");
			}
			catch (Exception e)
			{

			}
		}
		else if (leftPressCount >= 5 && rightPressCount >= 5)
		{
			// ONLINE_CHECK is emptied before the debug dialog opens.
			ProfilePreferences.initInstance(this).putString("ONLINE_CHECK", "");
			rightPressCount = 0;
			leftPressCount = 0;
			DebugDialog dialog_init = new DebugDialog();
			dialog_init.activity = this;
			try
			{
				dialog_init.show(getFragmentManager(), "fragment_debug_dialog_custom");
			}
			catch (Exception e)
			{

			}
		}
		else if (rightPressCount >= 5 && MenuCursors.isPurchaseUnlocked())
		{
			rightPressCount = 0;

			PurchaseManager.getInstanceWithOptions(this, true, false);

			TaskManager tm = TaskManager.getInstanceForActivity(this);
			// Besides the installer name, the task gets three booleans that mirror getSystemInfo's
			// premium state: unlocked, the same preference, and unlocked with a token and without
			// INVALID_VERSION.
			LicenseTask lt = new LicenseTask("OC", 5, "M_" + MainActivityTV.LICENSE_VERSION, AppHelper.getInstanceFor(this).getInstallerName(), MenuCursors.isPurchaseUnlocked(), ProfilePreferences.getInstance().getBoolean2(
					"564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), 
					!ProfilePreferences.getInstance().getBoolean2("INVALID_VERSION", false) && MenuCursors.isPurchaseUnlocked() && MenuCursors.hasPurchaseToken());
			tm.addTask(lt);

		}

		return super.onKeyDown(keyCode, event);
	}

}
