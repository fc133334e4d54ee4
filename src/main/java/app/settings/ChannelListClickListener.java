/*
 * Opens the channel list in the main frame for the first bouquet when at least one bouquet exists;
 * with none, the click is consumed and nothing happens.
 */
package app.settings;

import androidx.preference.Preference;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.ui.ScreenNavigator;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;

public final class ChannelListClickListener implements Preference.OnPreferenceClickListener {
    public final MoreSettingsFragment fragment;

    public ChannelListClickListener(final MoreSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick( Preference preference) {
        if (((ArrayList)AppHelper.getInstanceFor(this.fragment.getActivity()).getBouquets()).size() > 0) {
            // The first bouquet's title selects the list shown; the boolean flags are passed to
            // the navigator as they stand.
            ScreenNavigator.getInstance().showChannelListKeeping(this.fragment.getActivity(), this.fragment.getActivity().findViewById(R.id.main_frame).getId(), false, ((Bouquet)((ArrayList)AppHelper.getInstanceFor(this.fragment.getActivity()).getBouquets()).get(0)).title, true, false, true);
        }

        return true;
    }
}
