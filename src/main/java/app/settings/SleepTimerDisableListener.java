/*
 * Click handler that cancels the manual sleep timer by storing an empty sleeptimer_manual, which
 * updateSleepTimerState reads as off, and then refreshes the screen.
 */
package app.settings;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;

public class SleepTimerDisableListener implements Preference.OnPreferenceClickListener {
    private final SleepTimerFragment fragment;

    public SleepTimerDisableListener(SleepTimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        // sleeptimer_manual_text is left untouched, since it is only read while sleeptimer_manual
        // is non-empty.
        ProfilePreferences.initInstance(fragment.getActivity()).putString("sleeptimer_manual","");
        fragment.updateSleepTimerState();
        return false;
    }
}
