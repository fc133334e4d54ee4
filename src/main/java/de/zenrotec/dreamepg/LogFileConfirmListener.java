package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.epg.AppHelper;

/**
 * The OK button of the log-to-file dialog restarts into MainActivityTV; the enabled value was
 * already accepted by LogFileChangeListener.
 */
public final class LogFileConfirmListener implements DialogInterface.OnClickListener {
    public final LogFileChangeListener parent;

    public LogFileConfirmListener(LogFileChangeListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.restartActivity(parent.fragment.getActivity(), MainActivityTV.class);
    }
}
