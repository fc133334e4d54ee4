/*
 * Click handler for one sleep-timer duration. It sets a deadline that many minutes from now and
 * stores it twice: once with EpgDatabase's storage format under sleeptimer_manual, and once with
 * its display format under sleeptimer_manual_text. It then posts a DispatchRunnable with code 22
 * to the UI thread.
 */
package app.settings;

import androidx.preference.Preference;

import database.EpgDatabase;
import app.tasks.DispatchRunnable;
import app.ui.ProfilePreferences;

import java.util.Calendar;

public class SleepTimerClickListener implements Preference.OnPreferenceClickListener {
    public final SleepTimerFragment fragment;
    private final int minutes;

    public SleepTimerClickListener(SleepTimerFragment fragment, int minutes) {
        this.fragment = fragment;
        this.minutes = minutes;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries into hours and days. For example, 23:30 plus 60 minutes gives 00:30
        // on the next day.
        c.add(Calendar.MINUTE,minutes);
        ProfilePreferences.initInstance(fragment.getActivity()).putString("sleeptimer_manual", EpgDatabase.getDateFormat().format(c));
        ProfilePreferences.initInstance(fragment.getActivity()).putString("sleeptimer_manual_text", EpgDatabase.getDisplayFormatter().format(c));
        fragment.getActivity().runOnUiThread(new DispatchRunnable(this,22));
        return false;
    }
}
