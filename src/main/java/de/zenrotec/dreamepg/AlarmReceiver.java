/*
 * Runs when an update alarm fires. It records the active profile, falls back to profile 0 when the
 * app helper is not ready and starts sync. When Wi-Fi-only updates are on and Wi-Fi is not
 * connected, it stops there. Otherwise it restarts BackgroundService with an auto-update intent
 * that carries the profile ids from before and after the fallback.
 */
package de.zenrotec.dreamepg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context ctx, Intent intent)
	{
		AppHelper.getInstanceFor(ctx);
		AppHelper.log("Alarm: Alarmreceiver starting", false, false, false);
		ProfilePreferences pfs = ProfilePreferences.initInstance(ctx);
		// Captured as text before any reset, so it holds the profile that was active when the
		// alarm fired.
		String profileBefore = pfs.activeProfile+"";
		
		if (!AppHelper.getInstanceFor(ctx).isReady)
			ProfilePreferences.initInstance(ctx).setActiveProfileId(0);
		
		ProfilePreferences.initInstance(ctx).changed = false;
		
		// startSync runs before the Wi-Fi check, so it happens even when the update is skipped
		// below.
		AppHelper.getInstanceFor(ctx).startSync(ctx, true);
		
		if (pfs.getBoolean2("check_only_wifi", false))
		{
			AppHelper.getInstanceFor(ctx);
			boolean wifiConnected = true;
			try
			{
				NetworkInfo activeNetworkInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				// No active network, any type other than Wi-Fi, or an error while reading it all
				// count as not connected.
				if (activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI)
					wifiConnected = false;
			}
			catch (Exception e)
			{
				AppHelper.logException("Error in isWifiConnected", e);
				wifiConnected = false;
			}

			if (!wifiConnected)
			{
				AppHelper.log("Ignoring update because WiFI is not connected.", false, false, false);
				return;
			}
		}
		
		try
		{
			AppHelper.log("Starting service BackgroundService from AlarmReceiver", false, false, false);
			Intent bintent = new Intent(ctx, BackgroundService.class);
			bintent.putExtra("AUTO_UPDATE", "true");
				
			// PROFILE_BEFORE is read before any reset and PROFILE_USED after it, so both ids
			// are passed on.
			String profile_id = profileBefore;
			
			bintent.putExtra("PROFILE_BEFORE", profile_id);
			
			if (!AppHelper.getInstanceFor(ctx).isReady)
				ProfilePreferences.initInstance(ctx).setActiveProfileId(0);
				
			ProfilePreferences.initInstance(ctx).changed = false;
			AppHelper.log("Active profile used: " + ProfilePreferences.initInstance(ctx).activeProfile, false, false, false);
			
			profile_id = ProfilePreferences.initInstance(ctx).activeProfile+"";
				
			bintent.putExtra("PROFILE_USED", profile_id);

			// Any running BackgroundService is stopped first, so the new intent starts it afresh
			// with these extras.
			ctx.stopService(new Intent(ctx, BackgroundService.class));
			AppHelper.getInstanceFor(ctx).startServiceSafely(ctx, bintent);
		}
		catch (Exception e)
		{
			AppHelper.log("Alarm: ERROR: Alarmreceiver " + e.getMessage(), false, false, false);
		}

	}

}
