/*
 * Works out how many tuners are free in the background, then starts zapping or streaming, or shows
 * a dialog, on the UI thread. If no stream was given, doInBackground resolves one from the
 * receiver's current service name. It then takes the tuner count from device info or the
 * "number_tuners" preference. One tuner is subtracted for each running timer on another service,
 * and another if the receiver's current service differs from the stream. Results pass to
 * onPostExecute through the fields failed, stream and tunerCount. onPostExecute cancels the
 * helper's pending scheduler, reports failure and chooses between the disabled-streaming dialog,
 * the transcoding dialog and zapOrStream.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.model2.BaseService;
import app.model2.ProviderGroup;
import app.model2.ServiceReference;
import app.model2.Timer2;

import app.dialogs.TranscodingDialog;

import app.ui.ProfilePreferences;

import database.EpgDatabase;

import de.zenrotec.dreamepg.tv.player.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public final class StreamCheckTask extends AsyncTask {
   public final AppHelper owner;
   /**
    * Set only when no service could be resolved; onPostExecute then shows a toast.
    */
   public boolean failed;
   public final Activity activity;
   public final AppHelper streamer;
   public ServiceReference stream;
   public final boolean silent;
   /**
    * Worked out in the background and passed on as the tuner count to zapOrStream, or as
    * selectedIndex to the transcoding dialog.
    */
   public int tunerCount;
   public final BaseService timerEntry;
   public final String serviceRef;
   public final boolean hasStream;

   public StreamCheckTask(AppHelper owner, Activity activity, AppHelper streamer, ServiceReference stream, boolean silent, BaseService timerEntry) {
      this.owner = owner;
      this.streamer = streamer;
      this.stream = stream;
      this.tunerCount = 0;
      this.failed = false;
      this.activity = activity;
      this.silent = silent;
      this.serviceRef = null;
      this.timerEntry = timerEntry;
      this.hasStream = true;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      // When a stream was supplied, the count is fixed at 4 without querying the device or the
      // timer table.
      if(this.hasStream && this.stream != null) {
         this.tunerCount = 4;
         return null;
      } else {
         ProviderGroup deviceInfo;
         // Without device info, the count falls back to 2. If no stream was supplied, it stays
         // null and onPostExecute only cancels the scheduler.
         if((deviceInfo = Enigma2Connection.getInstance().getDeviceAbout()) == null) {
            this.tunerCount = 2;
            return null;
         } else {
            if(this.stream == null) {
               // The name from checkConnection is first looked up directly in the bouquets. If
               // that fails, it is mapped to a service reference and looked up again.
               String serviceName = Enigma2Connection.getInstance().checkConnection();
               AppHelper owner = this.owner;
               if((this.stream = AppHelper.getInstanceFor(owner.getContext(false)).findServiceInBouquet(null, serviceName)) == null) {
                  String serviceRefByName = AppHelper.getInstanceFor(owner.getContext(false)).getServiceRefByName(serviceName);
                  this.stream = AppHelper.getInstanceFor(owner.getContext(false)).findServiceInBouquet(null, serviceRefByName);
               }

               if(this.stream == null) {
                  // Leaves stream null, so onPostExecute shows the failure toast and starts
                  // nothing.
                  this.failed = true;
                  return Boolean.FALSE;
               }
            }

            // The device's item count is the default, and a positive "number_tuners" preference
            // overrides it. For example, 2 items and a preference of 4 give 4.
            this.tunerCount = deviceInfo.items.size();
            Activity activity = this.activity;
            if(ProfilePreferences.initInstance(activity).getInt2(0, "number_tuners") > 0) {
               this.tunerCount = ProfilePreferences.initInstance(activity).getInt2(0, "number_tuners");
            }

            AppHelper.log("Tuner count: " + this.tunerCount, false, false, false);
            // A count below 1 falls back to 2, for example when the device lists no items and the
            // preference is 0.
            if(this.tunerCount < 1) {
               this.tunerCount = 2;
            }

            // Load the timers that are running right now
            AppHelper streamer = this.streamer;
            EpgDatabase epgDatabase = streamer.database;
            ArrayList<BaseService> timers = new ArrayList<>();
            String now = EpgDatabase.getDateFormat().format(new Date());
            String selection = "disabled = 0  AND end > \"" + now + "\" AND start <= \"" + now + "\"";
            Context context = epgDatabase.context;
            // A profile id of 0 selects timers with no profile (pid IS NULL); any other id selects
            // timers whose pid equals it.
            String where = ProfilePreferences.initInstance(context).getProfileIdIfOther() == 0 ? selection + " AND pid IS NULL"
                    : new StringBuilder(selection).append(" AND pid = ").append(ProfilePreferences.initInstance(context).getProfileIdIfOther()).toString();
            // A running timer is one that is enabled, has started at or before now and ends after
            // now; rows are ordered by start.
            Cursor cursor = epgDatabase.db.query("timer", null, where, null, null, null, "start");
            try {
               if(cursor.getCount() > 0) {
                  cursor.moveToFirst();
                  while(!cursor.isAfterLast()) {
                     Timer2 timer = new Timer2();
                     timer.isTimer = true;
                     timer.setName(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                     timer.setPrimaryInfo(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                     timer.setSecondaryInfo(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
                     timer.extraText = null;
                     timer.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
                     timer.setReference(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
                     try {
                        // A start that fails to parse leaves the start time unset, but the timer
                        // is still added.
                        timer.setStartTime(EpgDatabase.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
                     } catch (ParseException e) {
                        // start stays unset
                     }
                     timer.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
                     timer.location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
                     timer.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
                     // The eit column fills both the event id (tag) and eit.
                     timer.tag = cursor.getString(cursor.getColumnIndexOrThrow("eit"));
                     timer.eit = cursor.getString(cursor.getColumnIndexOrThrow("eit"));
                     timer.justPlay = cursor.getInt(cursor.getColumnIndexOrThrow("justplay"));
                     timer.alwaysZap = cursor.getInt(cursor.getColumnIndexOrThrow("alwayszap"));
                     timer.afterEvent = cursor.getInt(cursor.getColumnIndexOrThrow("afterevent"));
                     timer.repeated = cursor.getInt(cursor.getColumnIndexOrThrow("repeated"));
                     timer.disabled = cursor.getInt(cursor.getColumnIndexOrThrow("disabled"));
                     timers.add(timer);
                     cursor.moveToNext();
                  }
               } else {
                  // With no matching rows, a placeholder timer with a null reference and name is
                  // added, and the counting loop below skips it.
                  Timer2 timer = new Timer2();
                  timer.isTimer = true;
                  timer.setReference(null);
                  timer.setServiceName(null);
                  timer.setName(null);
                  timers.add(timer);
               }
            } finally {
               if(cursor != null) {
                  cursor.close();
               }
            }

            // Every running timer on another service occupies a tuner
            for(BaseService timer : timers) {
               // A timer takes a tuner only if its reference is set and differs from the stream's,
               // and its name is non-empty. For example, 4 tuners with two running timers, one on
               // the same service, leave 3.
               if(timer.getReference() != null && !timer.getReference().equals(this.stream.getReference()) && timer.getName() != null && timer.getName() != null && timer.getName().length() > 0) {
                  this.tunerCount--;
               }
            }

            AppHelper.log("Tuner count after timer: " + this.tunerCount, false, false, false);

            String currentRef;
            // If the receiver's current service resolves to a reference other than the stream's,
            // one more tuner is counted as busy. The count is not raised again after this, so it
            // can reach 0 or below.
            if((currentRef = streamer.getServiceRefByName(deviceInfo.type)) != null && !currentRef.equals(this.stream.getReference())) {
               --this.tunerCount;
            }

            AppHelper.log("Tuner count after svc: " + this.tunerCount, false, false, false);
            return null;
         }
      }
   }

   @Override
   public final void onPostExecute(Object result) {
      Activity activity = this.activity;
      int tunerCount = this.tunerCount;
      ServiceReference stream = this.stream;
      boolean failed = this.failed;
      boolean silent = this.silent;
      BaseService timerEntry = this.timerEntry;
      AppHelper streamer = this.streamer;
      AppHelper.log("onStreamCheckTaskCompleted", false, false, false);
      // Cancels the helper's pending scheduler task and clears the reference before acting on the
      // result.
      AsyncTask scheduler = streamer.scheduler;
      if(scheduler != null) {
         scheduler.cancel(true);
         streamer.scheduler = null;
      }

      if(failed && activity != null) {
         try {
            // Duration 1 is the long toast length. Failures while showing it are ignored.
            Toast.makeText(activity, streamer.getString2(R.string.stream_not_possible), 1).show();
         } catch (Exception e) {
            ;
         }
      }

      if(stream != null) {
         // The "streaming_disabled" preference overrides every other path: only an information
         // dialog is shown.
         if(ProfilePreferences.initInstance(activity).getBoolean2("streaming_disabled", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, streamer.getAlertDialogTheme());
            builder.setTitle(R.string.stream_disabled_title);
            builder.setMessage(R.string.stream_disabled_msg);
            builder.setPositiveButton(R.string.ok, null);

            try {
               builder.create().show();
            } catch (Exception e) {
               ;
            }
         } else if(this.serviceRef != null) {
            // This path passes the stored serviceRef and always disables transcoding.
            streamer.zapOrStream(activity, tunerCount, stream, false, ProfilePreferences.initInstance(activity).getBoolean2("check_always_zap", false) || ProfilePreferences.initInstance(activity).getBoolean2("check_always_zap_profile", false), silent, this.serviceRef, timerEntry);
         } else {
            boolean transcoding = ProfilePreferences.initInstance(activity).getBoolean2("transcoding_enabled", false);
            boolean alwaysZap = ProfilePreferences.initInstance(activity).getBoolean2("check_always_zap", false) || ProfilePreferences.initInstance(activity).getBoolean2("check_always_zap_profile", false);
            // The transcoding dialog is used only when transcoding is enabled and
            // "transcoding_behaviour" is 1. Otherwise zapOrStream is called directly with the
            // transcoding flag.
            if(transcoding && 1 == ProfilePreferences.initInstance(activity).getInt2(0, "transcoding_behaviour")) {
               TranscodingDialog dialog = new TranscodingDialog();
               dialog.activity = activity;
               dialog.selectedIndex = tunerCount;
               dialog.destination = stream;
               dialog.flagA = alwaysZap;
               dialog.flagB = silent;

               try {
                  // An error while showing the dialog is logged, and nothing else starts.
                  dialog.show(activity.getFragmentManager(), "fragment_transcoding_dialog");
               } catch (Exception e) {
                  AppHelper.logException("Exception", e);
               }
            } else {
               streamer.zapOrStream(activity, tunerCount, stream, transcoding, alwaysZap, silent, (String)null, timerEntry);
            }
         }
      }

   }
}
