package app.dialog.callbacks;

import android.app.Activity;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import app.tasks.DispatchRunnable;

/**
 * Hides the on-screen key help (image and layout) and stops its timer, on the UI thread.
 */
public final class ViewHolderState extends TimerTask {
    public final Activity activity;
    public final View primaryView;
    public final View secondaryView;
    public final Timer animator;

    public ViewHolderState(Activity activity, View primaryView, View secondaryView, Timer animator) {
        this.activity = activity;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.animator = animator;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new DispatchRunnable(this, 26));
    }
}
