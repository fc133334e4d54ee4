/*
 * Listens for a dialog opened over the video player and, once it closes, resumes what was
 * interrupted. It holds the key event, key code, action code and channel captured when the dialog
 * was raised. On close it either rebuilds the info bar or replays that input as a step, a zap or a
 * key press. The shown, dismissed and action callbacks do nothing.
 */
package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;

import app.dialog.callbacks.BasePlayerActivity;
import app.dialog.callbacks.DialogListener;
import app.model2.BaseService;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class VideoKeyDialogAction implements DialogListener {

    public final TVVideoActivity activity;
    public final KeyEvent event;
    public final int keyCode;
    public final int action;
    public final BaseService channel;

    public VideoKeyDialogAction(TVVideoActivity activity, KeyEvent event, int keyCode, int action,
                         BaseService channel) {
        this.activity = activity;
        this.event = event;
        this.keyCode = keyCode;
        this.action = action;
        this.channel = channel;
    }

    @Override
    public final void onDialogShown(Dialog dialog) {}

    @Override
    public final void onDialogDismissed() {}

    @Override
    public final void onDialogClosed(Dialog dialog) {
        activity.hideOverlay();
        // Timeshift is stopped on every close unless the activity's blockMenu flag is set.
        if (!activity.blockMenu) TimeshiftManager.getInstance(activity).stop();
        // With neither key event nor channel, or a back key, the info bar for the current service
        // is rebuilt, shown and its hide timer started; nothing is replayed.
        if ((event == null && channel == null) || BasePlayerActivity.isBackKey(keyCode)) {
            activity.updateServiceInfo(TVVideoActivity.currentChannel);
            activity.showInfoBar(false, false, true);
            return;
        }
        if (BasePlayerActivity.isBackKey(keyCode)) return;
        // Action codes 1 and 2 step backward and forward, and 3 and 4 switch to the stored channel
        // through zapToService and zapChannel. Any other code feeds the original key back into
        // onKeyDown.
        if (action == 1) {
            activity.stepBackward();
        } else if (action == 2) {
            activity.stepForward();
        } else if (action == 3) {
            activity.zapToService(channel);
        } else if (action == 4) {
            activity.zapChannel(channel);
        } else {
            activity.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onDialogAction(Dialog dialog) {}

}
