/*
 * Runs the follow-up of confirmation dialogs opened by ActionClickListener, choosing the work by
 * the option code it was built with, and only in onDialogClosed since the other callbacks are
 * empty. Option 0 opens the recording settings, 1 and 2 delete the current item's download by its
 * note, and any other value deletes the movie. Deletions share ActionClickListener's PIN gate:
 * without full protection or after an accepted PIN they run at once, otherwise a step-2 PIN dialog
 * with pendingAction 15 (downloads) or 14 (movie) is shown. Each deletion path ends by relaunching
 * playback on the host.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Dialog;
import android.content.Intent;

import androidx.mediarouter.media.PreferenceHelpers;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;
import app.dialog.callbacks.DialogListener;
import app.dialogs.PinDialogFragment;
import download.DownloadQueue;

public final class SettingsDialogListener implements DialogListener
{
    /**
     * Set by ActionClickListener to 0 (recording folder setup), 1 (delete download), 2 (stop and
     * delete download) or 3 (delete movie, handled by the default case).
     */
    public final int option;
    /**
     * Gives access to the details fragment through its host field.
     */
    public final ActionClickListener listener;

    public SettingsDialogListener(ActionClickListener listener, int option)
    {
        this.option = option;
        this.listener = listener;
    }

    @Override
    public void onDialogAction(Dialog dialog)
    {
    }

    @Override
    public void onDialogShown(Dialog dialog)
    {
    }

    @Override
    public void onDialogDismissed()
    {
    }

    @Override
    public void onDialogClosed(Dialog dialog)
    {
        switch (option)
        {
            case 0:
                Intent intent = new Intent(listener.host.getHostActivity(), SettingsRecordActivity.class);
                // The recording settings are started from the fragment and playback is not
                // relaunched on this path.
                listener.host.startActivity(intent);
                break;
            case 1:
                // Protected settings require the PIN before the download is deleted
                if (!PreferenceHelpers.getBoolean(listener.host, "check_password_protection", false) || !PreferenceHelpers.getBoolean(listener.host, "check_password_protect_settings", false) || PreferenceHelpers.getBoolean(listener.host, "pin_success", false))
                {
                    // Deletion runs directly when either protection preference is off or
                    // pin_success is set, e.g. protection on but settings protection off; the
                    // break skips the PIN dialog.
                    DownloadQueue.getInstance(listener.host.getHostActivity()).deleteDownload(EventDetailsFragment.currentItem.note);
                    listener.host.launchPlayback();
                    break;
                }
                // Both download options hand the same pendingAction 15 to the PIN dialog, so a
                // stop request and a plain delete look alike to it.
                PinDialogFragment pinDialog9 = new PinDialogFragment();
                pinDialog9.step = 2;
                pinDialog9.pendingAction = 15;
                pinDialog9.activity = listener.host.getHostActivity();
                // A failure to show the PIN dialog is swallowed and playback still relaunches.
                try
                {
                    pinDialog9.show(listener.host.getFragmentManager(), "fragment_change_pin_dialog");
                }
                catch (Exception e9)
                {
                }
                listener.host.launchPlayback();
                break;
            case 2:
                // Same gate and deletion as option 1.
                if (!PreferenceHelpers.getBoolean(listener.host, "check_password_protection", false) || !PreferenceHelpers.getBoolean(listener.host, "check_password_protect_settings", false) || PreferenceHelpers.getBoolean(listener.host, "pin_success", false))
                {
                    DownloadQueue.getInstance(listener.host.getHostActivity()).deleteDownload(EventDetailsFragment.currentItem.note);
                    listener.host.launchPlayback();
                    break;
                }
                PinDialogFragment pinDialog8 = new PinDialogFragment();
                pinDialog8.step = 2;
                pinDialog8.pendingAction = 15;
                pinDialog8.activity = listener.host.getHostActivity();
                try
                {
                    pinDialog8.show(listener.host.getFragmentManager(), "fragment_change_pin_dialog");
                }
                catch (Exception e8)
                {
                }
                listener.host.launchPlayback();
                break;
            default:
                // Option 3 and any unknown code land here and delete the movie item, using
                // pendingAction 14 when the PIN is required.
                if (!PreferenceHelpers.getBoolean(listener.host, "check_password_protection", false) || !PreferenceHelpers.getBoolean(listener.host, "check_password_protect_settings", false) || PreferenceHelpers.getBoolean(listener.host, "pin_success", false))
                {
                    TVVideoActivity.deleteMovie(listener.host.getHostActivity(), EventDetailsFragment.currentItem);
                    listener.host.launchPlayback();
                    break;
                }
                PinDialogFragment pinDialog7 = new PinDialogFragment();
                pinDialog7.step = 2;
                pinDialog7.pendingAction = 14;
                pinDialog7.activity = listener.host.getHostActivity();
                try
                {
                    pinDialog7.show(listener.host.getFragmentManager(), "fragment_change_pin_dialog");
                }
                catch (Exception e7)
                {
                }
                listener.host.launchPlayback();
                break;
        }
    }
}
