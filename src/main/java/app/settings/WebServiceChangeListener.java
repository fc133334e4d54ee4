/*
 * Turning the switch on starts WebService at once; turning it off shows a yes/no dialog whose
 * answer goes to DialogActionListener. It returns true either way, so the switch takes the new
 * value before the dialog is answered.
 */
package app.settings;

import android.content.Intent;
import android.os.Build;

import androidx.preference.Preference;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.ui.DialogActionListener;
import de.zenrotec.dreamepg.WebService;
import de.zenrotec.dreamepg.tv.player.R;

public final class WebServiceChangeListener implements Preference.OnPreferenceChangeListener {
    public final MoreSettingsFragment fragment;

    public WebServiceChangeListener(MoreSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        boolean val = (Boolean) obj;

        if (val) {
            // From Android O on, startForegroundService is used because the platform limits
            // starting background services; the service must then call startForeground shortly
            // after starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppHelper.log("Starting foreground service", false, false, false);
                fragment.getActivity().startForegroundService(new Intent(fragment.getActivity(), WebService.class));
            } else {
                fragment.getActivity().startService(new Intent(fragment.getActivity(), WebService.class));
            }
        } else if (!val) {
            // The service is not stopped here, only the dialog is shown.
            MessageDialogFragment.showFiveButtons(fragment.getActivity(), R.string.webservice_enabled, R.string.webservice_enabled_msg, R.string.yes, null, R.string.no, new DialogActionListener(this, 6));
        }

        return true;
    }
}
