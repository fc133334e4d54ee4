/*
 * The constructor picks the mode and fills the shared fields. doInBackground either queries the
 * movie cursor into target or runs checkConnection, which stores its outcome in firstCheck,
 * secondCheck and data. onPostExecute then runs on the UI thread: mode 0 hands the cursor to the
 * adapter or closes it, and other modes call showResult, which reads the stored flags and either
 * moves on or shows an error. A cancelled mode 0 task closes its cursor in onCancelled instead.
 * Every stage switches on mode, so the fields must come from the matching constructor.
 */
package app.channels;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import database.EpgDatabase;
import app.dialog.callbacks.MessageDialogFragment;
import app.dialogs.WaitDialog;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.renvalia.PiconSettingsStep;
import app.renvalia.StreamingWizardFragment;
import app.ui.BackgroundTask;
import app.ui.MenuCursors;
import app.ui.ProfilePreferences;

import android.support.v4.media.e_2;

import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.tv.player.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * One task with three modes set by the constructor. Mode 0 loads a movie cursor for a
 * MovieRowAdapter. Mode 1 probes the streaming ports for a StreamingWizardFragment. Mode 2 checks
 * the receiver's movie dirs and renvalia for a PiconSettingsStep. The shared fields mean different
 * things in each mode.
 */
public final class MovieLoadTask extends AsyncTask {
    /**
     * Any value other than 0 or 1 takes the default branches, which hold the mode 2 logic.
     */
    public int mode = 0;
    /**
     * Mode 0: the query result cursor. Mode 1: the wizard whose preferences and default port are
     * read. Mode 2: the progress dialog to dismiss.
     */
    public Object target;
    /**
     * Mode 0: whether to wrap the result in a folder cursor. Modes 1 and 2: the first check
     * result.
     */
    public boolean firstCheck;
    /**
     * Mode 0: the includeBouquet flag passed to the folder cursor. Modes 1 and 2: the second check
     * result.
     */
    public boolean secondCheck;
    /**
     * Mode 0: a WeakReference to the context. Mode 1: the fragment that shows the outcome. Mode 2:
     * the activity whose preferences are read.
     */
    public final Object owner;
    /**
     * Mode 0: the MovieRowAdapter. Mode 1: the progress dialog. Mode 2: the step that shows the
     * outcome.
     */
    public final Object receiver;
    /**
     * Mode 0: the bouquet name to query. Mode 1: the last URL probed, shown on failure. Mode 2:
     * the step passed in.
     */
    public Object data;

    // The variant argument is ignored; this always runs the movie loading mode.
    public MovieLoadTask(MovieRowAdapter adapter, Context context, String bouquetName, boolean hideFirst, boolean includeBouquet, int variant) {
        this(adapter, context, bouquetName, hideFirst, includeBouquet);
    }

    /**
     * The context is held weakly, so get() can return null once the context is collected.
     */
    public MovieLoadTask(MovieRowAdapter adapter, Context context, String bouquetName, boolean hideFirst, boolean includeBouquet) {
        this.mode = 0;
        this.owner = new WeakReference(context);
        this.receiver = adapter;
        this.data = bouquetName;
        this.firstCheck = hideFirst;
        this.secondCheck = includeBouquet;
    }

    /**
     * The first step argument is only kept in data; showResult works on resultStep.
     */
    public MovieLoadTask(PiconSettingsStep step, FragmentActivity activity, PiconSettingsStep resultStep, ProgressDialog progressDialog) {
        this.mode = 2;
        this.data = step;
        this.firstCheck = false;
        this.secondCheck = false;
        this.receiver = resultStep;
        this.target = progressDialog;
        this.owner = activity;
    }

    /**
     * The wizard supplies preferences in checkConnection and the fragment receives the outcome in
     * showResult. Both flags start false, so a probe that never ran reads as unreachable.
     */
    public MovieLoadTask(StreamingWizardFragment wizard, StreamingWizardFragment fragment, ProgressDialog progressDialog) {
        this.mode = 1;
        this.target = wizard;
        this.firstCheck = false;
        this.secondCheck = false;
        this.owner = fragment;
        this.receiver = progressDialog;
    }

