/*
 * Runs one of many unrelated deferred actions, chosen by kind, on two operands fixed at
 * construction. Billing kinds forward a result to the purchase listener or answer a timed-out
 * request with SERVICE_TIMEOUT. Another kind cancels an overdue Future and runs a fallback. The UI
 * kinds apply PropertyChangeEvent values to activities, dialogs and playback controls. Further
 * kinds load a recorded program into a TV input session's handler, track channel-scan broadcasts,
 * and route play-channel and sync requests. Each case casts first and second to the types it
 * expects, so the constructor order and the kind must match.
 */
package android.support.v4.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.internal.play_billing.zzaf;
import com.google.android.gms.internal.play_billing.zzb;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.leanback.PlayerControlsFragment;
import de.zenrotec.dreamepg.rich.RichChannelJobService;
import de.zenrotec.dreamepg.rich.RichSetupFragment;
import de.zenrotec.dreamepg.tv.player.R;

import app.dialogs.VpsDialogFragment;
import app.dialogs.RecordingPathDialog;

import app.dialog.callbacks.MessageDialogFragment;

import app.util.FileUtils;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.ServiceReference;
import app.task.BackgroundTask;
import app.task.TaskCompletionListener;
import app.store.PurchaseManager;
import app.ui.ActivityRunnable;
import app.ui.TimeshiftManager;
import app.tvrecommend.PlaybackSession;

import app.tasks.BillingClientImpl;
import billing.BillingResponses;
import billing.BillingResult;
import billing.GlobalPlayerListener;
import com.google.android.gms.internal.play_billing.zzhy;
import app.tasks.AppFlags;
import app.tasks.ImdbAppListener;
import app.tasks.LogToFileListener;
import app.tasks.CheckedChangeListener;

import receiver.ScanReceiver;
import recording.RecordedProgram;
import registry.InputRegistry;

import tvinput.BaseSession;
import tvinput.ChannelListAdapter;
import tvinput.SetupFragmentBase;
import tvinput.SyncJobServiceBase;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Future;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind},
 * on the two operands it was created with.
 */
public final class j_2 implements Runnable {
	
	/**
	 * Picks the branch in run; kinds with no case of their own, such as 15 through 18 or any
	 * negative value, fall to the default background-task branch.
	 */
	public final int kind;
	/**
	 * Operand cast by each case to its own type, such as a billing callback, an activity, a
	 * fragment or a session; a mismatched type throws ClassCastException inside run.
	 */
	public final Object first;
    /**
     * Second operand, also cast per kind: a billing client, a Future, a PropertyChangeEvent, a
     * Uri, an Intent, a Context or a task.
     */
    public final Object second;

