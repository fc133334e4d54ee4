/*
 * Confirm-button handler that clears AppHelper's database and then queues a CoverUpdateTask on the
 * activity's TaskManager. The clear is called before the task is queued.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.epg.AppHelper;
import app.task.CoverUpdateTask;
import app.task.TaskManager;

public final class EpgReloadConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Supplies the fragment, and through it the activity, for both calls.
     */
    public final MoviePreferenceChangeListener parent;

    public EpgReloadConfirmListener(MoviePreferenceChangeListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.getInstanceFor(parent.fragment.getActivity()).database.clear();
        TaskManager.getInstanceForActivity(parent.fragment.getActivity()).addTask(new CoverUpdateTask());
    }
}