    public final void checkConnection() {
        switch (mode) {
            case 1: {
                String host = ProfilePreferences.initInstance(((StreamingWizardFragment) this.target).getActivity()).getString3("edittext_host_streaming", ProfilePreferences.initInstance(((StreamingWizardFragment) this.target).getActivity()).getString3("edittext_host_internal", ""));
                String servicePort = ProfilePreferences.initInstance(((StreamingWizardFragment) this.target).getActivity()).getString3("edittext_port_streaming_service", ((StreamingWizardFragment) this.target).getDefaultPort());
                String moviePort = ProfilePreferences.initInstance(((StreamingWizardFragment) this.target).getActivity()).getString3("edittext_port_streaming_movie", "80");
                boolean useHttps = ProfilePreferences.initInstance(((StreamingWizardFragment) this.target).getContext()).getBoolean2("check_https_stream", false);
                this.data = "http://" + host + ":" + servicePort;
                // getClass on the instance throws NullPointerException if getInstance returns
                // null, before the static probe runs.
                Enigma2Connection.getInstance().getClass();
                boolean serviceReachable = Enigma2Connection.isReachableFast(host, servicePort, false);
                this.firstCheck = serviceReachable;
                if (serviceReachable) {
                    if (useHttps) {
                        this.data = "https://" + host + ":" + moviePort;
                    } else {
                        this.data = "http://" + host + ":" + moviePort;
                    }
                    Enigma2Connection.getInstance().getClass();
                    this.secondCheck = Enigma2Connection.isReachableFast(host, moviePort, useHttps);
                }
                break;
            }
            default: {
                // The receiver is only checked when use_receiver is set; otherwise both flags
                // become true without a network call.
                boolean useReceiver = ProfilePreferences.initInstance((Activity) this.owner).getBoolean2("use_receiver", false);
                if (useReceiver) {
                    this.secondCheck = Enigma2Connection.getInstance().checkMovieDirs();
                    this.firstCheck = Enigma2Connection.getInstance().hasPiconDir();
                } else {
                    this.secondCheck = true;
                    this.firstCheck = true;
                }
                break;
            }
        }
    }

