/*
 * JobService base that runs EPG sync jobs as AsyncTasks. The static block builds the broadcast
 * action and the extra keys by prefixing them with the class's package name; for package tvinput
 * the action is tvinput.ACTION_SYNC_STATUS_CHANGED. onStartJob broadcasts that sync has started,
 * creates an EpgSyncTask, records it in pendingTasks under the job id and executes it. onStopJob
 * cancels the recorded task and removes it.
 */
package tvinput;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.zenrotec.dreamepg.rich.RichChannelJobService;
import de.zenrotec.dreamepg.rich.RichSetupFragment;

public abstract class SyncJobServiceBase  extends JobService
{
  public static final String ACTION_STATUS_CHANGED;
  public static final String EXTRA_INPUT_ID;
  public static final String EXTRA_CHANNELS_SCANNED;
  public static final String EXTRA_CHANNEL_COUNT;
  public static final String EXTRA_SCANNED_CHANNEL_NAME;
  public static final String EXTRA_SCANNED_CHANNEL_NUMBER;
  public static final String EXTRA_ERROR_REASON;
  public static final String PREFERENCES_NAME;
  /**
   * Static lock that guards the one-time assignment of context in onCreate.
   */
  public static final Object lock;
  /**
   * Set in onCreate; onStartJob passes it to LocalBroadcastManager, so onCreate must run first.
   */
  public Context context;
  /**
   * Running tasks keyed by job id; every access synchronizes on the array itself.
   */
  public final SparseArray<AsyncTask> pendingTasks;

  static
  {
    lock = new Object();
    ACTION_STATUS_CHANGED = SyncJobServiceBase.class.getPackage().getName() + ".ACTION_SYNC_STATUS_CHANGED";
    EXTRA_INPUT_ID = SyncJobServiceBase.class.getPackage().getName() + ".bundle_key_input_id";
    EXTRA_CHANNELS_SCANNED = SyncJobServiceBase.class.getPackage().getName() + ".bundle_key_channels_scanned";
    EXTRA_CHANNEL_COUNT = SyncJobServiceBase.class.getPackage().getName() + ".bundle_key_channel_count";
    EXTRA_SCANNED_CHANNEL_NAME = SyncJobServiceBase.class.getPackage().getName() + ".bundle_key_scanned_channel_display_name";
    EXTRA_SCANNED_CHANNEL_NUMBER = SyncJobServiceBase.class.getPackage().getName() + ".bundle_key_scanned_channel_display_number";
    EXTRA_ERROR_REASON = SyncJobServiceBase.class.getPackage().getName() + ".bundle_key_error_reason";
    PREFERENCES_NAME = SyncJobServiceBase.class.getPackage().getName() + ".preference_epg_sync";
  }

  public SyncJobServiceBase()
  {
    this.pendingTasks = new SparseArray<AsyncTask>();
  }

  @Override
  public final void onCreate()
  {
    super.onCreate();
    Log.d("EpgSyncJobService", "Created EpgSyncJobService");
    synchronized (lock) {
      if (this.context == null) {
        this.context = getApplicationContext();
      }
    }
  }

  @Override
  public boolean onStartJob(JobParameters params)
  {
    Log.d("EpgSyncJobService", "onStartJob(" + params.getJobId() + ")");
    // The broadcast carries the id from the job extras, which is null if the job was scheduled
    // without it.
    String inputId = params.getExtras().getString(EXTRA_INPUT_ID);
    Intent intent = new Intent(ACTION_STATUS_CHANGED);
    intent.putExtra(EXTRA_INPUT_ID, inputId);
    intent.putExtra("sync_status", "sync_started");
    LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    // The task takes its input id from RichSetupFragment.getInputId rather than the job extras,
    // and the cast throws in any subclass other than RichChannelJobService.
    EpgSyncTask task = new EpgSyncTask(this, params, RichSetupFragment.getInputId(((RichChannelJobService)this).getApplicationContext()));
    synchronized (this.pendingTasks) {
      // SparseArray.put replaces an earlier entry with the same job id.
      this.pendingTasks.put(params.getJobId(), task);
    }
    task.execute(new Void[0]);
    // Returning true keeps the job active until jobFinished is called for it.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params)
  {
	    synchronized (this.pendingTasks) {
	  int jobId = params.getJobId();
	  EpgSyncTask task = (EpgSyncTask)this.pendingTasks.get(jobId);
	  if (task != null) {
	    // cancel(true) also interrupts the task's thread if it is already running.
	    task.cancel(true);
	    this.pendingTasks.delete(params.getJobId());
	  }
	  // False is returned whether or not a task was found, so JobScheduler does not reschedule the
	  // stopped job.
	  return false;
	    }
  }

}
