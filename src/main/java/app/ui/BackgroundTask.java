/*
 * Runs one job on an AsyncTask worker thread and applies its outcome on the UI thread, chosen by
 * mode. Modes 0, 3, 4 and 5 go through runSetup and then onSetupFinished. Every other mode goes
 * through fetchInBackground and then onZapFinished. The Object fields are slots whose contents
 * differ per mode: each constructor fills them, and the worker step writes its output into result
 * or extra, where the finishing step casts it back. Mode 1 zaps and starts a stream, 2 loads
 * bouquet services, 6 downloads a channel logo, 4 loads log text, and 0, 3 and 5 finish setup
 * flows.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import app.dialog.callbacks.BasePlayerActivity;
import app.dialogs.WaitDialog;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.renvalia.LogStepFragment;
import app.renvalia.PiconSettingsStep;
import app.settings.ReceiverSettingsFragment;
import app.channels.SelectItemAdapter;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Background task for several purposes; {@link #mode} selects the work done.
 */
public final class BackgroundTask extends AsyncTask
{
    /**
     * Holds a Context in modes 1 and 2, a BasePlayerActivity in mode 6, a LogStepFragment in mode
     * 4, and the GuidedStepWizardActivity that mode 0 casts it to.
     */
    public final Object      context;
    /**
     * Input of the job: the ServiceReference to zap to (mode 1), the SelectItemAdapter to fill
     * (mode 2), the logo URL (mode 6), the root View (mode 4), or the step or fragment used by the
     * setup modes.
     */
    public final Object      payload;
    /**
     * Not final because the worker step overwrites it: the service list in mode 2 and the log text
     * in mode 4. Mode 1 carries the BaseService here, mode 6 the channel name, and the setup modes
     * the Activity used for preferences.
     */
    public Object            result;
    /**
     * Selects the branch in every switch of this class; nothing in this class changes it after
     * construction.
     */
    public int               mode;
    /**
     * Second varying slot: the TVVideoActivity in mode 1, the Bouquet in mode 2, the Bitmap
     * decoded in mode 6, a fragment in mode 4, and the WaitDialog that the setup modes dismiss.
     */
    public Object            extra;

    /**
     * The int argument is not read; this builds the same mode-2 task as the three-argument form.
     */
    public BackgroundTask(SelectItemAdapter adapter, Context context, Bouquet bouquet, int x)
    {
        this(adapter, context, bouquet);
    }

    /**
     * Result stays null until fetchInBackground stores the bouquet's services there.
     */
    public BackgroundTask(SelectItemAdapter adapter, Context context, Bouquet bouquet)
    {
        this.mode = 2;
        this.context = context;
        this.payload = adapter;
        this.extra = bouquet;
    }

    /**
     * The int argument is not read; mode is set to 1 again after delegating, with the same value.
     */
    public BackgroundTask(TVVideoActivity act, Context context,
            ServiceReference selStation, BaseService selService, int x)
    {
        this(act, context, selStation, selService);
        this.mode = 1;
    }

    public BackgroundTask(TVVideoActivity act, Context context,
            ServiceReference selStation, BaseService selService)
    {
        this.mode = 1;
        this.extra = act;
        this.context = context;
        this.payload = selStation;
        this.result = selService;
    }

    /**
     * Extra starts null, so if the download fails publishResult finds no bitmap and changes
     * nothing.
     */
    public BackgroundTask(BasePlayerActivity act, String val, String name)
    {
        this.mode = 6;
        this.context = act;
        this.payload = val;
        this.result = name;
    }

    /**
     * Only the root View in payload is used later, to find the log TextView.
     */
    public BackgroundTask(LogStepFragment logStepFragment, LogStepFragment logStepFragment2, View rootView)
    {
        this.mode = 4;
        this.extra = logStepFragment;
        this.context = logStepFragment2;
        this.payload = rootView;
    }

    /**
     * Used for the setup modes: runSetup reads the Activity from result, and onSetupFinished
     * dismisses the WaitDialog held in extra.
     */
    public BackgroundTask(final Object payload, final Activity target, final Object context, final WaitDialog progress, int mode)
    {
        this.mode = mode;
        this.payload = payload;
        this.context = context;
        this.result = target;
        this.extra = progress;
    }

    /**
     * Modes 1, 2 and 6 skip the superclass hook; every other mode calls it.
     */
    @Override
    public final void onPreExecute()
    {
        switch(this.mode)
        {
        case 1:
        case 2:
        case 6:
            break;
        default:
            super.onPreExecute();
            break;
        }
    }

