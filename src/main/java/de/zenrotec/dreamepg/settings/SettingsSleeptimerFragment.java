/*
 * Hands SleepTimerFragment and the settings_sleeptimer XML to BaseSettingsFragment. Before the
 * base class builds the screen, it normalises two stored values: an empty sleeptimer becomes "0",
 * and a sleeptimer_manual time that has already passed is cleared.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import database.EpgDatabase;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.Date;

import app.settings.BaseSettingsFragment;
import app.settings.SleepTimerFragment;

import app.ui.ProfilePreferences;

public class SettingsSleeptimerFragment extends BaseSettingsFragment {

    @Override
    public final PreferenceFragment createPreferenceFragment() {
        return new SleepTimerFragment();
    }

    @Override
    public final int getPreferenceResource() {
        return R.xml.settings_sleeptimer;
    }

    @Override
    public final void onPreferenceStartInitialScreen() {
        if (ProfilePreferences.initInstance(getActivity()).getString3("sleeptimer", "").length() == 0)
            ProfilePreferences.initInstance(getActivity()).putString("sleeptimer", "0");

        if (ProfilePreferences.initInstance(getActivity()).getString3("sleeptimer_manual", "").length() > 0)
            try {
                // The manual time is parsed by EpgDatabase. A parse failure is caught and leaves
                // the stored value as it was, and so does a time that is not before now.
                if (EpgDatabase.getInstance().parseDate(ProfilePreferences.initInstance(getActivity()).getString3("sleeptimer_manual", "")).before(new Date()))
                    ProfilePreferences.initInstance(getActivity()).putString("sleeptimer_manual", "");
            } catch (Exception e) {
            }

        super.onPreferenceStartInitialScreen();
    }
}
