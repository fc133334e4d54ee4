/*
 * A posted runnable with two jobs, picked by mode. Mode 0 replaces any running search task with a
 * new one for the fragment's current query, run on the app's thread pool 0. Any other value hides
 * the soft keyboard and moves focus to the result rows.
 */
package app.ui;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.SearchFragment;

/**
 * Mode 0 runs the search for the fragment's query; mode 1 hides the keyboard and moves focus to
 * the results.
 */
public final class SearchRunnable implements Runnable {
    public final SearchFragment fragment;
    public final int mode;

    public SearchRunnable(final SearchFragment fragment, final int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            if (this.fragment.searchTask != null) {
                // The previous task is cancelled before the new one is created, so only one search
                // runs, and it is for the latest query.
                this.fragment.searchTask.cancel(true);
            }
            final Activity activity = this.fragment.getHostActivity();
            this.fragment.searchTask = new SearchTask(this.fragment, activity, this.fragment, this.fragment.query);
            this.fragment.searchTask.executeOnExecutor(AppHelper.getInstanceFor(activity).getThreadPool(0), this.fragment.query);
        } else {
            final Activity activity = this.fragment.getHostActivity();
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Without a fragment view there is no window token, so the keyboard step is skipped,
            // but focus still moves to the results.
            if (this.fragment.getView() != null) {
                imm.hideSoftInputFromWindow(this.fragment.getView().getWindowToken(), 0);
            }
            this.fragment.focusOnResults();
        }
    }
}
