/*
 * Checks a new player choice. The values null, "Internal", "SOFTWARE" and "EXO" are stored in
 * "global_player", after which the summary is updated, SettingsDecoderActivity is reopened and
 * DECODER_CHANGED is posted. Any other value is treated as a package name. If that package is not
 * installed, a message names it and the change is refused; if it is installed, the value is stored
 * and a note about external players is shown.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.settings.SettingsDecoderActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.text.MessageFormat;

public final class PlayerChangeListener implements Preference.OnPreferenceChangeListener {
    public final VideoSettingsFragment fragment;

    public PlayerChangeListener(VideoSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        // A null value passes this test and is stored as null.
        if (obj == null || "Internal".equals(obj) || "SOFTWARE".equals(obj) || "EXO".equals(obj)) {
            ProfilePreferences.initInstance(fragment.getActivity()).putString("global_player", (String) obj);
            BaseSettingsFragment.setSummaryFromValue(preference, obj);

            Intent i = new Intent(fragment.getActivity(), SettingsDecoderActivity.class);
            fragment.getActivity().startActivity(i);
            fragment.getActivity().finish();

            // Notify that the decoder changed
            AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "DECODER_CHANGED");
        } else if (!AppHelper.getInstanceFor(fragment.getActivity()).isPackageInstalled((String) obj)) {
            // MessageFormat fills the message's placeholder with the package name.
            MessageDialogFragment.showWithStrings(fragment.getActivity(), fragment.getActivity().getString(R.string.app_notinstalled_title), MessageFormat.format(fragment.getActivity().getString(R.string.app_not_installed_msg), obj), fragment.getActivity().getString(R.string.close), null, null, null);
            return false;
        } else {
            // The value is written here directly, and returning true also lets the preference keep
            // it.
            ProfilePreferences.initInstance(fragment.getActivity()).putString("global_player", (String) obj);
            MessageDialogFragment.showThreeButtons(fragment.getActivity(), R.string.external_player_note_title, R.string.external_player_note_msg, R.string.close, null);
            BaseSettingsFragment.setSummaryFromValue(preference, obj);
        }

        return true;
    }
}
