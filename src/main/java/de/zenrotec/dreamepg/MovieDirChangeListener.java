/*
 * Saves the movie directory text under edittext_movie_dir, queues a ServiceFlagTask labelled
 * Location Update on the activity's TaskManager, and shows the new path as the summary.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.task.ServiceFlagTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

public final class MovieDirChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public MovieDirChangeListener(SettingsActivity.MoviePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        ProfilePreferences.getInstance().putString("edittext_movie_dir", (String) value);
        TaskManager.getInstanceForActivity(fragment.getActivity()).addTask(new ServiceFlagTask("Location Update", null, false, false));
        SettingsActivity.applySummary(preference, value);
        // Returning true also lets the preference persist the value.
        return true;
    }
}
