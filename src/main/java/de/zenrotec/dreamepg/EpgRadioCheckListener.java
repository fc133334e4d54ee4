/*
 * Any change to this EPG option, whatever its new value, queues a bouquet update task in the
 * activity's TaskManager and accepts the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.task.BouquetsChangedTask;
import app.task.TaskManager;

public final class EpgRadioCheckListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public EpgRadioCheckListener(SettingsActivity.EPGPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // The task is named "Service Bouquet Update" and given 5; MaxServicesChangeListener queues
        // the same task type with 2.
        BouquetsChangedTask bouquetsTask = new BouquetsChangedTask("Service Bouquet Update", 5, false, false);
        TaskManager.getInstanceForActivity(this.fragment.getActivity()).addTask(bouquetsTask);
        return true;
    }
}