    /**
     * Runs on the UI thread. The value argument is always null, because the outcome travels
     * through the fields.
     */
    @Override
    public final void onPostExecute(final Object value)
    {
        switch(this.mode)
        {
        case 0:            
            onSetupFinished();
            break;
        case 1:
            // ZapService
            onZapFinished();
            break;
        case 5:            
            onSetupFinished();
            break;
        case 4:            
            onSetupFinished();
            break;
        case 3:            
            onSetupFinished();
            break;
        case 2:
            onZapFinished();
            break;
        default:
            onZapFinished();
            break;
        }
    }

    /**
     * Always returns null, so onPostExecute gets its data only through result and extra.
     */
    @Override
    public final Object doInBackground(final Object[] params)
    {
        switch(this.mode)
        {
        case 0:
            runSetup();
            break;
        case 5:
            runSetup();
            break;
        case 4:
            runSetup();
            break;
        case 3:
            runSetup();
            break;
        case 1:
            // ZapService
            fetchInBackground();
            break;
        case 2:
            fetchInBackground();
            break;
        default:
            fetchInBackground();
            break;
        }
        return null;
    }

    /**
     * Runs on the worker thread for modes 0, 3, 4 and 5, so it touches no views; the default
     * branch serves mode 5.
     */
    public final void runSetup() {
        switch(this.mode)
        {
        default:
            final Activity context = (Activity) result;

            // The setup_complete key is not in the profile key list, so it is stored under the
            // bare key whatever profile is active. It is also mirrored into the nobackup
            // preferences when they exist.
            ProfilePreferences.initInstance(context).putBoolean("setup_complete", true);
            if(ProfilePreferences.initInstance(context).nobackupPrefs != null) {
                SharedPreferences.Editor edit = ProfilePreferences.initInstance(context).nobackupPrefs.edit();
                edit.putBoolean("setup_complete", true);
                edit.commit();
            }

            // Existing renvalia are deleted only when only_missingpicons is explicitly false. The
            // default true keeps them.
            if(!ProfilePreferences.initInstance(context).getBoolean2("only_missingpicons", true))
                AppHelper.getInstanceFor(context).deleteAllRenvalia();

            AppHelper.getInstanceFor(context).clearCaches();
            AppHelper.getInstanceFor(context).updateRenvalia(false);
            AppHelper.getInstanceFor(context).updateAllMovieLocations(false);

            break;
        // Mode 0 ends the wizard: besides the steps of mode 5, it saves bouquets and refreshes the
        // timer list.
        case 0:
            final Activity contextAlt = (Activity) result;

            ProfilePreferences.initInstance(contextAlt).putBoolean("setup_complete", true);
            if(ProfilePreferences.initInstance(contextAlt).nobackupPrefs != null) {
                SharedPreferences.Editor edit = ProfilePreferences.initInstance(contextAlt).nobackupPrefs.edit();
                edit.putBoolean("setup_complete", true);
                edit.commit();
            }

            // Bouquets are saved through the wizard held in context. Preferences and renvalia use
            // the Activity held in result.
            final GuidedStepWizardActivity wizContext = (GuidedStepWizardActivity) this.context;

            // Clears the changed flag on the shared ProfilePreferences instance before the
            // bouquets are written.
            ProfilePreferences.initInstance(wizContext).setChanged(false);
            AppHelper.getInstanceFor(wizContext).saveBouquets(0, false, null);
            
            if (!ProfilePreferences.initInstance(contextAlt).getBoolean2("only_missingpicons", true))
                AppHelper.getInstanceFor(contextAlt).deleteAllRenvalia();

            AppHelper.getInstanceFor(contextAlt).clearCaches();
            AppHelper.getInstanceFor(contextAlt).updateRenvalia(false);
            AppHelper.getInstanceFor(contextAlt).updateTimerList(false, false);
            AppHelper.getInstanceFor(contextAlt).updateAllMovieLocations(false);

            break;
        // Mode 3 repeats the setup-complete and renvalia steps, but passes true to updateRenvalia
        // and skips movie locations and timers.
        case 3:
            final Activity contextRenvalia = (Activity) result;

            ProfilePreferences.initInstance(contextRenvalia).putBoolean("setup_complete", true);

            if(ProfilePreferences.initInstance(contextRenvalia).nobackupPrefs != null) {
                SharedPreferences.Editor edit = ProfilePreferences.initInstance(contextRenvalia).nobackupPrefs.edit();
                edit.putBoolean("setup_complete", true);
                edit.commit();
            }

            if(!ProfilePreferences.initInstance(contextRenvalia).getBoolean2("only_missingpicons", true))
                AppHelper.getInstanceFor(contextRenvalia).deleteAllRenvalia();

            AppHelper.getInstanceFor(contextRenvalia).clearCaches();
            AppHelper.getInstanceFor(contextRenvalia).updateRenvalia(true);
            break;
        case 4:
        {
            // Mode 4 builds the text for the log screen: the log file under a Filename header, or
            // the global listener list when no file exists.
            final String logFile = AppHelper.getLogFileName();
            final File file = new File(logFile);
            String log;

            if (file.exists())
            {
                final StringBuilder builder = new StringBuilder();

                try
                {
                    // Any read error is swallowed below, keeping whatever lines were already
                    // appended, so the text may be partial but is never null.
                    final BufferedReader reader = new BufferedReader(new FileReader(file));

                    builder.append("Filename: " + logFile + "\n");

                    try
                    {
                    // Example: the line "[main] - Zap done" becomes "Zap done", because the cut
                    // starts 4 characters after the first "] - "; lines without that separator are
                    // kept whole.
                    for (String line = reader.readLine(); line != null; line = reader.readLine())
                    {
                        // drop everything up to the "] - " separator
                        if (line.contains("] - "))
                            line = line.substring(line.indexOf("] - ") + 4);

                        builder.append(line);
                        builder.append("\n");
                    }
                    }
                    finally
                    {
                        reader.close();
                    }
                }
                catch (final Exception e)
                {
                }

                log = builder.toString();
            }
            else
            {
                // Turns the list's toString form into one entry per line: "[a, b]" becomes "a" and
                // "b" on separate lines. Every bracket is removed, including brackets inside
                // entries.
                log = AppHelper.globalListeners.toString().replace(", ", "\n").replace("[", "").replace("]", "");
            }

            // Read back by onSetupFinished on the UI thread, which puts it into the TextView.
            this.result = log;
            break;
        }
        }
    }

