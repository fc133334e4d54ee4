/*
 * Routes a button click to the BaseActivity according to the id given at construction: teletext
 * setup, a simulated Enter key, subtitle handling or a playback restart.
 */
package app.dialog.callbacks;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int buttonId;
    public final BaseActivity target;

    public ButtonClickListener(BaseActivity baseActivity, int i) {
        this.buttonId = i;
        this.target = baseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.buttonId) {
            case 0:
                this.target.setupTeletext();
                return;
            // Id 1 and any unknown id only call isAudioOnly and ignore its result.
            case 1:
                this.target.isAudioOnly();
                return;
            case 2:
                // this button has no action
                return;
            // Key code 66 is KeyEvent.KEYCODE_ENTER, sent after inputMode is set to 1.
            case 3:
                this.target.inputMode = 1;
                this.target.handleKey(66);
                return;
            // Playback stops first. If a secondary player exists, restartPlayer(0) follows;
            // otherwise launchPlayer runs.
            case 4:
                BaseActivity baseActivity = this.target;
                baseActivity.stopPlayback();
                if (baseActivity.secondaryPlayer != null) {
                    baseActivity.restartPlayer(0);
                    return;
                } else {
                    baseActivity.launchPlayer();
                    return;
                }
            case 5:
                this.target.handleSubtitleKey();
                return;
            default:
                this.target.isAudioOnly();
                return;
        }
    }
}
