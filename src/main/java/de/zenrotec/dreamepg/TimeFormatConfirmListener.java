package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.epg.AppHelper;
import app.ui.BaseActivity;

public final class TimeFormatConfirmListener implements DialogInterface.OnClickListener {
    public final TimeFormatChangeListener parent;

    public TimeFormatConfirmListener(TimeFormatChangeListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Yes restarts into BaseActivity; the new time format had already been accepted by
        // TimeFormatChangeListener.
        AppHelper.restartActivity(parent.fragment.getActivity(), BaseActivity.class);
    }
}
