/*
 * Checks the server settings that ServerSetupStep has just saved, then either moves the setup
 * wizard forward or explains why it failed. doInBackground runs off the UI thread. It asks the
 * connection singleton for device info, records the outcome in the connected and itemCount fields
 * and, when the profile needs them, saves bouquets. onPostExecute reads those two fields on the UI
 * thread and closes the progress dialog given to the constructor. It then either queues a
 * DeviceInfoTask and adds the next wizard step to the setup step's fragment manager, or turns the
 * connection's last result into a message dialog.
 */
package app.renvalia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.NetworkConfig;
import app.task.DeviceInfoTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;

/**
 * Raw AsyncTask whose parameters and result are unused; the outcome travels only through the
 * connected and itemCount fields.
 */
public final class ConnectionCheckTask extends AsyncTask {
    /**
     * Becomes true in doInBackground only when device info came back non-null; stays false
     * otherwise.
     */
    public boolean connected;
    public final Activity context;
    public final DialogInterface dialog;
    public final ServerSetupStep fragment;
    /**
     * Bouquet count after saving. It stays 0 when bouquets were not fetched, and onPostExecute
     * accepts that only if the profile does not need bouquets.
     */
    public int itemCount;

    public ConnectionCheckTask(FragmentActivity fragmentActivity, ServerSetupStep serverSetupStep, ProgressDialog progressDialog) {
        this.connected = false;
        this.fragment = serverSetupStep;
        this.context = fragmentActivity;
        this.dialog = progressDialog;
    }

    public final Object doInBackground(Object[] objArr) {
        Activity activity = this.context;
        // webif is cleared first, so a failed check does not keep the gateway stored by an earlier
        // successful check.
        ProfilePreferences.initInstance(activity).putString("webif", "");
        NetworkConfig deviceInfoSafe = Enigma2Connection.getInstance().getDeviceInfoSafe();
        if (deviceInfoSafe != null) {
            ProfilePreferences.initInstance(activity).putString("webif", deviceInfoSafe.gateway);
        }
        this.connected = deviceInfoSafe != null;
        if (this.connected) {
            ProfilePreferences.initInstance(activity).changed = false;
            // Profile index passed to saveBouquets: 0, unless the profile type is Other, in which
            // case the active profile's index is used.
            int i = 0;
            if (ProfilePreferences.initInstance(activity).getString3("profile_type", "").equals("Other")) {
                i = ProfilePreferences.initInstance(activity).activeProfile;
            }
            // Bouquets are fetched for the first profile (activeProfile 0) or for any Other-type
            // profile; onPostExecute recomputes exactly this condition.
            if (ProfilePreferences.initInstance(activity).activeProfile == 0 || ProfilePreferences.initInstance(activity).getString3("profile_type", "").equals("Other")) {
                AppHelper.getInstanceFor(activity).saveBouquets(i, false, null);
                this.itemCount = ((ArrayList) AppHelper.getInstanceFor(activity).getBouquets()).size();
                // If the first save (flag false) yields no bouquets, a second save with the flag
                // true is tried and its count replaces the first; for example 0 and then 12 leaves
                // itemCount at 12.
                if (this.itemCount == 0) {
                    AppHelper.getInstanceFor(activity).saveBouquets(i, true, null);
                    this.itemCount = ((ArrayList) AppHelper.getInstanceFor(activity).getBouquets()).size();
                }
            }
        }
        return null;
    }

