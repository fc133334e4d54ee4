/*
 * Waits on an AsyncTask worker thread for a delay, then runs one of three follow-up actions on the
 * UI thread, picked by mode. Mode 0 restarts the video activity's player, mode 1 updates its
 * aspect ratio, and mode 2 clears a fragment's load task and posts a CancelListener.
 * doInBackground only waits and onPostExecute only acts. A cancelled task therefore never runs its
 * follow-up, because AsyncTask calls onCancelled instead of onPostExecute.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class DelayedActionTask extends AsyncTask<Void, Void, Void> {
    public int mode;
    public int remainingMs;
    public final Object target;

    public DelayedActionTask(TVVideoActivity activity, int millisDelay, int mode) {
        // Any mode other than 1 becomes 0, so this constructor can only produce the restart task
        // or the aspect-ratio task.
        this(millisDelay, mode == 1 ? 1 : 0, activity);
    }

    public DelayedActionTask(MainFragmentTV instance) {
        // The fragment variant always waits a fixed 5000 ms in mode 2.
        this(5000, 2, instance);
    }

    public DelayedActionTask(int remainingMs, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.remainingMs = remainingMs;
    }

    public final void runDelay() {
        switch (mode) {
            case 0:
                try {
                    // Sleeping in 50 ms steps lets a cancel end the wait within about 50 ms, while
                    // remainingMs counts down as it goes. For example, 1000 ms takes 20 steps.
                    while (!isCancelled() && remainingMs > 0) {
                        Thread.sleep(50);
                        remainingMs -= 50;
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
                return;
            case 1:
                try {
                    // The delay is cut to whole 100 ms steps, so 250 gives 2 steps and only 200 ms
                    // of waiting.
                    int num = remainingMs / 100;
                    while (!isCancelled() && num > 0) {
                        Thread.sleep(100);
                        num--;
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
                return;
            default:
                try {
                    // One sleep for the whole delay with no cancel check; only an interrupt ends
                    // it early.
                    Thread.sleep(remainingMs);
                } catch (InterruptedException e) {
                    // ignore
                }
        }
    }

    public final void runPostAction() {
        switch (mode) {
            case 0:
                final TVVideoActivity activity = (TVVideoActivity) target;
                try {
                    // previousTask is cleared first, so the activity no longer holds this finished
                    // task even if the restart below fails.
                    activity.previousTask = null;
                    if (activity.player != null) {
                        AppHelper.log("Replacing media: " + activity.player.expandUrlMacros(), false, false, false);
                        activity.player.start();
                    }
                } catch (Exception e) {
                    // ignore
                }
                return;
            case 1:
                TVVideoActivity a = (TVVideoActivity) target;
                a.player.updateAspectRatio();
                return;
            default:
                final MainFragmentTV f = (MainFragmentTV) target;
                try {
                    f.loadTask = null;
                    Activity fragmentActivity = f.getActivity();
                    // The CancelListener is posted through runOnUiThread. If the fragment has no
                    // activity, the call throws and the exception is ignored.
                    fragmentActivity.runOnUiThread(new CancelListener(f, 3));
                } catch (Exception e) {
                    // ignore
                }
        }
    }

    public final void dispatchPostAction() {
        switch (mode) {
            case 0:
                runPostAction();
                return;
            case 1:
                runPostAction();
                return;
            default:
                runPostAction();
        }
    }

    @Override
    public final Void doInBackground(Void... params) {
        switch (mode) {
            case 0:
                runDelay();
                return null;
            case 1:
                runDelay();
                return null;
            default:
                runDelay();
                return null;
        }
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        switch (mode) {
            case 0:
                dispatchPostAction();
                return;
            case 1:
                dispatchPostAction();
                return;
            default:
                dispatchPostAction();
        }
    }

    @Override
    public final void onPreExecute() {
    }
}
