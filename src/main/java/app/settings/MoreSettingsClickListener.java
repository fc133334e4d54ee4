/*
 * Opens the more-settings activity from the main settings screen. The click returns false, so the
 * preference is not marked handled and its default click handling still runs.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsMoreActivity;

public final class MoreSettingsClickListener implements Preference.OnPreferenceClickListener {

    public final MainSettingsFragment2 fragment;

    public MoreSettingsClickListener(final MainSettingsFragment2 f) {
        fragment = f;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.startActivity(new Intent(fragment.getActivity(), SettingsMoreActivity.class));
        return false;
    }
}