    public final void onPostExecute(Object obj) {
        try {
            // Any exception from dismissing the dialog is ignored, so the result handling below
            // still runs.
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
        }
        boolean connected = this.connected;
        int itemCount = this.itemCount;
        ServerSetupStep serverSetupStep = this.fragment;
        // Same rule as in doInBackground, re-read from preferences. For activeProfile 0 or profile
        // type Other, success also needs at least one bouquet.
        boolean bouquetsRequired = ProfilePreferences.initInstance(serverSetupStep.getActivity()).activeProfile == 0 || ProfilePreferences.initInstance(serverSetupStep.getActivity()).getString3("profile_type", "").equals("Other");
        FragmentActivity activity = serverSetupStep.getActivity();
        // Example: connected on profile 0 with itemCount 0 falls to the else branch, while
        // connected on a non-zero profile that is not Other passes even with itemCount 0.
        if (connected && (!bouquetsRequired || itemCount > 0)) {
            TaskManager.getInstanceForActivity(serverSetupStep.getActivity()).addTask(new DeviceInfoTask());
            try {
                // transcoding_enabled decides whether the transcoding step or the streaming step
                // comes next; both receive the setup step's profileMode and profileEditable
                // values, under different field names.
                if (ProfilePreferences.initInstance(serverSetupStep.getActivity()).getBoolean2("transcoding_enabled", false)) {
                    TranscodingStepFragment transcodingStepFragment = new TranscodingStepFragment();
                    transcodingStepFragment.saveMode = serverSetupStep.profileMode;
                    transcodingStepFragment.wizardStarted = serverSetupStep.profileEditable;
                    GuidedStepSupportFragment.add(serverSetupStep.getFragmentManager(), transcodingStepFragment, R.id.lb_guidedstep_host);
                    return;
                }
                StreamingWizardFragment streamingWizardFragment = new StreamingWizardFragment();
                streamingWizardFragment.editMode = serverSetupStep.profileMode;
                streamingWizardFragment.otherProfile = serverSetupStep.profileEditable;
                GuidedStepSupportFragment.add(serverSetupStep.getFragmentManager(), streamingWizardFragment, R.id.lb_guidedstep_host);
            } catch (Exception e) {
            }
        } else {
            String lastResult;
            // Without a last result or without a live activity, the raw last result is used as the
            // message text, which may be null.
            if (Enigma2Connection.getInstance().getLastResult() == null || activity == null) {
                lastResult = Enigma2Connection.getInstance().getLastResult();
            } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("403/")) {
                lastResult = serverSetupStep.getStringSafe(R.string.server_forbidden);
            } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("401/")) {
                // For 401, the saved check_useauthentication_internal flag picks one of two
                // credential messages; the FILENOTFOUNDEXCEPTION case below uses the same pair.
                if (ProfilePreferences.initInstance(activity).getBoolean2("check_useauthentication_internal", false)) {
                    lastResult = serverSetupStep.getStringSafe(R.string.check_user_password);
                } else {
                    lastResult = serverSetupStep.getStringSafe(R.string.check_user_password_needlogin);
                }
            } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("412/")) {
                lastResult = serverSetupStep.getStringSafe(R.string.check_user_password_token);
            } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("SSLHANDSHAKE")) {
                lastResult = serverSetupStep.getStringSafe(R.string.server_msg_ssl);
            } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("UNKNOWNHOSTEXCEPTION")) {
                lastResult = serverSetupStep.getStringSafe(R.string.server_unknownhost_msg);
            } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("EHOSTUNREACH") || androidx.mediarouter.media.PreferenceHelpers.lastResultContains("NULLPOINTEREXCEPTION")) {
                lastResult = serverSetupStep.getStringSafe(R.string.server_unreachable_msg);
            } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("EOFException") || androidx.mediarouter.media.PreferenceHelpers.lastResultContains("ECONNREFUSED")) {
                lastResult = serverSetupStep.getStringSafe(R.string.server_msg_https);
            } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("FILENOTFOUNDEXCEPTION")) {
                if (ProfilePreferences.initInstance(activity).getBoolean2("check_useauthentication_internal", false)) {
                    lastResult = serverSetupStep.getStringSafe(R.string.check_user_password);
                } else {
                    lastResult = serverSetupStep.getStringSafe(R.string.check_user_password_needlogin);
                }
            } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("SOCKETTIMEOUTEXCEPTION")) {
                lastResult = serverSetupStep.getStringSafe(R.string.server_unreachable_port_msg);
            } else if (!Enigma2Connection.getInstance().getLastResult().toUpperCase().equals("UNKNOWN")) {
                lastResult = AppHelper.getErrorMessage(activity, serverSetupStep.getStringSafe(R.string.please_check_data) + " " + Enigma2Connection.getInstance().getLastResult());
            } else {
                lastResult = serverSetupStep.getStringSafe(R.string.server_unreachable_msg);
            }
            // Two overrides follow the mapping. A connection without bouquets reports that none
            // were found, and a failed connection to a saved host containing an underscore reports
            // that underscores are not allowed.
            if (connected && itemCount == 0) {
                lastResult = serverSetupStep.getStringSafe(R.string.no_bqs_found);
            }
            if (!connected && ProfilePreferences.initInstance(activity).getString3("edittext_host_internal", "").contains("_")) {
                lastResult = serverSetupStep.getStringSafe(R.string.underscore_not_allowed);
            }
            MessageDialogFragment.showWithCancelableAndStrings(activity, serverSetupStep.getStringSafe(R.string.connection_failed_msg), lastResult, serverSetupStep.getStringSafe(R.string.ok), null, null, true, null);
        }
    }
}