    public final void fetchInBackground() {
        switch(this.mode)
        {
        case 2:
            // The list is only stored here; publishResult moves it into the adapter on the UI
            // thread.
            this.result = AppHelper.getInstanceFor((Context) context).getServicesOf((Bouquet) this.extra);
            break;
        case 1:
            // ZapService    
            final ServiceReference serviceRef = (ServiceReference) payload;
        
            AppHelper.getInstanceFor((Context) context);
        
            // send the zap request, then wait briefly unless cancelled
            Enigma2Connection.getInstance().zapTo(serviceRef);
        
            // Counts 100 ms steps, not seconds: at most two sleeps, so the stream starts about 200
            // ms after the zap request unless the wait is cut short.
            int seconds = 2;
        
            try
            {
                // The isCancelled check before each sleep ends the wait early; a cancelled
                // AsyncTask does not reach onPostExecute.
                while (!this.isCancelled() && (seconds > 0))
                {
                    Thread.sleep(100);
                    seconds--;
                }
            }
            catch (InterruptedException e)
            {
                ; // NOP
            }
            break;
        default:
            try
            {
                // Payload must be a URL string. The finally block closes the stream even when
                // decoding throws.
                final InputStream is = new URL((String) this.payload).openStream();

                try
                {
                    // If decodeStream cannot decode the data it yields null, which publishResult
                    // treats like a failed download.
                    this.extra = BitmapFactory.decodeStream(is);
                }
                finally
                {
                    is.close();
                }
            }
            catch (Exception e)
            {
                // Any failure, such as a malformed URL or a network error, is only logged and
                // leaves extra unchanged.
                AppHelper.logException("Exception in DownloadM3UPiconTask", e);
            }
        }
    }

    public final void publishResult() {
        switch(this.mode)
        {
        case 2:
            final SelectItemAdapter adapter = (SelectItemAdapter) payload;
            final List<BaseService> services = ((List<BaseService>)this.result);
            
            // The adapter is cleared even when loading returned null, so the list ends empty
            // rather than keeping the previous bouquet's services.
            adapter.clear();
            
            if (services != null)
                adapter.addAll(services);
            
            adapter.notifyDataSetChanged();
            break;
        default:
            // Context must be a TVVideoActivity; the first cast matches the mode-6 constructor's
            // parameter type.
            final TVVideoActivity tvActivity = (TVVideoActivity)((BasePlayerActivity)this.context);
            final Bitmap bitmap = (Bitmap) this.extra;
            final String picon = (String) this.result;

            // only apply the logo if the channel is still the current one
            if (bitmap != null)
            {
                // The name given at construction must equal the current channel's service name
                // exactly; the logo is then set on the static current channel and the info display
                // refreshed.
                if (TVVideoActivity.currentChannel != null && TVVideoActivity.currentChannel.getServiceName().equals(picon))
                {
                    TVVideoActivity.currentChannel.logo = bitmap;
                    tvActivity.updateServiceInfo(TVVideoActivity.currentChannel);
                }
            }
            break;
        }
    }

