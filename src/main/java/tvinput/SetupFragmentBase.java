/*
 * Fragment behind the live-channel setup screen. onCreateView inflates the layout, wires the views
 * and registers statusReceiver for local sync-status broadcasts, and onDestroy unregisters it.
 * onStart gates on two checks, applies a first-run default bouquet, resets sync flags, cancels
 * this app's jobs and requests an immediate sync. finishSetup either schedules the periodic sync
 * with RESULT_OK or returns RESULT_CANCELED, then closes the activity. Both onStart and
 * finishSetup cast this to RichSetupFragment, so the class only works as that subclass.
 */
package tvinput;

import android.animation.LayoutTransition;
import android.app.Fragment;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.media.e_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.model2.Bouquet;
import app.tvrecommend.SetupDialogListener;

import de.zenrotec.dreamepg.rich.RichChannelJobService;
import de.zenrotec.dreamepg.rich.RichSetupFragment;
import de.zenrotec.dreamepg.tv.player.R;

import receiver.ScanReceiver;

import app.listeners.ButtonClickListener;

import app.ui.ProfilePreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SetupFragmentBase extends Fragment {

public final void finishSetup() {
		// Marks the scan as done and disables cancel, so the user cannot cancel a completed scan.
		scanFinished = true;
		cancelButton.setEnabled(false);
		// Sits outside the try, so a ClassCastException for any other subclass propagates to the
		// caller.
		RichSetupFragment fragment = (RichSetupFragment) this;
		AppHelper.log("LIVECHANNELS: onScanFinished()", false, false, false);
		// Any exception inside, such as a null activity at setResult, is caught and ignored, which
		// skips the finish call.
		try {
			if (!fragment.cancelled) {
				AppHelper.log("LIVECHANNELS: setupPeriodicSync", false, false, false);
				Context activity = fragment.getActivity();
				AppHelper.log("LIVECHANNELS: cancelAllSyncRequests", false, false, false);
				// JobScheduler.cancelAll removes every job this app has scheduled, so the periodic
				// sync below replaces any earlier schedule instead of running beside it.
				if (activity != null) {
					((JobScheduler) activity.getSystemService("jobscheduler")).cancelAll();
				}
				// sync every 2 hours, covering a 14 day window
				RichChannelJobService.schedulePeriodicSync(fragment.getActivity(), fragment.intentInputId,
						new ComponentName(fragment.getActivity(), RichChannelJobService.class), 7200000L, 1209600000L);
				// -1 is RESULT_OK, 0 is RESULT_CANCELED
				fragment.getActivity().setResult(-1);
			} else {
				fragment.getActivity().setResult(0);
			}
			// Runs on both the cancelled and the completed path.
			fragment.getActivity().finish();
		} catch (Exception e) {}
}

/**
 * Registered in onCreateView and unregistered in onDestroy using this same instance.
 */
public final ScanReceiver statusReceiver = new ScanReceiver(this, 2);
public View rootView;
public ProgressBar progressBar;
public TextView descriptionView;
public TextView titleView;
public View channelHolder;
public Button cancelButton;
public ImageView iconView;

public ChannelListAdapter channelAdapter;
/**
 * Set to true when finishSetup runs.
 */
public boolean scanFinished;

@Override
public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
{
  View localView = paramLayoutInflater.inflate(R.layout.tif_channel_setup,
    paramViewGroup, false);
  localView.requestFocus();
  this.progressBar = ((ProgressBar)localView.findViewById(R.id.tune_progress));
  this.descriptionView = ((TextView)localView.findViewById(R.id.tune_description));
  this.titleView = ((TextView)localView.findViewById(R.id.tune_title));
  this.iconView = ((ImageView)localView.findViewById(R.id.tune_icon));
  this.channelHolder = localView.findViewById(R.id.channel_holder);
  this.cancelButton = ((Button)localView.findViewById(R.id.tune_cancel));
  ListView channelListView = ((ListView)localView.findViewById(R.id.channel_list));
  this.channelAdapter = new ChannelListAdapter();
  channelListView.setAdapter(this.channelAdapter);
  // List rows have no click handling.
  channelListView.setOnItemClickListener(null);
  ViewGroup localLayout = (ViewGroup)localView.findViewById(R.id.progress_holder);
  LayoutTransition localTransition = new LayoutTransition();
  // Type 4 is LayoutTransition.CHANGING, which animates size and position changes inside the
  // progress holder, not only children being added or removed.
  localTransition.enableTransitionType(4);
  localLayout.setLayoutTransition(localTransition);
  this.cancelButton.setOnClickListener(new ButtonClickListener(this, 2));
  LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
  IntentFilter filter = new IntentFilter(SyncJobServiceBase.ACTION_STATUS_CHANGED);
  // The filter uses the same ACTION_STATUS_CHANGED that onStartJob broadcasts.
  manager.registerReceiver(this.statusReceiver, filter);
  rootView = localView;

	// The channel list starts hidden.
	this.channelHolder.setVisibility(View.GONE);
	int color  = getResources().getColor(android.R.color.holo_blue_dark);
	this.rootView.findViewById(R.id.channel_setup_layout).setBackgroundColor(color);

  return localView;
}

@Override
public final void onDestroy()
{
  super.onDestroy();
  LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.statusReceiver);
}

