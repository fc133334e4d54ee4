package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The two radio buttons of TranscodingDialog: checking "custom" (mode 0) shows the transcoding
 * settings, checking "default" (mode 1) hides them.
 */
public final class RadioCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final TranscodingDialog dialog;
    public final View view;
    public final int mode;

    public RadioCheckListener(TranscodingDialog dialog, View view, int mode) {
        this.dialog = dialog;
        this.view = view;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            TranscodingDialog.setTranscodingSettingsVisible(this.view, this.mode == 0);
        }
    }
}
