package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.epg.AppHelper;

public final class TimeFormatConfirmListener implements DialogInterface.OnClickListener {
    public final TimeFormatChangeListener parent;

    public TimeFormatConfirmListener(TimeFormatChangeListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Yes restarts into MainActivityTV; the new time format had already been accepted by
        // TimeFormatChangeListener.
        AppHelper.restartActivity(parent.fragment.getActivity(), MainActivityTV.class);
    }
}