    /**
     * Runs on the UI thread from onPostExecute; errors while dismissing the dialog are swallowed,
     * so the outcome is still shown.
     */
    public final void showResult() {
        int mode = this.mode;
        switch (mode) {
            case 1: {
                try {
                    if (this.receiver != null) ((DialogInterface) this.receiver).dismiss();
                } catch (Exception ignored) {
                }
                StreamingWizardFragment fragment = (StreamingWizardFragment) this.owner;
                boolean serviceReachable = this.firstCheck;
                boolean movieReachable = this.secondCheck;
                String url = (String) this.data;
                fragment.getClass();
                // Both ports reachable. With editMode set, the app restarts unless otherProfile is
                // set and profile_type equals Other (ignoring case, default Other). That case,
                // like a new setup, goes on to a PiconSettingsStep with forceCheck copied from
                // editMode. Example: editMode and otherProfile true with type unset gives the
                // picon step.
                if (serviceReachable && movieReachable) {
                    boolean otherType = ProfilePreferences.initInstance(fragment.getActivity()).getString3("profile_type", "Other").equalsIgnoreCase("Other");
                    if (fragment.editMode && (!fragment.otherProfile || !otherType)) {
                        AppHelper.dataLoaded = false;
                        MainFragmentTV.lastRefreshTime = null;
                        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "RESTART_ACTIVITY");
                        fragment.getActivity().finish();
                    } else {
                        PiconSettingsStep step = new PiconSettingsStep();
                        step.forceCheck = fragment.editMode;
                        GuidedStepSupportFragment.add(fragment.getFragmentManager(), step, R.id.lb_guidedstep_host);
                    }
                } else if (!serviceReachable) {
                    MessageDialogFragment.showWithCancelableAndStrings(fragment.getActivity(), fragment.getStringSafe(R.string.connection_error), fragment.getStringSafe(R.string.streaming_connection_failed_tv) + "\n" + url, fragment.getStringSafe(R.string.ok), null, null, true, null);
                } else {
                    MessageDialogFragment.showWithCancelableAndStrings(fragment.getActivity(), fragment.getStringSafe(R.string.connection_error), fragment.getStringSafe(R.string.streaming_connection_failed_tv) + "\n" + url, fragment.getStringSafe(R.string.ok), null, null, true, null);
                }
                break;
            }
            default: {
                try {
                    if (this.target != null) ((DialogInterface) this.target).dismiss();
                } catch (Exception ignored) {
                }

                PiconSettingsStep step = (PiconSettingsStep) this.receiver;
                boolean hasRenvalia = this.firstCheck;
                boolean hasMovieDirs = this.secondCheck;
                step.getClass();
                // Both checks passed: a horizontal wait dialog is shown and BackgroundTask mode 5
                // runs on pool 1. Any exception there is swallowed, and dataLoaded is cleared
                // either way.
                if (hasRenvalia && hasMovieDirs) {
                    try {
                        WaitDialog waitDialog = new WaitDialog(step.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog);
                        waitDialog.setTitle(step.getStringSafe(R.string.please_wait));
                        waitDialog.setMessage(step.getStringSafe(R.string.starting_dataupdate));
                        waitDialog.setIndeterminate(false);
                        waitDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        waitDialog.show();
                        (new BackgroundTask(step, step.getActivity(), step, waitDialog, 5)).executeOnExecutor(AppHelper.getInstanceFor(step.getActivity()).getThreadPool(1), new String[0]);
                    } catch (Exception ignored) {
                    }

                    AppHelper.dataLoaded = false;
                } else if (!hasMovieDirs) {
                    String message = Enigma2Connection.getInstance().getLastResult();
                    if (message != null && message.toLowerCase().contains("timed out")) {
                        message = step.getStringSafe(R.string.ftp_setup_error);
                    } else {
                        message = step.getStringSafe(R.string.check_error) + " " + Enigma2Connection.getInstance().getLastResult();
                    }
                    MessageDialogFragment.showWithCancelableAndStrings(step.getActivity(), step.getStringSafe(R.string.connection_error), message, step.getStringSafe(R.string.ok), null, null, true, null);
                } else {
                    // Movie dirs were fine but the first check failed, so a non-cancelable dialog
                    // with fixed strings is shown.
                    MessageDialogFragment.showNonCancelable(step.getActivity(), R.string.no_renvalia, R.string.no_renvalia_msg, R.string.close);
                }
                break;
            }
        }
    }

    /**
     * Returns null in every mode; results travel through the fields instead.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (MovieLoadTask.this.mode) {
            case 0:
                // Cleared first, so a failed query leaves null, which onPostExecute treats as no
                // data, leaving the adapter unchanged.
                MovieLoadTask.this.target = null;

                try {
                    MovieLoadTask.this.target = AppHelper.getInstanceFor((Context) ((WeakReference) MovieLoadTask.this.owner).get()).database.queryMovies((String) MovieLoadTask.this.data, 3, ProfilePreferences.initInstance((Context) ((WeakReference) MovieLoadTask.this.owner).get()).getProfileIdIfOther(), true, true);
                    // With hideFirst, the raw movie cursor is wrapped by buildFolderCursor using
                    // the normalized bouquet name, includeBouquet and the list_button setting,
                    // which defaults to true.
                    if (MovieLoadTask.this.firstCheck) {
                        MovieLoadTask.this.target = MenuCursors.getInstance().buildFolderCursor((Cursor) MovieLoadTask.this.target, EpgDatabase.normalizeName((String) MovieLoadTask.this.data), (Context) ((WeakReference) MovieLoadTask.this.owner).get(), MovieLoadTask.this.secondCheck, ProfilePreferences.initInstance((Context) ((WeakReference) MovieLoadTask.this.owner).get()).getBoolean2("list_button", true));
                    }

                    // Reads serviceref from every row and then rewinds, so the cursor reaches
                    // onPostExecute positioned on its first row.
                    if (ProfilePreferences.initInstance((Context) ((WeakReference) MovieLoadTask.this.owner).get()).getBoolean2("check_usepicons", true)) {
                        ArrayList serviceRefs = new ArrayList();
                        ((Cursor) MovieLoadTask.this.target).moveToFirst();
                        int columnIndex = ((Cursor) MovieLoadTask.this.target).getColumnIndex("serviceref");

                        while (!((Cursor) MovieLoadTask.this.target).isAfterLast()) {
                            serviceRefs.add(((Cursor) MovieLoadTask.this.target).getString(columnIndex));
                            ((Cursor) MovieLoadTask.this.target).moveToNext();
                        }

                        ((Cursor) MovieLoadTask.this.target).moveToFirst();
                    }
                } catch (Exception exception) {
                    // Any failure, including a null cursor in the loop above, is logged, and the
                    // task still finishes with whatever target holds.
                    AppHelper.logException("Error in movierowadapter", exception);
                }

                return null;
            case 1:
                checkConnection();
                return null;
            default:
                checkConnection();
                return null;
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so in mode 0 the cursor of a
     * superseded load is closed here rather than reaching the adapter; close errors are ignored.
     */
    @Override
    public final void onCancelled() {
        switch (MovieLoadTask.this.mode) {
            case 0:
                super.onCancelled();
                Objects.toString((MovieRowAdapter) this.receiver);

                try {
                    if (this.target != null) {
                        ((Cursor) this.target).close();
                    }
                } catch (Exception ignored) {
                }

                return;
            default:
                super.onCancelled();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (MovieLoadTask.this.mode) {
            case 0:
                MovieRowAdapter adapter = (MovieRowAdapter) MovieLoadTask.this.receiver;
                Cursor cursor = (Cursor) MovieLoadTask.this.target;
                adapter.getClass();

                try {
                    // Drops this bouquet from the shared pending list and refreshes the first two
                    // row items.
                    MovieRowAdapter.pendingData.remove(adapter.bouquetName);
                    adapter.notifyItemRangeChanged(0, 2);
                    // Without a location, up to five non-null file values are appended to the
                    // shared movieData; nulls are appended too but not counted. Rows [null, a, b,
                    // c, d, e, f] add null, a, b, c, d and e.
                    if (!adapter.hasLocation && cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex("file");
                        int added = 0;

                        while (!cursor.isAfterLast() && added < 5) {
                            String file = cursor.getString(columnIndex);
                            MovieRowAdapter.movieData.add(file);
                            cursor.moveToNext();
                            if (file != null) {
                                ++added;
                            }
                        }

                        cursor.moveToFirst();
                    }

                    // After this the adapter no longer refers to the finished task.
                    adapter.loadTask = null;
                    // With hideFirst, a cursor needs at least two rows to replace the adapter's
                    // cursor. A smaller one is closed and the old cursor stays; for example,
                    // hideFirst with one row gives a close.
                    int minCount = 0;
                    if (adapter.hideFirst) {
                        minCount = 1;
                    }

                    if (cursor != null && cursor.getCount() > minCount) {
                        adapter.changeCursor(cursor);
                    } else if (cursor != null) {
                        cursor.close();
                    }
                    break;
                } catch (Exception exception) {
                    AppHelper.logException("Cursor: Exception closing", exception);
                    return;
                }
            case 1:
                showResult();
                break;
            default:
                showResult();
        }
    }

    @Override
    public final void onPreExecute() {
        switch (MovieLoadTask.this.mode) {
            case 0:
                break;
            default:
                super.onPreExecute();
        }
    }
}