    /**
     * Keeps the operands in argument order; the four-argument constructor at the end takes them
     * swapped.
     */
    public j_2(final Object first, final Object second, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
		case 0:
		{
			// The media browser's service-connected step (MediaBrowserCompat internals); both paths end
			// in a NullPointerException, and nothing constructs this kind.
			if (!MediaBrowserCompat.DEBUG) {
				((android.content.ServiceConnection)this.first).getClass();
				throw null;
            }
            else {
                Objects.toString((ComponentName)this.second);
                ((android.content.ServiceConnection)this.first).getClass();
                throw null;
            }
		}
		case 1:
		{
			// Hands the billing result to the registered purchase listener with a null purchase
			// list; when no listener is set it only logs and nothing else is notified.
			final BillingClientImpl billingClient = (BillingClientImpl)this.second;
			final BillingResult billingResult = (BillingResult)this.first;
			if (((GlobalPlayerListener)billingClient.d.j).listener != null) {
				((PurchaseManager)((GlobalPlayerListener)billingClient.d.j).listener).onPurchasesUpdated(billingResult, null);
			}
			else {
				final GlobalPlayerListener playerListener = (GlobalPlayerListener)billingClient.d.j;
				final int instanceCount = GlobalPlayerListener.instanceCount;
				playerListener.getClass();
				zzb.zzk("BillingClient", "No valid listener is set in BroadcastManager");
			}
			return;
		}
		case 2:
		{
			// Timeout path for acknowledging: the SERVICE_TIMEOUT result is logged through the
			// client's logger first and then passed to the callback, so the callback still gets a
			// result.
			final BillingClientImpl billingClient = (BillingClientImpl)this.second;
			final CheckedChangeListener listener = (CheckedChangeListener)this.first;
			final n_2 eventLogger = billingClient.f;
			final BillingResult defaultSpec = BillingResponses.SERVICE_TIMEOUT;
			// Only the second zzhy argument differs between the timeout cases: 3 here, 9, 11 and 7
			// in the others.
			eventLogger.B(new zzhy(24, 3, defaultSpec));
			((PurchaseManager)listener).onAcknowledgeResult(defaultSpec);
			return;
		}
		case 3:
		{
			final Future forFinish = (Future)this.second;
			// A future that already finished or was cancelled is left alone and the fallback does
			// not run.
			if (!forFinish.isDone() && !forFinish.isCancelled()) {
				final Runnable purchasesUpdatedListenerRunnable = (Runnable)this.first;
				// Cancelling with interruption happens before the fallback runs; a null fallback
				// is skipped after the log line.
				forFinish.cancel(true);
				zzb.zzk("BillingClient", "Async task is taking too long, cancel it!");
				if (purchasesUpdatedListenerRunnable != null) {
					purchasesUpdatedListenerRunnable.run();
				}
			}
			return;
		}
		case 4:
		{
			final BillingClientImpl billingClient = (BillingClientImpl)this.second;
			final AppFlags listener = (AppFlags)this.first;
			final n_2 eventLogger = billingClient.f;
			final BillingResult defaultSpec = BillingResponses.SERVICE_TIMEOUT;
			eventLogger.B(new zzhy(24, 9, defaultSpec));
			final zzaf emptyList = zzaf.zzk();
			((PurchaseManager)listener).processRestoredPurchases(emptyList);
			return;
		}
		case 5:
		{
			final BillingClientImpl billingClient = (BillingClientImpl)this.second;
			final ImdbAppListener listener = (ImdbAppListener)this.first;
			// Purchase-history timeout: the logged result is not passed on, and the callback
			// receives only a null history.
			final n_2 eventLogger = billingClient.f;
			final BillingResult defaultSpec = BillingResponses.SERVICE_TIMEOUT;
			eventLogger.B(new zzhy(24, 11, defaultSpec));
			((PurchaseManager)listener).onPurchaseHistoryResponse(null);
			return;
		}
		case 6:
		{
			final BillingClientImpl billingClient = (BillingClientImpl)this.second;
			final LogToFileListener listener = (LogToFileListener)this.first;
			// Product-details timeout: the callback gets the SERVICE_TIMEOUT result and a new
			// empty list instead of null.
			final n_2 eventLogger = billingClient.f;
			final BillingResult defaultSpec = BillingResponses.SERVICE_TIMEOUT;
			eventLogger.B(new zzhy(24, 7, defaultSpec));
			((PurchaseManager)listener).onProductDetailsResponse(defaultSpec, new ArrayList<>());
			return;
		}
		case 7:

	    // Lowers the current thread's priority before running the wrapped runnable; nothing
	    // restores it afterwards, so it stays on the thread.
	    android.os.Process.setThreadPriority(10);
	    ((Runnable)this.second).run();
	    
		return;

		case 11: {
			
		    final ActivityRunnable activityRunnable = (ActivityRunnable)this.first;
		    Dialog dialog  = activityRunnable.dialog;
		    // The dialog may never have been created, so it is hidden only when present.
		    if (dialog != null) {
		    	dialog.hide();
		    }
		    
		    // The premium-not-available message appears only when e_2.A() returns false; second
		    // must then be an Activity.
		    if (!e_2.A())
		    	MessageDialogFragment.showThreeButtons((Activity) second, R.string.premium_not_available, R.string.premium_not_available_msg, R.string.ok, null);
		    	
		    return;
		}
		case 12: {
			
			final TimelineActivity timeline = (TimelineActivity)this.first;

			// Skipped while the timeline view is not built or no event was given; the event's new
			// value must be a ServiceReference.
			if (timeline.timelineView != null && this.second != null)
				timeline.timelineView.setProgramInfo((ServiceReference)((PropertyChangeEvent)second).getNewValue());

	        return;
		}

		case 13: {
			final ScrollView scrollView = (ScrollView)second;
			// Jumps to the top at once and also starts a smooth scroll to the same point, then
			// moves focus to the refresh-paths button.
			scrollView.scrollTo(0, 0);
			scrollView.smoothScrollTo(0, 0);

			((RecordingPathDialog)first).contentView.findViewById(R.id.buttonRefreshPaths).requestFocus();
			return;
		}
		
		case 14: {
			final VpsDialogFragment fragment = (VpsDialogFragment)first;
			// Without a root view the result is dropped and the configured flag keeps its old
			// value.
			if(fragment.rootView != null) {
				final TextView textView = (TextView)fragment.rootView.findViewById(R.id.textViewDesc);
				final TableRow rowWait = (TableRow)fragment.rootView.findViewById(R.id.tableRowWait);
				final TableRow rowProgress = (TableRow)fragment.rootView.findViewById(R.id.tableRowProgessbar);
				final TableRow rowServices = (TableRow)fragment.rootView.findViewById(R.id.tableRowServices);
				final TableRow rowServicesEdit = (TableRow)fragment.rootView.findViewById(R.id.tableRowServicesEdit);
				// The event value is unboxed, so a null value throws NullPointerException here.
				if((Boolean)((PropertyChangeEvent)this.second).getNewValue()) {
					textView.setText(R.string.vps_setup_desc);
					fragment.configured = true;
					rowServices.setVisibility(View.VISIBLE);
					rowServicesEdit.setVisibility(View.VISIBLE);
				} else {
					textView.setText(R.string.vps_setup_error);
					fragment.configured = false;
				}

				// Either way the wait and progress rows are hidden once a result arrives; the
				// services rows are shown only on success.
				rowWait.setVisibility(View.GONE);
				rowProgress.setVisibility(View.GONE);

			}
			return;
		}

		case 10: {
			final MainActivityTV activity = (MainActivityTV)first;
			
			// Any failure, such as a missing view or a value that is not a String, is swallowed
			// and the status bar stays as it was.
			try {
				((TextView)activity.findViewById(R.id.textViewStatus)).setText((String)((PropertyChangeEvent)second).getNewValue());
				activity.findViewById(R.id.bottomLayoutStatusText).setVisibility(View.VISIBLE);
			}
			catch (Exception e) {}
			
			return;
		}
		case 8:
		{
			final BaseSession session = (BaseSession)first;
			// Reads the recorded program at the given Uri using RecordedProgram.PROJECTION, which
			// decides what each column index below means.
			final Cursor query = session.context.getContentResolver().query((Uri)this.second, RecordedProgram.PROJECTION, (String)null, (String[])null, (String)null);
			// A null cursor reports the video as unavailable with code 0, whereas an empty cursor
			// sends nothing and reports nothing.
			if (query == null) {
				session.notifyVideoUnavailable(0);
				return;
			}
			try {
			// Only the first row is used.
			if (query.moveToNext()) {
				final RecordedProgram.Builder valuesBuilder = new RecordedProgram.Builder();
				// Most columns are read and discarded; only title (1), end time (6), input id (9),
				// duration (15) and start time (21) reach the builder's value.
				if (!query.isNull(0)) {
					query.getInt(0);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(1)) {
					final String title = query.getString(1);
					((RecordedProgram)valuesBuilder.value).title = title;
				}
				if (!query.isNull(2)) {
					TvContract.Programs.Genres.decode(query.getString(2));
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(3)) {
					TvContract.Programs.Genres.decode(query.getString(3));
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(4)) {
					query.getInt(4);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(5)) {
					InputRegistry.normalize(query.getString(5));
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(6)) {
					final long endTime = query.getLong(6);
					((RecordedProgram)valuesBuilder.value).endTimeUtcMillis = endTime;
				}
				if (!query.isNull(7)) {
					query.getString(7);
					// A non-numeric value in this column, or in column 18 below, throws
					// NumberFormatException out of run, after the finally block closes the cursor.
					final int parsedValue = Integer.parseInt(query.getString(7));
					if (Build.VERSION.SDK_INT >= 24) {
						((RecordedProgram)valuesBuilder.value).getClass();
					}
					else {
						((RecordedProgram)valuesBuilder.value).getClass();
						String.valueOf(parsedValue);
					}
				}
				if (!query.isNull(8)) {
					query.getString(8);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(9)) {
					final String inputId = query.getString(9);
					((RecordedProgram)valuesBuilder.value).inputId = inputId;
				}
				if (!query.isNull(10)) {
					query.getBlob(10);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(11)) {
					query.getString(11);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(12)) {
					query.getString(12);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(13)) {
					query.getLong(13);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(14)) {
					query.getString(14);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(15)) {
					final long duration = query.getLong(15);
					((RecordedProgram)valuesBuilder.value).durationMillis = duration;
				}
				if (!query.isNull(16)) {
					query.getLong(16);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(17)) {
					query.getInt(17);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(18)) {
					query.getString(18);
					final int parsedValue = Integer.parseInt(query.getString(18));
					if (Build.VERSION.SDK_INT >= 24) {
						((RecordedProgram)valuesBuilder.value).getClass();
					}
					else {
						((RecordedProgram)valuesBuilder.value).getClass();
						String.valueOf(parsedValue);
					}
				}
				if (!query.isNull(19)) {
					query.getString(19);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(20)) {
					query.getString(20);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(21)) {
					final long startTime = query.getLong(21);
					((RecordedProgram)valuesBuilder.value).startTimeUtcMillis = startTime;
				}
				if (!query.isNull(22)) {
					query.getString(22);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(23)) {
					query.getString(23);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(24)) {
					query.getInt(24);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(25)) {
					query.getInt(25);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				if (!query.isNull(26)) {
					query.getInt(26);
					((RecordedProgram)valuesBuilder.value).getClass();
				}
				// The five kept fields are copied into a new RecordedProgram that is then checked
				// and sent.
				final RecordedProgram build = new RecordedProgram();
				final RecordedProgram value = ((RecordedProgram)valuesBuilder.value);
				if (build != value) {
					build.title = value.title;
					build.inputId = value.inputId;
					build.durationMillis = value.durationMillis;
					build.startTimeUtcMillis = value.startTimeUtcMillis;
					build.endTimeUtcMillis = value.endTimeUtcMillis;
				}
				// A row without an input id aborts with IllegalArgumentException before anything
				// reaches the handler.
				if (build.inputId == null) {
					throw new IllegalArgumentException("This recorded program does not have an Input Id");
				}
				// A duration still at -1 is derived from the times: start 1,000 and end 4,600 give
				// 3,600 ms; an end time of 0 or less leaves it at -1.
				if (build.durationMillis == -1L) {
					final long endTimeUtcMillis = build.endTimeUtcMillis;
					if (endTimeUtcMillis > 0L) {
						build.durationMillis = endTimeUtcMillis - build.startTimeUtcMillis;
					}
				}
				// Earlier pending 1002 messages are removed first, so the handler only gets the
				// newest program.
				session.messageHandler.removeMessages(1002);
				session.messageHandler.obtainMessage(1002, build).sendToTarget();
			}
			} finally {
				// The cursor is closed on every path once it is non-null, including when an
				// exception is thrown.
				query.close();
			}
			return;
		}
		case 9:
		{
			final ScanReceiver receiver = (ScanReceiver)this.first;
			// Broadcasts are ignored once the scan has finished, and also when their input id does
			// not match the fragment's.
			if (!((SetupFragmentBase)receiver.owner).scanFinished) {
				final Intent intent = (Intent)this.second;
				final String inputId = intent.getStringExtra(SyncJobServiceBase.EXTRA_INPUT_ID);
				if (inputId != null && inputId.equals(((RichSetupFragment)(SetupFragmentBase)receiver.owner).intentInputId)) {
					final String syncStatus = intent.getStringExtra("sync_status");
					// A broadcast missing the sync_status extra throws NullPointerException here.
					if (syncStatus.equals("sync_started")) {
						Log.d("ScanFragment", "Sync status: Started");
					}
					else if (syncStatus.equals("sync_scanned")) {
						final int scannedCount = intent.getIntExtra(SyncJobServiceBase.EXTRA_CHANNELS_SCANNED, 0);
						final int channelCount = intent.getIntExtra(SyncJobServiceBase.EXTRA_CHANNEL_COUNT, 0);
						final SetupFragmentBase setupFragment = (SetupFragmentBase)receiver.owner;
						// The bar shows one more than the scanned count: 4 scanned of 10 sets it
						// to 5 of 10; a channel count of 0 leaves the bar unchanged.
						final int progress = scannedCount + 1;
						if (channelCount > 0) {
							setupFragment.progressBar.setMax(channelCount);
							setupFragment.progressBar.setProgress(progress);
						}
						else {
							setupFragment.getClass();
						}
						final String channelName = intent.getStringExtra(SyncJobServiceBase.EXTRA_SCANNED_CHANNEL_NAME);
						final String channelNumber = intent.getStringExtra(SyncJobServiceBase.EXTRA_SCANNED_CHANNEL_NUMBER);
						Log.d("ScanFragment", "Sync status: Channel Scanned");
						Log.d("ScanFragment", "Scanned " + progress + " out of " + channelCount);
						((RichSetupFragment)(SetupFragmentBase)receiver.owner).getClass();
						Log.d("ScanFragment", "Scanned channel data: " + channelName + ", " + channelNumber);
						final ChannelListAdapter channelAdapter = ((SetupFragmentBase)receiver.owner).channelAdapter;
						// Each scanned channel is appended as a name and number pair, and the list
						// is refreshed right away.
						channelAdapter.channels.add(new Pair<String, String>(channelName, channelNumber));
						channelAdapter.notifyDataSetChanged();
					}
					else if (syncStatus.equals("sync_finished")) {
						Log.d("ScanFragment", "Sync status: Finished");
						((SetupFragmentBase)receiver.owner).finishSetup();
					}
					else if (syncStatus.equals("sync_error")) {
						final int errorReason = intent.getIntExtra(SyncJobServiceBase.EXTRA_ERROR_REASON, 0);
						Log.d("ScanFragment", "Error occurred: " + errorReason);
						final RichSetupFragment richFragment = (RichSetupFragment)(SetupFragmentBase)receiver.owner;
						// Marks the fragment ready, then picks the message: reason 1 means
						// canceled, 3 or 4 mean no data, and any other code is put into the
						// generic error text.
						richFragment.ready = true;
						if (errorReason == 1) {
							richFragment.descriptionView.setText(R.string.sync_error_canceled);
						}
						else if (errorReason == 3 || errorReason == 4) {
							richFragment.descriptionView.setText(R.string.sync_error_no_data);
						}
						else {
							final String errorText = richFragment.getString(R.string.sync_error_other, new Object[] { errorReason });
							richFragment.descriptionView.setText((CharSequence)errorText);
						}
					}
				}
			}
			return;
		}
		case 19: 
			final PlayerControlsFragment controls = (PlayerControlsFragment)first;
			
			// The timeshift manager is fetched for the controls' video activity each time it is
			// used.
			if (TimeshiftManager.getInstance(controls.getVideoActivity()).timeshiftActive) {
				// In timeshift mode the duration is System.currentTimeMillis() minus the last timeshift timestamp.
				// The casts to int wrap values outside the int range.
				final long duration = System.currentTimeMillis() - TimeshiftManager.getInstance(controls.getVideoActivity()).getLastTimestamp();
				long position = 0L;
				if (controls.getVideoActivity().player != null) {
					// The position adds the timeshift start to the player's seconds: 30 s with
					// startTime 5,000 gives 35,000; without a player it stays 0.
					position = controls.getVideoActivity().player.getPositionSeconds() * 1000 + TimeshiftManager.getInstance(controls.getVideoActivity()).startTime;
				}
				controls.controlsRow.setDuration((int)duration);
				controls.controlsRow.setCurrentPosition((int)position);
				return;
			}
			
			// Reached only when timeshift is off; second is the service now playing.
			final BaseService currentService = (BaseService)second;
			
			if (currentService.hasContent()) {
				// The service duration is in seconds: 90 becomes 90,000 ms. The player's length takes its
				// place only when the service duration is not positive and that length is above
				// zero.
				if (currentService.duration > 0 || controls.getVideoActivity().getDuration() <= 0L) {
					controls.controlsRow.setDuration((long)(currentService.duration * 1000));
				}
				else {
					controls.controlsRow.setDuration(controls.getVideoActivity().getDuration() * 1000);
				}

				controls.controlsRow.setCurrentPosition(controls.getVideoActivity().player.getPositionSeconds() * 1000);

				// A player length of exactly 0 resets both values to 0, overriding whatever was set
				// above.
				if (controls.getVideoActivity().getDuration() == 0L) {
					controls.controlsRow.setDuration(0L);
					controls.controlsRow.setCurrentPosition(0L);
				}
			}
			else {
				controls.controlsRow.setDuration((long)(currentService.duration * 1000));
				// Without content the position is System.currentTimeMillis() minus the service start, truncated to
				// int.
				controls.controlsRow.setCurrentPosition((int)(System.currentTimeMillis() - currentService.getStartMillis()));
			}
			return;
			
		case 20: {

			try {
				// Any exception while resolving or posting is swallowed, so a failed request
				// reports nothing.
				String id = PlaybackSession.getChannelIdFromUri(((PlaybackSession)first).context2, (Uri)second);
				// A known channel replaces any pending 1000 message with one carrying its id; an
				// unknown one reports the video as unavailable with code 1.
				if (id != null) {

					AppHelper.log("LIVECHANNELS: Received play channel intent: " + (Uri)second + " - " + id, false, false, false);
					((PlaybackSession)first).messageHandler2.removeMessages(1000);
					((PlaybackSession)first).messageHandler2.obtainMessage(1000, id).sendToTarget();
				} else {
					((PlaybackSession)first).notifyVideoUnavailable(1);
					AppHelper.log("LIVECHANNELS: Received play channel intent: " + (Uri)second + " - Unknown channel ID", false, false, false);
				}
			}
			catch (Exception e) {
				
			}
			
			return;
		}
		case 21: {

			AppHelper.log("LIVECHANNELS: starting immediate sync as requested", false, false, false);

			Context context = ((Context)second);
			// Here first is the input id String and second the Context used for both the request
			// and the component name.
			RichChannelJobService.requestImmediateSync(context, (String) first, new ComponentName(context, RichChannelJobService.class));

			return;
		}
		default:
		{
            // Also used for every kind without a case of its own; the task runs with the
            // listener's activity and then signals finish to its initial activity, in that order.
            final BackgroundTask task = (BackgroundTask)this.second;
            final TaskCompletionListener taskCompletionListener = (TaskCompletionListener)this.first;
            task.execute(taskCompletionListener.activity);
            task.broadcastFinish(taskCompletionListener.initialActivity);
            return;
        }
		}		
	}

    /** Variant that takes the two operands in reversed order; the last argument only selects this overload. */
    public j_2(final Object second, final Object first, final int kind, final int ignored) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }
}