    public final void onZapFinished()
    {
        switch(this.mode)
        {
        case 2:
            publishResult();
            break;
        case 1:
            // ZapService
            final TVVideoActivity act = (TVVideoActivity) this.extra;        
            // Result holds the BaseService given to the constructor and must be non-null, since
            // its name, favorite flag, duration and content flag feed the player.
            final BaseService service = (BaseService) this.result;

            AppHelper.log("Zap: Start stream after zap: " + service.getServiceName(), false, false, false);
            // The stream URL comes from the activity's state and focus, not from the service
            // object.
            final String streamURL = TVVideoActivity.getStreamUrl(act, act.hasFocus, false);

            // Playback starts first; then the info panel, controls and UI refresh are updated and
            // the player restarted with 0. All of this runs after the zap wait in
            // fetchInBackground.
            act.playUrl(streamURL, service.getServiceName(), service.favorite, service.duration, service.hasContent());
            act.updateServiceInfo(service);
            act.showControls(false, false, true);
            act.scheduleUiUpdate(0);
            act.restartPlayer(0);
            break;
        default:
            publishResult();
        }
    }

    /**
     * UI-thread finish for modes 0, 3, 4 and 5. Every dialog dismissal swallows exceptions, so a
     * missing or already closed dialog does not stop the steps that follow.
     */
    public final void onSetupFinished()
    {
        Context context;
        switch(this.mode)
        {
        default:
            try { ((DialogInterface) this.extra).dismiss(); } catch (final Exception e) {}

            try {
                context = ((PiconSettingsStep) this.payload).getActivity();

                // Reopen current Activity
                if(((PiconSettingsStep) this.payload).forceCheck) {
                    // With forceCheck set, the loaded flag and last refresh time are reset before
                    // RESTART_ACTIVITY is requested; the step's activity is finished in either
                    // case.
                    AppHelper.dataLoaded = false;
                    MainFragmentTV.lastRefreshTime = null;
                    AppHelper.getInstanceFor(context).runAsync(null, "RESTART_ACTIVITY");
                }
                ((PiconSettingsStep)payload).getActivity().finish();
            } catch(final Exception e) {}

            try {
                // Has its own try block, so MainActivityTV is still started when finishing failed;
                // any exception here is ignored.
                final Intent intent = new Intent(((PiconSettingsStep)payload).getActivity(), MainActivityTV.class);
                ((PiconSettingsStep)payload).startActivity(intent);
            } catch(final Exception e) {}

            break;
        case 0:
            context = (GuidedStepWizardActivity) this.context;

            try { ((DialogInterface) this.extra).dismiss(); } catch (final Exception e) {}

            // Restarts into MainActivityTV through the wizard activity held in context, after the
            // dialog is dismissed.
            AppHelper.restartActivity((GuidedStepWizardActivity) context, MainActivityTV.class);
            break;
        case 4:
            final LogStepFragment fragment = (LogStepFragment) this.context;        
            final String log = ((String) this.result);
            final View rootView = ((View) payload);

            // Payload must be the root View given to the mode-4 constructor, containing
            // textViewLogEntries.
            final TextView logView = ((TextView)rootView.findViewById(de.zenrotec.dreamepg.tv.player.R.id.textViewLogEntries));
            logView.setText(log);
            break;
        case 3:
            // Payload is the ReceiverSettingsFragment. Its activity must still be attached, since
            // getActivity feeds the preference and AppHelper calls without a check.
            final ReceiverSettingsFragment fragmentTemp = (ReceiverSettingsFragment) payload;

            // The recommendations_setup_new3 key is not a profile key, so it is written under the
            // bare key. SETUP_COMPLETE is then posted, and the dialog is dismissed last.
            ProfilePreferences.initInstance(fragmentTemp.getActivity()).putBoolean("recommendations_setup_new3", false);
            AppHelper.getInstanceFor(fragmentTemp.getActivity()).runAsync(null, "SETUP_COMPLETE");

            try { ((DialogInterface) this.extra).dismiss(); } catch (final Exception e) {}
            break;
        }
    }
}
