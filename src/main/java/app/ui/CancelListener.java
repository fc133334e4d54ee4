package app.ui;

import app.task.TaskManager;
import app.task.TunerInfoTask;
import de.zenrotec.dreamepg.MainFragmentTV;

/**
 * Follow-up of the main screen's delay task (mode 3): asks the receiver for the tuner state
 * again, so the tuner icons keep refreshing while the main screen shows.
 */
public final class CancelListener implements Runnable {
    public final MainFragmentTV fragment;
    public final int mode;

    public CancelListener(final MainFragmentTV fragment, final int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.mode == 3 && this.fragment.getActivity() != null) {
            TaskManager.getInstanceForActivity(this.fragment.getActivity()).addTask(new TunerInfoTask(5));
        }
    }
}
