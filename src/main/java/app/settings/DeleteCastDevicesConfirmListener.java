package app.settings;

import androidx.preference.Preference;

/**
 * Opens the live channels app from the live channels settings, first warning once when more than
 * one bouquet is checked (LiveChannelsFragment.checkMaxBouquets).
 */
public final class DeleteCastDevicesConfirmListener implements Preference.OnPreferenceClickListener {
    public final LiveChannelsFragment fragment;

    public DeleteCastDevicesConfirmListener(LiveChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.checkMaxBouquets(true);
        return true;
    }
}
