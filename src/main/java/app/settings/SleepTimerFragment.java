/*
 * Sleep timer screen with eight duration buttons from 30 to 300 minutes and a disable button. Each
 * duration button gets a SleepTimerClickListener carrying its minutes, and disable gets a
 * SleepTimerDisableListener. updateSleepTimerState reads sleeptimer_manual to choose which buttons
 * are visible and what the category title says. The disable listener calls it back after clearing
 * the timer.
 */
package app.settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.Preference;

import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

public class SleepTimerFragment extends LeanbackPreferenceFragment {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A "root" argument inflates only that sub-screen. Otherwise the whole resource named by
        // "preferenceResource" is added.
        final String root = getArguments().getString("root", null);
        int prefResId = getArguments().getInt("preferenceResource");
        if (root == null) {
            addPreferencesFromResource(prefResId);
        } else {
            setPreferencesFromResource(prefResId, root);
        }

        // Visibility is set from the stored timer before listeners are attached. It depends only
        // on the stored value, so the order of the two steps does not change the result.
        updateSleepTimerState();

        bindSleepButton(findPreference("button_30"), 30);
        bindSleepButton(findPreference("button_45"), 45);
        bindSleepButton(findPreference("button_60"), 60);
        bindSleepButton(findPreference("button_90"), 90);
        bindSleepButton(findPreference("button_120"), 120);
        bindSleepButton(findPreference("button_180"), 180);
        bindSleepButton(findPreference("button_240"), 240);
        bindSleepButton(findPreference("button_300"), 300);
        ((Preference) findPreference("button_disable")).setOnPreferenceClickListener(new SleepTimerDisableListener(this));
    }

    /**
     * Gives the button its own listener holding time in minutes, so one handler class serves all
     * eight durations.
     */
    public void bindSleepButton(Preference pref, int time) {
        pref.setOnPreferenceClickListener(new SleepTimerClickListener(this, time));
    }

    /**
     * An empty sleeptimer_manual means no timer: the eight duration buttons are shown, disable is
     * hidden, and the category has its plain title. Any non-empty value reverses that and titles
     * the category "<enabled text>: <stored display text>", for example "...: 21:55".
     */
    public void updateSleepTimerState() {
        if (ProfilePreferences.initInstance(getActivity()).getString3("sleeptimer_manual","").length() == 0) {
            ((Preference) findPreference("button_disable")).setVisible(false);
            ((Preference) findPreference("button_30")).setVisible(true);
            ((Preference) findPreference("button_45")).setVisible(true);
            ((Preference) findPreference("button_60")).setVisible(true);
            ((Preference) findPreference("button_90")).setVisible(true);
            ((Preference) findPreference("button_120")).setVisible(true);
            ((Preference) findPreference("button_180")).setVisible(true);
            ((Preference) findPreference("button_240")).setVisible(true);
            ((Preference) findPreference("button_300")).setVisible(true);

            ((Preference) findPreference("sleeptimer_category")).setTitle(R.string.sleeptimer_manual);
        } else {
            ((Preference) findPreference("button_disable")).setVisible(true);
            ((Preference) findPreference("button_30")).setVisible(false);
            ((Preference) findPreference("button_45")).setVisible(false);
            ((Preference) findPreference("button_60")).setVisible(false);
            ((Preference) findPreference("button_90")).setVisible(false);
            ((Preference) findPreference("button_120")).setVisible(false);
            ((Preference) findPreference("button_180")).setVisible(false);
            ((Preference) findPreference("button_240")).setVisible(false);
            ((Preference) findPreference("button_300")).setVisible(false);

            ((Preference) findPreference("sleeptimer_category")).setTitle(getString(R.string.sleeptimer_enabled) + ": " + ProfilePreferences.initInstance(getActivity()).getString3("sleeptimer_manual_text",""));
        }
    }
}