@Override
public final void onStart()
{
  super.onStart();
  RichSetupFragment fragment = (RichSetupFragment) this;

  AppHelper.log("LIVECHANNELS: onScanStarted()", false, false, false);
	
  // Gates run in order: first setup_complete, then e_2.A(); either failure only shows a dialog and
  // starts no sync.
  boolean setup = ProfilePreferences.initInstance(this.getActivity()).getBoolean2("setup_complete", false);
  if (!setup) {
		MessageDialogFragment.showThreeButtons(
				this.getActivity(), R.string.live_channels_setupfirst_title,
				R.string.live_channels_setupfirst_msg, R.string.close, new SetupDialogListener(fragment, 0));
  } else if (!e_2.A()) {
		MessageDialogFragment.showThreeButtons(
				this.getActivity(), R.string.live_channels_premium_title,
				R.string.live_channels_premium_msg, R.string.close, new SetupDialogListener(fragment, 1));
  } else {
		boolean bqSetupComplete = ProfilePreferences.initInstance(this.getActivity()).getBoolean2("channelsetup_complete", false);
		// The flag is written before the bouquets are read, so the default bouquet is applied on
		// the first pass only. Example: bouquets [A, B] store {A.reference} as live_bouquets, and
		// an empty list leaves live_bouquets unchanged.
		if (!bqSetupComplete) {
			ProfilePreferences.initInstance(this.getActivity()).putBoolean("channelsetup_complete", true);
			AppHelper h = AppHelper.getInstanceFor(this.getActivity());
			List<Bouquet> bqs = h.getBouquets();
			if (bqs.size() > 0) {
				Set<String> set = new HashSet<String>();
				set.add(bqs.get(0).reference);
				ProfilePreferences.getInstance().putStringSet("live_bouquets", set);
			}
			MessageDialogFragment.showThreeButtons(
					this.getActivity(), R.string.live_channels_bq_setupfirst_title,
					R.string.live_channels_bq_setupfirst_msg, R.string.close, null);
		}

		// Runs on every start that passes both gates, not only the first one.
		ProfilePreferences.initInstance(this.getActivity()).removeKey("LAST_EPG_SYNC");
		ProfilePreferences.initInstance(this.getActivity()).putBoolean("LIVECHANNELS_BQS_CHANGED", true);
		Context activity = this.getActivity();
		AppHelper.log("LIVECHANNELS: cancelAllSyncRequests", false, false, false);
		if (activity != null) {
			((JobScheduler) activity.getSystemService("jobscheduler")).cancelAll();
		}
		ProfilePreferences.initInstance(this.getActivity()).putBoolean("REMOVE_CHANNELS", true);
		RichChannelJobService.requestImmediateSync(this.getActivity(), fragment.intentInputId, new ComponentName(this.getActivity(), RichChannelJobService.class));
		// Stores the input id under the EXTRA_INPUT_ID key in the PREFERENCES_NAME file, the same
		// key string used for broadcast and job extras.
		getActivity().getSharedPreferences(SyncJobServiceBase.PREFERENCES_NAME, Context.MODE_PRIVATE)
			.edit()
			.putString(SyncJobServiceBase.EXTRA_INPUT_ID, fragment.intentInputId)
			.apply();
	}
}
}
