package de.zenrotec.dreamepg;

import android.content.DialogInterface;

/**
 * A row of StreamProfileClickListener's profile list: opens the stream settings of that profile.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final StreamProfileClickListener owner;

    public CancelListener(StreamProfileClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.openProfileEditor(which);
    }
}
