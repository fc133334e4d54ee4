/*
 * Cancel handler for the log-to-file prompt. It writes false back to logToFileNew, undoing the
 * enabled value that the change listener had already accepted.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.ui.ProfilePreferences;

public final class LogFileCancelListener implements DialogInterface.OnClickListener {
    public final LogFileChangeListener parent;

    public LogFileCancelListener(LogFileChangeListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProfilePreferences.initInstance(parent.fragment.getActivity()).putBoolean("logToFileNew", false);
    }
}
